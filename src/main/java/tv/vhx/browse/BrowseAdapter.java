/*
 * Drives the browse screen's vertical list, with one row per VHXCollection, each backed by its own
 * BrowseCellAdapter, plus an optional hero header and a loading row. addElements creates the cell
 * adapters and counts them in running. Each markFinished call lowers that count, and when it
 * reaches zero the visible row count is refreshed on the main thread. updateDynamicRows starts
 * refreshes of the continue watching (id -1) and watchlist (id -2) rows. Each callback stores its
 * items and inserts, refreshes or removes its row, and finishUpdatingDynamicRows waits for both
 * callbacks before fixing the order and notifying once.
 */
package tv.vhx.browse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import tv.vhx.BaseAdapter;
import tv.vhx.R;
import tv.vhx.api.ListHolder;
import tv.vhx.model.BaseModel;
import tv.vhx.model.VHXCollection;
import tv.vhx.model.VHXListItem;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.watching.ContinueWatchingManager;
import tv.vhx.watchlist.WatchlistManager;

/**
 * Implements an adapter for
 *  {@link VHXCollection} rows, each bound to
 *  its own {@link BrowseCellAdapter}.
 */
public class BrowseAdapter extends BaseAdapter<VHXCollection, BrowseHolder> {

	/**
	 * HEADER appears only at position 0 when header is 1, CELL is used for collection rows, and
	 * LOADING for the row after them.
	 */
	private static final int HEADER = 0;
	private static final int CELL = 1;
	private static final int LOADING = 2;
	private final LayoutInflater inflater;
	private final int total = 1;
	/**
	 * 1 when a hero header row takes position 0 (phones with has_hero_image), otherwise 0;
	 * positions minus this give row indexes.
	 */
	private final int header;
	private final long productId;
	/**
	 * Cell adapters created by addElements that markFinished has not yet reported.
	 */
	private int running = 0;
	/**
	 * Rows shown. It lags behind browseCellAdapterList.size() until running reaches zero, and the
	 * dynamic rows change it by one each.
	 */
	private int count = 0;
	/**
	 * Counts finished dynamic-row callbacks since the last updateDynamicRows; shouldUpdateRows ORs
	 * their change flags.
	 */
	private int updateCount = 0;
	private boolean shouldUpdateRows = false;

	/**
	 * False until the first addElements; before that only the header row, if any, is counted.
	 */
	private boolean firstLoad;

	private List<BrowseCellAdapter> browseCellAdapterList;
	private OnBrowseItemSelectedListener onBrowseItemSelectedListener;

	interface OnBrowseItemSelectedListener {
		void onSelectedItem(int position, List<VHXListItem> elements, long id);
		void onNetworkError();
	}

	public BrowseAdapter(Context context, long productId) {
		super(context);
		this.productId = productId;
		this.firstLoad = false;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		browseCellAdapterList = new ArrayList<>();
		header = SizeHelper.isTablet(context) ? 0 : (context.getResources().getBoolean(R.bool.has_hero_image) ? 1 : 0);
	}

	@Override
	public BrowseHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

		BrowseHolder holder;
		switch (type) {
			case HEADER:
				// Header and loading rows use the wide-screen height; only collection rows get the
				// selection listener.
				holder = new BrowseHolder(inflater.inflate(R.layout.package_header_layout, viewGroup, false), SizeHelper.getWideScreenHeight(getContext()));
				break;
			case LOADING:
				holder = new BrowseHolder(inflater.inflate(R.layout.cell_loading, viewGroup, false), SizeHelper.getWideScreenHeight(getContext()));
				break;
			default:
				holder = new BrowseHolder(inflater.inflate(R.layout.browse_list_cell, viewGroup, false));
				holder.setOnBrowseItemSelectedListener(onBrowseItemSelectedListener);
				break;
		}

