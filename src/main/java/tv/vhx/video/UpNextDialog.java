package tv.vhx.video;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.vhx.BaseActivity;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.dialog.CustomDialog;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.download.SyncThread;
import tv.vhx.video.playback.Playlist;

/**
 * Overlay with the actions for one up-next item: Play, Save Offline (the sync button, whose state
 * the fragment draws) and Share.
 */
public class UpNextDialog extends CustomDialog.Builder implements View.OnClickListener {

    private final Playlist items;
    private final int index;
    private final VHXVideo video;
    private final UpNextDialogActionListener actionListener;
    private final RelativeLayout syncButton;
    private UpNextAdapter.OnUpNextItemSelectedListener onUpNextItemSelectedListener;
    private SyncThread syncThread;

    /**
     * The index points into items, the up-next playlist.
     */
    public UpNextDialog(FragmentActivity activity, Playlist items, Integer index, UpNextDialogActionListener actionListener) {
        super(activity, R.layout.up_next_dialog);
        this.items = items;
        this.index = index;
        this.actionListener = actionListener;
        this.video = DBManager.get(VHXVideo.class, items.get(index).id);

        TextView title = rootView.findViewById(R.id.up_next_dialog_title);
        title.setText(video != null ? video.name : null);
        syncButton = rootView.findViewById(R.id.up_next_sync);
        syncButton.setOnClickListener(this);
        rootView.findViewById(R.id.up_next_play).setOnClickListener(this);
        rootView.findViewById(R.id.up_next_share).setOnClickListener(this);
        // Polling the sync state stops when the dialog goes, however it is closed; the download
        // itself goes on.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (syncThread != null) {
                    syncThread.cancel();
                }
            }
        });
    }

    /**
     * When the item already has an offline record, the fragment is asked to check access, which
     * starts polling its sync state into the sync button. That runs here rather than in the
     * constructor, because the fragment reaches this dialog through its own field.
     */
    @Override
    public void show() {
        super.show();
        if (video != null && DBManager.get(VHXOfflineVideo.class, video.vhxId) != null) {
            actionListener.checkAccess();
        }
    }

    @Override
    public void onClick(View view) {
        BaseActivity.disableMultipleClicks(view);
        switch (view.getId()) {
            case R.id.up_next_play:
                if (onUpNextItemSelectedListener != null) {
                    onUpNextItemSelectedListener.onUpNextItemSelected(index, items);
                }
                break;
            case R.id.up_next_sync:
                if (video != null) {
                    actionListener.onSyncPressed(video);
                }
                break;
            case R.id.up_next_share:
                if (video != null) {
                    dismiss();
                    actionListener.onSharePressed(video);
                }
                break;
        }
    }

    public void setOnUpNextItemSelectedListener(UpNextAdapter.OnUpNextItemSelectedListener onUpNextItemSelectedListener) {
        this.onUpNextItemSelectedListener = onUpNextItemSelectedListener;
    }

    /**
     * The stored video of the item, or null when it is not stored.
     */
    public VHXVideo getVideo() {
        return video;
    }

    public SyncThread getSyncThread() {
        return syncThread;
    }

    public void setSyncThread(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    /**
     * Holds up_next_sync_text, up_next_sync_icon and up_next_download_progress.
     */
    public RelativeLayout getSyncButton() {
        return syncButton;
    }

    public interface UpNextDialogActionListener {
        void onSyncPressed(VHXVideo video);

        void onSharePressed(VHXVideo video);

        void checkAccess();
    }
}
