package tv.vhx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import tv.vhx.api.RestClient;
import tv.vhx.browse.HomeActivity;
import tv.vhx.start.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers to read and tap the phone and tablet screens as a person would. */
public abstract class ScreenTestBase extends AppTestBase {

    @After
    public void resetStore() {
        BillingServiceStandIn.resetForTests();
    }

    /**
     * As AppTestBase.waitUntil, but the main looper's clock moves on with the real one, so what the
     * app posts with a delay (hand-overs, fades, polls) comes due as it would on a device.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                try {
                    if (condition.call()) {
                        return;
                    }
                } catch (AssertionError notOnScreenYet) {
                    // a list item or view the condition reads is not laid out yet
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Lets the screen settle: the app swaps freshly loaded lists in 200 ms after they arrive. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Starts the app from its launcher entry and returns the screen the launcher opened. */
    protected <T extends Activity> T start() {
        Activity launcher = launch(new Intent(context, LauncherActivity.class));
        return followStartedActivity(launcher);
    }

    /** Signs in as the server's customer, as a finished login leaves the preferences. */
    protected void signIn(String email, String password, String name) {
        Preferences.with(context).setUserEmail(email);
        Preferences.with(context).setUserName(name);
        Preferences.with(context).setToken(RestClient.getApiService().fetchToken(RestClient.getLoginMap(context, null, password)));
    }

    /** Signed in as Vera Viewer, the app started and its browse rows shown. */
    protected HomeActivity viewerHome() {
        signIn("viewer@example.com", "password", "Vera Viewer");
        HomeActivity home = start();
        waitUntil(() -> text(root(home)).contains("Night Shift"));
        return home;
    }

    /** The app started as a guest who chose Browse on the gate, its rows shown. */
    protected HomeActivity guestHome() {
        HomeActivity home = start();
        waitUntil(() -> dialogShowing(R.id.branded_start_layout) != null && text(root(home)).contains("Night Shift"));
        tap(dialogShowing(R.id.branded_start_layout).findViewById(R.id.branded_start_browse));
        waitUntil(() -> topDialog() == null);
        return home;
    }

    /** Back once shows "press again" and stays; Back again while that shows quits. */
    protected static void assertBackTwiceQuits(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Device.press(window, KeyEvent.KEYCODE_BACK);
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Device.press(window, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    /** Scrolls the list to the item and returns its view. */
    protected static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        return holder.itemView;
    }

    /** The texts of every item of the list, one string per item, scrolling as it goes. */
    protected static List<String> items(RecyclerView list) {
        List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            items.add(text(item(list, i)));
        }
        return items;
    }

    /** The shown list of that id, the top one when several screens are stacked. */
    protected static RecyclerView list(Activity activity, int id) {
        RecyclerView found = null;
        for (View view : shown(root(activity), id, new java.util.ArrayList<View>())) {
            found = (RecyclerView) view;
        }
        assertNotNull("no list shown", found);
        return found;
    }

    private static List<View> shown(View view, int id, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id) {
                out.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown(((ViewGroup) view).getChildAt(i), id, out);
                }
            }
        }
        return out;
    }

    /** Chooses the item of the top screen's toolbar menu. */
    protected static void menu(Activity activity, int id) {
        Toolbar toolbar = null;
        for (View view : shown(root(activity), R.id.toolbar, new java.util.ArrayList<View>())) {
            toolbar = (Toolbar) view;
        }
        assertNotNull("no toolbar shown", toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The browse row with that title. */
    protected static View row(HomeActivity home, String title) {
        RecyclerView list = list(home, R.id.browse_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            if (text(row).startsWith(title + "\n")) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Opens the browse row with that title, as "See all" does. */
    protected static void openRow(HomeActivity home, String title) {
        tap(row(home, title).findViewById(R.id.browse_list_cell_wrapper));
    }

    /** Opens the drawer, as the hamburger or a swipe does, and returns it. */
    protected static View openDrawer(HomeActivity home) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.home_drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START));
        return drawer.getChildAt(1);
    }

    /** Points the app at a port where nothing answers, or back at the server (null). */
    protected void serverUnreachable(boolean unreachable) throws Exception {
        String url = server.baseUrl();
        if (unreachable) {
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
                url = "http://127.0.0.1:" + socket.getLocalPort();
            }
        }
        Preferences.with(context).setBaseUrl(url);
        RestClient.init(context);
    }

    /** The top dialog on screen, or null. */
    protected static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The showing dialog holding a visible view with that id, or null. */
    protected static Dialog dialogShowing(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view != null && view.isShown()) {
                return dialog;
            }
        }
        return null;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** All text shown under the view, one line per text view. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown view whose text is exactly the given one. */
    protected static View withText(View root, String text) {
        View found = find(root, text);
        assertNotNull("nothing shows \"" + text + "\"", found);
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that takes taps. */
    protected static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the newest link the server printed, as the person reading the e-mail does. */
    protected static void openLastLink(String part) throws Exception {
        List<String> links = server.links();
        for (int i = links.size() - 1; i >= 0; i--) {
            if (links.get(i).contains(part)) {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(links.get(i)).openConnection();
                connection.getResponseCode();
                connection.disconnect();
                return;
            }
        }
        throw new AssertionError("no link with " + part + " in " + links);
    }
}
