package tv.vhx.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import tv.vhx.R;

/**
 * Frame-by-frame animations played on an ImageView by switching its image resource.
 */
public class AnimationsContainer {

    /**
     * The login success spinner: played in a loop until stopped.
     */
    private static final int[] PROGRESS_DIALOG_FRAMES = {
            R.drawable.progress_anim_0, R.drawable.progress_anim_1, R.drawable.progress_anim_2,
            R.drawable.progress_anim_3};
    private static final int PROGRESS_DIALOG_FPS = 8;

    /**
     * The wifi signal of the network error screen building up: played once per retry, ending on
     * the full signal.
     */
    private static final int[] CONNECTION_FRAMES = {
            R.drawable.wifi_anim_0, R.drawable.wifi_anim_1, R.drawable.wifi_anim_2,
            R.drawable.wifi_anim_3};
    private static final int CONNECTION_FPS = 6;

    private static AnimationsContainer instance;

    public static AnimationsContainer getInstance() {
        if (instance == null) {
            instance = new AnimationsContainer();
        }
        return instance;
    }

    private AnimationsContainer() {
    }

    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, PROGRESS_DIALOG_FRAMES, PROGRESS_DIALOG_FPS, true);
    }

    public FramesSequenceAnimation createConnectionAnim(ImageView imageView) {
        return new FramesSequenceAnimation(imageView, CONNECTION_FRAMES, CONNECTION_FPS, false);
    }

    /**
     * Shows the frames in turn on the main thread. The ImageView is held weakly, and the
     * animation ends by itself once the view is gone, so stop() is safe after the screen has
     * closed.
     */
    public static class FramesSequenceAnimation {

        private final WeakReference<ImageView> imageViewRef;
        private final int[] frames;
        private final long frameDelayMs;
        private final boolean loop;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int index;
        private boolean running;

        private final Runnable nextFrame = new Runnable() {
            @Override
            public void run() {
                ImageView imageView = imageViewRef.get();
                if (!running || imageView == null) {
                    running = false;
                    return;
                }
                imageView.setImageResource(frames[index]);
                index++;
                if (index == frames.length) {
                    if (!loop) {
                        running = false;
                        return;
                    }
                    index = 0;
                }
                handler.postDelayed(this, frameDelayMs);
            }
        };

        FramesSequenceAnimation(ImageView imageView, int[] frames, int fps, boolean loop) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.frames = frames;
            this.frameDelayMs = 1000 / fps;
            this.loop = loop;
        }

        /**
         * Starts from the first frame; a call while running does nothing.
         */
        public void start() {
            if (running) {
                return;
            }
            running = true;
            index = 0;
            handler.post(nextFrame);
        }

        /**
         * Stops at the frame on screen.
         */
        public void stop() {
            running = false;
            handler.removeCallbacks(nextFrame);
        }
    }
}
