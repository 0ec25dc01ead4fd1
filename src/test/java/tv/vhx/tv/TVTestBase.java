package tv.vhx.tv;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Row;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.concurrent.Callable;

import tv.vhx.AppTestBase;
import tv.vhx.Preferences;
import tv.vhx.api.RestClient;
import tv.vhx.model.VHXListItem;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A television (UI mode television, the leanback feature) and the host's part of it: the app is
 * started through its LEANBACK_LAUNCHER filter, each activity it starts is started in turn, and a
 * finished activity hands its result to the one below, which resumes.
 */
@Config(qualifiers = TVTestBase.TV)
public abstract class TVTestBase extends AppTestBase {

    /** A 1080p television. */
    static final String TV = "w960dp-h540dp-land-television-xhdpi";

    private final Deque<ActivityController<Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> started = new ArrayDeque<>();
    private final Deque<Integer> forResult = new ArrayDeque<>();
    private final Deque<Boolean> bySender = new ArrayDeque<>();

    /** An exception no thread caught: on a device it ends the app. */
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void television() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void closeAll() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /** The activity of the manifest's LEANBACK_LAUNCHER filter, started as the TV home screen does. */
    protected TVBrowseActivity startTV() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return open(intent, null);
    }

    /** Starts an activity with the intent the app would start it with. */
    protected <T extends Activity> T start(Intent intent) {
        return open(intent, null);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent, Integer requestCode) {
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        try {
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        started.push(intent);
        forResult.push(requestCode == null ? -1 : requestCode);
        bySender.push(false);
        return (T) stack.peek().get();
    }

    protected Activity top() {
        return stack.peek().get();
    }

    /** Starts the activity the top one started last (for a result or not). */
    protected <T extends Activity> T next() {
        ShadowActivity.IntentForResult result = shadowOf(top()).getNextStartedActivityForResult();
        assertNotNull("no activity started by " + top(), result);
        return open(result.intent, result.requestCode);
    }

    /** Starts the activity behind the intent sender the top one started for a result (the store's purchase screen). */
    protected <T extends Activity> T nextFromSender() {
        ShadowActivity.IntentSenderRequest request = shadowOf(top()).getLastIntentSenderRequest();
        assertNotNull("no intent sender started by " + top(), request);
        PendingIntent pending = ((RoboIntentSender) request.intentSender).getPendingIntent();
        T activity = open(shadowOf(pending).getSavedIntent(), request.requestCode);
        bySender.pop();
        bySender.push(true);
        return activity;
    }

    /** The top activity has finished: it goes, its result goes to the one below, which resumes. */
    protected Activity close() {
        ActivityController<Activity> done = stack.pop();
        Intent intent = started.pop();
        int requestCode = forResult.pop();
        boolean sender = bySender.pop();
        ShadowActivity shadow = shadowOf(done.get());
        done.pause().stop().destroy();
        if (sender) {
            shadowOf(top()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
        } else if (requestCode != -1) {
            shadowOf(top()).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        stack.peek().resume();
        return top();
    }

    /** The header names of the rows. */
    static List<String> headers(ObjectAdapter rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            names.add(((Row) rows.get(i)).getHeaderItem() == null ? null : ((Row) rows.get(i)).getHeaderItem().getName());
        }
        return names;
    }

    /** The names of a row's cards (a "View More..." card by its text). */
    static List<String> cards(ObjectAdapter rows, int row) {
        ObjectAdapter cards = ((ListRow) rows.get(row)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            Object card = cards.get(i);
            names.add(card instanceof VHXListItem ? ((VHXListItem) card).name : String.valueOf(card));
        }
        return names;
    }

    /** Signs in with the password grant, as an earlier session would have left the app. */
    protected void signIn(String email) {
        Preferences.with(context).setUserEmail(email);
        Preferences.with(context).setToken(RestClient.getApiService().fetchToken(RestClient.getLoginMap(context, null, "password")));
    }

    /** Lets time pass on the main looper (handlers posted with delays run) until the condition holds. */
    protected static void settle(Callable<Boolean> condition) {
        passTime(condition, 100, 20);
    }

    /** Lets time pass on the main looper about as fast as it passes (for work sampled once a second). */
    protected static void slowly(Callable<Boolean> condition) {
        passTime(condition, 50, 50);
    }

    private static void passTime(Callable<Boolean> condition, long stepMs, long sleepMs) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(sleepMs);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Signed in, opens the details of "Behind the Lens" from the Staff Picks row. */
    protected VideoDetailsActivity openBehindTheLens() {
        signIn("viewer@example.com");
        TVBrowseFragment browse = TVBrowseTest.browseRows(startTV());
        browse.setSelectedPosition(headers(browse.getAdapter()).indexOf("Staff Picks"));
        settle(() -> hasCard(top(), "Behind the Lens"));
        card(top(), "Behind the Lens").performClick();
        return next();
    }

    /** The view in the window whose text is the given text, or null (card titles show only on focus). */
    protected static View text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Taps the item (a row of a list, such as a guided step's action) showing the given text. */
    protected static void tap(Activity activity, String text) {
        View view = text(activity, text);
        assertNotNull("no " + text, view);
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view in the window described by the given text (leanback's control buttons), or null. */
    protected static View described(Activity activity, String description) {
        return describedIn(activity.getWindow().getDecorView(), description);
    }

    private static View describedIn(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = describedIn(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The card in the window whose title is the given text. */
    protected static ImageCardView card(Activity activity, String title) {
        ImageCardView card = findCard(activity.getWindow().getDecorView(), title);
        assertNotNull("no card " + title, card);
        return card;
    }

    protected static boolean hasCard(Activity activity, String title) {
        return findCard(activity.getWindow().getDecorView(), title) != null;
    }

    private static ImageCardView findCard(View view, String title) {
        if (view instanceof ImageCardView && title.contentEquals(((ImageCardView) view).getTitleText())) {
            return (ImageCardView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageCardView found = findCard(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
