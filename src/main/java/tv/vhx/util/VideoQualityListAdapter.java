package tv.vhx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.settings.ListPreferenceWithValue;

/**
 * Rows of a quality list preference's dialog (video_quality or sync_quality), with the current
 * value checked. Tapping a row stores the choice in the preference and in Preferences, where
 * playback and downloads read it, and then calls the listener.
 */
public class VideoQualityListAdapter extends BaseAdapter {

    public interface OnVideoQualitySelectedListener {
        /**
         * @param quality the quality code: 0 Auto, 1 1080p, 2 720p, 3 540p, 4 360p
         */
        void onSelected(int quality);
    }

    private static final String SYNC_QUALITY_KEY = "sync_quality";

    private final Context context;
    private final CharSequence[] entries;
    private final CharSequence[] entryValues;
    /**
     * True for the list without an "Auto" first entry (sync quality), whose index i stands for
     * quality code i + 1.
     */
    private final boolean noAutoEntry;
    private final ListPreferenceWithValue preference;
    private OnVideoQualitySelectedListener onVideoQualitySelectedListener;

    public VideoQualityListAdapter(Context context, CharSequence[] entries, CharSequence[] entryValues, boolean noAutoEntry, ListPreferenceWithValue preference) {
        this.context = context;
        this.entries = entries;
        this.entryValues = entryValues;
        this.noAutoEntry = noAutoEntry;
        this.preference = preference;
    }

    public void setOnVideoQualitySelectedListener(OnVideoQualitySelectedListener listener) {
        this.onVideoQualitySelectedListener = listener;
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public Object getItem(int position) {
        return entryValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row is appcompat's single-choice row inside a plain frame. The dialog's list checks the
     * rows it thinks are chosen when they are Checkable; the frame isn't, so the check shown is
     * the preference's own value.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The dialog's own (themed) context, which the row's style attributes come from.
            FrameLayout row = new FrameLayout(parent.getContext());
            LayoutInflater.from(parent.getContext()).inflate(R.layout.select_dialog_singlechoice_material, row, true);
            convertView = row;
        }
        CheckedTextView text = convertView.findViewById(android.R.id.text1);
        text.setText(entries[position]);
        text.setChecked(position == preference.findIndexOfValue(preference.getValue()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        return convertView;
    }

    private void select(int index) {
        preference.setValueIndex(index);
        if (SYNC_QUALITY_KEY.equals(preference.getKey())) {
            Preferences.with(context).setSyncQuality(index);
        } else {
            Preferences.with(context).setVideoQuality(index);
        }
        notifyDataSetChanged();
        if (onVideoQualitySelectedListener != null) {
            onVideoQualitySelectedListener.onSelected(noAutoEntry ? index + 1 : index);
        }
    }
}
