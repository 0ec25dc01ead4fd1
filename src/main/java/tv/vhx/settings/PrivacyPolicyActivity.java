/*
 * Shows a toolbar whose Up arrow closes the screen, and a WebView that loads the address made by
 * adding "/privacy" to the svod_link string.
 */
package tv.vhx.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import tv.vhx.BaseActivity;
import tv.vhx.R;

/**
 * Shows the privacy policy page of the brand's site.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // The toolbar becomes the action bar first, so the next line has an action bar on which to
        // turn on Up.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((WebView) findViewById(R.id.privacy_policy_web)).loadUrl(getString(R.string.svod_link) + "/privacy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow arrives as android.R.id.home. Finishing returns to whichever screen opened
        // this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
