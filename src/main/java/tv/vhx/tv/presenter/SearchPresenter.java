/*
 * Reuses CardPresenter for search results while letting a state value swap the card for a plain
 * message. The state set through setState is read only in onCreateViewHolder: SEARCHING and
 * RESULT_NOT_FOUND produce a TextView, and any other value produces a normal card. Holders made
 * earlier keep their view type, and bind and unbind delegate only for image cards, so message
 * views are never touched after creation.
 */
package tv.vhx.tv.presenter;

import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.vhx.R;

public class SearchPresenter extends CardPresenter {

    private final int WAITING = 0;
    private final int SEARCHING = 1;
    public final int RESULTS_FOUND = 2;
    private final int RESULT_NOT_FOUND = 3;

    private int state = WAITING;

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return state == SEARCHING ? new ViewHolder(createText(parent, "Searching..."))
                : state == RESULT_NOT_FOUND ? new ViewHolder(createText(parent, "Sorry, there were no results for that search."))
                : super.onCreateViewHolder(parent);
    }

    private TextView createText(ViewGroup parent, String content) {

        TextView text = new TextView(parent.getContext());
        text.setText(content);

        int height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.card_height);
        // Pads the message by 40% of the card height above and below; e.g. a 300 px card gives 120
        // px each side.
        int padding = (int) (height * 0.4);
        text.setPadding(0, padding, 0, padding);

        return text;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        if (viewHolder.view instanceof ImageCardView) {
            super.onBindViewHolder(viewHolder, item);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

        if (viewHolder.view instanceof ImageCardView) {
            super.onUnbindViewHolder(viewHolder);
        }
    }
}
