/*
 * Base activity for the TV screens. It sends the search key to TVSearchActivity and offers helpers
 * for network checks, per-device client credentials and a support-contact dialog. The credentials
 * are chosen from string resources by device type. The support address is built from the
 * configured link and an integer resource.
 */
package tv.vhx.tv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import java.util.Locale;

import tv.vhx.R;
import tv.vhx.util.SizeHelper;

public abstract class LeanbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, TVSearchActivity.class));
        return true;
    }

    /**
     * True only when an active network exists and reports itself both connected and available.
     */
    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * Chooses among three resources by device: non-TV devices get the plain id, Fire TV gets its
     * own id, and other TV devices get the remaining one. getClientSecret makes the same three-way
     * choice.
     */
    static String getClientId(Context context) {
        return !SizeHelper.isTV(context) ? context.getResources().getString(R.string.client_id) :
                SizeHelper.isFireTV(context) ? context.getResources().getString(R.string.ftv_client_id) :
                        context.getResources().getString(R.string.atv_client_id);
    }
    static String getClientSecret(Context context) {
        return !SizeHelper.isTV(context) ? context.getResources().getString(R.string.client_secret) :
                SizeHelper.isFireTV(context) ? context.getResources().getString(R.string.ftv_client_secret) :
                        context.getResources().getString(R.string.atv_client_secret);
    }

    /**
     * The first regex group of the lowercased link becomes a "+" tag on the support address, added
     * only when the svod_id integer is positive. A name containing one fixed word returns a fixed
     * address early.
     */
    public static String getSupportEmail(Context context) {
        String svodLink = context.getString(R.string.svod_link).toLowerCase();
        String name = svodLink.replaceAll("https?://(.*).video-platform.example", "$1");
        boolean brandedApp = context.getResources().getInteger(R.integer.svod_id) > 0;
        if (name.contains("partnerbrand")) return "support+partnerbrand@video-platform.example";
        return "support" +
                (brandedApp ? "+"+name : "") +    //app is branded
                "@video-platform.example";
    }

    void supportDialog(int text) {
        String content = getString(text);
        // A text holding %s has it filled with the support address in the US locale; text without
        // it is shown unchanged.
        if(content.contains("%s")) content = String.format(Locale.US, content, getSupportEmail(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkDialog)
                .setMessage(content)
                .setCancelable(true)
                .setNegativeButton("Ok", null);

        builder.show();
    }
}
