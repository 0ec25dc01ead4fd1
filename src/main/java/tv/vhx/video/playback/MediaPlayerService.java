package tv.vhx.video.playback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * Holds the one local player of the app, so a screen that shows the same track again takes over
 * the running playback instead of starting anew. The player is released when the activity that
 * shows it is destroyed.
 */
public class MediaPlayerService {

    private static MediaPlayer player;
    private static Activity playerActivity;

    /**
     * Called once from the Application.
     */
    public static void start(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == playerActivity) {
                    releasePlayer();
                }
            }
        });
    }

    /**
     * The held player when it plays the same track (same id and URI), its views moved into the
     * container; otherwise the held player is released and a new one is built for the track, in
     * the container.
     */
    public static MediaPlayer getPlayer(TrackInfo trackInfo, RelativeLayout container) {
        if (player != null && !player.isReleased() && isSameTrack(player.getTrackInfo(), trackInfo)) {
            player.moveTo(container);
        } else {
            releasePlayer();
            player = new MediaPlayer(container.getContext(), container, trackInfo);
        }
        playerActivity = findActivity(container.getContext());
        return player;
    }

    /**
     * Stops and releases the held player and takes it off the screen. Does nothing without one.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playerActivity = null;
    }

    private static boolean isSameTrack(TrackInfo held, TrackInfo wanted) {
        return held.getTrackID() == wanted.getTrackID()
                && (held.getTrackURI() == null ? wanted.getTrackURI() == null : held.getTrackURI().equals(wanted.getTrackURI()));
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
