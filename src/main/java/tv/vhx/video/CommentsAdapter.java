/*
 * Feeds a comment list from BaseAdapter's elements, choosing for each row between a comment, a
 * reply, and placeholder rows for loading, no comments, no connection and server errors. In list
 * mode every loaded row is a comment; in detail mode the first row is the main comment and the
 * rest are replies. The recorded RetrofitError and the inherited loading state decide which
 * placeholder shows. getItemCount keeps at least one row so a placeholder can appear, unless
 * commenting is disabled for the video.
 */
package tv.vhx.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import retrofit.RetrofitError;

import tv.vhx.BaseAdapter;
import tv.vhx.R;
import tv.vhx.model.VHXComment;
import tv.vhx.model.VHXVideo;

public class CommentsAdapter extends BaseAdapter<VHXComment, CommentHolder> {

    /**
     * These view types must stay distinct from LOADING, which marks the loading row.
     */
    private static final int COMMENTS = 14;
    private static final int NO_COMMENTS = 15;
    private static final int NO_CONNECTION = 16;
    private static final int ERROR = 17;
    private static final int REPLY = 18;

    private final LayoutInflater inflater;
    private final String packageTitle;
    private final int toolbarColor;
    private final boolean commentsEnabled;
    private final boolean isCommentDetail;
    /**
     * Delay in milliseconds before the loading row is made visible.
     */
    private final long COMMENT_LOADING_WAIT_TIME = 2000;
    private RetrofitError error;
    private final VHXVideo video;
    /**
     * Set from outside; while true, the delayed loading row is made invisible instead of visible.
     */
    private boolean isRefreshing;

    public CommentsAdapter(Context context, VHXVideo video, boolean isCommentDetail) {
        super(context);
        this.isCommentDetail = isCommentDetail;
        this.commentsEnabled = video.isCommentingEnabled;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.video = video;
        this.packageTitle = video.name;
        this.toolbarColor = ContextCompat.getColor(context, R.color.action_bar_color);
    }

    private boolean hasComments() {
        return elements.size() > 0;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View currentView;
        CommentHolder holder;
        switch (viewType) {
            case COMMENTS:
            case REPLY:
                currentView = inflater.inflate(R.layout.comment_layout, parent, false);
                holder = new CommentHolder(currentView, isCommentDetail);
                break;
            case NO_COMMENTS:
                currentView = inflater.inflate(R.layout.no_comments_layout, parent, false);
                holder = new CommentHolder(currentView, isCommentDetail);
                break;
            case NO_CONNECTION:
                currentView = inflater.inflate(R.layout.comments_offline_layout, parent, false);
                holder = new CommentHolder(currentView, isCommentDetail);
                break;
            case ERROR:
                currentView = inflater.inflate(R.layout.comments_error_layout, parent, false);
                holder = new CommentHolder(currentView, isCommentDetail);
                break;
            case LOADING:
                currentView = inflater.inflate(R.layout.comment_loading, parent, false);
                holder = new CommentHolder(currentView, isCommentDetail);
                if (holder.itemView != null) {
                    final CommentHolder loadingHolder = holder;
                    // The loading row only appears after the delay, and only if the holder is
                    // still a loading row and no refresh is running.
                    holder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingHolder.itemView != null && loadingHolder.getItemViewType() == LOADING) {
                                loadingHolder.itemView.setVisibility(isRefreshing ? View.INVISIBLE : View.VISIBLE);
                            }
                        }
                    }, COMMENT_LOADING_WAIT_TIME);
                }
                break;
            default:
                currentView = inflater.inflate(R.layout.package_video_description_tab, parent, false);
                holder = new CommentHolder(currentView, isCommentDetail);
                break;
        }

        return holder;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        if (holder.getItemViewType() == COMMENTS) {
            // Only comment and reply rows go through the base binding; placeholder rows just clear
            // padding.
            super.onBindViewHolder(holder, position);
            holder.bindComment(elements.get(position));
            if (!isCommentDetail) {
                // In list mode the row's tag holds its comment, so code reading the view can
                // recover it; detail rows carry no tag.
                holder.itemView.setTag(elements.get(position));
            }
        } else if (holder.getItemViewType() == REPLY) {
            super.onBindViewHolder(holder, position);
            holder.bindReply(elements.get(position));
        } else {
            holder.clearPadding();
        }
    }

    @Override
    public void onError(RetrofitError error, int page) {
        failure(error);
    }

    @Override
    public int getItemCount() {
        if (!commentsEnabled)
            return 0;

        // With zero loaded comments this still returns 1, the single placeholder row.
        return Math.max(elements.size(), 1);

    }

    @Override
    public int getItemViewType(int position) {
        // Error rows only replace positions past the loaded comments. A missing response means no
        // HTTP response was received and shows as no connection; any HTTP response gives the
        // generic error row.
        if (error != null && position >= elements.size()) {
            return error.getResponse() == null ? NO_CONNECTION : ERROR;
        }
        if (!hasComments())
            return isStillLoading() ? LOADING : NO_COMMENTS;

        // Example in detail mode with three elements: position 0 is COMMENTS, and positions 1 and
        // 2 are REPLY.
        if (position == 0 || !isCommentDetail)
            return COMMENTS;

        return REPLY;
    }

    public void addComment(VHXComment comment) {
        // New comments go to the top, and the whole list is rebound.
        elements.add(0, comment);
        notifyDataSetChanged();
   }

    public void failure(RetrofitError error) {
        this.error = error;
    }

    public boolean loaded() {
        // False only when an error was recorded and no comments are held.
        return this.error == null || hasComments();
    }

    public void setMainComment(final VHXComment mainComment) {
        // Posted to the main looper, so it can be called from any thread while elements is changed
        // only there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                elements.clear();
                elements.add(mainComment);
                totalElements = 2;
                notifyDataSetChanged();
            }
        });
    }
}
