/*
 * A ListReceiver whose callbacks do nothing and whose getContext returns null, so subclasses
 * override only what they use.
 */
package tv.vhx.api;

import android.content.Context;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Implements a skeletal version of <code>ListReceiver</code>.
 */
public class SimpleListReceiver<X> implements ListReceiver<X> {
	@Override public void setElements(List<X> elements, boolean areFromDB) {}
	@Override public void addElements(List<X> appendedElements) {}
	@Override public Context getContext() { return null; }
	@Override public void onError(RetrofitError error, int forPage) {}
}
