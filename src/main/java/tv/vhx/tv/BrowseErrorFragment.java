package tv.vhx.tv;

import android.os.Bundle;
import android.support.v17.leanback.app.ErrorFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import tv.vhx.R;

/**
 * Full-screen error shown over a TV screen that failed to load. Callers put it on the back stack,
 * so its button, like Back, pops it and returns to the screen it covered.
 */
public class BrowseErrorFragment extends ErrorFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.lb_ic_sad_cloud));
        setMessage(getString(R.string.tv_please_try_again, LeanbackActivity.getSupportEmail(getActivity())));
        // Opaque, so nothing of the failed screen shows through.
        setDefaultBackground(false);
        setButtonText("Go Back");
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }
}
