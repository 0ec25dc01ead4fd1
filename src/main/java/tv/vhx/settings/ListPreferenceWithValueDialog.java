/*
 * Choice dialog for ListPreferenceWithValue rows that replaces the stock radio list with a
 * VideoQualityListAdapter. The settings fragment creates it through newInstance and sets itself as
 * the target fragment, which getPreference needs to find the preference by key. Tapping a row
 * writes that entry's index with setValueIndex and closes the dialog, and the adapter's own
 * selection callback also dismisses it.
 */
package tv.vhx.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreferenceDialogFragmentCompat;

import tv.vhx.util.VideoQualityListAdapter;

public class ListPreferenceWithValueDialog extends ListPreferenceDialogFragmentCompat {
    /**
     * The key goes under the base class's ARG_KEY, the argument getPreference reads to find the
     * preference in the target fragment.
     */
    public static ListPreferenceWithValueDialog newInstance(String key) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        final ListPreferenceWithValueDialog fragment = new ListPreferenceWithValueDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final ListPreferenceWithValue preference = (ListPreferenceWithValue) getPreference();
        final CharSequence[] entries = preference.getEntries();
        final CharSequence[] entryValues = preference.getEntryValues();
        // Entries and values are matched by index, so differing lengths would pair labels with the
        // wrong stored values.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        // Requires at least one entry. The flag handed to the adapter is true only when the first
        // entry's label lacks "Auto".
        boolean hasAutoEntry = entries[0].toString().contains("Auto");

        VideoQualityListAdapter listAdapter = new VideoQualityListAdapter(preference.getContext(), entries, entryValues, !hasAutoEntry, preference);
        listAdapter.setOnVideoQualitySelectedListener(new VideoQualityListAdapter.OnVideoQualitySelectedListener() {

            @Override
            public void onSelected(int quality) {
                ListPreferenceWithValueDialog.this.dismiss();
            }
        });

        // The list opens with item 0 checked whatever the stored value is. A tap on row "which"
        // writes entryValues[which] as the new value.
        builder.setSingleChoiceItems(listAdapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListPreferenceWithValue preference = (ListPreferenceWithValue) getPreference();
                preference.setValueIndex(which);
                dialog.dismiss();
            }
        });

        // prevent the positive btn from appearing
        builder.setPositiveButton(null, null);
    }
}
