// Stand-in helper for the Google Cast SDK: a PendingResult (play-services-basement 8.4.0) whose
// result is already known. Callbacks are delivered on the main looper, as the real SDK does.
package com.google.android.gms.cast.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

public final class CompletedPendingResult<R extends Result> extends PendingResult<R> {

    private final R result;
    private volatile boolean canceled;

    public CompletedPendingResult(R result) {
        this.result = result;
    }

    @Override
    public R await() {
        return result;
    }

    @Override
    public R await(long time, TimeUnit unit) {
        return result;
    }

    /** The result has already arrived; canceling only stops callbacks not yet delivered. */
    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.onResult(result);
                }
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
