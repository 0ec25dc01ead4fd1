/*
 * Builds and shows a Dialog whose content is inflated from a caller-given layout and whose inner
 * panel is animated in and out by the code itself. The Builder constructor creates the dialog,
 * inflates the layout and finds a backdrop view (id shadow_screen) and the panel (id
 * dialog_layout). show() picks a fullscreen or windowed entrance from the fullscreen field.
 * dismiss() plays the matching exit, then closes the dialog from a delayed runnable posted to a
 * view. The constructor's fullscreen argument only chooses the theme; the field it sets is reset
 * to false, so fullscreen behaviour needs setFullscreen(true) before show().
 */
package tv.vhx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tv.vhx.BaseActivity;
import tv.vhx.R;

public class CustomDialog {

    public static class Builder {

        /**
         * Read by show() and dismiss() to choose the animation path; only setFullscreen changes
         * it.
         */
        private boolean fullscreen;
        /**
         * Read only when the windowed entrance has finished, so a change made before that moment
         * still applies to the current showing.
         */
        private boolean cancelable;
        /**
         * Also a guard: dismiss() loads it on the first call, so every later call finds it
         * non-null and does nothing.
         */
        private Animation fadeOut;
        private Animation slideOut;

        /**
         * Backdrop behind the panel; showWindowed checks it for null before animating it.
         */
        private final View shadowScreen;
        final View layout;
        final Dialog dialog;
        /**
         * The whole inflated content; in windowed mode it becomes the tap target that dismisses a
         * cancelable dialog.
         */
        protected final View rootView;

        public Builder(Context context, int resourceId, boolean fullscreen) {
            // The theme is fixed when the Dialog is created, which is why the fullscreen choice
            // has to be made here.
            int theme = R.style.OverlayDialog;
            if (fullscreen) {
                theme = R.style.FullscreenOverlayDialog;
            }
            dialog = new Dialog(context, theme);
            if (context instanceof Activity) {
                dialog.setOwnerActivity((Activity) context);
            }

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; setContentView then attaches it to the dialog window.
            rootView = inflater.inflate(resourceId, null);
            dialog.setContentView(rootView);

            shadowScreen = rootView.findViewById(R.id.shadow_screen);
            layout = rootView.findViewById(R.id.dialog_layout);

            // The window is stretched to the full screen in both directions rather than wrapping
            // its content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // Translucent status lets the dialog content extend under the status bar.
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // With ADJUST_PAN the window is panned, not resized, when the soft keyboard opens, so
            // a focused field stays in view.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Defaults: cancelable by tapping outside the panel, and not fullscreen, whatever the
            // constructor argument was.
            setCancelable(true);
            setFullscreen(false);
        }

        protected Builder(Context context, int resourceId) {
            this(context, resourceId, false);
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        /**
         * Example timing in windowed mode: with a 300 ms slide-out and a 200 ms fade-out, the
         * backdrop fade starts at 400 ms and dialog.dismiss() runs at 600 ms. In fullscreen mode
         * there is no backdrop fade, and the dialog closes as soon as the slide ends, here at 300
         * ms.
         */
        public void dismiss() {
            if (fadeOut == null) {
                fadeOut = AnimationUtils.loadAnimation(dialog.getContext(),
                        R.anim.fade_out);
                slideOut = AnimationUtils.loadAnimation(dialog.getContext(),
                        R.anim.push_down_out);
                fadeOut.setStartOffset(slideOut.getDuration() + 100);

                layout.startAnimation(slideOut);
                // The slide still plays on an invisible view, and the INVISIBLE state keeps the
                // panel hidden once the animation ends.
                layout.setVisibility(View.INVISIBLE);
                if (!fullscreen) {
                    shadowScreen.startAnimation(fadeOut);

                    shadowScreen.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Any exception thrown while dismissing is caught and ignored.
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, fadeOut.getDuration() + fadeOut.getStartOffset());
                } else {
                    // fullscreen
                    layout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, slideOut.getDuration());
                }
            }
        }

        public void show() {
            if (fullscreen) {
                showFullscreen();
            } else {
                showWindowed();
            }
        }

        /**
         * Fullscreen entrance: the panel slides up and the backdrop is not animated.
         */
        private void showFullscreen() {
            Animation slideIn = AnimationUtils.loadAnimation(
                    dialog.getContext(), R.anim.push_up_in);
            layout.startAnimation(slideIn);

            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Windowed entrance in three timed steps. With a 200 ms fade-in and a 300 ms slide-in, the
         * backdrop fades in from 0 ms, the panel starts sliding and is made visible at 200 ms, and
         * the tap-to-dismiss listener is attached at 500 ms. Attaching it only then means a tap
         * during the entrance cannot start dismiss().
         */
        private void showWindowed() {
            Animation fadeIn = AnimationUtils.loadAnimation(dialog.getContext(),
                    R.anim.fade_in);
            Animation slideIn = AnimationUtils.loadAnimation(
                    dialog.getContext(), R.anim.push_down_in);
            slideIn.setStartOffset(fadeIn.getDuration());

            if (shadowScreen != null) {
                shadowScreen.startAnimation(fadeIn);
                shadowScreen.setVisibility(View.VISIBLE);
            }

            layout.startAnimation(slideIn);

            // Switches the panel to VISIBLE at the same moment its delayed slide begins.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.VISIBLE);
                }
            }, slideIn.getStartOffset());

            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cancelable) {
                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BaseActivity.disableMultipleClicks(view);
                                try {
                                    // Any exception raised by dismiss() here is caught and
                                    // ignored.
                                    dismiss();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }, slideIn.getStartOffset() + slideIn.getDuration());

            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        public void setOnDismissListener(
                DialogInterface.OnDismissListener onDismissListener) {
            dialog.setOnDismissListener(onDismissListener);
        }

        void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            dialog.setOnCancelListener(cancelListener);
        }

        void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener){
            dialog.setOnKeyListener(onKeyListener);
        }
    }
}
