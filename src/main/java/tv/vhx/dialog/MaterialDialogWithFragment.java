/*
 * A MaterialDialog that can host a fragment and removes it on close. setFragmentId records the
 * fragment's container id and manager. dismiss() then removes whatever fragment is in that
 * container before the dialog itself closes. dialogFragmentBuilder returns a light-themed builder
 * with a custom layout, a title and a dismiss listener.
 */
package tv.vhx.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class MaterialDialogWithFragment extends MaterialDialog {

    private int fragmentId;
    private FragmentManager fragmentManager;

    protected MaterialDialogWithFragment(Builder builder) {
        super(builder);
    }

    @Override
    public void dismiss() {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(fragmentId);
            if (fragment != null) {
                // commitNow applies the removal immediately, before super.dismiss() runs, instead
                // of queueing it.
                fragmentManager.beginTransaction().remove(fragment).commitNow();
            }
        }
        // Clearing the manager makes any repeated dismiss() skip the fragment lookup.
        fragmentManager = null;
        super.dismiss();
    }

    protected void setFragmentId(int fragmentId, FragmentManager fragmentManager) {
        this.fragmentId = fragmentId;
        this.fragmentManager = fragmentManager;
    }

    protected static Builder dialogFragmentBuilder (Context context, int layoutId, int titleId, DialogInterface.OnDismissListener onDismissListener) {
        Builder builder = new Builder(context);
        builder.customView(layoutId, false);
        builder.title(titleId);
        builder.theme(Theme.LIGHT);
        builder.dismissListener(onDismissListener);

        return builder;
    }

}
