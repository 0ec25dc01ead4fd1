package tv.vhx.settings;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

/**
 * Row whose summary stands in for an empty title.
 */
public class CustomPreference extends Preference {

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty title is stored as "", so getTitle() is never null.
     */
    public void setTitle(String title, boolean isEmpty) {
        setTitle(isEmpty || title == null ? "" : title);
    }

    /**
     * The summary shows only when show is true.
     */
    public void setSummary(String summary, boolean show) {
        setSummary(show ? summary : null);
    }
}
