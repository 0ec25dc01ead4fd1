/*
 * Row view for one offline video. It shows the title, duration, thumbnail and a circular progress
 * ring, and offers an icon that removes the download after a confirmation dialog. bind() refills
 * the fixed parts only when the shown title changes. It recomputes the status on every call, from
 * the stored completed flag or the download manager's status. Taps on the icon go through one
 * listener per holder, which asks the adapter to remove whatever position the holder holds when
 * the removal runs.
 */
package tv.vhx.download;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import tv.vhx.BaseActivity;
import tv.vhx.BaseHolder;
import tv.vhx.R;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.download.DLManager;

public class DownloadHolder extends BaseHolder {
    private final ImageView thumb;
    private final ImageView icon;
    private final TextView title;
    private final TextView duration;
    private final TextView status;
    private final CircularProgressView downloadProgress;
    private final OnUnsyncClickListener onUnsyncClickListener;

    public DownloadHolder(DownloadAdapter adapter, View view) {
        super(view);

        onUnsyncClickListener = new OnUnsyncClickListener(adapter);

        thumb = view.findViewById(R.id.download_thumb);
        icon = view.findViewById(R.id.download_icon);
        title = view.findViewById(R.id.download_title);
        duration = view.findViewById(R.id.download_duration);
        status = view.findViewById(R.id.download_status);
        downloadProgress = view.findViewById(R.id.download_progress);
    }

    public void bind(VHXOfflineVideo offlineVideo) {
        // The fixed parts are reset only when the shown title differs from the video's. Repeated
        // rebinds of the same video, such as the once-per-second redraw from DownloadsFragment,
        // therefore skip reloading the thumbnail.
        if (title.getText() == null || (title.getText() != null && !title.getText().toString().equals(offlineVideo.videoTitle))) {
            title.setText(offlineVideo.videoTitle);
            duration.setText(offlineVideo.duration + ", ");

            ImageHelper.loadSync(thumb, offlineVideo.thumbnailUrl, true);

            // The maximum is set to the total size in bytes, so the setProgress calls below take
            // raw byte counts.
            downloadProgress.setProgress(0);
            downloadProgress.setMaxProgress(offlineVideo.totalBytes);

            icon.setOnClickListener(onUnsyncClickListener);
        }

        // A download counts as done when its stored flag is set or the system DownloadManager
        // reports STATUS_SUCCESSFUL for its download id.
        boolean isCompleted = offlineVideo.completed || DLManager.instance().getStatus(itemView.getContext(), offlineVideo.downloadId) == DownloadManager.STATUS_SUCCESSFUL;
        onUnsyncClickListener.setCompleted(isCompleted);

        if (isCompleted) {
            status.setText(getSize(offlineVideo.totalBytes));
            downloadProgress.setProgress(offlineVideo.totalBytes);

            // The first time success is seen for an unflagged entry, the queue is refreshed and
            // the flag is set on this object, so later binds skip this step.
            if (!offlineVideo.completed) {
                DLManager.instance().refreshQueue(itemView.getContext());
                offlineVideo.completed = true;
            }
        } else {
            // A positive byte count shows "<received> of <total>" as short file sizes; zero or
            // less means nothing has arrived yet, and the row shows Queued.
            long progress = DLManager.instance().calculateBytes(itemView.getContext(), offlineVideo);
            if (progress > 0) {
                downloadProgress.setProgress(progress);
                status.setText(getSize(progress) + " of " + getSize(offlineVideo.totalBytes));
            } else {
                status.setText("Queued");
            }
        }
    }

    private String getSize(long bytes) {
        return Formatter.formatShortFileSize(itemView.getContext(), bytes);
    }

    private class OnUnsyncClickListener implements View.OnClickListener {
        boolean isCompleted = false;
        private final DownloadAdapter downloadAdapter;

        public OnUnsyncClickListener(DownloadAdapter downloadAdapter) {
            this.downloadAdapter = downloadAdapter;
        }

        public void setCompleted(boolean isCompleted) {
            this.isCompleted = isCompleted;
        }

        @Override
        public void onClick(View view) {
            BaseActivity.disableMultipleClicks(view);
            new AlertDialog.Builder(itemView.getContext(), R.style.DarkDialog)
                    .setTitle(R.string.unsync_title)
                    .setMessage(R.string.unsync_message)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getLayoutPosition is read when the posted runnable runs, so it gives
                            // the row's position at that time.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadAdapter != null) {
                                        downloadAdapter.remove(getLayoutPosition());
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }
    }
}
