/*
 * Screen that lists offline downloads. It sets up the toolbar and a RecyclerView backed by
 * DownloadAdapter, and opens a video detail screen when a row is picked. While the screen is
 * resumed, a background thread refreshes the list from the database once. After that, the thread
 * asks the adapter to redraw every second, so each row re-reads its download progress. onPause
 * ends that loop by clearing checkThread, which the thread compares against itself, and the next
 * onResume starts a fresh thread.
 */
package tv.vhx.download;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.vhx.BaseFragment;
import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.video.VideoDetailFragment;
import tv.vhx.video.playback.Playlist;

public class DownloadsFragment extends BaseFragment implements DownloadAdapter.OnDownloadItemSelectedListener {

    private DownloadAdapter adapter;
    private View noOfflineLayout;
    private Thread checkThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate(inflater, R.layout.fragment_downloads, container);

        RecyclerView list = (RecyclerView) findViewById(R.id.download_list);
        // This must be found before setupList, because the adapter receives it in its constructor.
        noOfflineLayout = findViewById(R.id.no_offline_files);
        setupList(list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getHomeActivity().setSupportActionBar(toolbar);
        toolbar.setTitle("");

        Drawable back = ContextCompat.getDrawable(getActivity(), R.drawable.ic_back);
        // The back icon is tinted with the activity's toolbar item colour, with black passed as
        // the fallback argument.
        back.setColorFilter(getHomeActivity().getToolbarItemsColor(Color.BLACK), PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationIcon(back);
        return getRootView();
    }

    public void setupList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DownloadAdapter(getActivity(), noOfflineLayout);
        adapter.setOnDownloadItemSelectedListener(this);

        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one checker starts at a time. After onPause clears the field, the old thread sees
        // it is no longer current at its next loop check, about a second later, and exits.
        if (checkThread == null) {
            checkThread = new Thread() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // The refresh runs on this background thread, so its database read stays
                        // off the main thread.
                        adapter.refresh();
                    }
                    // stop once this thread is no longer the current checker
                    while (checkThread == this) {
                        try {
                            // Each pass waits 1000 ms, then posts a redraw to the main thread, so
                            // bound rows update about once per second.
                            sleep(1000);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop goes on while this thread is
                            // still current.
                            e.printStackTrace();
                        }
                    }
                }
            };
            checkThread.start();
        }
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(getContext(), R.color.black);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves the toolbar with no action items on this screen.
        menu.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        checkThread = null;
    }

    @Override
    public void onDownloadItemSelected(int position, Playlist playlist) {
        // The position indexes the playlist, whose order matches the adapter's list.
        VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(playlist, playlist.get(position).id, null, position);

        VHXVideo video = DBManager.get(VHXVideo.class, playlist.get(position).id);

        // The watchlist is hidden when the video is not in the local database, has no owner, or is
        // owned by a package item.
        boolean noWatchlist = video == null || video.getOwner() == null ||
                (video.getOwner() instanceof VHXItem && ((VHXItem) video.getOwner()).isPackage());

        videoDetailFragment.getArguments().putBoolean(VideoDetailFragment.NO_WATCHLIST_EXTRA, noWatchlist);

        getHomeActivity().navigateToFragment(videoDetailFragment);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
