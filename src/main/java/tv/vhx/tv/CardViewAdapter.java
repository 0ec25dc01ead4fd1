/*
 * Leanback ObjectAdapter over VHXListItem cards, each rendered by a CardPresenter, with a cap on
 * how many cards show. When the list is longer than maxCells, one extra trailing entry replaces
 * the rest: a string with the total count. setListItems swaps the backing list without notifying,
 * so notifyChanges has to follow to refresh the rows on the main thread.
 */
package tv.vhx.tv;

import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.widget.ObjectAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.tv.presenter.CardPresenter;

public class CardViewAdapter extends ObjectAdapter{

    protected ArrayList<VHXListItem> listItems = new ArrayList<>();
    private int maxCells = Integer.MAX_VALUE;

    public CardViewAdapter(){
        super(new CardPresenter());
    }

    public CardViewAdapter(boolean showParent) {
        super(new CardPresenter(showParent));
    }

    @Override
    public int size(){
        // With maxCells 5 and 12 items this gives 6 entries; at or below the cap it is the list
        // size.
        return listItems.size()<=maxCells?listItems.size():maxCells + 1;
    }

    @Override
    public Object get(int position) {
        // Index maxCells yields "12 Videos" when the first item is a VHXVideo and "12 collections"
        // otherwise.
        return position<maxCells?listItems.get(position):listItems.size()+(listItems.get(0) instanceof VHXVideo?" Videos":" collections");
    }

    public void setListItems(ArrayList<VHXListItem> listItems){
        if (listItems != null) {
            // Keeps the given list itself, so later changes to it show through getListItems and
            // the adapter; null becomes an empty list.
            this.listItems = listItems;
        } else {
            this.listItems = new ArrayList<>();
        }
    }

    public void setListItems(List<VHXListItem> listItems){
        // Any kind of List is taken: one that is not an ArrayList is copied into one, and null is
        // left to the ArrayList overload.
        setListItems(listItems == null || listItems instanceof ArrayList ? (ArrayList<VHXListItem>) listItems : new ArrayList<>(listItems));
    }

    public void notifyChanges(){
        // Posted to the main looper, so callers on any thread can request a refresh.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyChanged();
            }
        });
    }

    public ArrayList<VHXListItem> getListItems(){
        return listItems;
    }

    public void setMaxCells(int max){
        // Only stores the cap; a refresh needs notifyChanges.
        maxCells = max;
    }

}
