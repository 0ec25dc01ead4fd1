/*
 * Hosts the home screen: a root fragment in main_content, a stack of fragments added on top of it,
 * and one video detail fragment kept by tag in video_content. Pushes go through
 * navigateToFragment, and removals go through onBackPressed, clearNavigationStack and
 * hideNetworkErrorOverlay; all of them commit through commitTransaction, so navigationStack and
 * the fragment manager change together. onStart opens a Branch session whose referral data can
 * jump straight to a collection or a video; otherwise the subscribe gate resumes once
 * branchSessionStarted is set. browsePressed requests a public token when none is stored, and
 * tokenCallback completes that browse flow. The drawer lock follows the stack depth: pushes lock
 * it closed, and removals that leave the home view unlock it.
 */
package tv.vhx.browse;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseActivity;
import tv.vhx.BaseFragment;
import tv.vhx.MenuActivity;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.RestClient;
import tv.vhx.api.TokenHolder;
import tv.vhx.collection.CollectionFragment;
import tv.vhx.dialog.SubscribeDialog;
import tv.vhx.download.DownloadsFragment;
import tv.vhx.home.LibraryFragment;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXVideo;
import tv.vhx.settings.SettingsActivity;
import tv.vhx.util.CustomMediaRouteButton;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.util.ToastHelper;
import tv.vhx.util.connectivity.NetworkHelper;
import tv.vhx.util.connectivity.NetworkOverlayErrorFragment;
import tv.vhx.video.VideoDetailFragment;

/**
 * Relies on inherited members (drawerLayout, mediaRouteMenuItem, the loading and subscribe
 * dialogs, the cast helper) that this class reads and drives but does not declare.
 */
public class HomeActivity extends MenuActivity {

    /**
     * The video detail fragment is added under this tag and is found only through it in
     * getVideoDetailFragment, so every path sees the same single instance.
     */
    private static final String VIDEO_DETAIL_TAG = "VIDEO_DETAIL_FRAGMENT";

    /**
     * Extra keys read by onNewIntent: a positive long under the video key opens that video's
     * detail, and true under the downloads key opens downloads. Both can act on one intent.
     */
    public static String LAUNCH_VIDEO_EXTRA = "LaunchVideoExtra";
    public static String LAUNCH_DOWNLOADS_EXTRA = "LaunchDownloadsExtra";

    /**
     * Base of main_content and never pushed on navigationStack; it stands in for the visible
     * fragment whenever the stack is empty (status bar colour, resume, visibility checks).
     */
    private BaseFragment rootFragment;
    /**
     * Stays false until the Branch init callback has run; shouldResumeSubscribeDialog returns it,
     * so the subscribe gate waits for deep-link handling.
     */
    private boolean branchSessionStarted;
    /**
     * Set when browse was requested without a stored token; each token callback acts on it at most
     * once and clears it.
     */
    private boolean browsePressed;
    /**
     * Starts true, so the first browsePressed requests a token; later ones request again only
     * after a failure, otherwise they show the loading dialog and wait for tokenCallback.
     */
    private boolean failed = true;


    /**
     * Shared by every token request started in browsePressed; a request in flight serves all
     * presses made while it is pending.
     */
    private final retrofit.Callback<TokenHolder> tokenCallback = new retrofit.Callback<TokenHolder>() {
        @Override
        public void success(TokenHolder tokenHolder, Response response) {
            // The token is stored before fetchBrowse runs below, so the rows load with the new
            // token.
            Preferences.with(HomeActivity.this).setPublicToken(tokenHolder);
            // Set freemium
            Preferences.with(HomeActivity.this).setFreemiumEnabled(getResources().getBoolean(R.bool.is_freemium));

            // Without a waiting browse press, success only stores the token and freemium flag and
            // leaves the screens as they are.
            if (browsePressed) {
                browsePressed = false;
                // Dismiss the Subscribe dialog
                dismissSubscribeDialog();
                // Dismiss the splashscreen
                dismissSplashscreen();
                // Load the rows with the new token; their arrival closes the loading dialog
                fetchBrowse();
            }
        }

        @Override
        public void failure(RetrofitError error) {

            // Re-arms the request, so the next browsePressed fetches a token again; the loading
            // dialog it showed is closed here.
            failed = true;
            dismissLoadingDialog();
            // The toast message depends on connectivity: with a network present the failure reads
            // as server unreachable, otherwise as no internet connection.
            if (browsePressed) {
                browsePressed = false;

                // Alert the failure
                ToastHelper.showToast(HomeActivity.this, NetworkHelper.isNetworkAvailable(HomeActivity.this) ?
                        R.string.could_not_reach_server :
                        R.string.no_internet_connection);
            }
        }
    };

