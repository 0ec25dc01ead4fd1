package tv.vhx.tv;

import android.os.Bundle;

import tv.vhx.R;

/**
 * Collection Details activity. CollectionDetailsFragment is added in code to details_fragment, so
 * the error screen can replace it there and Back bring it back.
 */
public class CollectionDetailsActivity extends LeanbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_collection_details);
        // On a restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.details_fragment, new CollectionDetailsFragment()).commit();
        }
    }
}
