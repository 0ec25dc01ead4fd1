/*
 * Fills the settings header panel, whose content depends on whether the user is signed in
 * according to Preferences. Login state is re-read on every bind, so a rebind after signing in or
 * out switches between the Sign Out and Sign In variants. The logged-in variant offers an
 * account-settings link and a sign-out dialog; the logged-out variant offers a privacy link and
 * opens InAppGateActivity. Support text, the support email and the app version line are set the
 * same way in both cases.
 */
package tv.vhx.tv.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.tv.InAppGateActivity;
import tv.vhx.tv.LeanbackActivity;
import tv.vhx.tv.TVBrowseActivity;

public class SettingsPresenter extends RowHeaderPresenter {

    private float mUnselectedAlpha;
    private final Context context;

    /**
     * The context is cast to TVBrowseActivity when Sign Out is clicked, so it must be that
     * activity for the logged-in button to work.
     */
    public SettingsPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        mUnselectedAlpha = viewGroup
                .getResources()
                .getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root means the layout's own root layout params are not applied
        // against the parent.
        View view = inflater.inflate(R.layout.tv_settings_logged_in, null);
        // Selection-level changes are ignored below, so the panel keeps this full opacity.
        view.setAlpha(1.0f);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        // Both variants reuse the same view IDs, so each bind overwrites the button text, click
        // listener and link text left by the other.
        boolean isAuthenticated = Preferences.with(viewHolder.view.getContext()).isLoggedIn();

        if (isAuthenticated) {

            onBindLoggedIn(viewHolder, item);
        } else {

            onBindLoggedOut(viewHolder, item);
        }

        TextView supportDescription = viewHolder.view.findViewById(R.id.tv_browse_settings_support_description);
        supportDescription.setText("For Customer Support please contact");

        TextView supportEmail = viewHolder.view.findViewById(R.id.tv_browse_settings_support);
        // The address comes from LeanbackActivity.getSupportEmail using the view's context.
        supportEmail.setText(LeanbackActivity.getSupportEmail(supportEmail.getContext()));

        TextView version = viewHolder.view.findViewById(R.id.tv_browse_settings_version);
        version.setText("App Version 3.4.3");
    }

    private void onBindLoggedIn(Presenter.ViewHolder viewHolder, Object item) {

        TextView settingsBtn = viewHolder.view.findViewById(R.id.tv_browse_settings_button);
        settingsBtn.setText("Sign Out");
        if (settingsBtn != null) {
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TVBrowseActivity.openSignOutDialog((TVBrowseActivity) context, R.string.tv_signout_title, R.string.tv_signout_message, true);
                }
            });
        }

        TextView description = viewHolder.view.findViewById(R.id.tv_browse_settings_link_description);
        description.setText("To manage your account settings, please access your account with a web browser or mobile device at the address below");

        TextView settingsLink = viewHolder.view.findViewById(R.id.tv_browse_settings_link);
        // The link is the svod_link string resource with "/settings" appended; the logged-out
        // variant appends "/privacy" instead.
        settingsLink.setText(settingsLink.getContext().getString(R.string.svod_link) + "/settings");

    }

    private void onBindLoggedOut(Presenter.ViewHolder viewHolder, Object item) {

        TextView settingsBtn = viewHolder.view.findViewById(R.id.tv_browse_settings_button);
        settingsBtn.setText("Sign In");
        if (settingsBtn != null) {
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the clicked view's context, so unlike Sign Out this does not depend on
                    // the constructor's context type.
                    v.getContext().startActivity(new Intent(v.getContext(), InAppGateActivity.class));
                }
            });
        }

        TextView description = viewHolder.view.findViewById(R.id.tv_browse_settings_link_description);
        description.setText("For our Privacy Policy please visit");

        TextView privacyLink = viewHolder.view.findViewById(R.id.tv_browse_settings_link);
        privacyLink.setText(privacyLink.getContext().getString(R.string.svod_link) + "/privacy");
    }

    /**
     * Nothing is released; any listener on a recycled view is replaced at the next bind.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    /**
     * Left empty so header focus changes do not dim or animate this panel.
     */
    @Override
    protected void onSelectLevelChanged(ViewHolder holder) {
    }
}
