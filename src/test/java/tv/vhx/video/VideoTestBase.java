package tv.vhx.video;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import tv.vhx.AppTestBase;
import tv.vhx.Preferences;
import tv.vhx.api.RestClient;
import tv.vhx.browse.HomeActivity;
import tv.vhx.dialog.SubscribeDialog;
import tv.vhx.settings.SettingsActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home past the gate (a guest who chose Browse, or the signed-in viewer), on a phone tall enough to
 * show every browse row, and the video detail opened the way the app opens it.
 */
@Config(qualifiers = "w360dp-h2200dp")
abstract class VideoTestBase extends AppTestBase {

    protected HomeActivity home;
    protected ActivityController<HomeActivity> homeController;

    /** Leaves the app as the system does, which releases the shared player. */
    @After
    public void closeHome() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
    }

    /** Signs the viewer in with the password grant, as the login screen does. */
    protected void signIn() {
        Preferences.with(context).setUserEmail("viewer@example.com");
        Preferences.with(context).setToken(RestClient.getApiService().fetchToken(RestClient.getLoginMap(context, null, "password")));
    }

    protected HomeActivity startHome() {
        return startHome(HomeActivity.class);
    }

    protected HomeActivity startHome(Class<? extends HomeActivity> type) {
        if (!Preferences.with(context).isLoggedIn()) {
            Preferences.with(context).setIASGStep(SubscribeDialog.Step.BROWSE);
        }
        homeController = (ActivityController<HomeActivity>) (ActivityController<?>) Robolectric.buildActivity(type, new Intent(context, type)).setup();
        home = homeController.get();
        return home;
    }

    /** Opens Settings and taps the rows showing these texts in turn (a row, then a dialog item). */
    protected void inSettings(String... taps) {
        SettingsActivity settings = launch(new Intent(context, SettingsActivity.class));
        for (String text : taps) {
            View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : settings.getWindow().getDecorView();
            tapText(root, text);
        }
        settings.finish();
    }

    /** The video detail on screen. */
    protected VideoDetailFragment detail() {
        return (VideoDetailFragment) home.getSupportFragmentManager().findFragmentById(id("video_content"));
    }

    /** Taps a video card in the browse rows. */
    protected void openFromBrowse(String name) {
        await(() -> findText(root(), name) != null);
        tapText(root(), name);
        waitUntil(() -> name.equals(text("package_section_title")));
    }

    /** Opens a video as the download notification does. */
    protected void openFromNotification(long videoId) {
        home.onNewIntent(new Intent(context, HomeActivity.class).putExtra(HomeActivity.LAUNCH_VIDEO_EXTRA, videoId));
        waitUntil(() -> text("package_section_title") != null && !text("package_section_title").isEmpty());
    }

    /** Taps play and waits until the player shows. */
    protected void play() {
        tap("play_button");
        waitUntil(() -> view("video_wrapper").isShown());
        advance(1);
    }

    protected View root() {
        return home.getWindow().getDecorView();
    }

    protected int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected View view(String idName) {
        return home.findViewById(id(idName));
    }

    protected String text(String idName) {
        View view = view(idName);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    protected void tap(String idName) {
        click(home, id(idName));
    }

    /** Lets the app's clock run, as the player and its controls see it. */
    protected static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits while the app's clock runs on (lists lay out and animate on frames). */
    protected static void await(Callable<Boolean> condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gate, if it is showing, at the given step's layout. */
    protected static boolean gateShows(String layoutIdName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View layout = dialog.findViewById(dialog.getContext().getResources().getIdentifier(layoutIdName, "id", "tv.vhx"));
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }

    /** The first view under root showing exactly this text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (its nearest clickable ancestor, as a finger would). */
    protected static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
}
