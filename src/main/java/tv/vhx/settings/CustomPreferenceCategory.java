/*
 * Custom category header for the settings list: every constructor swaps in the
 * custom_preference_category layout, and each bind colours the title, sizes it to its text and
 * hides the whole header row when the title is empty. Only a category titled "About" (compared
 * ignoring case) shows the extra version label.
 */
package tv.vhx.settings;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.vhx.R;

public class CustomPreferenceCategory extends PreferenceCategory {
    public CustomPreferenceCategory(Context context) {
        super(context);
        setLayoutResource(R.layout.custom_preference_category);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.custom_preference_category);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.custom_preference_category);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.custom_preference_category);
    }

    /**
     * Called from onBindViewHolder with the holder's row view. It is private, so the framework
     * never calls it directly.
     */
    private void onBindView(View view) {
        if (view != null) {
            TextView titleView = view.findViewById(R.id.title);
            titleView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.accentColor));
            // The layout params are changed in place without requestLayout, so the new width takes
            // effect on the row's next layout pass.
            titleView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            CharSequence title = getTitle();
            titleView.setText(title);
            // TextUtils.isEmpty treats null and "" alike, so a category with no title collapses
            // with View.GONE instead of leaving a blank header gap.
            view.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
            if (title != null && "About".equalsIgnoreCase(title.toString())) {
                view.findViewById(R.id.version).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.version)).setText("v3.4.3");
            } else {
                // Hiding the label explicitly matters because rows are recycled: a view last bound
                // to "About" would otherwise keep the label visible under another title.
                view.findViewById(R.id.version).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base bind runs first so the row's standard views are set up before this class
        // recolours and resizes them.
        super.onBindViewHolder(holder);
        onBindView(holder.itemView);
    }

}
