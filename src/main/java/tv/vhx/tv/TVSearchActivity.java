package tv.vhx.tv;

import android.app.Fragment;
import android.os.Bundle;

import tv.vhx.R;

/**
 * Search activity. TVSearchFragment is added in code to main_frame, so the error screen can
 * replace it there and Back bring it back.
 */
public class TVSearchActivity extends LeanbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_search);
        // On a restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.main_frame, new TVSearchFragment()).commit();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The search key moves focus to the search bar instead of stacking another search screen.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment instanceof TVSearchFragment) {
            ((TVSearchFragment) fragment).focusOnSearch();
        }
        return true;
    }
}
