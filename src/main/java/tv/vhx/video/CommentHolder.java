/*
 * Binds one comment row: content, author name, avatar, and a footer of relative age. In list mode
 * the footer also carries the reply count and a Reply prompt. The same holder class backs
 * placeholder layouts too; those lack the comment_content view, so every binding step is skipped
 * for them. Replies use the same layout with a smaller, indented avatar.
 */
package tv.vhx.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.model.VHXComment;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.SizeHelper;

public class CommentHolder extends BaseHolder {

    private final TextView commentContent;
    /**
     * When true, the footer omits the reply count and Reply prompt for every row.
     */
    private final boolean isCommentDetail;
    private TextView commentUser;
    private CircleImageView commentAvatar;
    private TextView commentAmountText;
    private View cellDivider;

    public CommentHolder(View itemView, boolean isCommentDetail) {
        super(itemView);
        commentContent = itemView.findViewById(R.id.comment_content);
        this.isCommentDetail = isCommentDetail;
        // The other views are looked up only for a real comment layout; for placeholder layouts
        // they stay null.
        if (commentContent != null) {
            commentUser = itemView.findViewById(R.id.comment_user);
            commentAvatar = itemView.findViewById(R.id.comment_avatar);
            commentAmountText = itemView.findViewById(R.id.comments_amount);
            cellDivider = itemView.findViewById(R.id.comment_divider);
        }
    }

    @Override
    public void addNeededPadding() {
        super.addNeededPadding();
        // The divider is hidden while padding is applied and shown again when it is cleared.
        if (cellDivider != null)
            cellDivider.setVisibility(View.GONE);
    }

    @Override
    public void clearPadding() {
        super.clearPadding();
        if (cellDivider != null)
            cellDivider.setVisibility(View.VISIBLE);
    }

    public void bindComment(VHXComment comment) {
        bindComment(comment, false);
    }

    private void bindComment(VHXComment comment, boolean isReply) {
        if (commentContent != null) {
            commentContent.setText(comment.content.trim());
            commentUser.setText(comment.getUserName());
            ImageHelper.loadAvatar(commentAvatar, comment.getUserThumb());
            String footer = getTime(comment.createdAt);
            if (!isReply && !isCommentDetail) {
                int repliesCount = comment.comments_count;
                // Example: 3 replies posted 2 hours ago give "2 hours ago • 3 Replies • Reply";
                // with 0 replies the count is dropped, leaving "2 hours ago • Reply".
                String replies = repliesCount == 0 ? "" : repliesCount == 1 ? " • 1 Reply" : " • " + repliesCount + " Replies";
                footer += replies;
                footer += " • Reply";
            }
            commentAmountText.setText(footer);
        }
    }

    public void bindReply(VHXComment comment) {
        if (commentContent != null) {
            // These layout changes stay on this holder. Because the adapter gives replies their
            // own view type, recycled reply holders keep the indent and comment holders never get
            // it.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)commentAvatar.getLayoutParams();
            params.leftMargin = SizeHelper.getPixels(commentAvatar.getContext(),40);
            params.width = SizeHelper.getPixels(commentAvatar.getContext(),24);
            params.height = SizeHelper.getPixels(commentAvatar.getContext(),24);
            commentAvatar.setLayoutParams(params);
            bindComment(comment, true);
        }
    }

    /**
     * Get a diff between the comment date and now
     *
     * @param createdAt the comment creation date
     * @return Text expressing time passed since comment was posted
     */
    private String getTime(Date createdAt) {
        // Age is measured from the device clock. A createdAt in the future gives a negative
        // difference, which falls into "just now".
        long diffInMillisec = Calendar.getInstance().getTime().getTime() - createdAt.getTime();

        long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);

        String time;
        long count;
        if (diffInSeconds < 60) {
            time = "just now";
        } else if (diffInSeconds < 3600) {
            count = diffInSeconds / 60;
            time = count + (count != 1 ? " mins" : " min") + " ago";
        } else if (diffInSeconds < 86400) {
            // Example: 7500 seconds is 2 whole hours, so the text is "2 hours ago"; counts are
            // truncated, never rounded.
            count = diffInSeconds / 3600;
            time = count + (count != 1 ? " hours" : " hour") + " ago";
        } else if (diffInSeconds < 2592000) {
            count = diffInSeconds / 86400;
            time = count + (count != 1 ? " days" : " day") + " ago";
        } else if (diffInSeconds < 31536000) {
            // Months are counted as 30-day blocks (2592000 s) and years as 365 days (31536000 s);
            // for example, 5184000 seconds gives "2 months ago".
            count = diffInSeconds / 2592000;
            time = count + (count != 1 ? " months" : " month") + " ago";
        } else {
            count = diffInSeconds / 31536000;
            time = count + (count != 1 ? " years" : " year") + " ago";
        }

        return time;
    }
}
