/*
 * Checks the offline videos list opened from the drawer: saving a video offline, opening it from
 * the list, and removing saved videos one at a time or two confirmed back to back. saveOffline
 * fetches the video through DBManager.refreshVideoInfo, stores it, picks an mp4 file and hands it
 * to DLManager. The test thread then idles the main looper until the download callback sets a
 * flag.
 */
package tv.vhx;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import tv.vhx.api.DBManager;
import tv.vhx.browse.HomeActivity;
import tv.vhx.model.VHXVideo;
import tv.vhx.model.VHXVideoFile;
import tv.vhx.util.download.DLManager;

import static org.junit.Assert.assertTrue;

/** The offline videos list, from the drawer. */
public class DownloadsTest extends ScreenTestBase {

    /** Saves a video (Deep Water: 109) offline as the video screen's sync button does (SyncThread's steps). */
    private void saveOffline(HomeActivity home, long videoId) {
        // Only the id is set; the full record comes back as fetched in success.
        VHXVideo video = new VHXVideo();
        video.vhxId = videoId;
        AtomicBoolean saved = new AtomicBoolean();
        DBManager.refreshVideoInfo(video, new Callback<VHXVideo>() {
            @Override
            public void success(VHXVideo fetched, Response response) {
                fetched.store();
                VHXVideoFile file = null;
                // The last file whose format is mp4 is kept, so with several the later one wins;
                // with none, file stays null.
                for (VHXVideoFile candidate : DBManager.getVideoFiles(fetched)) {
                    if ("mp4".equals(candidate.format)) {
                        file = candidate;
                    }
                }
                // saved::set is the callback, so the wait below ends only once it reports true.
                DLManager.instance().download(home, fetched, file, "Documentaries", 0, null, saved::set);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        // Idles the main looper for up to 15 s until the flag is set.
        waitUntil(saved::get);
    }

    @Test
    public void savedVideosAreListedOpenedAndRemoved() {
        HomeActivity home = viewerHome();
        saveOffline(home, 109);
        tap(withText(openDrawer(home), "Offline videos"));
        waitUntil(() -> home.findViewById(R.id.download_list) != null && text(home.findViewById(R.id.download_list)).contains("Deep Water"));
        tap(withText(home.findViewById(R.id.download_list), "Deep Water"));
        waitUntil(() -> text(home.findViewById(R.id.video_content)).contains("Deep Water"));
        home.onBackPressed();
        // Back on the list, the download icon asks for confirmation before removing.
        tap(home.findViewById(R.id.download_icon));
        AlertDialog confirm = (AlertDialog) topDialog();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> home.findViewById(R.id.no_offline_files).isShown());
        // Besides the empty view, the stored download list must be empty too.
        assertTrue(DBManager.getDownloadList().isEmpty());
    }

    @Test
    public void twoRemovalsInARowRemoveBothRows() {
        HomeActivity home = viewerHome();
        saveOffline(home, 109);
        saveOffline(home, 110);
        tap(withText(openDrawer(home), "Offline videos"));
        waitUntil(() -> home.findViewById(R.id.download_list) != null && text(home.findViewById(R.id.download_list)).contains("High Desert"));
        RecyclerView list = home.findViewById(R.id.download_list);
        // Both icons are looked up before any click, so each click goes to its row as first
        // listed.
        View[] icons = {item(list, 0).findViewById(R.id.download_icon), item(list, 1).findViewById(R.id.download_icon)};
        for (View icon : icons) { // both confirmed before either removal has run
            icon.performClick();
            ((AlertDialog) topDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The empty view shows only once both rows are gone.
        waitUntil(() -> home.findViewById(R.id.no_offline_files).isShown());
    }
}
