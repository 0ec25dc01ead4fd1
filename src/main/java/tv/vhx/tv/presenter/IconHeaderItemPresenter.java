/*
 * Inflates tv_icon_header_item for each header and binds it to the ListRow's header name. The
 * preferences icon shows only when that name is empty. The unselected alpha is read from
 * leanback's resource when a holder is made, and onSelectLevelChanged blends from it toward full
 * opacity.
 */
package tv.vhx.tv.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.vhx.R;

/**
 * Browse header: the row name, and for the settings row (the one with an empty name) a settings
 * icon instead. Headers fade with their selection level like leanback's own.
 */
public class IconHeaderItemPresenter extends RowHeaderPresenter {

    private float mUnselectedAlpha;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // With base and pbase of 1, getFraction returns the fraction unchanged, so a 50% resource
        // gives 0.5.
        mUnselectedAlpha = viewGroup
                .getResources()
                .getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tv_icon_header_item, viewGroup, false);
        // Headers start unselected.
        view.setAlpha(mUnselectedAlpha);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        String name = ((ListRow) item).getHeaderItem().getName();

        ImageView icon = viewHolder.view.findViewById(R.id.header_icon);
        // An empty name marks the settings row. The else branch clears the icon because a recycled
        // view may still hold one from an earlier bind.
        if ("".equals(name)) {
            icon.setImageResource(android.R.drawable.ic_menu_preferences);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
        }

        TextView label = viewHolder.view.findViewById(R.id.header_label);
        label.setText(name);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    protected void onSelectLevelChanged(ViewHolder holder) {
        // This is a linear blend. With an unselected alpha of 0.5, level 0 gives 0.5, level 0.5
        // gives 0.75 and level 1 gives 1.
        holder.view.setAlpha(mUnselectedAlpha + holder.getSelectLevel() * (1.0f - mUnselectedAlpha));
    }
}
