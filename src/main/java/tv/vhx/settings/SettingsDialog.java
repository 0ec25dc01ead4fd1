/*
 * Shows the settings screen as a dialog instead of an activity. newInstance passes the
 * activity_settings layout, a title string and an optional dismiss listener to
 * dialogFragmentBuilder, then gives setFragmentId the settings_fragment id and the fragment
 * manager, and finally hides the layout's toolbar.
 */
package tv.vhx.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import tv.vhx.R;
import tv.vhx.dialog.MaterialDialogWithFragment;

public class SettingsDialog extends MaterialDialogWithFragment {

    /**
     * Private, so dialogs are created only through the newInstance factories.
     */
    private SettingsDialog(MaterialDialog.Builder builder) {
        super(builder);
    }

    public static SettingsDialog newInstance(Context context, FragmentManager fm) {
        return newInstance(context, fm, null);
    }

    public static SettingsDialog newInstance(Context context, FragmentManager fm, DialogInterface.OnDismissListener dismissListener) {
        SettingsDialog dialog = new SettingsDialog(dialogFragmentBuilder(context, R.layout.activity_settings, R.string.navigation_item_1, dismissListener));
        dialog.setFragmentId(R.id.settings_fragment, fm);
        // The layout is shared with SettingsActivity, but its toolbar back handling is only wired
        // in SettingsActivity.onCreate, so here the toolbar is hidden.
        dialog.findViewById(R.id.toolbar).setVisibility(View.GONE);

        return dialog;
    }
}
