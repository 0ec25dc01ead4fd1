/*
 * Fullscreen dialog that lists season names, marks the selected index, and reports a tapped row to
 * the given listener through a SeasonsAdapter.
 */
package tv.vhx.svod;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;

import tv.vhx.R;
import tv.vhx.dialog.CustomDialog;

public class SeasonFullscreenDialog extends CustomDialog.Builder {

    private final List<String> items;
    private final int selected;
    private final SeasonsAdapter.SeasonsListener listener;

    public SeasonFullscreenDialog(Context context, List<String> items, int selected, SeasonsAdapter.SeasonsListener listener) {
        super(context, R.layout.season_chooser_dialog);
        this.items = items;
        this.selected = selected;
        this.listener = listener;
        setFullscreen(true);
        // init runs last because the adapter it builds reads items, selected and listener, and
        // rootView comes from the parent builder.
        init();
    }

    private void init() {
        TextView title = rootView.findViewById(R.id.toolbar_title);
        title.setText(R.string.seasons);
        RecyclerView list = rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        list.setAdapter(new SeasonsAdapter(rootView.getContext(), items, selected, listener));
    }
}
