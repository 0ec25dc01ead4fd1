/*
 * Shows a full-window loading overlay dialog whose shadow view fades in on show and fades out on
 * dismiss. The static show methods build the dialog, which the constructor displays at once, then
 * start a 300 ms fade-in of the shadow view. dismiss starts a 300 ms fade-out with this object as
 * the listener, and the actual Dialog.dismiss happens in the animation end or cancel callback.
 * With a null context no dialog is built and show returns null.
 */
package tv.vhx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import tv.vhx.R;

public class LoadingDialog implements ViewPropertyAnimatorListener {

    private Dialog dialog;
    private View shadowScreen;

    /**
     * Both fields stay null when context is null, so the animation methods then do nothing.
     */
    private LoadingDialog(Context context, boolean fullscreen) {

        if (context != null) {

            int style = R.style.Dialog;
            if (fullscreen) {
                style = R.style.FullscreenDialog;
            }
            dialog = new Dialog(context, style);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View viewOverlay = inflater.inflate(R.layout.loading_overlay, null);
            dialog.setContentView(viewOverlay);
            // Dimming is turned off so only the overlay's shadow view darkens the screen, and only
            // as fast as its alpha animation allows.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(flags);

            shadowScreen = viewOverlay.findViewById(R.id.shadow_screen);
            // Starts invisible so showAnimated can fade it from 0 to 1.
            ViewCompat.setAlpha(shadowScreen, 0f);

            dialog.setCancelable(false);

            // Skips Dialog.show for an Activity that is finishing; the fade animations are still
            // set up on the unshown view.
            if (!(context instanceof Activity && ((Activity)context).isFinishing())) {
                dialog.show();
            }

        }

    }

    public static LoadingDialog show(Context context) {
        return show(context, false);
    }

    public static LoadingDialog show(Context context, boolean fullscreen) {
        LoadingDialog dialog = null;
        if (context != null) {
            dialog = new LoadingDialog(context, fullscreen);
            dialog.showAnimated();
        }
        return dialog;
    }

    public void dismiss() {

        dismissAnimated();

    }

    private void showAnimated() {
        if (shadowScreen != null) {
            // Clears any listener left on the view's animator so the end of this fade-in does not
            // reach onAnimationEnd and dismiss the dialog.
            ViewCompat.animate(shadowScreen).alpha(1).setDuration(300).setListener(null);
        }
    }

    private void dismissAnimated() {
        if (shadowScreen != null) {
            ViewCompat.animate(shadowScreen).alpha(0).setDuration(300).setListener(this);
        }
    }

    private boolean isShowing() {
        return shadowScreen != null && ViewCompat.getAlpha(shadowScreen) > 0;
    }

    @Override
    public void onAnimationStart(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {
        // Any exception thrown by Dialog.dismiss is ignored.
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    @Override
    public void onAnimationCancel(View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }
}
