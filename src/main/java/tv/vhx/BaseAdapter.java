/*
 * A base RecyclerView adapter that receives model lists from the data layer and shows them. A new
 * list is recorded at once, then swapped into the displayed elements 200 ms later on the main
 * thread, followed by a full refresh. addElements appends to the newest list, even one still
 * waiting for its swap. totalElements, set through setTotalElements, tells whether more items are
 * expected, which subclasses use to add a loading row.
 */
package tv.vhx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.RetrofitError;

import tv.vhx.api.ListReceiver;
import tv.vhx.model.BaseModel;
import tv.vhx.util.FetchedEvent;

public abstract class BaseAdapter<X extends BaseModel, T extends BaseHolder> extends RecyclerView.Adapter<T> implements ListReceiver<X> {
    /**
     * View type constants for subclasses; the numbers only need to be distinct.
     */
    public static final int CELL = 2;
    protected static final int HEADER = 0;
    protected static final int LOADING = 3;
    protected static final int NOTIFICATION = 4;
    public static final int OTHER = -1;
    protected static final int SECTION = 1;
    private final Context context;
    protected List<X> elements = new ArrayList<>();
    /** The list the last setElements call handed over; elements becomes it once the swap runs. */
    private List<X> latestElements = elements;
    /**
     * -1 means the total is not known yet, which counts as still loading.
     */
    protected int totalElements = -1;

    protected BaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    protected X getElement(int pos) {
        return this.elements.get(pos);
    }

    @Override
    public void setElements(final List<X> newElements, boolean fromDatabase) {
        // Posts the fetched event at once, before the displayed list changes.
        EventBus.getDefault().post(new FetchedEvent());
        this.latestElements = newElements;
        // The swap and refresh run on the main thread, because RecyclerView must be updated from
        // it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseAdapter.this.elements = newElements;
                BaseAdapter.this.notifyDataSetChanged();
            }
        }, 200L);
    }

    protected List<X> getElements() {
        return this.elements;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        // Only the last position gets extra padding. Recycled holders are cleared so padding does
        // not carry over to other positions.
        if (position == getItemCount() - 1) {
            holder.addNeededPadding();
        } else {
            holder.clearPadding();
        }
    }

    @Override
    public void addElements(List<X> newElements) {
        // The caller's list is changed: current elements go in front, so the result is old
        // followed by new. A list still waiting for its swap counts as current.
        newElements.addAll(0, this.latestElements);
        setElements(newElements, false);
    }

    @Override
    public int getItemCount() {
        return this.elements.size();
    }

    protected int getLoadingCount() {
        return isStillLoading() ? 1 : 0;
    }

    public boolean isStillLoading() {
        // Example: a total of 30 with 20 elements shown is still loading; with 30 shown it is not.
        return this.totalElements < 0 || this.totalElements > this.elements.size();
    }

    public void setTotalElements(final int total) {
        // A new value schedules a refresh on the main thread. Negative totals are not stored but
        // still trigger the refresh.
        if (this.totalElements != total) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (total >= 0) {
                        BaseAdapter.this.totalElements = total;
                    }
                    BaseAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public int getElementsSize() {
        return this.elements.size();
    }

    @Override
    public abstract void onError(RetrofitError error, int type);
}
