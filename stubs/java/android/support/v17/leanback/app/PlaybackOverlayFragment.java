// Stand-in for android.support.v17.leanback.app.PlaybackOverlayFragment, the deprecated leanback
// class that leanback 1.0.0 no longer has: the playback controls overlay, here on its successor
// PlaybackFragment (a platform android.app.Fragment). The members the app calls map onto
// PlaybackFragment's: the no-arg constructor and onCreate/onActivityCreated/onDestroy/
// onActivityResult, setBackgroundType(int) with BG_LIGHT, setAdapter(ObjectAdapter) (a row list
// whose first row is the PlaybackControlsRow, presented by its own PlaybackControlsRowPresenter),
// setOnItemViewClickedListener(OnItemViewClickedListener) and tickle() (shows the controls and
// restarts the auto-hide timer) are inherited; setFadingEnabled(boolean) is auto-hide on or off,
// and turning it off brings the controls back in as the old class did.
package android.support.v17.leanback.app;

public class PlaybackOverlayFragment extends PlaybackFragment {

    @Override
    public void setFadingEnabled(boolean enabled) {
        if (!enabled && isControlsOverlayAutoHideEnabled()) {
            showControlsOverlay(true);
        }
        setControlsOverlayAutoHideEnabled(enabled);
    }
}
