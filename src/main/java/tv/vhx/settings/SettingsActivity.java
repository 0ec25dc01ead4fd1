/*
 * Settings screen and its preference list. The activity sets up a toolbar whose navigation icon
 * goes back and logs a "view settings" analytics event. SettingsFragment loads R.xml.settings,
 * copies the saved values from the Preferences store into the controls and installs listeners that
 * write each change back to that store. It routes ListPreferenceWithValue dialogs to
 * ListPreferenceWithValueDialog and draws full-width dividers. The shared disableMultipleClicks
 * helper disables a tapped preference for one second so quick repeat taps cannot open a second
 * dialog or intent.
 */
package tv.vhx.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.ListPreferenceDialogFragmentCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.BaseActivity;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.DBManager;
import tv.vhx.api.RestClient;
import tv.vhx.model.VHXOfflineVideo;
import tv.vhx.util.SupportEmailHelper;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Set toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.disableMultipleClicks(v);
                onBackPressed();
            }
        });

        AnalyticsClient.sendEvent(this, "view", "settings");

        setStatusBarColorId(R.color.off_black);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Static, so the framework can recreate it on its own. All its listeners read the activity
     * through getActivity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {


        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings);

            ListPreference videoQuality = (ListPreference) findPreference("video_quality");
            // The stored quality is used as an index into entryValues, so it must lie between 0
            // and the array length minus one, or setValueIndex throws.
            videoQuality.setValueIndex(Preferences.with(getActivity()).getVideoQuality());

            ListPreference syncQuality = (ListPreference) findPreference("sync_quality");
            syncQuality.setValueIndex(Preferences.with(getActivity()).getSyncQuality());

            displayName = findPreference("display_name");
            String username = Preferences.with(getActivity()).getUserName();
            if (displayName instanceof CustomPreference) {
                ((CustomPreference)displayName).setTitle(username, username.isEmpty());
                // The check runs after setTitle, on the title the preference now holds. For a
                // stored name "" the title is empty and "Name" becomes the summary; for "Ana" the
                // summary is cleared with null.
                boolean addTitle = displayName.getTitle().length() == 0;
                ((CustomPreference)displayName).setSummary(addTitle ? "Name" : null, addTitle);
            }

            displayName.setOnPreferenceClickListener(displayNameClicked);
            findPreference("contact_support").setOnPreferenceClickListener(contactSupportClicked);
            findPreference("rate_app").setOnPreferenceClickListener(rateAppClicked);
            findPreference("privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }
            });

            findPreference("sync_over_wifi_only").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    List<VHXOfflineVideo> downloads = DBManager.getIncompleteDownloads();

                    // Change listeners run before the switch flips, so isChecked still holds the
                    // old state and its negation is the new one. The same pattern saves the other
                    // switches below.
                    Preferences.with(getActivity()).setSyncOverWifiOnly(!((SwitchPreferenceCompat)preference).isChecked());

                    // Downloads in progress keep their setting, so the user is told.
                    if (!downloads.isEmpty()) {
                        new AlertDialog.Builder(getActivity())
                            .setMessage("Please note that this change will not affect videos already being synced. Pause and restart them to sync over Wifi Only.")
                            .setPositiveButton("Ok", null)
                            .show();
                    }

                    return true;
                }
            });

            SwitchPreferenceCompat continuousPlayback = (SwitchPreferenceCompat) findPreference("continuous_playback");
            continuousPlayback.setChecked(Preferences.with(getActivity()).getContinuousPlayback());
            continuousPlayback.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Preferences.with(getActivity()).setContinuousPlayback(!((SwitchPreferenceCompat)preference).isChecked());
                    return true;
                }
            });

            SwitchPreferenceCompat autoplayPreference = (SwitchPreferenceCompat) findPreference("autoplay");
            boolean autoplayEnabled = Preferences.with(getContext()).getAutoplay();
            autoplayPreference.setChecked(autoplayEnabled);
            autoplayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Preferences.with(getActivity()).setAutoplay(!((SwitchPreferenceCompat)preference).isChecked());
                    return true;
                }
            });

            boolean backgroundAudioEnabled = Preferences.with(getContext()).getBackgroundAudio();

            SwitchPreferenceCompat backgroundAudio = (SwitchPreferenceCompat) findPreference("background_audio");

            // When the background_audio boolean resource is false the switch is removed from the
            // "app_settings" category, so no listener is ever attached to it.
            if (!getActivity().getResources().getBoolean(R.bool.background_audio)) {
                CustomPreferenceCategory appSettings = (CustomPreferenceCategory) findPreference("app_settings");
                appSettings.removePreference(backgroundAudio);
            }
            else {
                backgroundAudio.setChecked(backgroundAudioEnabled);
                backgroundAudio.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        Preferences.with(getActivity()).setBackgroundAudio(!((SwitchPreferenceCompat) preference).isChecked());
                        return true;
                    }
                });
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            RecyclerView listView = getListView();
            if (view != null && listView != null) {
                // Padding is cleared so the dividers added next run edge to edge.
                listView.setPadding(0, 0, 0, 0);
                listView.addItemDecoration(new SettingsDividerItemDecoration(listView.getContext()));
            }
            return view;
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Only ListPreferenceWithValue gets the custom dialog. Setting this fragment as target
            // is required because the dialog looks up its preference through the target fragment
            // by key.
            if (preference instanceof ListPreferenceWithValue) {
                ListPreferenceDialogFragmentCompat dialog = ListPreferenceWithValueDialog.newInstance(preference.getKey());
                dialog.setTargetFragment(this, 0);
                dialog.show(getActivity().getSupportFragmentManager(), null);
            } else {
                super.onDisplayPreferenceDialog(preference); // let super handle these
            }
        }

        final Preference.OnPreferenceClickListener contactSupportClicked = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                disableMultipleClicks(preference);
                SupportEmailHelper.openFeedbackEmailIntent(getActivity());
                // Returning false lets the framework carry on with its default click handling
                // after the email intent is started.
                return false;
            }
        };

        final Preference.OnPreferenceClickListener rateAppClicked = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                disableMultipleClicks(preference);
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK open it in a separate task.
                gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(gotoMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles market: links, the same package id is opened as a web
                    // page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                return false;
            }
        };

        /**
         * Set in onCreatePreferences and reused by the network callback so the row's title can be
         * refreshed after a successful rename.
         */
        private Preference displayName;

        final Preference.OnPreferenceClickListener displayNameClicked = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                disableMultipleClicks(preference);
                new MaterialDialog.Builder(getActivity())
                    .theme(Theme.LIGHT)
                    .title("Change display name")
                    .positiveText("OK")
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                    .input("Display Name", Preferences.with(getActivity()).getUserName(), true, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            final String name = input.toString();
                            // The name is saved locally only after the server accepts it. Both
                            // callbacks use getActivity, so they need the fragment still attached
                            // when the response arrives.
                            RestClient.getApiService().updateUserDisplayName(RestClient.getDisplayNameMap(getActivity(), name), new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    // Only status 204 counts as accepted; any other success status
                                    // leaves the saved name and row unchanged.
                                    if (response.getStatus() == 204) {
                                        Preferences.with(getActivity()).setUserName(name);
                                        if (displayName instanceof CustomPreference) {
                                            ((CustomPreference) displayName).setTitle(name, name.isEmpty());
                                            // Same title and summary rule as in
                                            // onCreatePreferences: an empty new name shows "Name"
                                            // as the summary.
                                            boolean addTitle = displayName.getTitle().length() == 0;
                                            ((CustomPreference) displayName).setSummary(addTitle ? "Name" : null, addTitle);
                                        }
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    error.printStackTrace();
                                    new MaterialDialog.Builder(getActivity())
                                        .title("Error")
                                        .content("Could not update display name.\nTry again later.")
                                        .positiveText("OK")
                                        .show();
                                }
                            });
                        }
                    })
                    .show();
                return false;
            }
        };

    }

    /**
     * Each call posts its own one-second re-enable on the main looper, so preferences tapped close
     * together are re-enabled independently.
     */
    private static void disableMultipleClicks(final Preference preference) {
       if (preference == null) {
           return;
       }

        preference.setEnabled(false);

        Handler handler = new Handler(preference.getContext().getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preference.setEnabled(true);
            }
        }, 1000);

    }

    public static class SettingsDividerItemDecoration extends DividerItemDecoration {

        /**
         * Package-private shortcut used by the fragment, fixed to a vertical list.
         */
        SettingsDividerItemDecoration(Context context) {
            super(context, VERTICAL);
        }

        public SettingsDividerItemDecoration(Context context, int orientation) {
            super(context, orientation);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // The side offsets are zeroed and the rest is left to the base class, which adds the
            // divider gap below each item.
            outRect.left = 0;
            outRect.right = 0;
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

}
