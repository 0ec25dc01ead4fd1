/*
 * Feeds a RecyclerView with a package's header, section title, loading row and video cells, and
 * loads the videos page by page through DBManager.loadPackage. fetchNextPage and fetchPage share
 * the page counter and the retry flag: page moves to the requested number only when that page
 * arrives, and a failed request is repeated once before the error reaches onError. Cell holders
 * copy the selection listener when they are created, so the listener has to be set before the list
 * builds its views. Only failures with no HTTP response are passed on to the listener as network
 * errors.
 */
package tv.vhx.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import retrofit.RetrofitError;

import tv.vhx.R;
import tv.vhx.api.DBManager;
import tv.vhx.api.ListReceiver;
import tv.vhx.model.VHXItem;
import tv.vhx.model.VHXListItem;
import tv.vhx.svod.ListItemAdapter;

class PackageAdapter extends ListItemAdapter<PackageHolder> {

    interface OnPackageItemSelectedListener {
        void onPackageItemSelected(VHXItem item, int position);
        void onNetworkError();
    }

    private final int height;
    private final LayoutInflater inflater;
    private final VHXItem item;

    /**
     * Cleared after the first failed attempt so the retry in fetchPage happens only once;
     * fetchNextPage sets it back to true.
     */
    private boolean retry = true;
    /**
     * Number of the last page that loaded; 0 means none yet, so the first fetchNextPage asks for
     * page 1.
     */
    private int page = 0;

    private OnPackageItemSelectedListener onPackageItemSelectedListener;

    PackageAdapter(Context context, VHXItem item, int height) {
        super(context, item);
        this.height = height;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.item = item;
        // Stores the package title, color and domain in static fields of PackageHolder, which
        // every holder shares.
        PackageHolder.setParentInfo(item.title, item.color, item.getDomain());
    }

    @Override
    public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PackageHolder holder;
        // 0: header, 1: section, 3: loading, anything else: item cell
        switch (viewType) {
            case SECTION:
                holder = new PackageHolder(inflater.inflate(R.layout.package_section_layout, parent, false));
                break;
            case LOADING:
                holder = new PackageHolder(inflater.inflate(R.layout.cell_loading, parent, false));
                break;
            case HEADER:
                holder = new PackageHolder(inflater.inflate(R.layout.package_header_layout, parent, false), height);
                break;
            case CELL:
            default:
                holder = new PackageHolder(inflater.inflate(R.layout.package_cell_layout, parent, false), item);
                // The listener is copied into the holder here, so a listener set after this holder
                // exists never reaches it.
                holder.setOnPackageItemSelectedListener(onPackageItemSelectedListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PackageHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder.getItemViewType() == SECTION) {
            holder.bindSection(this.item.title);
        } else if (holder.getItemViewType() == CELL) {
            // The element index skips the rows before the cells: with an offset of 2, adapter
            // position 5 binds element 3.
            int itemPosition = position - getCellsOffset();
            VHXListItem element = getElement(itemPosition);
            holder.bindItem(element, itemPosition);
        }
    }

    @Override
    public void onError(RetrofitError error, int page) {
        // A null response means the request got no HTTP reply; errors that carry a response are
        // not reported to the listener.
        if (error.getResponse() == null && onPackageItemSelectedListener != null) {
            onPackageItemSelectedListener.onNetworkError();
        }
    }

    @Override
    public boolean isStillLoading() {
        // True while the package reports videos but none have arrived yet; the fragment's scroll
        // listener does nothing in that state.
        return item.videosCount > 0 && elements.isEmpty();
    }

    void setOnPackageItemSelectedListener(OnPackageItemSelectedListener onPackageItemSelectedListener) {
        this.onPackageItemSelectedListener = onPackageItemSelectedListener;
    }

    @Override
    public List<VHXListItem> getElements() { return super.getElements(); }

    void fetchNextPage() {
        retry = true;
        // Fetches while the list is empty or holds fewer elements than totalElements: with 20 of
        // 45 loaded, page + 1 is requested; with 45 of 45, nothing is.
        if (getElementsSize() == 0 || getElementsSize() < totalElements)
            fetchPage(page + 1);
    }

    void fetchPage(final int newPage) {
        DBManager.loadPackage(new ListReceiver() {
            @Override
            public void setElements(List elements, boolean refresh) {
                PackageAdapter.this.setElements(elements, refresh);
                // page advances only on success, so a page that fails is requested again with the
                // same number.
                PackageAdapter.this.page = newPage;
            }

            @Override
            public void addElements(List elements) {
                PackageAdapter.this.addElements(elements);
                PackageAdapter.this.page = newPage;
            }

            @Override public Context getContext() { return PackageAdapter.this.getContext(); }

            // Retries a failed request once before reporting the error
            @Override
            public void onError(RetrofitError error, int page) {
                if (retry) {
                    retry = false;
                    // Repeats the request with the page number reported by the error.
                    fetchPage(page);
                } else {
                    PackageAdapter.this.onError(error, page);
                }
            }
        }, item, newPage);
    }
}
