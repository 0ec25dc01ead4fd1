package tv.vhx.util.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tv.vhx.BaseActivity;
import tv.vhx.BaseFragment;
import tv.vhx.R;
import tv.vhx.util.AnimationsContainer;

/**
 * Full-screen "no connection" screen that HomeActivity puts over the screen whose loading failed.
 * The listener hears once that a network is back: when the refresh button finds one, or when the
 * system reports a connectivity change while the screen is resumed.
 */
public class NetworkOverlayErrorFragment extends BaseFragment {

    public interface OnNetworkAvailableListener {
        void onNetworkAvailable();
    }

    private static final String SHOW_ACTION_BAR = "show_action_bar";

    private OnNetworkAvailableListener onNetworkAvailableListener;
    private boolean receiverRegistered;
    private boolean notified;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    };

    /**
     * @param showActionBar true when the overlay sits over the root screen: it then has its own
     *                      toolbar, whose hamburger opens the drawer.
     */
    public static NetworkOverlayErrorFragment newInstance(OnNetworkAvailableListener listener, boolean showActionBar) {
        NetworkOverlayErrorFragment fragment = new NetworkOverlayErrorFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_ACTION_BAR, showActionBar);
        fragment.setArguments(args);
        fragment.onNetworkAvailableListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate(inflater, R.layout.network_overlay_error, container);
        // Touches must not reach the screen underneath.
        getRootView().setClickable(true);

        initToolbar(getArguments() != null && getArguments().getBoolean(SHOW_ACTION_BAR, false));

        final ImageView image = (ImageView) findViewById(R.id.wifi_image);
        findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.disableMultipleClicks(view);
                AnimationsContainer.getInstance().createConnectionAnim(image).start();
                checkNetwork();
            }
        });

        return getRootView();
    }

    private void initToolbar(boolean showActionBar) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        if (!showActionBar) {
            toolbar.setVisibility(View.GONE);
            return;
        }
        int color = ContextCompat.getColor(getContext(), R.color.action_bar_color);
        int itemsColor = getHomeActivity().getToolbarItemsColor(color);
        Drawable hamburger = ContextCompat.getDrawable(getContext(), R.drawable.hamburger);
        if (hamburger != null) {
            hamburger.mutate().setColorFilter(itemsColor, PorterDuff.Mode.MULTIPLY);
        }
        toolbar.setBackgroundColor(color);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(hamburger);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawerLayout = getActivity() == null ? null : (DrawerLayout) getActivity().findViewById(R.id.home_drawer_layout);
                if (drawerLayout != null && drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * HomeActivity may call this again by hand while the fragment is already resumed; the
     * receiver is registered only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!receiverRegistered && getActivity() != null) {
            getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered && getActivity() != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * HomeActivity handles Back itself: a lone overlay stays, one over another screen goes.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void checkNetwork() {
        if (!notified && onNetworkAvailableListener != null && NetworkHelper.isNetworkAvailable(getContext())) {
            notified = true;
            onNetworkAvailableListener.onNetworkAvailable();
        }
    }
}
