/*
 * Base for fragments hosted by HomeActivity. It refuses any other parent in onCreate, keeps the
 * inflated root view for id lookups, and coordinates the status bar colour with the host. Entering
 * with a custom animation applies this fragment's colour when the animation ends, and removal in
 * onPause restores the host's last recorded colour. Menu clicks reach subclasses through
 * onToolbarOptionsItemSelected only while the host reports the fragment as visible.
 */
package tv.vhx;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tv.vhx.browse.HomeActivity;
import tv.vhx.util.chromecast.CastHelper;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failing here, before any view exists, is what lets getHomeActivity cast without a type
        // check; a null activity also fails this test and throws.
        if (!(getActivity() instanceof HomeActivity)) {
            throw new UnsupportedOperationException("The parent activity of a BaseFragment should be a HomeActivity");
        }
    }

    public View inflate(LayoutInflater inflater, int layoutResId, ViewGroup container) {
        // Subclasses must build their view through this method for findViewById and getRootView to
        // work; attachToRoot is false so the caller returns the view for the fragment manager to
        // attach.
        rootView = inflater.inflate(layoutResId, container, false);
        return rootView;
    }

    public View getRootView() {
        return this.rootView;
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        Animation anim;
        // nextAnim is an animation resource id; 0 means none was requested, so the default path is
        // taken and no status bar change is scheduled.
        if (nextAnim > 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This fragment's status bar color is applied only after its enter animation
                    // finishes, not when it starts, and only while the fragment is still attached.
                    HomeActivity homeActivity = getHomeActivity();
                    if (enter && homeActivity != null) {
                        homeActivity.setStatusBarColor(getStatusBarColor());
                    }
                }
            });
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return anim;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment being removed hands the colour back; a pause caused by the activity
        // going to the background leaves the colour as it is.
        if (isRemoving()) {
            getHomeActivity().setStatusBarColor(getPreviousStatusBarColor());
        }
    }

    /**
     * Both colour getters are public and can be overridden; by default the previous colour is
     * whatever the host last recorded, and the fragment's own colour is the action bar colour.
     */
    public int getPreviousStatusBarColor() {
        return getHomeActivity().getLastStatusBarColor();
    }

    public int getStatusBarColor() {
        return ContextCompat.getColor(getContext(), R.color.action_bar_color);
    }

    /**
     * Handy method for getting views from the fragment
     * instead of doing rootView.findViewById(...)
     * @return the view specified by id
     */
    public View findViewById(int id) {
        // Returns null until inflate has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
    }

    public CastHelper getCastHelper() {
        HomeActivity homeActivity = getHomeActivity();
        return homeActivity != null ? homeActivity.getCastHelper() : null;
    }

    public void showNetworkErrorOverlay() {
        final HomeActivity homeActivity = getHomeActivity();
        if (homeActivity != null) {
            homeActivity.showNetworkErrorOverlay();
        }
    }

    public boolean isVisibleOnHome() {
        final HomeActivity homeActivity = getHomeActivity();
        return homeActivity != null && homeActivity.isFragmentVisible(this);
    }

    public abstract boolean onBackPressed();

    // onOptionsItemSelected is only handled when the page is currently visible
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuits: when the fragment is not visible, false is returned without calling the
        // subclass handler, so the item stays unconsumed.
        return isVisibleOnHome() && onToolbarOptionsItemSelected(item);
    }

    /**
     * Override point for subclasses; the default keeps Fragment's own handling.
     */
    public boolean onToolbarOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