    // Keeps track of the navigation fragments
    Stack<BaseFragment> navigationStack = new Stack<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initDrawer();

        // A positive svod_id chooses the browse rows; zero or a negative value chooses the
        // library. The root is added without a tag and is not put on navigationStack.
        if (getResources().getInteger(R.integer.svod_id) > 0) {
            rootFragment = new BrowseFragment();
        } else {
            rootFragment = new LibraryFragment();
        }

        commitTransaction(getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, rootFragment));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start with the current intent's data, which onNewIntent keeps up to date
        // through setIntent.
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // Stays true when Branch reports an error or the parameters fail to parse, so the
                // subscribe gate is offered in those cases.
                boolean tryToLaunchIASGate = true;
                if (error == null) {
                    try {
                        // The collection key is checked before the video key, so a link carrying
                        // both opens only the collection.
                        if (referringParams.has("collection")) {
                            final long collectionId = referringParams.getLong("collection");
                            // open the collection detail
                            clearNavigationStack();
                            showLoadingDialog();
                            // Success and failure both open the collection; success first caches
                            // it with store(), and failure clears the stack again before pushing.
                            RestClient.getApiService().fetchCollectionInfo(collectionId, new retrofit.Callback<VHXCollection>() {
                                @Override
                                public void success(VHXCollection vhxCollection, Response response) {
                                    dismissLoadingDialog();
                                    vhxCollection.store();
                                    navigateToFragment(CollectionFragment.newInstance(collectionId, true));
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    dismissLoadingDialog();
                                    clearNavigationStack();
                                    navigateToFragment(CollectionFragment.newInstance(collectionId, true));
                                }
                            });
                        } else if (referringParams.has("video")) {
                            final long videoId = referringParams.getLong("video");
                            // open the video detail
                            clearNavigationStack();
                            showLoadingDialog();
                            // Both outcomes open the detail; success first stores the fetched
                            // video. navigateToFragment sends a VideoDetailFragment to
                            // video_content rather than the stack.
                            RestClient.getApiService().fetchVideoInfo(videoId, new retrofit.Callback<VHXVideo>() {
                                @Override
                                public void success(VHXVideo vhxVideo, Response response) {
                                    dismissLoadingDialog();
                                    vhxVideo.store();
                                    clearNavigationStack();
                                    VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(null, videoId, null, -1);
                                    navigateToFragment(videoDetailFragment);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    dismissLoadingDialog();
                                    clearNavigationStack();
                                    VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(null, videoId, null, -1);
                                    navigateToFragment(videoDetailFragment);
                                }
                            });
                        }

                        // getBoolean throws JSONException when the key is missing or not a
                        // boolean; the catch then leaves tryToLaunchIASGate true.
                        tryToLaunchIASGate = !referringParams.getBoolean("+clicked_branch_link");
                    } catch (NumberFormatException | JSONException e) {
                        e.printStackTrace();
                    }

                    LoggerHelper.debugLog(HomeActivity.this, referringParams.toString());
                } else {
                    Log.w("Branch", error.getMessage());
                }

                // Set on success and on error alike, so shouldResumeSubscribeDialog allows the
                // gate from here on.
                branchSessionStarted = true;
                LoggerHelper.debugLog(HomeActivity.this, "Should try to launch IAS Gate: " + tryToLaunchIASGate);

                if (tryToLaunchIASGate) {
                    onResumeSubscribeDialog();
                } else {
                    // A Branch link was clicked; default the IAS gate step to browse if none is set
                    if (Preferences.with(HomeActivity.this).getIASGStep() == null) {
                        // Storing BROWSE gives the splashscreen check a non-null step, so
                        // dismissSplashscreen below fades it even for a user who is not logged in.
                        Preferences.with(HomeActivity.this).setIASGStep(SubscribeDialog.Step.BROWSE);
                    }

                    // Dismiss the splashscreen
                    dismissSplashscreen();
                }
            }
        }, getIntent().getData(), this);
    }

    /**
     * Fades only while the view exists and either a gate step is stored or the user is logged in:
     * a 500 ms delay, a 400 ms fade to alpha 0, then GONE. Otherwise the splash stays up.
     */
    public void dismissSplashscreen() {
        final View splashscreen = findViewById(R.id.splashscreen);
        if (splashscreen != null &&
                (Preferences.with(this).getIASGStep() != null || Preferences.with(this).isLoggedIn())) {
            // Dismiss the splashscreen
            ViewCompat.animate(splashscreen).alpha(0.f).setDuration(400).withEndAction(new Runnable() {
                @Override
                public void run() {
                    splashscreen.setVisibility(View.GONE);
                }
            }).setStartDelay(500);

        }

    }

    @Override
    protected boolean isHome() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissSplashscreen();

        // A maximized video detail supplies the status bar colour; otherwise the top stacked
        // fragment or the root does.
        VideoDetailFragment videoDetailFragment = getVideoDetailFragment();
        if (videoDetailFragment != null && videoDetailFragment.getVideoDetailState() == VideoDetailFragment.MAXIMIZED) {
            setStatusBarColor(videoDetailFragment.getStatusBarColor());
        } else {
            setStatusBarColor(getLastStatusBarColor());
        }
    }

    /**
     * Builds one transaction that removes a non-minimized video detail and every stacked fragment;
     * a minimized video detail is kept. It commits with commitNow so the removals apply before
     * later pushes are added. With nothing to remove, the transaction stays null and the commit is
     * skipped.
     */
    private void clearNavigationStack() {
        VideoDetailFragment videoDetailFragment = getVideoDetailFragment();
        FragmentTransaction transaction = null;
        if (videoDetailFragment != null && videoDetailFragment.getVideoDetailState() != VideoDetailFragment.MINIMIZED) {
            transaction = getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_up_in, R.anim.push_down_out)
                    .remove(videoDetailFragment);
        }
        while (!navigationStack.isEmpty()) {
            if (transaction == null) {
                transaction = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.push_up_in, R.anim.push_down_out);
            }
            transaction.remove(navigationStack.pop());
        }

        commitTransaction(transaction, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow with the drawer disabled means something is stacked, so it acts as back
        // and the method returns false.
        boolean handled = false;
        // Back arrow tapped while drawer disabled.
        if (item.getItemId() == android.R.id.home && !isDrawerEnabled()) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so the next onStart passes this intent's data to Branch.
        setIntent(intent);
        final Bundle bundle = intent.getExtras();
        // An intent without extras while casting opens the cast video's detail; videoID stays 0,
        // and nothing opens, when no video info is available.
        if (bundle == null && getCastHelper().isConnected()) {
            long videoID = 0;
            if (getCastHelper() != null && getCastHelper().isConnected()
                    && getCastHelper().getVideoInfo() != null) {
                videoID = getCastHelper().getVideoInfo().getVideoID();
            }

            if (videoID > 0) {
                // Open the video currently being cast
                VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(null, videoID, null, -1);
                navigateToFragment(videoDetailFragment);
            }
        } else if (bundle != null) {
            // The default of -1 means a missing extra never opens a video.
            long videoID = bundle.getLong(LAUNCH_VIDEO_EXTRA, -1);
            if (videoID > 0) {
                VideoDetailFragment videoDetailFragment = VideoDetailFragment.newInstance(null, videoID, null, -1);
                navigateToFragment(videoDetailFragment);
            }

            if (bundle.getBoolean(LAUNCH_DOWNLOADS_EXTRA, false)) {
                offlinePressed(null);
            }
        }
    }

    /**
     * Returns true when a token is already stored. Otherwise it shows the loading dialog and
     * requests a token only if failed is set; e.g. a second press while the first request is
     * pending just shows the dialog, and the pending tokenCallback completes both.
     */
    public boolean browsePressed() {
        boolean tokenContained = true;
        if (Preferences.with(this).hasToken()) {
            // Dismiss the Subscribe dialog
            dismissSubscribeDialog();
            // Dismiss the splashscreen
            dismissSplashscreen();

        } else {
            tokenContained = false;
            browsePressed = true;
            showLoadingDialog();
            if (failed) {
                failed = false;
                Map<String, String> map = RestClient.getTokenMap(this, getResources());
                RestClient.getApiService().fetchToken(map, tokenCallback);
            }
        }
        return tokenContained;
    }

    @Override
    public void setupUserInfo() {
        super.setupUserInfo();

        // Shows or hides the subscribe layout depending on login state.
        final View layout = findViewById(R.id.subscribe_layout);

        // Setup the Subscribe button's visibility
        if (Preferences.with(this).isLoggedIn()) {

            // Read before the fade starts, so it reflects the earlier state: alpha 1 gives true,
            // while a layout already faded to 0 gives false and the delayed step does nothing.
            final boolean wasVisible = ViewCompat.getAlpha(layout) > .5;

            ViewCompat.animate(layout).alpha(0.f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.GONE);
                }
            });

            // Runs a second after the 300 ms fade, closing the drawer and dismissing the splash
            // only if the layout had been showing.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Close the drawer if it was open
                    if (wasVisible) {
                        drawerLayout.closeDrawers();

                        // Dismiss the splashscreen
                        dismissSplashscreen();
                    }
                }
            }, 1000);
        } else {
            // On logout the layout fades back in and becomes VISIBLE when the fade ends.
            ViewCompat.animate(layout).alpha(1.f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Opens the subscribe dialog at its default step; signInPressed below opens it at SIGN_IN.
     */
    public void subscribePressed(View view) {
        showSubscribeDialog();
    }

    public void signInPressed(View view) {
        showSubscribeDialog(SubscribeDialog.Step.SIGN_IN);
    }

    public int getLastStatusBarColor() {
        // The top of navigationStack when it is not empty, otherwise the root fragment.
        return navigationStack.size() > 0 ? navigationStack.peek().getStatusBarColor() : rootFragment.getStatusBarColor();
    }

    /**
     * Calls onResume directly, outside the lifecycle, to refresh whatever became visible after a
     * removal: a maximized video detail, plus the top stacked fragment or the root.
     */
    public void callVisibleFragmentOnResume() {
        VideoDetailFragment videoDetailFragment = getVideoDetailFragment();
        if (videoDetailFragment != null && videoDetailFragment.getVideoDetailState() == VideoDetailFragment.MAXIMIZED) {
            videoDetailFragment.onResume();
        }

        if (navigationStack.isEmpty()) {
            // Let the root fragment resume
            if (rootFragment != null) {
                rootFragment.onResume();
            }

        } else {
            // If anything is in the navigation stack, resume the top item
            navigationStack.peek().onResume();
        }

    }

    /**
     * Compares with the top of the stack, or with the root when the stack is empty. A video detail
     * is never pushed, so it always returns false for one.
     */
    public boolean isFragmentVisible(Fragment fragment) {
        if (!navigationStack.empty()) {
            // If anything is in the navigation stack, check if it is being shown
            return navigationStack.peek().equals(fragment);
        } else {
            // Else, return if the root fragment is being shown
            return rootFragment.equals(fragment);
        }
    }

    /**
     * Order: a non-minimized video detail gets back first; then the top stacked fragment; then a
     * minimized video detail when the stack is empty; otherwise the activity's default back. A
     * handler that returns true stops the chain.
     */
    @Override
    public void onBackPressed() {
        VideoDetailFragment videoDetailFragment = getVideoDetailFragment();
        if (videoDetailFragment != null && videoDetailFragment.getVideoDetailState() != VideoDetailFragment.MINIMIZED) {

            boolean wasHandled = videoDetailFragment.onBackPressed();
            if (!wasHandled) {
                removeFragment(videoDetailFragment);
                callVisibleFragmentOnResume();
            }
            return;

        } else if (!navigationStack.isEmpty()) {
            // Get the top fragment from the history stack
            BaseFragment baseFragment = navigationStack.peek();
            if (baseFragment != null) {
                // Override the back button from the Fragment
                boolean wasHandled = baseFragment.onBackPressed();
                if (wasHandled) {
                    // Return if the back button press was handled
                    return;
                }

                // Remove the fragment from the navigation stack
                // Don't remove network error overlay
                if (!(baseFragment instanceof NetworkOverlayErrorFragment)) {
                    // Popped before removeFragment runs, so its isDrawerEnabled check sees the new
                    // depth; e.g. going from one fragment to none unlocks the drawer.
                    navigationStack.remove(baseFragment);
                    // Remove the topmost fragment from the stack itself
                    removeFragment(baseFragment);
                    // Call onResume on the exposed fragment
                    callVisibleFragmentOnResume();
                    return;
                } else {
                    // An overlay above other fragments is dropped and back is re-run for the
                    // fragment below it. An overlay alone on the stack falls through to the
                    // default back.
                    if (navigationStack.size() > 1) {
                        // Back pressed on the network error overlay
                        hideNetworkErrorOverlay();
                        onBackPressed();
                        return;
                    }
                }
            }
        } else if (videoDetailFragment != null) {
            // Override the back button press from the fragment
            boolean wasHandled = videoDetailFragment.onBackPressed();
            if (!wasHandled) {
                removeFragment(videoDetailFragment);
                callVisibleFragmentOnResume();
            }
            return;
        }

        // Use the default implementation and exit the activity
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Acts only when the root is a BrowseFragment, passing 1; a library root ignores the call.
     */
    public void fetchBrowse() {
        if (rootFragment instanceof BrowseFragment) {
            ((BrowseFragment) rootFragment).fetchBrowse(1);
        }
    }

    public void navigateToFragment(BaseFragment fragment) {
        // The default animations are push up on enter and push down on exit; overrideAnimations
        // needs at least two entries (enter, exit).
        navigateToFragment(fragment, new int[]{R.anim.push_up_in, R.anim.push_down_out});
    }

    public void navigateToFragment(BaseFragment fragment, int[] overrideAnimations) {
        // An error overlay over the bare home view keeps the drawer usable, matching
        // isDrawerEnabled's single-overlay case. Every other push, video detail included, locks
        // the drawer closed.
        if (navigationStack.empty() && fragment instanceof NetworkOverlayErrorFragment) {
            // when already on the main page and a error fragment is pushed get ignored by the drawerlayout
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Video detail fragments skip navigationStack and go to video_content, so back handling
        // treats them separately.
        if (fragment instanceof VideoDetailFragment) {
            showVideoContent((VideoDetailFragment) fragment, overrideAnimations);
        } else {
            navigationStack.push(fragment);
            commitTransaction(getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(overrideAnimations[0], overrideAnimations[1])
                    .add(R.id.main_content, fragment));
        }
    }

    private void removeFragment(Fragment fragment) {
        removeFragment(fragment, new int[]{R.anim.push_up_in, R.anim.push_down_out});
    }

    /**
     * Unlocks the drawer only when the stack is empty or holds just an overlay, and no maximized
     * video detail remains.
     */
    private void removeFragment(Fragment fragment, int[] overrideAnimations) {
        if (isDrawerEnabled() && (getVideoDetailFragment() == null ||
                getVideoDetailFragment().getVideoDetailState() != VideoDetailFragment.MAXIMIZED)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        commitTransaction(getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(overrideAnimations[0], overrideAnimations[1])
                .remove(fragment));
    }

    private void commitTransaction(FragmentTransaction fragmentTransaction) {
        // Plain removals and pushes commit asynchronously; only clearNavigationStack asks for
        // commitNow.
        commitTransaction(fragmentTransaction, false);
    }

    /**
     * Every fragment change goes through here. Off the UI thread the commit is posted; on it,
     * runOnUiThread runs it at once. A null transaction is skipped. A commit after the state is
     * saved still applies, so the fragments stay in step with navigationStack; one refused with
     * IllegalStateException (as on a destroyed activity) is only logged.
     */
    private void commitTransaction(final FragmentTransaction fragmentTransaction, boolean commitNow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // null check, because clearNavigationStack may have had nothing to remove.
                if (fragmentTransaction != null) {
                    try {
                        if (!commitNow) {
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            fragmentTransaction.commitNowAllowingStateLoss();
                        }
                    } catch (IllegalStateException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns null when no video detail has been added.
     */
    private VideoDetailFragment getVideoDetailFragment() {
        return (VideoDetailFragment) getSupportFragmentManager().findFragmentByTag(VIDEO_DETAIL_TAG);
    }

    private void showVideoContent(VideoDetailFragment videoFragment, int[] overrideAnimations) {
        VideoDetailFragment currentVideoDetailFragment = getVideoDetailFragment();

        // An existing detail fragment takes the new fragment's arguments through loadNewVideo, and
        // the new instance is never added.
        if (currentVideoDetailFragment != null) {
            // If the fragment has already been created, just load the new video
            currentVideoDetailFragment.loadNewVideo(videoFragment.getArguments(), true);
        } else {
            commitTransaction(getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(overrideAnimations[0], overrideAnimations[1])
                    .replace(R.id.video_content, videoFragment, VIDEO_DETAIL_TAG));
        }
    }

    public void showNetworkErrorOverlay() {
        // Only one overlay is stacked at a time. The action bar is shown when the overlay sits
        // straight over the root.
        if (navigationStack.isEmpty() || !(navigationStack.peek() instanceof NetworkOverlayErrorFragment)) {
            boolean showActionBar = navigationStack.isEmpty();
            NetworkOverlayErrorFragment networkOverlayFragment = NetworkOverlayErrorFragment.newInstance(new NetworkOverlayErrorFragment.OnNetworkAvailableListener() {
                // When the network returns, the overlay removes itself and the fragment below is
                // refreshed.
                @Override
                public void onNetworkAvailable() {
                    hideNetworkErrorOverlay();
                    callVisibleFragmentOnResume();
                }
            }, showActionBar);
            navigateToFragment(networkOverlayFragment, new int[]{R.anim.fade_in, R.anim.fade_out});
        }
    }

    public void hideNetworkErrorOverlay() {
        // Pops only when the overlay is on top; an overlay lower in the stack is left in place.
        if (!navigationStack.isEmpty() && navigationStack.peek() instanceof NetworkOverlayErrorFragment) {
            removeFragment(navigationStack.pop(), new int[]{R.anim.fade_in, R.anim.fade_out});
        }
    }

    public void settingsPressed(View view) {
        BaseActivity.disableMultipleClicks(view);

        // Phones get a separate SettingsActivity; tablets open settings inside this activity.
        if (!SizeHelper.isTablet(view.getContext())) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else {
            // On tablets, settings will still be a fragment
            openSettings();
        }
    }

    public void offlinePressed(View view) {
        BaseActivity.disableMultipleClicks(view);

        // Go to the downloads fragment
        if (navigationStack.isEmpty() || !(navigationStack.peek() instanceof DownloadsFragment)) {
            navigateToFragment(new DownloadsFragment());
        }

        closeDrawer();
    }

    /**
     * This and the handlers below forward the tap to the current video detail fragment and do
     * nothing when none exists.
     */
    public void onVideoItemPressed(View view) {
        // Call onVideoItemPressed on the video content fragment.
        VideoDetailFragment videoFragment = getVideoDetailFragment();
        if (videoFragment != null) {
            videoFragment.onVideoItemPressed(view);
        }
    }

    public void commentPressed(View view) {
        VideoDetailFragment videoFragment = getVideoDetailFragment();
        if (videoFragment != null) {

            videoFragment.commentPressed(view);
        }
    }

    public void postPressed(View view) {
        VideoDetailFragment videoFragment = getVideoDetailFragment();
        if (videoFragment != null) {
            videoFragment.postPressed(view);
        }
    }

    public void ellipsisPressed(View view) {
        VideoDetailFragment videoFragment = getVideoDetailFragment();
        if (videoFragment != null) {
            videoFragment.ellipsisPressed(view);
        }
    }

    public void reloadComments(View view) {
        VideoDetailFragment videoFragment = getVideoDetailFragment();
        if (videoFragment != null) {
            videoFragment.reloadComments(view);
        }
    }

    public void onSeasonsClicked(View view) {
        // Forwards to the topmost stacked fragment, taken as a CollectionFragment.
        CollectionFragment fragment = (CollectionFragment) navigationStack.peek();
        if (fragment != null) {
            fragment.onSeasonsClicked(view);
        }
    }

    @Override
    public boolean shouldResumeSubscribeDialog() {
        return branchSessionStarted;
    }

    @Override
    public void onSubscribeSuccess() {
        // A subscribe started from a video notifies that video's detail fragment; any other source
        // reloads the browse rows.
        if (getSubscribeDialogSource() == SubscribeDialog.SubscribeDialogSource.VIDEO) {
            VideoDetailFragment videoDetailFragment = getVideoDetailFragment();
            if (videoDetailFragment != null) {
                videoDetailFragment.onSubscribeSuccess();
            }
        } else {
            fetchBrowse();
        }
    }

    @Override
    public void onBrowseSelected() {
        // Returns nothing, so the token-present result of browsePressed is dropped.
        browsePressed();
    }

    @Override
    public void onFinished(SubscribeDialog.Step step) {
        // Closing the gate while logged out, with no step or at BRANDED_START, finishes the
        // activity; any other end refreshes the user views.
        if (!Preferences.with(this).isLoggedIn() && (step == null || step == SubscribeDialog.Step.BRANDED_START)) {
            finish();
        } else {
            setupUserInfo();
        }
    }

    public boolean isDrawerEnabled() {
        // True when nothing is stacked or only an overlay is; e.g. a stack holding only an overlay
        // gives true, and a collection with an overlay on top gives false.
        return isHome() && (navigationStack.empty() || (navigationStack.size() == 1 && navigationStack.peek() instanceof NetworkOverlayErrorFragment));
    }

    public void setUpMediaRouteButton(Menu menu, int menuItemId, int mediaRouteMenuItemColor) {
        // Without Play services no cast button is set up and mediaRouteMenuItem keeps its previous
        // value; a CustomMediaRouteButton also has its icon tinted.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this, menu, menuItemId);
            if (mediaRouteMenuItem.getActionView() instanceof CustomMediaRouteButton) {
                CustomMediaRouteButton mediaRouteButton = (CustomMediaRouteButton) mediaRouteMenuItem.getActionView();
                mediaRouteButton.setIconColorFilter(this, mediaRouteMenuItemColor);
            }
        }
    }
}
