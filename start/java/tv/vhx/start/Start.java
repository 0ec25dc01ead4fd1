/*
 * Hosts the app inside a Robolectric test so that a person can drive it from standard input.
 * session sets up the device qualifiers and the server, launches the first activity, then loops
 * over input lines while step keeps the main looper moving in time with the wall clock. The back
 * stack lives here, in stack, as Entry records; host and launch do the system's part of starting
 * activities, routing results, finishing and resuming. Each command finds views by id name or text
 * across the top activity's windows and acts on them through run, so an app crash is printed and
 * the session goes on. settle then waits until the screen's signature stops changing, and report
 * prints what changed.
 */
package tv.vhx.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import stubs.server.ApiServer;
import tv.vhx.Preferences;
import tv.vhx.api.RestClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start program, not a test: start.sh runs it through JUnitCore so that Robolectric
 * hosts the app. It starts the server stand-in, points base_url at it, launches the activity the
 * manifest names for the device (-Dstart.device=phone|tablet|tv) or the one a link opens
 * (-Dstart.link), does the host's part (starting activities, results, finishing, running the main
 * looper on the clock) and reads commands from standard input (README, "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class Start {

    /**
     * Runs session as the only test and prints the trace of each failure. System.exit ends the
     * process with status 0, even after failures and whatever non-daemon threads are still alive.
     */
    public static void main(String[] args) {
        for (Failure f : new JUnitCore().run(Start.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(0);
    }

    /** One activity of the back stack, with whom it answers to. */
    private static final class Entry {
        /**
         * The controller drives this activity's lifecycle. The request, requester and requestCode
         * are kept for deliver when the entry finishes; a negative requestCode means no result is
         * expected.
         */
        final ActivityController<? extends Activity> controller;
        final Intent request;
        final Activity requester;
        final int requestCode;
        final boolean fromSender;
        /**
         * resumed starts true because launch resumes the activity right after building the entry;
         * launch sets it to false only when onCreate already finished the activity. stopped tells
         * host to call restart before resume.
         */
        boolean resumed = true, stopped;
        /**
         * The last intent-sender request already copied into senders. getLastIntentSenderRequest
         * keeps returning the same object, so without this every host round would record it again.
         */
        ShadowActivity.IntentSenderRequest senderSeen;

        Entry(ActivityController<? extends Activity> controller, Intent request, Activity requester, int requestCode, boolean fromSender) {
            this.controller = controller;
            this.request = request;
            this.requester = requester;
            this.requestCode = requestCode;
            this.fromSender = fromSender;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * Bottom first: the last element is the top activity that windows, find, report and host work
     * on.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** Intents started through startIntentSenderForResult: saved intent, request code, requester. */
    private final List<Object[]> senders = new ArrayList<>();
    private Application app;
    private ShadowLooper looper;
    /**
     * System.nanoTime at the last step; step advances the looper by the time elapsed since then.
     */
    private long clock;
    /**
     * Toast count already reported, so report prints only when it grows.
     */
    private int toasts;
    /**
     * Notifications already printed; report adds each one it sees and prints it only on its first
     * sighting.
     */
    private final Set<Notification> notices = new HashSet<>();
    /**
     * The activity report last announced, compared by identity.
     */
    private Activity lastTop;

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        looper = shadowOf(Looper.getMainLooper());
        String device = System.getProperty("start.device", "phone");
        boolean tv = device.equals("tv");
        // "tablet" gives a landscape sw800dp screen, "tv" a 960x540dp television screen, and any
        // other value the portrait phone screen.
        RuntimeEnvironment.setQualifiers(device.equals("tablet") ? "+sw800dp-w1280dp-h800dp-xlarge-land-mdpi"
                : tv ? "+w960dp-h540dp-xlarge-land-television-mdpi" : "+w360dp-h640dp-port-xhdpi");
        if (tv) {
            // Code that checks FEATURE_LEANBACK then takes its TV path.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a remote, no touch screen
        }
        // Started first because both URLs below come from its baseUrl.
        ApiServer server = ApiServer.start(0);
        System.out.println("server " + server.baseUrl() + " (open the sign-in and activation links it prints)");
        // Both preferences are written before RestClient.init and Device.prepare run.
        Preferences.with(app).setBaseUrl(server.baseUrl());
        Preferences.with(app).setAnalyticsUrl(server.baseUrl());
        RestClient.init(app);
        Device.prepare(app);

        // --link: a tap on the link, resolved through the manifest's filters in place of the launcher
        String link = System.getProperty("start.link", "");
        // A link intent carries no component or package; launch resolves it through the manifest's
        // filters. The launcher intent is limited to the app's package, so only its own launcher
        // activity matches. Example: -Dstart.device=tv with no link gives ACTION_MAIN with
        // CATEGORY_LEANBACK_LAUNCHER.
        Intent launch = !link.isEmpty() ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                : new Intent(Intent.ACTION_MAIN)
                .addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Reset just before the first launch, so the first step does not advance the app's clock
        // by the whole setup time.
        clock = System.nanoTime();
        run(() -> launch(launch, null, -1, false));
        // Waits at least 1 s and at most 8 s for the first screen to settle before printing it.
        settle(1000, 8000);
        report();
        System.out.println("ready: " + device + " (commands: screen, tap, type, key, back, scroll, menu, notification, wait, shot, quit)");

        // readLine blocks, so a daemon thread feeds this queue while the main thread keeps running
        // the looper. The thread's name "stdin" is what backgroundWork leaves out.
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.put(line);
                }
            } catch (Exception ignored) {
                // end of input ends the session
            }
            // Added at end of input or on a read error, so the loop below ends and the server is
            // stopped.
            input.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // The 20 ms timeout means step runs about every 20 ms while no one types, so timers
            // and animations keep going between commands.
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            step();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            // Splits into the command and the rest of the line. Example: "type query hello world"
            // gives "type" and "query hello world".
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].equals("quit")) {
                break;
            }
            try {
                // Any error from a command, including a view that is not found, is printed and the
                // loop goes on.
                command(words[0], words.length > 1 ? words[1] : "");
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            System.out.flush();
        }
        server.stop();
    }

    // ---------------------------------------------------------------- commands

    private void command(String name, String arg) throws Exception {
        // Commands that act on the app break out of the switch to the shared settle(300, 5000),
        // report and "ok". screen, wait, shot and unknown names return early and do their own
        // printing.
        switch (name) {
            case "screen":
                // One block per window, bottom first. The header names the owner and the focused
                // view, and the focused view's first inner text helps when it is a row without
                // text of its own.
                for (View window : windows()) {
                    View focus = window.findFocus();
                    System.out.println("[" + windowName(window) + (focus == null ? "" : ", focus: " + describe(focus) + inner(focus)) + "]");
                    dump(window, 1);
                }
                return;
            case "tap":
                // find runs outside run, so a missing view reaches session's catch as "error:" and
                // not as an app crash.
                View view = find(arg);
                run(() -> click(view));
                break;
            case "type":
                // The first word names the field and the rest is the text. Example: "type query
                // hello world" puts "hello world" into the field found as "query"; "type query"
                // empties it.
                String[] p = arg.split(" ", 2);
                TextView field = (TextView) find(p[0]);
                run(() -> {
                    // The field is focused first, as a tap would do; setSelection then puts the
                    // cursor after the new text.
                    field.requestFocus();
                    field.setText(p.length > 1 ? p[1] : "");
                    if (field instanceof EditText) {
                        ((EditText) field).setSelection(field.length());
                    }
                });
                break;
            case "back": // the back key: the top window's key listeners, then its onBackPressed
            case "key":
                // The key name is accepted with or without its prefix: "DPAD_DOWN" becomes
                // "KEYCODE_DPAD_DOWN". keyCodeFromString gives KEYCODE_UNKNOWN for any name it
                // does not know.
                int code = name.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString(arg.startsWith("KEYCODE_") ? arg : "KEYCODE_" + arg);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("unknown key " + arg);
                }
                // The topmost window, so an open dialog or popup gets the key before the activity
                // does.
                View root = top(windows());
                run(() -> key(root, code));
                break;
            case "scroll":
                // The last word is the direction and everything before it is the target. Example:
                // "scroll Episode 3 down" targets "Episode 3" and scrolls down. With no space in
                // the argument, the target is "" and the whole argument is taken as the direction.
                View scrolled = find(arg.substring(0, Math.max(0, arg.lastIndexOf(' '))));
                run(() -> swipe(scrolled, arg.substring(arg.lastIndexOf(' ') + 1)));
                break;
            case "menu":
                List<View> windows = windows();
                // Windows are taken outside run, so "no activity is running" is reported as a
                // command error.
                run(() -> menu(windows, arg));
                break;
            case "notification": // a tap on a posted notification
                Device.openNotification(app, arg);
                break;
            case "wait":
                // With min and max both equal to the argument, settle runs for about that many
                // milliseconds, whether or not the screen changes.
                long millis = Long.parseLong(arg);
                settle(millis, millis);
                report();
                System.out.println("ok");
                return;
            case "shot":
                shot(arg);
                System.out.println("saved " + arg);
                return;
            default:
                System.out.println("error: unknown command " + name);
                return;
        }
        settle(300, 5000);
        report();
        System.out.println("ok");
    }

    /** Prints what changed that the person would notice: a new screen, a toast. */
    private void report() {
        // Compared by identity, so a new instance of the same activity class is announced too.
        Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
        if (top != lastTop) {
            System.out.println("activity: " + (top == null ? "none (the app closed)" : top.getClass().getName()));
            lastTop = top;
        }
        // Only the latest text is printed, even when several toasts appeared since the last
        // report.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Every notification posted so far is listed; the notices set keeps each one from being
        // printed twice.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notices.add(n)) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " (" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
            }
        }
    }

    private void click(View view) {
        // Walks from the view up its parents. The first view that is clickable or has click
        // listeners gets performClick. A view whose parent is an AdapterView is instead clicked as
        // that list's item at its position. This lets a tap on a row's text reach the row.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Nothing on the path took the click, so the view itself gets performClick.
        view.performClick();
    }

    private void key(View root, int code) {
        View focused = root.findFocus();
        // An Enter key on a text field becomes its editor action; an unspecified action is sent as
        // IME_ACTION_DONE.
        if (code == KeyEvent.KEYCODE_ENTER && focused instanceof EditText) {
            // what an IME does for its action key
            int action = ((EditText) focused).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            ((EditText) focused).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
            return;
        }
        // Device.press's result is taken as whether some listener or view handled the key.
        boolean handled = Device.press(root, code);
        // Only the four arrow keys map to a focus direction; every other key gets 0 and never
        // moves focus here.
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        if (!handled && direction != 0 && focused != null) {
            // the focus move the window does for an unhandled arrow key
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
    }

    /**
     * A finger's swipe that shows more of what lies that way (down: what is below) in the view or the
     * nearest container around it that can scroll so, slow enough not to fling: down at its centre,
     * moves over 2/3 of its size, a rest, up.
     */
    private static void swipe(View target, String direction) {
        // dx and dy are the finger's direction, which is opposite to what comes into view. "down"
        // shows what lies below, so the finger moves up (dy = -1).
        int dx = direction.equals("right") ? -1 : direction.equals("left") ? 1 : 0;
        int dy = direction.equals("down") ? -1 : direction.equals("up") ? 1 : 0;
        if (dx == 0 && dy == 0) {
            throw new IllegalArgumentException("scroll <id|text> <up|down|left|right>");
        }
        View view = target;
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // canScrollVertically(-dy) asks whether the view can show more that way; "down" asks
            // canScrollVertically(1). The nearest such view from the target upward is used. If
            // there is none, the target itself is swiped.
            if (dy != 0 ? v.canScrollVertically(-dy) : v.canScrollHorizontally(-dx)) {
                view = v;
                break;
            }
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Start point is the view's centre in window coordinates. Example: a view 600 px tall
        // scrolled "down" gives distanceY = -400. The ten moves then lift the finger 40 px every
        // 30 ms.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        float distanceX = dx * view.getWidth() * 2 / 3f, distanceY = dy * view.getHeight() * 2 / 3f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // Events go to the window's root, so the usual dispatch, including parents intercepting
        // the drag, decides which view scrolls.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, MotionEvent.ACTION_MOVE, x + distanceX * i / 10, y + distanceY * i / 10, 0));
        }
        // A last move at the end point 300 ms after the tenth leaves almost no velocity at the up
        // event, so the view scrolls without flinging.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, x + distanceX, y + distanceY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x + distanceX, y + distanceY, 0));
    }

    /**
     * With an empty name, every visible item of every visible toolbar is listed by id and title.
     * With a name, the first visible item whose id name matches is performed.
     */
    private void menu(List<View> windows, String name) {
        List<Menu> menus = new ArrayList<>();
        for (View window : windows) {
            collectMenus(window, menus);
        }
        // Toolbars are collected bottom window first and in child order; reversing tries the top
        // window's last-drawn toolbar first.
        Collections.reverse(menus); // the toolbar drawn on top first
        for (Menu menu : menus) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && (name.isEmpty() || name.equals(idName(item.getItemId())))) {
                    if (name.isEmpty()) {
                        System.out.println(idName(item.getItemId()) + " \"" + item.getTitle() + "\"");
                    } else {
                        menu.performIdentifierAction(item.getItemId(), 0);
                        return;
                    }
                }
            }
        }
        // If no toolbar had the item, the top activity's options menu is tried through
        // ShadowActivity.clickMenuItem, with the id looked up by name. An unknown name gives id 0,
        // which no item has, and the error is thrown. Listing with an empty name never falls back.
        if (!name.isEmpty() && !shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(name, "id", app.getPackageName()))) {
            throw new IllegalArgumentException("no menu item " + name);
        }
    }

    /**
     * Invisible subtrees are skipped whole. Both the support Toolbar and the framework Toolbar are
     * taken.
     */
    private static void collectMenus(View view, List<Menu> menus) {
        if (!visible(view)) {
            return;
        }
        if (view instanceof android.support.v7.widget.Toolbar) {
            menus.add(((android.support.v7.widget.Toolbar) view).getMenu());
        } else if (view instanceof android.widget.Toolbar) {
            menus.add(((android.widget.Toolbar) view).getMenu());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMenus(((ViewGroup) view).getChildAt(i), menus);
            }
        }
    }

    /**
     * The bitmap takes the size of the activity's window. Each window is drawn at its screen
     * position, bottom first. Before a window with FLAG_DIM_BEHIND, the picture so far is darkened
     * by its dimAmount; example: 0.6 gives black with alpha 153.
     */
    private void shot(String file) throws Exception {
        List<View> windows = windows();
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != base && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory. PNG is lossless, so the quality argument
        // of 100 has no effect.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---------------------------------------------------------------- the screen

    /** The top activity's window and the dialogs and popups over it, bottom first. */
    private List<View> windows() {
        // Throws when the stack is empty; command callers let it reach session's catch, and
        // signature appends it to its text.
        Activity top = top();
        if (top == null) {
            throw new IllegalStateException("no activity is running (the app has closed)");
        }
        View decor = top.getWindow().getDecorView();
        // A window is kept when its token is the activity's or that of a window already kept. A
        // popup over a dialog is therefore kept too, as long as the dialog came earlier in
        // WindowManagerGlobal's list.
        Set<Object> tokens = new HashSet<>();
        tokens.add(top.getActivityToken());
        tokens.add(decor.getWindowToken());
        List<View> windows = new ArrayList<>();
        windows.add(decor);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            if (root != decor && root.isShown() && lp instanceof WindowManager.LayoutParams
                    && tokens.contains(((WindowManager.LayoutParams) lp).token)) {
                windows.add(root);
                tokens.add(root.getWindowToken());
            }
        }
        return windows;
    }

    /**
     * The last window in the list, taken as the one on top.
     */
    private static View top(List<View> windows) {
        return windows.get(windows.size() - 1);
    }

    /** The activity or dialog a window belongs to, or null (a popup). */
    private static Object owner(View root) {
        try {
            Window window = ReflectionHelpers.getField(root, "mWindow");
            Object owner = window.getCallback();
            while (owner instanceof android.support.v7.view.WindowCallbackWrapper) {
                owner = ReflectionHelpers.getField(owner, "mWrapped");
            }
            return owner;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String windowName(View root) {
        Object owner = owner(root);
        return (owner instanceof Dialog ? "dialog " : owner instanceof Activity ? "activity " : "popup ")
                + (owner != null ? owner.getClass().getName() : root.getClass().getName());
    }

    /**
     * Two spaces of indent per depth. A container that describe skips is not printed, and its
     * children keep its depth, so the tree shows only views with something to tell.
     */
    private void dump(View view, int depth) {
        if (!visible(view)) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            System.out.println(String.join("", Collections.nCopies(depth, "  ")) + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), line != null ? depth + 1 : depth);
            }
        }
    }

    /**
     * Shown means this view and all its parents are VISIBLE; getGlobalVisibleRect is false when no
     * part of it is on screen.
     */
    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** id, class, text and state of a view; null for a plain container with nothing to tell. */
    private String describe(View v) {
        StringBuilder s = new StringBuilder();
        String id = idName(v.getId());
        CharSequence text = text(v);
        CharSequence hint = v instanceof TextView ? ((TextView) v).getHint() : null;
        CharSequence desc = v.getContentDescription();
        // A leaf is any non-container view except a bare View. A bare View with no id, text or
        // description and no click is left out.
        boolean leaf = !(v instanceof ViewGroup) && v.getClass() != View.class;
        if (id == null && isEmpty(text) && isEmpty(desc) && !v.isClickable() && !leaf) {
            return null;
        }
        Class<?> type = v.getClass();
        // Anonymous and lambda-like classes have an empty simple name, so the nearest named
        // superclass is shown.
        while (type.getSimpleName().isEmpty()) {
            type = type.getSuperclass();
        }
        // Example output: "title TextView \"Home\" [selected]"; a view with no id name starts with
        // "-".
        s.append(id != null ? id : "-").append(' ').append(type.getSimpleName());
        if (!isEmpty(text)) {
            s.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
        } else if (!isEmpty(hint)) {
            s.append(" hint=\"").append(hint).append('"');
        }
        if (!isEmpty(desc)) {
            s.append(" desc=\"").append(desc.toString().replace("\n", "\\n")).append('"');
        }
        if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
            s.append(" progress=").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
        }
        if (v instanceof Checkable) {
            s.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (v.isClickable()) {
            s.append(" [clickable]");
        }
        if (!v.isEnabled()) {
            s.append(" [disabled]");
        }
        if (v.isSelected()) {
            s.append(" [selected]");
        }
        if (v.isFocused()) {
            s.append(" [focused]");
        }
        if (v.getAlpha() < 1) {
            s.append(" [alpha ").append(v.getAlpha()).append(']');
        }
        if (v instanceof ImageView && leaf && ((ImageView) v).getDrawable() == null) {
            s.append(" [no image]");
        }
        return s.toString();
    }

    /** The first text inside a view that has none of its own, e.g. a list row. */
    private static String inner(View v) {
        // Depth first: the first descendant with its own text wins. Only the view's own visibility
        // is checked, not its parents'.
        if (isEmpty(text(v)) && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = inner(((ViewGroup) v).getChildAt(i));
                if (!s.isEmpty()) {
                    return s;
                }
            }
        }
        return isEmpty(text(v)) || v.getVisibility() != View.VISIBLE ? "" : " \"" + text(v) + "\"";
    }

    /** What a view says: its text, or a leanback card's title. */
    private static CharSequence text(View v) {
        // Any other view has no text here, so it is found only by id or content description.
        return v instanceof TextView ? ((TextView) v).getText()
                : v instanceof android.support.v17.leanback.widget.ImageCardView ? ((android.support.v17.leanback.widget.ImageCardView) v).getTitleText() : null;
    }

    private static boolean isEmpty(CharSequence s) {
        // Whitespace-only text counts as empty.
        return s == null || s.toString().trim().isEmpty();
    }

    private String idName(int id) {
        // Ids with a zero top byte are not resource ids, for example those from
        // View.generateViewId, so they have no name.
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return null;
        }
        try {
            String name = app.getResources().getResourceName(id);
            // Drops the package and type. Example: "app:id/title" becomes "title", while
            // "android:id/list" keeps its prefix as "android:list". An id with no resource name
            // gives null.
            return name.startsWith("android:") ? "android:" + name.substring(name.indexOf('/') + 1) : name.substring(name.indexOf('/') + 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The focused or topmost view with that id name, else the topmost whose text or description is that text. */
    private View find(String what) {
        // Precedence: the focused view if its id name matches, then three passes, each over all
        // windows from the top down. The passes match by id name, then by exact text or
        // description, then by text ignoring case. An id match in a lower window therefore beats a
        // text match in the top one.
        List<View> windows = windows();
        View focused = top(windows).findFocus();
        if (focused != null && what.equals(idName(focused.getId()))) {
            return focused;
        }
        for (int pass = 0; pass < 3; pass++) {
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), what, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("no visible view " + what);
    }

    private View find(View view, String what, int pass) {
        if (!visible(view)) {
            return null;
        }
        CharSequence text = text(view);
        CharSequence desc = view.getContentDescription();
        // Text is trimmed before comparing but the content description is not.
        if (pass == 0 ? what.equals(idName(view.getId()))
                : pass == 1 ? (text != null && what.equals(text.toString().trim())) || (desc != null && what.equals(desc.toString()))
                : (text != null && what.equalsIgnoreCase(text.toString().trim())) || (desc != null && what.equalsIgnoreCase(desc.toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are tried last to first, so of two matches the one drawn over the other is
            // chosen.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) { // the one drawn on top first
                View found = find(((ViewGroup) view).getChildAt(i), what, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- the host's part

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs the main looper on the wall clock until the screen has been still for a while. */
    private void settle(long minMillis, long maxMillis) throws InterruptedException {
        // Each round steps the looper, sleeps 20 ms and takes the screen signature. It returns
        // once at least minMillis have passed and neither the signature nor background work has
        // changed things for 400 ms. Otherwise it stops at maxMillis. Example: settle(300, 5000)
        // on a screen that stops changing at 100 ms returns after about 500 ms.
        long start = System.currentTimeMillis(), still = start;
        String last = null;
        while (System.currentTimeMillis() - start < maxMillis) {
            step();
            Thread.sleep(20);
            String now = signature();
            if (!now.equals(last) || backgroundWork()) {
                last = now;
                still = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - start >= minMillis && System.currentTimeMillis() - still >= 400) {
                return;
            }
        }
    }

    /** True while a thread other than this one runs code outside the JDK (HTTP, database, server). */
    private static boolean backgroundWork() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // This thread and the stdin reader are left out. Any other runnable thread with a
            // frame outside the JDK's packages counts as work, and keeps settle from finding the
            // screen still.
            if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE && !t.getKey().getName().equals("stdin")) {
                for (StackTraceElement frame : t.getValue()) {
                    if (!frame.getClassName().matches("(java|javax|jdk|sun|com\\.sun)\\..*")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String signature() {
        // The stack size and toast count come first, so opening or closing an activity or a new
        // toast counts as a change even when the views look alike.
        StringBuilder s = new StringBuilder().append(stack.size()).append(ShadowToast.shownToastCount());
        try {
            for (View window : windows()) {
                signature(window, s);
            }
        } catch (RuntimeException e) {
            s.append(e);
        }
        return s.toString();
    }

    /** A playing clock, e.g. "01:05" or "1:02:05": its ticking is no change the screen waits for. */
    private static final Pattern CLOCK = Pattern.compile("(\\d+:)?\\d+:\\d\\d");

    /** What the screen shows; a spinning progress bar counts as a change (work is going on). */
    private static void signature(View v, StringBuilder s) {
        // An invisible view adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
        // Per view: id, text, alpha rounded to tenths, x+y rounded and the scroll offsets. A
        // moving or fading view therefore changes the signature.
        s.append(v.getId()).append(CLOCK.matcher(text).matches() ? "" : text)
                .append(Math.round(v.getAlpha() * 10)).append(Math.round(v.getX() + v.getY())).append(v.getScrollX() + v.getScrollY()).append(';');
        if (v instanceof ProgressBar && ((ProgressBar) v).isIndeterminate() && v.getAlpha() > 0 && visible(v)) {
            // nanoTime makes the signature differ on every call. While such a bar shows, settle
            // never sees the screen as still and runs to maxMillis.
            s.append(System.nanoTime());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                signature(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    /** Advances the app's clock with the wall clock, runs what is due, and does the host's part. */
    private void step() {
        long now = System.nanoTime();
        // The elapsed wall time, at least 1 ms so the looper always moves; after a 20 ms poll this
        // is about 20. idleFor runs every task that falls due within that span.
        long millis = Math.max(1, (now - clock) / 1_000_000);
        clock = now;
        run(() -> looper.idleFor(Duration.ofMillis(millis)));
        // host runs after the looper, so starts and finishes made by the code that just ran are
        // handled in the same step.
        run(this::host);
    }

    /** Runs app code on the main thread; a crash is printed and the session goes on. */
    private void run(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            System.out.println("crash (app code):");
            for (Throwable c = t; c != null; c = c.getCause()) {
                System.out.println((c == t ? "" : "Caused by: ") + c);
                for (StackTraceElement frame : c.getStackTrace()) {
                    // The trace is cut at the first frame of this class, so only app and framework
                    // frames are printed for each cause.
                    if (frame.getClassName().startsWith(Start.class.getName())) {
                        break;
                    }
                    System.out.println("\tat " + frame);
                }
            }
        }
    }

    /** Starts what the app started, delivers results, removes finished activities, resumes the top. */
    private void host() {
        // Up to 20 rounds, until one changes nothing, since a launch or a delivered result can
        // make the app start or finish more. Each round records new intent-sender requests and
        // takes the starts made by the top activity. It then removes finishing activities,
        // launches those starts and resumes the new top.
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            Activity requester = top();
            for (Entry e : stack) {
                ShadowActivity.IntentSenderRequest r = shadowOf(e.activity()).getLastIntentSenderRequest();
                // Only a RoboIntentSender carries a PendingIntent whose saved intent can later be
                // matched against a start.
                if (r != null && r != e.senderSeen && r.intentSender instanceof RoboIntentSender) {
                    e.senderSeen = r;
                    PendingIntent pending = ((RoboIntentSender) r.intentSender).getPendingIntent();
                    senders.add(new Object[]{shadowOf(pending).getSavedIntent(), r.requestCode, e.activity()});
                }
            }
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            if (requester != null) {
                ShadowActivity shadow = shadowOf(requester);
                // Each start is inserted at the front, reversing the order in which the shadow
                // hands them out.
                for (ShadowActivity.IntentForResult s; (s = shadow.getNextStartedActivityForResult()) != null; ) {
                    started.add(0, s);
                }
                while (shadow.getNextStartedActivity() != null) {
                    // the same starts, already taken
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                // Starts were taken before this, so an activity that started another and then
                // finished still has its start launched below. The size check guards the index if
                // the stack has shrunk.
                if (i < stack.size() && stack.get(i).activity().isFinishing()) {
                    finish(stack.get(i));
                    changed = true;
                }
            }
            for (ShadowActivity.IntentForResult s : started) {
                int requestCode = s.requestCode;
                Activity from = requester;
                boolean fromSender = false;
                for (Object[] sender : new ArrayList<>(senders)) {
                    // A start whose intent is filterEquals to a recorded sender intent is treated
                    // as that sender's. Its result goes to the activity that used the sender, with
                    // the sender's request code, and the record is used up.
                    if (((Intent) sender[0]).filterEquals(s.intent)) {
                        requestCode = (Integer) sender[1];
                        from = (Activity) sender[2];
                        fromSender = true;
                        senders.remove(sender);
                    }
                }
                launch(s.intent, from, requestCode, fromSender);
                changed = true;
            }
            Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // A top left paused by a finish or a single-top new intent is brought back: restart
            // first if it was stopped, then resume.
            if (top != null && !top.resumed && !top.activity().isFinishing()) {
                if (top.stopped) {
                    top.controller.restart();
                }
                top.controller.resume();
                top.resumed = true;
                top.stopped = false;
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent request, Activity requester, int requestCode, boolean fromSender) {
        Intent intent = request;
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the manifest, and only a match in the app's own
        // package gets a component.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent = new Intent(intent).setComponent(component);
            }
        }
        Class<? extends Activity> type;
        ActivityInfo info;
        try {
            // A component left null, an unknown class or an activity missing from the manifest all
            // land in the catch. The intent is printed and the requester gets RESULT_CANCELED.
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
            info = app.getPackageManager().getActivityInfo(component, 0);
        } catch (Exception e) {
            Bundle extras = intent.getExtras();
            System.out.println("outside the app (not started here): " + intent + (extras == null || extras.isEmpty() ? "" : " " + extras));
            deliver(requester, request, requestCode, fromSender, Activity.RESULT_CANCELED, null);
            return;
        }
        int flags = intent.getFlags();
        // Every existing entry is destroyed, top first, before the new activity is created.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        }
        // singleTask also counts as singleTop.
        boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = singleTask || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            // An existing instance can be reused anywhere in the stack for singleTask or
            // CLEAR_TOP, but only at the top for plain single-top. Example: stack [Main, Detail]
            // and a CLEAR_TOP start of Main in standard mode destroys Detail, then Main, and
            // creates a new Main.
            boolean reachable = singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || i == stack.size() - 1 && singleTop;
            if (e.activity().getClass() == type && reachable) {
                while (stack.size() > i + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                if (singleTop) {
                    pause(e);
                    // The kept instance gets onNewIntent while paused; the return leaves it
                    // unresumed for host.
                    e.controller.newIntent(intent);
                    return; // resumed by host()
                }
                destroy(stack.remove(i));
                break;
            }
        }
        // The activity below is paused before the new one is created, and is stopped only after
        // the new one has resumed.
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            pause(below);
        }
        Entry e = new Entry(Robolectric.buildActivity(type, intent), request, requester, requestCode, fromSender);
        stack.add(e);
        e.controller.create();
        // An activity that finishes in onCreate is left only created. Marking it stopped keeps
        // destroy from calling stop on it, and the unresumed flag keeps host from resuming it.
        if (e.activity().isFinishing()) {
            e.resumed = false; // only created; host() removes it
            e.stopped = true;
            return;
        }
        e.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private void pause(Entry e) {
        // Does nothing for an entry already paused, so every caller can call it freely.
        if (e.resumed) {
            e.controller.pause();
            e.resumed = false;
        }
    }

    /** Finishing: the activity leaves the stack, its result goes to the one that asked for it. */
    private void finish(Entry e) {
        // Removed first, so top() no longer returns it while its result is delivered. The result
        // code and data are those the activity set through setResult.
        stack.remove(e);
        pause(e);
        ShadowActivity shadow = shadowOf(e.activity());
        deliver(e.requester, e.request, e.requestCode, e.fromSender, shadow.getResultCode(), shadow.getResultIntent());
        destroy(e);
    }

    /** The result of a start for result, to the activity (or its fragment) that asked. */
    private static void deliver(Activity requester, Intent request, int requestCode, boolean fromSender, int resultCode, Intent data) {
        // Nothing is sent for a negative request code, as used by the first launch and plain
        // starts, or when the requester is gone or destroyed.
        if (requestCode < 0 || requester == null || requester.isDestroyed()) {
            return;
        }
        System.out.println("result " + resultCode + " to " + requester.getClass().getName() + " (request " + requestCode + ")");
        if (fromSender) {
            // A sender's result is passed straight to onActivityResult. Otherwise receiveResult
            // matches the request against the recorded start for result, which lets the result
            // reach a fragment that asked.
            shadowOf(requester).callOnActivityResult(requestCode, resultCode, data);
        } else {
            shadowOf(requester).receiveResult(request, resultCode, data);
        }
    }

    private void destroy(Entry e) {
        // Pause, then stop unless already stopped, then destroy, so the lifecycle always runs in
        // order whatever state the entry is in.
        pause(e);
        if (!e.stopped) {
            e.controller.stop();
        }
        e.controller.destroy();
    }
}
