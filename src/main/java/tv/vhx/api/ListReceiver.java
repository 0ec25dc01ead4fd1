/*
 * Contract for a view of a paged list: setElements replaces the contents and flags rows from the
 * local database, addElements appends a later page, onError reports the failed page, and
 * getContext gives access to Preferences.
 */
package tv.vhx.api;

import android.content.Context;

import java.util.List;

import retrofit.RetrofitError;

public interface ListReceiver<X> {
    void setElements(List<X> elements, boolean isFromDB);
    void addElements(List<X> elements);
    Context getContext();
    void onError(RetrofitError error, int errorPage);

}
