/*
 * Background thread that polls the login status URL every five seconds until a token is granted or
 * cancel is called. Each pass fires checkStatus asynchronously and then sleeps, so responses
 * arrive on Retrofit's callback thread, separate from this loop. A non-202 success stores the
 * token and user id, stops the loop and tells the listener.
 */
package tv.vhx.api;

import android.content.Context;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

import tv.vhx.Preferences;

public class CheckThread extends Thread {

    private final Context context;
    private final TypedInput loginBody;
    private final String statusUrl;

    /**
     * Volatile because the loop reads it here, while cancel and the success callback set it from
     * other threads.
     */
    private volatile boolean canceled;

    private final CheckThreadListener listener;

    public CheckThread(Context context, TypedInput loginBody, String statusUrl, CheckThreadListener listener) {
        this.context = context;
        this.loginBody = loginBody;
        this.statusUrl = statusUrl;
        this.listener = listener;
        this.canceled = false;
    }

    @Override
    public void run() {
        while(!canceled) {
            try {
                // The call returns at once and the result arrives later in checkCallback, so the
                // loop does not wait for the response before sleeping.
                RestClient.getApiService().checkStatus(loginBody, statusUrl, checkCallback);
                sleep(5 * 1000);
            } catch (Exception e) {
                // Any exception, including an interrupt during sleep, is printed and the loop goes
                // on until canceled is set.
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        this.canceled = true;
    }

    private final Callback<TokenHolder> checkCallback = new Callback<TokenHolder>() {
        @Override
        public void success(TokenHolder tokenHolder, Response response) {
            // A 202 means the login is still pending, so nothing happens and the next poll runs.
            if (response.getStatus() != 202) {
                Preferences.with(context).setToken(tokenHolder);
                Preferences.with(context).setUserID(response.getHeaders());
                canceled = true;

                listener.success();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Failure only notifies the listener; it does not set canceled, so polling continues.
            listener.failure();
        }
    };

    public interface CheckThreadListener {
        public void success();
        public void failure();
    }

}
