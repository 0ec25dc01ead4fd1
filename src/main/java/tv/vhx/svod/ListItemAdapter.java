/*
 * Base RecyclerView adapter for VHXListItem rows that can be sorted several ways, with an optional
 * header row first and loading rows last. Elements go through setElements. It records each
 * element's position through DBManager. It sorts them with the current comparator only when the
 * adapter belongs to a collection with a positive vhxId. Then it hands them to BaseAdapter.
 * sortBy(int) maps an index to a comparator, keeps both, and re-sorts the held elements, so later
 * setElements calls keep the chosen order. Row counts and view types add a header row only when
 * not on a tablet.
 */
package tv.vhx.svod;

import android.content.Context;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.vhx.BaseAdapter;
import tv.vhx.BaseHolder;
import tv.vhx.api.DBManager;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.model.VHXVideo;
import tv.vhx.util.SizeHelper;

public abstract class ListItemAdapter<T extends BaseHolder> extends BaseAdapter<VHXListItem, T> {

    /**
     * Initial order is ascending position, with ties broken by case-insensitive name; positions 2
     * and 5 give -3, so the position-2 item comes first.
     */
    private static final Comparator<VHXListItem> DEFAULT = new Comparator<VHXListItem>() {
        @Override
        public int compare(VHXListItem lhs, VHXListItem rhs) {
            int posComp = lhs.position - rhs.position;
            if (posComp == 0) {
                posComp = lhs.name.compareToIgnoreCase(rhs.name);
            }
            return posComp;
        }
    };

    /**
     * Orders by createdAt in its natural order; sortBy uses it for index 0 and for any index it
     * does not know.
     */
    public static final Comparator<VHXListItem> DATE_RELEASED = new Comparator<VHXListItem>() {
        @Override
        public int compare(VHXListItem lhs, VHXListItem rhs) {
            int dateComp = lhs.createdAt.compareTo(rhs.createdAt);
            if (dateComp == 0) {
                dateComp = lhs.createdAt.compareTo(rhs.createdAt);
            }
            return dateComp;
        }
    };

    /**
     * Orders by updatedAt in its natural order; sortBy picks it for index 3.
     */
    private static final Comparator<VHXListItem> LAST_UPDATED = new Comparator<VHXListItem>() {
        @Override
        public int compare(VHXListItem lhs, VHXListItem rhs) {
            int dateComp = lhs.updatedAt.compareTo(rhs.updatedAt);
            if (dateComp == 0) {
                dateComp = lhs.updatedAt.compareTo(rhs.updatedAt);
            }
            return dateComp;
        }
    };

    private static final Comparator<VHXListItem> ALPHABETICAL_A_Z = new Comparator<VHXListItem>() {
        @Override
        public int compare(VHXListItem lhs, VHXListItem rhs) {
            return lhs.name.compareToIgnoreCase(rhs.name);
        }
    };

    /**
     * The arguments are swapped relative to ALPHABETICAL_A_Z, so case-insensitive name order is
     * reversed.
     */
    private static final Comparator<VHXListItem> ALPHABETICAL_Z_A = new Comparator<VHXListItem>() {
        @Override
        public int compare(VHXListItem lhs, VHXListItem rhs) {
            return rhs.name.compareToIgnoreCase(lhs.name);
        }
    };

    /**
     * Collections sort before videos. Two collections sort by itemsCount descending, then by name:
     * 10 and 4 give 4 - 10 = -6, so the 10-item collection comes first. Any other pair sorts by
     * name.
     */
    public static final Comparator<VHXListItem> MOST_VIDEOS = new Comparator<VHXListItem>() {
        @Override
        public int compare(VHXListItem lhs, VHXListItem rhs) {
            int result;
            if (lhs instanceof VHXCollection && rhs instanceof VHXCollection) {
                result = ((VHXCollection) rhs).itemsCount - ((VHXCollection) lhs).itemsCount;
                if (result == 0) {
                    result = lhs.name.compareToIgnoreCase(rhs.name);
                }
            } else if (lhs instanceof VHXCollection && rhs instanceof VHXVideo) {
                result = -1;
            } else if (lhs instanceof VHXVideo && rhs instanceof VHXCollection) {
                result = 1;
            } else {
                result = lhs.name.compareToIgnoreCase(rhs.name);
            }
            return result;
        }
    };

    /**
     * Only one of collection and item is set, depending on the constructor; the other stays null,
     * and both are passed to DBManager.updatePosition.
     */
    protected VHXCollection collection;
    private VHXItem item;
    /**
     * Comparator reused by every sorting setElements call; only sortBy replaces it.
     */
    private Comparator<? super VHXListItem> currentSort = DEFAULT;
    private int sortIndex;

    protected ListItemAdapter(Context context, VHXCollection collection) {
        super(context);
        this.collection = collection;
    }

    protected ListItemAdapter(Context context, VHXItem item) {
        super(context);
        this.item = item;
    }

    protected boolean hasHeader() {
        return !SizeHelper.isTablet(getContext());
    }

    protected int getCellsOffset() {
        return hasHeader() ? 1 : 0;
    }

    @Override
    public void setElements(List<VHXListItem> elements, boolean fromDatabase) {
        // Adapters built from a VHXItem have no collection, so their elements keep the order they
        // arrive in.
        setElements(elements, fromDatabase, collection != null && collection.vhxId > 0);
    }

    private void setElements(List<VHXListItem> elements, boolean fromDatabase, boolean sort) {
        for (VHXListItem element : elements) {
            DBManager.updatePosition(element, item, collection);
        }
        if (sort) {
            Collections.sort(elements, currentSort);
        }
        super.setElements(elements, fromDatabase);
    }

    @Override
    public int getItemCount() {
        // Adds the header row (0 or 1) and the loading rows BaseAdapter reports to the element
        // count.
        return elements.size() + getCellsOffset() + getLoadingCount();
    }

    @Override
    public int getItemViewType(int position) {
        // 0: header, 2: element, 3: loading or empty
        int viewType = LOADING;
        if (hasHeader() && position == 0) {
            viewType = HEADER;
        } else if (!isStillLoading() || position != getItemCount() - 1) {
            if (!elements.isEmpty()) {
                viewType = CELL;
            }
        }
        return viewType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void sortBy(int index) {
        // The raw index is kept even when unknown, so getSortIndex can return 7 while the list is
        // in date-released order.
        this.sortIndex = index;
        switch (index) {
            case 1:
                sortBy(ALPHABETICAL_A_Z);
                break;
            case 2:
                sortBy(ALPHABETICAL_Z_A);
                break;
            case 3:
                sortBy(LAST_UPDATED);
                break;
            case 0:
            default:
                sortBy(DATE_RELEASED);
                break;
        }
    }

    private void sortBy(Comparator<? super VHXListItem> comparator) {
        this.currentSort = comparator;
        Collections.sort(elements, comparator);
        notifyDataSetChanged();
    }
}
