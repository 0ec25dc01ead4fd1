/*
 * Lays out a full-width details overview row from a custom layout, repositioning the logo,
 * description frame and actions row in code. A static padding value, shared by every instance,
 * holds the largest description top padding seen. The logo is raised by 70% of the thumbnail
 * height plus half that padding, and the description's top padding is then set to the same half.
 * Overview margins are recomputed only when the row enters or leaves the small banner state or the
 * logo changes.
 */
package tv.vhx.tv.presenter;

import android.content.res.Resources;
import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import tv.vhx.R;

public class CustomDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {

    /**
     * Only ever grows, so it keeps the original description padding even after
     * onLayoutOverviewFrame halves the frame's own top padding.
     */
    private static int padding = 0;
    private boolean isVideo;

    public CustomDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        super(detailsPresenter);
    }

    public CustomDetailsOverviewRowPresenter(Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter, boolean isVideo) {
        super(detailsPresenter, logoPresenter);
        this.isVideo = isVideo;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.tv_custom_details_overview;
    }

    @Override
    protected void onLayoutLogo(ViewHolder viewHolder, int oldState, boolean logoChanged) {

        if (viewHolder.getDetailsDescriptionFrame().getPaddingTop() > padding) {
            padding = viewHolder.getDetailsDescriptionFrame().getPaddingTop();
        }

        View v = viewHolder.getLogoViewHolder().view;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

        double offset = 0.7d;

        lp.setMarginStart(v.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height));
        // The cast applies to the whole expression and padding / 2 is integer division; e.g. thumb
        // height 200 px with padding 41 gives -(200 * 0.7) - 20 = -160 px.
        lp.topMargin = (int) (-v.getResources().getDimensionPixelSize(R.dimen.detail_thumb_height) * offset - (padding / 2));
        v.setLayoutParams(lp);
    }

    @Override
    protected void onLayoutOverviewFrame(ViewHolder viewHolder, int oldState, boolean logoChanged) {

        boolean wasBanner = oldState == STATE_SMALL;
        boolean isBanner = viewHolder.getState() == STATE_SMALL;

        // Skipping unchanged transitions avoids resetting margins and padding on every layout
        // pass.
        if (wasBanner != isBanner || logoChanged) {

            Resources res = viewHolder.view.getResources();

            int frameMarginStart = 0;
            // Actions sit past the thumbnail plus twice the actions height; e.g. 300 px thumbnail
            // and 64 px height give 300 + 128 = 428 px.
            int actionsMarginStart = res.getDimensionPixelSize(R.dimen.detail_thumb_width) + (res.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) * 2);

            // Get Margins
            ViewGroup.MarginLayoutParams lpFrame = (ViewGroup.MarginLayoutParams) viewHolder.getOverviewView().getLayoutParams();

            lpFrame.rightMargin = frameMarginStart;
            lpFrame.leftMargin = frameMarginStart;

            // Set Margins
            viewHolder.getOverviewView().setLayoutParams(lpFrame);

            View description = viewHolder.getDetailsDescriptionFrame();


            // Get margins
            ViewGroup.MarginLayoutParams lpDesc = (ViewGroup.MarginLayoutParams) description.getLayoutParams();

            // Subtracting the left padding makes the description text itself, not its frame, start
            // one actions-height in from the edge.
            lpDesc.setMarginStart(res.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) - description.getPaddingLeft());
            lpDesc.topMargin = 0;
            description.setPadding(description.getPaddingLeft(), (padding / 2), description.getPaddingRight(), description.getPaddingBottom());

            // Set Margins
            description.setLayoutParams(lpDesc);

            View action = viewHolder.getActionsRow();

            // Get margins
            ViewGroup.MarginLayoutParams lpActions = (ViewGroup.MarginLayoutParams) action.getLayoutParams();

            lpActions.setMarginStart(actionsMarginStart);
            lpActions.height = res.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height);

            // Left and top padding are zeroed so the actions row starts exactly at its margin.
            action.setPadding(0, 0, action.getPaddingRight(), action.getPaddingBottom());

            // Set Margins
            action.setLayoutParams(lpActions);
        }
    }
}
