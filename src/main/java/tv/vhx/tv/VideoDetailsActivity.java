/*
 * Shows the video details layout and keeps the VideoDetailsFragment it declares; the constants
 * name the intent extras and the shared-element transition that callers use.
 */
package tv.vhx.tv;

import android.os.Bundle;

import tv.vhx.R;

/**
 * Video Details activity
 */
public class VideoDetailsActivity extends LeanbackActivity {
    /**
     * Transition name that TVSearchFragment passes when it animates a card image into this screen.
     */
    public static final String SHARED_ELEMENT_NAME = "hero";
    public static final String VIDEO = "Video";
    public static final String VIDEO_ID = "videoId";
    public static final String NOTIFICATION_ID = "NotificationId";

    private VideoDetailsFragment detailsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_fragment_video_details);
        detailsFragment = (VideoDetailsFragment) getFragmentManager().findFragmentById(R.id.details_fragment);
    }
}
