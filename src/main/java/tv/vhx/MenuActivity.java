/*
 * Activity base that adds a navigation drawer, a press-back-twice-to-quit rule, a settings dialog
 * and drawer button handlers to GcmActivity. isHome, true here, decides whether the drawer opens,
 * whether user info is refreshed and whether back can exit; subclasses returning false get a
 * locked drawer and a back key that does nothing. initDrawer must run after setContentView, since
 * it looks up views and stores the drawerLayout used by the menu and close handlers. Builds other
 * than release and universal also show QA views.
 */
package tv.vhx;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import tv.vhx.api.AnalyticsClient;
import tv.vhx.settings.SettingsDialog;
import tv.vhx.util.ImageHelper;
import tv.vhx.util.NavigationBarHelper;
import tv.vhx.util.SupportEmailHelper;

public class MenuActivity extends GcmActivity {
	/**
	 * Set by initDrawer; closeDrawer tolerates it being null.
	 */
	protected DrawerLayout drawerLayout;
	private Toast quitMessage;
	private MaterialDialog settingsDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent once per creation, and only for home screens.
		if (isHome()) {
			AnalyticsClient.sendEvent(this, "view", "browse");
		}
		quitMessage = Toast.makeText(this, R.string.quit_message, Toast.LENGTH_LONG);
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// QA views show only for build types other than release and universal; layouts lacking
		// them are skipped by the null checks.
		if (!BuildConfig.BUILD_TYPE.equals("release") && !BuildConfig.BUILD_TYPE.equals("universal")) {
			View qaServer = findViewById(R.id.qa_server);
			if (qaServer != null) {
				qaServer.setVisibility(View.VISIBLE);
				TextView qaServerText = qaServer.findViewById(R.id.qa_server_text);
				if (qaServerText != null) {
				    qaServerText.setText("Server: " + Preferences.with(this).getBaseUrl().replaceAll("https?://", "") + "\nTest IAS purchasing");
				}
				SwitchCompat testIas = qaServer.findViewById(R.id.test_ias);
				if (testIas != null) {
					// The switch shows the inverse of acceptCanceled; acceptCanceledPressed writes
					// the same inverse back.
					testIas.setChecked(!Preferences.with(this).acceptCanceled());
				}
			}
			View qaBanner = findViewById(R.id.qa_banner);
			if (qaBanner != null) {
				qaBanner.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isHome()) {
			setupUserInfo();
		}
		// Forces the options menu to be rebuilt each time the activity returns to the front.
		invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		if (!isHome()) {
			return;
		}
		// The first back press shows the quit toast; a second press while it is still on screen
		// cancels it and exits the activity.
		if (!quitMessage.getView().isShown()) {
			quitMessage.show();
		} else {
			quitMessage.cancel();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			// The home button opens the drawer only when the drawer is unlocked; otherwise it acts
			// as back, calling super directly so the quit toast is skipped.
			if (isHome() && drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
				drawerLayout.openDrawer(GravityCompat.START);
			} else {
				super.onBackPressed();
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void setupUserInfo() {
		TextView email = findViewById(R.id.user_email);
		// User fields are filled only when the layout has user_email. The default avatar is set
		// before the thumbnail is loaded, and the name row is hidden when the name is empty.
		if (email != null) {
			email.setText(Preferences.with(this).getUserEmail());
			ImageView avatar = findViewById(R.id.user_avatar);
			avatar.setImageResource(R.drawable.default_avatar_copy);
			ImageHelper.loadAvatar(avatar, Preferences.with(this).getThumbnail());
			TextView userName = findViewById(R.id.user_name);
			userName.setText(Preferences.with(this).getUserName());
			userName.setVisibility(userName.getText().length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	public void signOutPressed(View v) {
		BaseActivity.disableMultipleClicks(v);
		openSignOutDialog(this, R.string.signout_title, R.string.signout_message, true);
	}

	public void tosPressed(View v) {
		BaseActivity.disableMultipleClicks(v);
		String url = "";
		try {
			// The terms URL is svod_link with /tos appended, opened by whatever app handles
			// ACTION_VIEW.
			url = getString(R.string.svod_link) + "/tos";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		} catch (Exception e) {
		}
	}

	public void havingTrouble(View v) {
		SupportEmailHelper.openFeedbackEmailIntent(v.getContext());
	}

	protected boolean isHome() {
		return true;
	}

	public void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
	}

    protected void initDrawer() { // put drawers on the main activity
        drawerLayout = findViewById(R.id.home_drawer_layout);

        if (isHome()) {
            // A positive svod_id marks a branded app, which gets its own drawer texts and a
            // logged-out version label.
            boolean isBranded = getResources().getInteger(R.integer.svod_id) > 0;
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle("");
                toolbar.setNavigationIcon(R.drawable.hamburger);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                });
            }
            String appName = getString(R.string.svod_title);
            TextView drawerTitle = findViewById(R.id.drawer_title);
            TextView drawerDescription = findViewById(R.id.drawer_description);
            if (isBranded) {
                // With AVOD enabled, the drawer shows the app title, the AVOD description and a
                // different subscribe button label; otherwise the title and description are
                // formatted with the app name.
                if (Preferences.with(this).isAVODEnabled()) {
                    drawerTitle.setText(getString(R.string.svod_title));
                    drawerDescription.setText(getString(R.string.avod_description_2));
                    ((TextView) drawerLayout.findViewById(R.id.subscribe_button_text)).setText(R.string.avod_subscription_text);
                } else {
                    drawerTitle.setText(getString(R.string.drawer_title, appName));
                    drawerDescription.setText(getString(R.string.drawer_description, appName));
                }
                ((TextView)findViewById(R.id.drawer_logged_out_app_version)).setText("Version 3.4.3 (524)");
            }

            View havingTrouble = drawerLayout.findViewById(R.id.drawer_having_trouble);
            // Adds one third of the navigation bar height as bottom padding below the
            // having-trouble row.
            havingTrouble.setPadding(0, 0, 0, NavigationBarHelper.getNavBarHeight(this) / 3);
            ((TextView)drawerLayout.findViewById(R.id.drawer_app_version)).setText("3.4.3 (524)");

            setSupportActionBar(toolbar);
            // The toggle ties the hamburger icon to the drawer's open and close state, and is
            // registered as a drawer listener.
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            actionBarDrawerToggle.setHomeAsUpIndicator(R.drawable.hamburger);
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else {
            // Non-home screens keep the drawer shut, which also sends the home button to back in
            // onOptionsItemSelected.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
	}

	protected void openSettings() {
		// At most one settings dialog exists at a time. The dismiss listener clears the field so
		// the next call builds a new one, and a dialog already showing is not shown again.
		if (settingsDialog == null) {
			settingsDialog = SettingsDialog.newInstance(this, getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					settingsDialog = null;
				}
			});
		}
		if (!settingsDialog.isShowing()) {
			settingsDialog.show();
		}
	}

	public void acceptCanceledPressed(View v) {
		BaseActivity.disableMultipleClicks(v);
		if (v instanceof SwitchCompat) {
			// A checked switch stores acceptCanceled as false, matching how setContentView sets
			// the switch.
			Preferences.with(this).setAcceptCanceled(!((SwitchCompat) v).isChecked());
		}
	}
}
