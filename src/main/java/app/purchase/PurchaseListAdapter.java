/*
 * Shows purchased themes in ThemeViewHolders whose width is computed for a grid of spanCount
 * columns. Each bind gives the holder a click action only when the item is NotDownloaded,
 * forwarding the item to itemClickListener, plus a DownloadCallback for that item. When a download
 * fails, the callback shows an install error dialog through the fragment set with setFragment,
 * resets the item to NotDownloaded and posts a full refresh on the main thread.
 * getNotDownloadedItems filters the current list by status.
 */
package app.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.Downloader;
import com.teltario.themeapp.ui.ThemeViewHolder;

import kotlin.jvm.functions.Function1;

import app.store.fragment.InstallErrorDialog;
import app.support.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class PurchaseListAdapter extends RecyclerView.Adapter {
    private final int spanCount;
    /**
     * The adapter's own list; setProducts replaces its contents rather than swapping in the
     * caller's list.
     */
    private final java.util.ArrayList productList;
    private final Function1 itemClickListener;
    private Fragment fragment;

    public PurchaseListAdapter(int spanCount, Function1 itemClickListener) {
        super();
        this.spanCount = spanCount;
        this.itemClickListener = itemClickListener;
        this.productList = new ArrayList();
    }

    public final java.util.ArrayList getProductList() {
        return productList;
    }

    /**
     * Clears first, so passing null leaves the list empty. It does not notify observers; the
     * caller must call notifyDataSetChanged to redraw.
     */
    public final void setProducts(java.util.List products) {
        productList.clear();
        if (null != products) productList.addAll(products);

    }

    public final Fragment getFragment() {
        return fragment;
    }

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        if (viewHolder instanceof ThemeViewHolder) {
            // Every element must be a PurchaseInfo or this cast throws.
            PurchaseInfo item = (PurchaseInfo) this.productList.get(n);
            // Downloaded and Downloading items get a null listener, which also clears a listener
            // left on a recycled holder.
            if (PurchaseInfo.DownloadStatus.NotDownloaded == item.getStatus()) {
                ((ThemeViewHolder) viewHolder).setItemClickListener((v) -> onDownloadClicked(PurchaseListAdapter.this, item, v));
            } else {
                ((ThemeViewHolder) viewHolder).setItemClickListener(null);
            }
            ((ThemeViewHolder) viewHolder).setProgressListener(new DownloadCallback(item));
            ((ThemeViewHolder) viewHolder).bindTheme(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int edgeWidth = viewGroup.getResources().getDimensionPixelSize(R.dimen.product_list_gap_side);
        Context context = viewGroup.getContext();
        int listWidth = 0;
        if (context instanceof Activity) {
            // Example: a 1080 px wide display with a 24 px side gap gives a list width of 1032; a
            // non-Activity context leaves the width at 0.
            listWidth = ViewUtils.getDisplayMetricsSize((Activity) context).getWidth() - 2 * edgeWidth;
        }
        int spacing = viewGroup.getResources().getDimensionPixelSize(R.dimen.product_item_gap);
        int theWidth = ViewUtils.computeItemSize(listWidth, spacing, this.spanCount);
        return ThemeViewHolder.create(viewGroup, ThemeViewHolder.ItemStyle.Locale, theWidth, true);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // The holder's own cleanup runs before the base adapter's.
        if (viewHolder instanceof ThemeViewHolder) ((ThemeViewHolder) viewHolder).recycle();
        super.onViewRecycled(viewHolder);
    }

    private final class DownloadCallback implements Downloader.DownloadListener {
        private final PurchaseInfo item;

        public DownloadCallback(PurchaseInfo info) {
            this.item = info;
        }

        /**
         * Progress updates are ignored; only the final result matters here.
         */
        @Override
        public void onProgress(int i, int i1, int i2) {

        }

        // On failure, shows the download dialog for the item (once) and resets it to not downloaded.
        @Override
        public void onResult(boolean success, int index) {
            PurchaseInfo purchaseInfo = this.item;
            if (null != purchaseInfo) {
                String name = purchaseInfo.getName();
                if (null != name) {
                    // A successful download or an empty name clears name, so nothing further
                    // happens.
                    if (success || name.length() <= 0) name = null;

                    if (null != name) {
                        PurchaseListAdapter adapter = PurchaseListAdapter.this;
                        Fragment it = adapter.getFragment();
                        if (null != it) {
                            // A fragment that is not added gets no dialog, but the status is still
                            // reset below.
                            if (!it.isAdded()) it = null;
                            if (null != it) {
                                FragmentManager fm = it.getFragmentManager();
                                // The item name doubles as the dialog tag, so a second failure for
                                // the same name while its dialog is open shows no new one.
                                if (null != fm && null == fm.findFragmentByTag(name)) {
                                    InstallErrorDialog.Companion.newInstance(name, index).show(fm, name);
                                }
                            }
                        }

                        // Resetting to NotDownloaded makes the next bind attach the click action
                        // again, so the user can retry.
                        purchaseInfo.setStatus(PurchaseInfo.DownloadStatus.NotDownloaded);
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            public final void run() {
                                reloadData(adapter);
                            }
                        });
                    }
                }
            }
        }

        private static final void reloadData(PurchaseListAdapter adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public final java.util.List getNotDownloadedItems() {
        Iterable items = this.productList;
        Collection notDownloaded = new ArrayList();

        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            PurchaseInfo info = (PurchaseInfo) element;
            if (PurchaseInfo.DownloadStatus.NotDownloaded == info.getStatus()) {
                notDownloaded.add(element);
            }
        }

        // Returns a new list in adapter order; later changes to the adapter do not alter it.
        return (java.util.List) notDownloaded;
    }

    private static final void onDownloadClicked(PurchaseListAdapter adapter, PurchaseInfo item, View it) {
        Function1 listener = adapter.itemClickListener;
        // With no listener a click does nothing.
        if (null != listener) {
            listener.invoke(item);
        }
    }
}
