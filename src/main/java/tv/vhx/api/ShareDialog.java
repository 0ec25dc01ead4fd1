/*
 * Shows a full-screen overlay listing the apps that can handle a share intent, and animates it in
 * two phases. init must run first: it stores the intent in static fields and builds the static
 * option list. show then builds a dialog from those fields. Showing fades in the shadow screen,
 * and when that fade ends the grid slides up. Dismissing slides the grid down, and when that ends
 * the shadow starts fading and the dialog is dismissed. One instance listens to both phases and
 * uses onShow to tell them apart.
 */
package tv.vhx.api;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import tv.vhx.BaseActivity;
import tv.vhx.R;
import tv.vhx.video.ShareAdapter;
import tv.vhx.video.ShareOption;

public class ShareDialog extends GridLayoutManager.SpanSizeLookup implements ViewPropertyAnimatorListener, DialogInterface.OnKeyListener, View.OnClickListener {

    /**
     * Filled by initShareOptions and stays null until init has run; the constructor passes it to
     * the adapter as it is.
     */
    private static ArrayList<ShareOption> shareOptions;
    private static ArrayList<ShareOption> mailList;
    /**
     * The intent last given to init, handed to every adapter this class creates.
     */
    private static Intent shareIntent;

    /**
     * Each animation phase runs for half of this (200 ms), so a full show or dismiss takes 400 ms.
     */
    private final int DURATION = 400;
    /**
     * Screen height in pixels from the default display, used as the translation that puts views
     * fully below the screen.
     */
    private final int height;
    private final Dialog dialog;
    private final ShareAdapter adapter;
    private final RecyclerView grid;
    private final View shadowScreen;
    /**
     * True from showAnimated until dismissAnimated; onAnimationEnd reads it to decide whether the
     * next phase slides the grid up or closes the dialog.
     */
    private boolean onShow;

    private ShareDialog(Context context) {
        dialog = new Dialog(context, R.style.Dialog);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater.inflate(R.layout.share_overlay, null);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();

        // Full-screen dialog without dimming behind it
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Let the layout extend behind the system bars
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        grid = rootView.findViewById(R.id.share_grid);
        shadowScreen = rootView.findViewById(R.id.shadow_screen);
        // Starts transparent so the first phase fades in from zero; isShowing also reads this
        // alpha.
        ViewCompat.setAlpha(shadowScreen, 0);

        dialog.show();

        dialog.setOnKeyListener(this);
        shadowScreen.setOnClickListener(this);
        WindowManager wm = (WindowManager) this.grid.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, on a 1080x1920 portrait display this is 1920.
        height = size.y;

        // Both views start one screen height down, off-screen, until onAnimationEnd slides the
        // grid into place.
        ViewCompat.setTranslationY(rootView.findViewById(R.id.navigation_overlay), height);
        ViewCompat.setTranslationY(grid, height);

        // Three columns: getSpanSize gives each share item one column and every other view type
        // the full row of three.
        GridLayoutManager layoutManager = new GridLayoutManager(this.grid.getContext(), 3);
        adapter = new ShareAdapter(this, shareOptions, shareIntent);
        layoutManager.setSpanSizeLookup(this);

        this.grid.setLayoutManager(layoutManager);
        this.grid.setAdapter(adapter);
    }

    public Context getContext() {
        return dialog != null ? dialog.getContext() : null;
    }

    /**
     * Replaces both static fields, so each later show uses the intent and options from the latest
     * call.
     */
    public static void init(PackageManager packageManager, Intent intent) {
        shareIntent = intent;
        initShareOptions(packageManager, intent);
    }

    public static void show(Context context) {
        new ShareDialog(context).showAnimated();
    }

    /**
     * Always returns true; the dialog itself closes only when the slide-down animation ends.
     */
    public boolean dismiss() {
        dismissAnimated();
        return true;
    }

    private void showAnimated() {

        onShow = true;

        if (shadowScreen != null) {
            ViewCompat.animate(shadowScreen)
                    .alpha(1)
                    .setDuration(DURATION / 2)
                    .setListener(this);
        }
    }

    private void dismissAnimated() {

        onShow = false;

        if (grid != null) {
            ViewCompat.animate(grid)
                    .translationY(height)
                    .setDuration(DURATION / 2)
                    .setListener(this);
        }
    }

    public boolean isShowing() {
        // True once the fade-in has started raising alpha; it stays true until the shadow alpha
        // falls back to zero.
        return shadowScreen != null && ViewCompat.getAlpha(shadowScreen) > 0F;
    }

    @Override
    public void onAnimationStart(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {
        if (onShow) {

            // Puts the grid's bottom at the screen's bottom; for example, height 1920 and a
            // measured grid height of 600 give 1320. The null listener keeps this second animation
            // from calling onAnimationEnd again.
            final int shownTranslationY = height - grid.getHeight();

            ViewCompat.animate(grid)
                    .translationY(shownTranslationY)
                    .setDuration(DURATION / 2)
                    .setListener(null);
        } else {
            ViewCompat.animate(shadowScreen)
                    .alpha(0)
                    .setDuration(DURATION / 2)
                    .setListener(null);
            dialog.dismiss();
        }
    }

    @Override
    public void onAnimationCancel(View view) {
        // Any cancelled phase, whether showing or dismissing, closes the dialog at once.
        dialog.dismiss();
    }

    private static void initShareOptions(PackageManager packageManager, Intent intent) {
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        shareOptions = new ArrayList<>();

        for (ResolveInfo resolveInfo : resInfo) {
            // Only packages granted the INTERNET permission become options; an app with several
            // matching activities yields one option for each.
            boolean hasInternet = (packageManager.checkPermission(Manifest.permission.INTERNET, resolveInfo.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED);

            if (hasInternet) {
                ShareOption option = new ShareOption();
                option.setTitle(String.valueOf(resolveInfo.activityInfo.loadLabel(packageManager)));
                option.setIcon(resolveInfo.activityInfo.loadIcon(packageManager));
                option.setPackageName(resolveInfo.activityInfo.packageName);
                shareOptions.add(option);
            }
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        // Returning true for every key means the dialog consumes all keys; only back dismisses it.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The shadow screen is the only view with this listener, so tapping outside the grid
        // dismisses the overlay.
        BaseActivity.disableMultipleClicks(v);

        dismiss();
    }

    @Override
    public int getSpanSize(int position) {

        switch (adapter.getItemViewType(position)) {
            case ShareAdapter.SHARE_ITEM:
                return 1;
            default:
                return 3;
        }
    }
}
