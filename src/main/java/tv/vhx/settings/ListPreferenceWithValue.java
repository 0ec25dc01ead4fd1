/*
 * A list preference that shows its currently chosen entry as text on the right of its row. The
 * constructors install the preference_with_value widget layout, each bind styles the title and
 * value text and keeps a reference to the value view, and setValue refreshes that cached view so
 * the shown entry follows value changes made after the row is bound.
 */
package tv.vhx.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import tv.vhx.R;
import tv.vhx.util.SizeHelper;

public class ListPreferenceWithValue extends ListPreference {

    public ListPreferenceWithValue(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_with_value);
    }

    public ListPreferenceWithValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_with_value);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListPreferenceWithValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_with_value);
    }

    /**
     * Title and value get the same size and colour so the row reads as one line of matching text.
     */
    private void onBindView(View view) {
        if (view != null) {

            // Keep only a right padding so the value does not touch the edge.
            view.setPadding(0, 0, SizeHelper.getPixels(view.getContext(),14), 0);

            textValue = view.findViewById(R.id.pref_value);
            TextView title = view.findViewById(android.R.id.title);

            // getDimension returns pixels, which is why both setTextSize calls below pass
            // COMPLEX_UNIT_PX instead of the default sp unit.
            float titleSize = view.getContext().getResources().getDimension(R.dimen.settings_title_size);

            // The lookups are null-checked, so the styling is skipped for any view that is missing
            // from the inflated row.
            if (textValue != null) {
                textValue.setText(getEntry());
                textValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                textValue.setTextColor(ContextCompat.getColor(view.getContext(), R.color.preference_text_color));
            }

            if (title != null) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                title.setTextColor(ContextCompat.getColor(view.getContext(), R.color.preference_text_color));
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        onBindView(holder.itemView);
    }

    @Override
    public void setValue(String value) {
        // The base class stores the new value first, so getEntry below already returns the label
        // for it. Before the first bind textValue is null and only the stored value changes.
        super.setValue(value);
        if (textValue != null) {
            textValue.setText(getEntry());
        }
    }

    /**
     * Set on each bind to the most recently bound row; it stays null until the row has been bound
     * once.
     */
    private TextView textValue;
}
