/*
 * HomeActivity subclass whose only override, onCreate, just calls the parent's.
 */
package tv.vhx.tablet;

import android.os.Bundle;

import tv.vhx.browse.HomeActivity;

public class HomeTabletActivity extends HomeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
