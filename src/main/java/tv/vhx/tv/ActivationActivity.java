/*
 * TV sign-in screen. It fetches an activation code, shows it, and polls for an access token with
 * that code every 2000 ms. When a token arrives, polling stops, the token is saved and the
 * subscription is checked. A success returns RESULT_OK and finishes. A server error clears the
 * token, shows a not-subscribed dialog and fetches a new code. A failure with no response shows a
 * toast and resumes polling. All scheduled work shares one Handler, which onPause empties and
 * onResume refills.
 */
package tv.vhx.tv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.BrandedLogin;
import tv.vhx.api.CodeResponse;
import tv.vhx.api.RestClient;
import tv.vhx.api.TokenHolder;
import tv.vhx.util.ToastHelper;

public class ActivationActivity extends LeanbackActivity {
    /**
     * One handler for all polling and retries, so one removeCallbacksAndMessages(null) call stops
     * them all.
     */
    private final Handler mHandler = new Handler();
    private TextView codeView;
    private String code;
    private TextView title;
    private TextView support;
    private TextView create;
    private TextView activate;
    private TokenHolder tokenHolder;
    /**
     * Counts failed code fetches for the retry message and for onResume's restart choice.
     */
    private int errorCount = 0;

    /**
     * Lets the anonymous callbacks and runnables reach the activity as a Context.
     */
    private final Context context = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activation);

        title = findViewById(R.id.activation_title);
        support = findViewById(R.id.activation_support);
        create = findViewById(R.id.activation_create_link);
        activate = findViewById(R.id.activation_activate_link);
        codeView = findViewById(R.id.activation_code_value);

        title.setText("Activate " + getString(R.string.svod_title));

        support.setText("Having trouble? Email " + getSupportEmail(this));

        String link = getString(R.string.svod_link);
        this.create.setText(link);
        this.activate.setText(link + "/activate");

        RestClient.getApiService().fetchCode(RestClient.getCodeMap(this), codeResponseCallback);

        // The fetch answers through a callback, so this placeholder shows until the code or a
        // failure message replaces it.
        codeView.setText("Loading...");
    }

    private final Callback<CodeResponse> codeResponseCallback = new Callback<CodeResponse>() {
        @Override
        public void success(CodeResponse codeResponse, Response response) {
            code = codeResponse.code;
            codeView.setText(code);
            // Polling starts only after a code exists. onResume uses the same condition to restart
            // it. A loop already running (for an earlier code) is replaced, not doubled.
            mHandler.removeCallbacks(checkCode);
            mHandler.post(checkCode);
        }

        @Override
        public void failure(RetrofitError error) {
            // Pre-incremented, so the first failure shows the plain message and the second shows
            // "Retrying [2]".
            if (++errorCount > 1)
                codeView.setText("Failed loading code. Retrying [" + errorCount + "]");
            else
                codeView.setText("Failed loading code. Retrying");
            // Retries every 2000 ms until the activity is finishing.
            if (!isFinishing())
                mHandler.postDelayed(fetchCode, 2000);
        }
    };

    private final Runnable fetchCode = new Runnable() {
        @Override
        public void run() {
            RestClient.getApiService().fetchCode(RestClient.getCodeMap(context), codeResponseCallback);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A known code takes precedence and restarts polling. When no code has come yet and
        // nothing has failed, nothing is posted, and the first request's callback continues the
        // flow.
        if (code != null && !code.isEmpty())
            mHandler.post(checkCode);
        else if (errorCount > 0)
            // A code retry dropped by onPause starts again.
            mHandler.post(fetchCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the polling loop, any pending code retry and any delayed restart.
        mHandler.removeCallbacksAndMessages(null);
    }

    private final Runnable checkCode = new Runnable() {
        @Override
        public void run() {
            // Each tick sends a new token request whether or not the previous one has answered.
            RestClient.getApiService().fetchToken(code, getClientId(context), getClientSecret(context), checkCallback);
            // Reschedules itself every 2000 ms. Only removing it from mHandler stops the loop.
            mHandler.postDelayed(checkCode, 2000);
        }
    };

    private boolean checkCanceled;
    private final Callback<TokenHolder> checkCallback = new Callback<TokenHolder>() {
        @Override
        public void success(TokenHolder tokenHolder, Response response) {
            // A response without an access token is ignored, and polling continues.
            if (tokenHolder.getAccessToken() != null) {
                // Polling stops before the subscription check so no further token requests go out.
                mHandler.removeCallbacksAndMessages(null);

                // The token is saved before the subscription check, saved again on success and
                // cleared on refusal.
                Preferences.with(context).setToken(tokenHolder);

                ActivationActivity.this.tokenHolder = tokenHolder;
                // The product URL is built from the svod_id integer resource.
                String url = "https://api.vhx.tv/products/" + getResources().getInteger(R.integer.svod_id);
                RestClient.getApiService().checkSubscription(url, brandedCallback);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
        }
    };

    private final Callback<BrandedLogin> brandedCallback = new Callback<BrandedLogin>() {
        @Override
        public void success(BrandedLogin brandedLogin, Response response) {
            Preferences.with(context).setToken(tokenHolder);
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
            // No response means the request never got an HTTP answer, so the toast names the
            // network state and polling with the same code starts again after 2000 ms.
            if (error.getResponse() == null) {
                ToastHelper.showToast(ActivationActivity.this, isNetworkAvailable() ? R.string.could_not_reach_server : R.string.no_internet_connection);
                mHandler.postDelayed(checkCode, 2000);
            } else {
                // Any HTTP error response is treated as no subscription.
                Preferences.with(context).setToken(null);
                showNotSubscribedError();
            }
        }
    };

    private void showNotSubscribedError() {
        String message = "You are not currently subscribed to " + getString(R.string.svod_title) + "." +
                " Please visit " + getString(R.string.svod_link) + " to subscribe, or contact our support team for assistance: \n" + getSupportEmail(this);
        // Tapping Ok cancels any pending poll and schedules a single new one 2000 ms later.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkDialog);
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mHandler.removeCallbacks(checkCode);
                        mHandler.postDelayed(checkCode, 2000);
                    }
                });
        builder.show();

        // A new code is requested at once; when it arrives, the success callback restarts polling
        // with it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                codeView.setText("Loading...");
                RestClient.getApiService().fetchCode(RestClient.getCodeMap(context), codeResponseCallback);
            }
        });
    }
}
