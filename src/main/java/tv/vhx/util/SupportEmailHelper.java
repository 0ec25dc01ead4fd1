package tv.vhx.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tv.vhx.BuildConfig;
import tv.vhx.R;

/**
 * Opens the mail app with a message to support.
 */
public class SupportEmailHelper {

    /**
     * Addressed to getSupportEmail(context). The subject names the app, and the body
     * starts with the app version and the device, so support knows what the user runs. Without a
     * mail app a toast says so.
     */
    public static void openFeedbackEmailIntent(Context context) {
        String subject = context.getString(R.string.app_name) + " Android feedback";
        String body = "\n\n\n"
                + "App version: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n"
                + "Device: " + DeviceHelper.getDeviceName() + "\n"
                + "OS: " + DeviceHelper.getDeviceOS() + "\n";

        String address = getSupportEmail(context);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(context, "No email app found");
        }
    }

    /**
     * The same address the TV settings show (LeanbackActivity.getSupportEmail): support@ the
     * platform's domain, tagged "+name" with the host prefix of svod_link in branded builds
     * (svod_id > 0), and a fixed address for the partner brand.
     */
    private static String getSupportEmail(Context context) {
        String svodLink = context.getString(R.string.svod_link).toLowerCase();
        String name = svodLink.replaceAll("https?://(.*).video-platform.example", "$1");
        boolean brandedApp = context.getResources().getInteger(R.integer.svod_id) > 0;
        if (name.contains("partnerbrand")) {
            return "support+partnerbrand@video-platform.example";
        }
        return "support" + (brandedApp ? "+" + name : "") + "@video-platform.example";
    }
}