        return holder;
	}

	@Override
	public void onBindViewHolder(BrowseHolder viewHolder, int position) {
		int type = getItemViewType(position);
        if(type == CELL){
			// The size check skips binding when the list is shorter than count, for example after
			// onDetachedFromRecyclerView empties it.
			int realPosition = position - header;
			if(browseCellAdapterList.size() > realPosition) {
				viewHolder.bind(browseCellAdapterList.get(realPosition));
			}
        }
	}

	@Override
	public int getItemCount(){
		// one extra loading row while no collection is ready yet
		return (!firstLoad)? header : count + header + (count < 1? 1 : 0);
	}

	@Override
	public int getItemViewType(int position){
		// With header 1, position 0 is HEADER, positions 1 to count are CELL and any later
		// position is LOADING; with header 0, HEADER never occurs.
		return (position - header == -1)? HEADER
				: (position - header) < count? CELL : LOADING;
	}

	@Override
	public void addElements(List<VHXCollection> appendedElements) {
		// initializing adapters
		BrowseCellAdapter browseCellAdapter;
		for (VHXCollection collection : appendedElements) {
			browseCellAdapter = new BrowseCellAdapter(getContext(), collection, onBrowseItemSelectedListener);
			browseCellAdapterList.add(browseCellAdapter);
			// markFinished is expected once for each adapter counted here.
			running++;
		}
		// Set even for an empty batch; count is still 0 then, so a loading row is shown.
		firstLoad = true;
		super.addElements(appendedElements);
	}

	@Override
	public void onError(RetrofitError error, int forPage) {
		// Only failures with no HTTP response reach the listener; HTTP error responses are ignored
		// here.
		if (error.getResponse() == null && onBrowseItemSelectedListener != null) {
			onBrowseItemSelectedListener.onNetworkError();
		}
	}

	/**
	 * Notify that we are finished loading
	 */
	public void markFinished() {
		// Because the test is <= 0, extra calls past zero also trigger a refresh; posting to the
		// main looper keeps count and notify on the UI thread whatever the caller's thread.
		if (--running <= 0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Takes the full list size, including any dynamic rows already inserted.
					count = browseCellAdapterList.size();
					notifyDataSetChanged();
				}
			});
		}
	}

	public int getCurrentCount() {
		return count;
	}

	public int getTotalCount() {
		return total;
	}

	public BrowseCellAdapter getCellAdapter(int index) {
		// Null only for an empty list; an out-of-range index on a non-empty list still throws.
		return browseCellAdapterList.size() == 0 ? null : browseCellAdapterList.get(index);
	}

	/**
	 * Linear search returning the first adapter whose collection has this vhxId, or null.
	 */
	private BrowseCellAdapter findCellAdapterForCollectionWithID(long id) {
		BrowseCellAdapter cellAdapter = null;

		// The list is emptied on detach, and the lookup then finds nothing.
		if (browseCellAdapterList != null) {
			for (BrowseCellAdapter itemAdapter : browseCellAdapterList) {
				if (itemAdapter.getCollection().vhxId == id) {
					cellAdapter = itemAdapter;
					break;
				}
			}
		}

		return cellAdapter;
	}

	public void updateDynamicRows() {
		// Reset before both requests start, so finishUpdatingDynamicRows waits for two new
		// callbacks.
		updateCount = 0;
		shouldUpdateRows = false;
		updateContinueWatching();
		updateWatchlist();
	}

	private void updateContinueWatching() {
		ContinueWatchingManager.instance().updateContinueWatching(productId, new ContinueWatchingManager.ContinueWatchingManagerUpdateCallback() {
			@Override
			public void finish(boolean success, ListHolder<VHXListItem> continueWatchingList) {

				boolean shouldNotifyDataSet = false;

				if (success) {

					// -1 is the id of the continue watching collection
					BrowseCellAdapter browseCellAdapter = findCellAdapterForCollectionWithID(-1L);
					final VHXCollection collection = ContinueWatchingManager.instance().getContinueWatchingCollection(getContext());

					// All items are stored with this collection as owner in one transaction; if
					// any store throws, the exception is printed, the transaction ends
					// unsuccessful and the row update still goes on.
					try {
						ActiveAndroid.beginTransaction();
						for (BaseModel continueWatching : continueWatchingList.elements) {
							continueWatching.setOwner(collection);
							continueWatching.store();
						}
						ActiveAndroid.setTransactionSuccessful();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						ActiveAndroid.endTransaction();
					}

					// A positive total adds or refreshes the row; a zero total removes an existing
					// row.
					if (continueWatchingList != null && continueWatchingList.total > 0) {

						if (browseCellAdapter == null) {
							browseCellAdapter = new BrowseCellAdapter(getContext(), collection, onBrowseItemSelectedListener);
							browseCellAdapter.setElements(continueWatchingList.elements, false);

							int index = 0;
							// Inserted at index 0 of both lists, keeping them aligned, so continue
							// watching becomes the first collection row.
							elements.add(index, collection);
							browseCellAdapterList.add(index, browseCellAdapter);
							count++;

							shouldNotifyDataSet = true;
						} else {
							browseCellAdapter.setElements(continueWatchingList.elements, false);
						}

					} else if (continueWatchingList != null && browseCellAdapter != null) {

						count--;
						elements.remove(collection);
						browseCellAdapterList.remove(browseCellAdapter);

						shouldNotifyDataSet = true;
					}
				}

				LoggerHelper.debugLog(BrowseAdapter.this, "Continue watching update finished.");
				// Called on success and failure alike, so the two-callback counter always
				// advances.
				BrowseAdapter.this.finishUpdatingDynamicRows(shouldNotifyDataSet);
			}
		});
	}

	private void updateWatchlist() {
		WatchlistManager.instance().updateWatchlist(productId, new WatchlistManager.WatchListManagerUpdateCallback() {
			@Override
			public void finish(boolean success, ListHolder<VHXListItem> watchlist) {

				boolean shouldNotifyDataSet = false;

				if (success) {

					// -2 is the id of the watchlist collection
					BrowseCellAdapter browseCellAdapter = findCellAdapterForCollectionWithID(-2L);
					final VHXCollection collection = WatchlistManager.instance().getWatchlistCollection(getContext());

					try {
						ActiveAndroid.beginTransaction();
						for (BaseModel watchlistItem : watchlist.elements) {
							watchlistItem.setOwner(collection);
							watchlistItem.store();
						}
						ActiveAndroid.setTransactionSuccessful();
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						ActiveAndroid.endTransaction();
					}

					if (watchlist != null && watchlist.total > 0) {

						if (browseCellAdapter == null) {
							browseCellAdapter = new BrowseCellAdapter(getContext(), collection, onBrowseItemSelectedListener);
							browseCellAdapter.setElements(watchlist.elements, false);

							// The watchlist goes right after continue watching only when that row
							// sits past index 0. If continue watching is at 0, the watchlist is
							// inserted at 0 and pushes it to 1, and finishUpdatingDynamicRows then
							// swaps them.
							int index = 0;
							BrowseCellAdapter continueWatching = findCellAdapterForCollectionWithID(-1L);
							int indexCW = browseCellAdapterList.indexOf(continueWatching);
							if (indexCW > 0 && elements.size() > 0) {
								index = indexCW + 1;
							}

							elements.add(index, collection);
							browseCellAdapterList.add(index, browseCellAdapter);
							count++;

							shouldNotifyDataSet = true;
						} else {
							browseCellAdapter.setElements(watchlist.elements, false);
						}

					} else if (watchlist != null && browseCellAdapter != null) {

						count--;
						elements.remove(collection);
						browseCellAdapterList.remove(browseCellAdapter);

						shouldNotifyDataSet = true;
					}
				}

				LoggerHelper.debugLog(BrowseAdapter.this, "Watchlist update finished.");
				BrowseAdapter.this.finishUpdatingDynamicRows(shouldNotifyDataSet);
			}
		});
	}

	/**
	 * Joins the two dynamic-row callbacks, which may arrive in either order.
	 */
	private void finishUpdatingDynamicRows(boolean shouldNotifyDataSet) {

		updateCount++;
		shouldUpdateRows = shouldUpdateRows || shouldNotifyDataSet;

		final int MAX_ROWS_TO_UPDATE = 2;
		// Acts on the second callback, and on any later one, until updateDynamicRows resets the
		// counter.
		if (updateCount >= MAX_ROWS_TO_UPDATE) {
			BrowseCellAdapter continueWatching = findCellAdapterForCollectionWithID(-1L);
			BrowseCellAdapter watchlist = findCellAdapterForCollectionWithID(-2L);

			int indexCW = browseCellAdapterList.indexOf(continueWatching);
			int indexWL = browseCellAdapterList.indexOf(watchlist);

			// For example, indexCW 1 and indexWL 0 swap both lists' entries, so continue watching
			// ends at 0 and watchlist at 1.
			if (indexCW >= 0 && indexWL >= 0 && indexCW > indexWL) {
				LoggerHelper.debugLog(this, "Order is wrong: " + indexCW + " : " + indexWL);
				VHXCollection continueWatchingCollection = elements.get(indexCW);
				VHXCollection watchlistCollection = elements.get(indexWL);

				browseCellAdapterList.set(indexWL, continueWatching);
				elements.set(indexWL, continueWatchingCollection);

				browseCellAdapterList.set(indexCW, watchlist);
				elements.set(indexCW, watchlistCollection);

				shouldUpdateRows = true;
			}

			// A single notify covers every insert, removal or swap from both callbacks.
			if (shouldUpdateRows) {
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// After detach, lookups by id find nothing, and late updates work on an empty list.
		this.browseCellAdapterList = new ArrayList<>();
	}

	/**
	 * Must be set before rows are created: holders and cell adapters keep the listener they
	 * receive at creation.
	 */
	void setOnBrowseItemSelectedListener(OnBrowseItemSelectedListener onBrowseItemSelectedListener) {
		this.onBrowseItemSelectedListener = onBrowseItemSelectedListener;
	}
}
