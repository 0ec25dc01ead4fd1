/*
 * Receives the outcome of a subscription detail lookup: the parsed list, or the failure.
 */
package tv.vhx.inapp;

import java.util.ArrayList;

public interface InAppListRequestListener {

    void onComplete(ArrayList<Subscription> items);
    void onError(Exception ex);
}
