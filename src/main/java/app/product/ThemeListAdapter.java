/*
 * Adapts three lists (downloads in progress, packs with updates, up-to-date packs) into one
 * RecyclerView of theme or wallpaper cards, grouped into sections with optional header rows.
 * Callers fill the lists through the setters, which replace contents, sort the two pack lists with
 * ProductComparator and recompute whether headers are shown, but do not notify the adapter
 * themselves. getItemAt turns a flat adapter position into a header or an item, and getItemCount,
 * getItemViewType and onBindViewHolder all rely on it, so counting and lookup must follow the same
 * header rule. Click, delete and download listeners are attached while binding; removing a
 * download changes the list and then posts a full refresh on the main thread.
 */
package app.product;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Product;
import app.download.DownloadInfo;
import app.store.fragment.ClearDataDialogFragment;
import app.store.fragment.InstallErrorDialog;
import app.support.ThemeIntents;
import app.support.ViewUtils;
import app.system.SystemTheme;
import app.theme.ThemePack;
import app.theme.ThemePacks;
import analytics.tracking.EventTracker;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;

import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.FragmentController;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.downloader.Downloader;
import com.teltario.themeapp.ui.ThemeViewHolder;
import com.teltario.themeapp.ui.WallpaperViewHolder;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Items are stored untyped: downloads are DownloadInfo, the other two sections hold ThemePack, and
 * header rows are represented by SectionType values.
 */
public final class ThemeListAdapter extends RecyclerView.Adapter {
    /**
     * Used only to host download error dialogs; it may be null, in which case no dialog is shown.
     */
    private Fragment fragment;
    private final int spanCount;
    private final Product.ProductType productType;
    private boolean hasHeader;
    private final ArrayList downloadingItems;
    private final ArrayList updateItems;
    private final ArrayList upToDateItems;
    /**
     * Holds the same list objects as the three fields above, so clearing or refilling a field is
     * seen through this array too.
     */
    private final Pair[] sections;

    public ThemeListAdapter(int spanCount, Product.ProductType productType) {
        super();
        this.spanCount = spanCount;
        this.productType = productType;
        this.hasHeader = true;
        // The array order, not the enum order, decides the on-screen order of sections.
        Pair[] sections = new Pair[3];
        downloadingItems = new ArrayList();
        updateItems = new ArrayList();
        upToDateItems = new ArrayList();
        sections[0] = TuplesKt.to(SectionType.Downloading, downloadingItems);
        sections[1] = TuplesKt.to(SectionType.Update, updateItems);
        sections[2] = TuplesKt.to(SectionType.UpdateToDate, upToDateItems);
        this.sections = sections;
    }

    private void requestRefresh() {
        ThemeListAdapter self = this;
        // Posting to the main looper lets this be called from any thread; notifyDataSetChanged
        // redraws every row because the adapter tracks no finer changes.
        new Handler(Looper.getMainLooper()).post(() -> {
            self.notifyDataSetChanged();
        });
    }

    // Section headers are hidden when only the up-to-date section has items.
    private void updateHasHeader() {
        ArrayList available = new ArrayList();
        for (Object obj : sections) {
            Pair section = (Pair) obj;
            ArrayList items = (ArrayList) section.getSecond();
            if (!items.isEmpty()) {
                available.add(section);
            }
        }
        // With downloads and updates empty and three up-to-date packs, only one section is
        // available and it is UpdateToDate, so hasHeader becomes false and the list shows just the
        // three cards. With all lists empty, hasHeader stays true, which is harmless because the
        // count is then zero.
        this.hasHeader = !(available.size() == 1 &&
                SectionType.UpdateToDate == ((Pair) CollectionsKt.first(available)).getFirst());
    }

    /**
     * The target list is cleared and refilled rather than replaced, because sections keeps
     * references to these exact lists. A null or empty input leaves the section empty, and the
     * header flag is always recomputed afterwards.
     */
    private List replaceItems(List target, List items, Comparator comparator) {
        target.clear();
        if (items != null && !items.isEmpty()) {
            target.addAll(items);
            if (comparator != null) {
                CollectionsKt.sortWith(target, comparator);
            }
        }
        updateHasHeader();
        return target;
    }

    /**
     * The argument is matched against each download's URL, not a package field; the first match
     * wins and null is returned when nothing matches or the argument is null.
     */
    public final DownloadInfo findItemByPackage(String packageName) {
        DownloadInfo item = null;
        if (packageName != null) {
            for (Object obj : downloadingItems) {
                DownloadInfo downloadInfo = (DownloadInfo) obj;
                if (Intrinsics.areEqual(downloadInfo.getUrl(), packageName)) {
                    item = (DownloadInfo) obj;
                    break;
                }
            }
        }
        return item;
    }

    public final Fragment getFragment() {
        return fragment;
    }

    /**
     * Walks the non-empty sections in order, subtracting each section's size (plus one for its
     * header) until the position falls inside one. Example with headers, two downloads and three
     * up-to-date packs: position 0 is the Downloading header, 1 and 2 are downloads, 3 is the
     * UpdateToDate header, and 6 is the third up-to-date pack. Positions past the end, and
     * negative positions, give null.
     */
    public final Object getItemAt(int position) {
        if (position < 0) {
            return null;
        }
        for (Pair section : sections) {
            if (!((ArrayList) section.getSecond()).isEmpty()) {
                SectionType type = (SectionType) section.getFirst();
                ArrayList items = (ArrayList) section.getSecond();
                int pos = position;
                if (hasHeader) {
                    if (pos == 0) {
                        return type;
                    }
                    pos--;
                }
                if (pos < items.size()) {
                    return items.get(pos);
                }
                // The remainder carries into the next non-empty section; empty sections are
                // skipped and consume no positions.
                position = pos - items.size();
            }
        }
        return null;
    }

    public final void setDownloadingItems(List items) {
        replaceItems(downloadingItems, items, null);
    }

    public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public final void setUpdateItems(List items) {
        replaceItems(updateItems, items, new ProductComparator());
    }

    public final void setUpToDateItems(List items) {
        replaceItems(upToDateItems, items, new ProductComparator());
    }

    @Override
    public int getItemCount() {
        // Must count exactly what getItemAt can return: each non-empty section contributes its
        // items plus one header row when headers are on.
        int count = 0;
        for (Object obj : sections) {
            ArrayList items = (ArrayList) ((Pair) obj).getSecond();
            if (!items.isEmpty()) {
                count += items.size() + (hasHeader ? 1 : 0);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItemAt(position);
        // Header rows are type 0 and everything else is type 1, including a null from an
        // out-of-range position.
        return !(item instanceof SectionType) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SectionHeaderHolder) {
            SectionHeaderHolder headerHolder = (SectionHeaderHolder) viewHolder;
            Object item = getItemAt(position);
            if (item instanceof SectionType) {
                SectionType type = (SectionType) item;
                headerHolder.bindTitle(viewHolder.itemView.getContext().getString(type.getTitleResId()));
            }
        } else if (viewHolder instanceof WallpaperViewHolder) {
            WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) viewHolder;
            Object item = getItemAt(position);
            if (item instanceof DownloadInfo) {
                DownloadInfo download = (DownloadInfo) item;
                // Download cards pass true, which makes the click open the store detail page, and
                // they alone get delete and progress listeners.
                wallpaperHolder.setItemClickListener(new ProductClickListener(download.getSku(), position, true));
                wallpaperHolder.setDeleteClickListener(new RemoveItemListener(download));
                wallpaperHolder.setProgressListener(new DownloadProgressListener(download.getName()));
                wallpaperHolder.bindDownloadWallpaper(download);
            } else if (item instanceof ThemePack) {
                ThemePack pack = (ThemePack) item;
                // Packs whose package name starts with this fixed prefix open the wallpaper picker
                // with the pack thumbnail as the image, instead of a detail page.
                if (StringsKt.startsWith(pack.getPackageName(), "com.teltario.themes.pw", false)) {
                    wallpaperHolder.setItemClickListener(new OpenUrlListener(pack.getThumbnail()));
                    wallpaperHolder.bindLocalWallpaper(pack);
                } else {
                    wallpaperHolder.setItemClickListener(new ProductClickListener(pack.getPackageName(), position, false));
                    wallpaperHolder.bindLocalWallpaper(pack);
                }
            }
        } else if (viewHolder instanceof ThemeViewHolder) {
            ThemeViewHolder themeHolder = (ThemeViewHolder) viewHolder;
            Object item = getItemAt(position);
            if (item instanceof DownloadInfo) {
                DownloadInfo download = (DownloadInfo) item;
                themeHolder.setItemClickListener(new ProductClickListener(download.getSku(), position, true));
                themeHolder.setDeleteClickListener(new RemoveItemListener(download));
                themeHolder.setProgressListener(new DownloadProgressListener(download.getName()));
                themeHolder.bindDownloadTheme(download);
            } else if (item instanceof ThemePack) {
                ThemePack pack = (ThemePack) item;
                // The default theme package opens a dialog instead of a detail page; every other
                // pack opens its detail page with the flag false.
                themeHolder.setItemClickListener(Intrinsics.areEqual("com.teltario.res.defaulttheme", pack.getPackageName())
                        ? new OpenDialogListener()
                        : new ProductClickListener(pack.getPackageName(), position, false));
                themeHolder.bindLocalTheme(pack);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View type 0 is produced only for header rows by getItemViewType.
        if (viewType == 0) {
            return SectionHeaderHolder.factory.create(viewGroup);
        }
        int gap = viewGroup.getResources().getDimensionPixelSize(R.dimen.product_item_gap);
        int margin = viewGroup.getResources().getDimensionPixelSize(R.dimen.product_list_gap_side);
        Context context = viewGroup.getContext();
        // When the parent's context is not an Activity, width stays 0 and is still passed to
        // computeItemSize.
        Activity activity = (Activity) (context instanceof Activity ? context : null);
        int width = 0;
        if (activity != null) {
            // Available width is the screen width minus a side margin on each side;
            // computeItemSize then splits it across spanCount columns with the given gap.
            width = ViewUtils.getDisplayMetricsSize(activity).getWidth() - 2 * margin;
        }
        int itemWidth = ViewUtils.computeItemSize(width, gap, spanCount);
        // productType, fixed in the constructor, decides the card kind for every item row; any
        // other enum value reaches the throw below.
        switch (productType) {
            case Theme:
                return ThemeViewHolder.create(viewGroup, ThemeViewHolder.ItemStyle.Locale, itemWidth, true);
            case Wallpaper:
                return WallpaperViewHolder.create(viewGroup, WallpaperViewHolder.ItemStyle.Locale, itemWidth);
        }
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Only the two card holders have their own recycle step; header holders go straight to the
        // superclass.
        if (viewHolder instanceof WallpaperViewHolder) {
            ((WallpaperViewHolder) viewHolder).recycle();
        } else if (viewHolder instanceof ThemeViewHolder) {
            ((ThemeViewHolder) viewHolder).recycle();
        }
        super.onViewRecycled(viewHolder);
    }

    /**
     * Reports only final results: progress updates are ignored, and onResult may raise an error
     * dialog through the adapter's fragment.
     */
    private final class DownloadProgressListener implements Downloader.DownloadListener {
        private final String name;

        public DownloadProgressListener(String name) {
            this.name = name;
        }

        @Override
        public void onProgress(int arg0, int arg1, int arg2) {
        }

        @Override
        public void onResult(boolean successful, int result) {
            // An error dialog is shown only for a failed result with a non-empty name.
            String localName = successful || name == null || name.length() <= 0
                    ? null
                    : name;
            if (localName != null) {
                Fragment fragment = getFragment();
                // The dialog is skipped when no fragment is set or it is not currently added,
                // since its child fragment manager is needed to show it.
                Fragment activeFragment = fragment != null && fragment.isAdded()
                        ? fragment : null;
                if (activeFragment != null) {
                    FragmentManager fm = activeFragment.getChildFragmentManager();
                    // The product name doubles as the dialog tag, so a second failure for the same
                    // name while its dialog is open does not stack another dialog.
                    if (fm != null && fm.findFragmentByTag(localName) == null) {
                        InstallErrorDialog.Companion.create(localName, result).show(fm, localName);
                    }
                }
            }
        }
    }

    // Orders packages: unset first, then system themes, the default theme and the rest.
    private static final class ProductComparator implements Comparator {
        public ProductComparator() {
        }

        @Override
        public int compare(Object packA, Object packB) {
            return compareProducts((ThemePack) packA, (ThemePack) packB);
        }

        /**
         * Beyond the comment above, the default theme comes after system themes but before bumper
         * packages, bumper packages come before all other packages, and ties are broken as noted
         * below.
         */
        public int compareProducts(ThemePack pack1, ThemePack pack2) {
            Pair pair = TuplesKt.to(pack1.getPackageName(), pack2.getPackageName());
            String leftPkg = (String) pair.getFirst();
            String rightPkg = (String) pair.getSecond();
            // An unset left package returns -1 without looking at the right one.
            if (SystemTheme.isUnset(leftPkg)) {
                return -1;
            }
            if (SystemTheme.isUnset(rightPkg)) {
                return 1;
            }
            // The default theme goes first unless the other package is a system theme that is not
            // a bumper package.
            if (Intrinsics.areEqual("com.teltario.res.defaulttheme", leftPkg)) {
                return ThemePacks.instance.isBumperPackage(rightPkg) ||
                        !SystemTheme.isSystemTheme(rightPkg) ? -1 : 1;
            }
            if (Intrinsics.areEqual("com.teltario.res.defaulttheme", rightPkg)) {
                return !ThemePacks.instance.isBumperPackage(leftPkg) &&
                        SystemTheme.isSystemTheme(leftPkg) ? -1 : 1;
            }
            // Two bumper packages compare by name ignoring case; against a non-bumper, a bumper
            // goes first unless the other package is a system theme.
            if (ThemePacks.instance.isBumperPackage(leftPkg)) {
                if (ThemePacks.instance.isBumperPackage(rightPkg)) {
                    return StringsKt.compareTo(leftPkg, rightPkg, true);
                }
                return !SystemTheme.isSystemTheme(rightPkg) ? -1 : 1;
            }
            if (ThemePacks.instance.isBumperPackage(rightPkg)) {
                return SystemTheme.isSystemTheme(leftPkg) ? -1 : 1;
            }
            // Two system themes compare by name ignoring case, and a system theme goes before any
            // ordinary package.
            if (SystemTheme.isSystemTheme(leftPkg)) {
                return SystemTheme.isSystemTheme(rightPkg)
                        ? StringsKt.compareTo(leftPkg, rightPkg, true)
                        : -1;
            }
            // Ordinary packages are ordered by RRO module count, largest first: with 3 and 1
            // modules the result is -(3 - 1) = -2, so the first pack sorts ahead.
            return SystemTheme.isSystemTheme(rightPkg)
                    ? 1
                    : -(pack1.getRroModules().size() - pack2.getRroModules().size());
        }
    }

    private static final class OpenDialogListener implements View.OnClickListener {
        public OpenDialogListener() {
        }

        @Override
        public void onClick(View view) {
            // Nothing happens unless the view sits in a FragmentActivity; the tablet check picks
            // which of the two dialogs is shown.
            Context context = view.getContext();
            if (context instanceof FragmentActivity) {
                if (ClearDataDialogFragment.isTablet(context)) {
                    new ClearDataDialogFragment().show(((FragmentActivity) context).getSupportFragmentManager());
                } else {
                    new RestoreDefaultDialogFragment().show(((FragmentActivity) context).getSupportFragmentManager());
                }
            }
        }
    }

    private final class OpenUrlListener implements View.OnClickListener {
        private final String url;

        public OpenUrlListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            // An unparseable or missing URL leaves uri null, and the wallpaper picker is still
            // opened with it.
            Uri uri = null;
            if (url != null) {
                try {
                    uri = Uri.parse(url);
                } catch (Throwable e) {
                    uri = null;
                }
            }
            ThemeIntents.INSTANCE.openWallpaperPicker(
                    view.getContext(),
                    uri,
                    false
            );
        }
    }

    /**
     * Captures the product identifier and adapter position at bind time, so the position logged is
     * the one the row had when it was last bound.
     */
    private final class ProductClickListener implements View.OnClickListener {
        private final String product;
        private final int position;
        private final boolean installed;

        public ProductClickListener(String product, int position, boolean installed) {
            this.product = product;
            this.position = position;
            this.installed = installed;
        }

        @Override
        public void onClick(View view) {
            // Position is logged one-based, so the first row reports 1.
            EventTracker.INSTANCE.logMyStore(
                    productType,
                    product,
                    String.valueOf(position + 1)
            );
            Context context = view.getContext();
            // Navigation happens only inside a ThemeAppActivity with a fragment controller;
            // otherwise the click is just logged.
            if (context instanceof ThemeAppActivity) {
                FragmentController controller = ((ThemeAppActivity) context).getFragmentController();
                if (controller == null) {
                    return;
                }
                // The flag only chooses the destination: true opens the store detail page, false
                // opens the other detail page.
                if (installed) {
                    controller.openStoreDetail(productType, product);
                    return;
                }
                controller.openMeDetail(productType, product);
            }
        }
    }

    private final class RemoveItemListener implements View.OnClickListener {
        private final DownloadInfo item;

        public RemoveItemListener(DownloadInfo item) {
            this.item = item;
        }

        /**
         * The list is changed and the header flag recomputed before the refresh is posted, so the
         * redraw sees counts and positions that match. The download is then removed by URL and a
         * failure broadcast is sent for that URL with code 1000.
         */
        @Override
        public void onClick(View view) {
            String url = item.getUrl();
            downloadingItems.remove(item);
            updateHasHeader();
            Downloader.INSTANCE.removeByUrl(view.getContext(), url);
            BroadcastHelper.getInstance(view.getContext()).notifyInstallFailed(url, 1000);
            requestRefresh();
        }
    }

    /**
     * Header row showing either a section title or, when the title is empty, a divider line
     * instead.
     */
    private static final class SectionHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Views are found lazily on first access through TitleLookup and LineLookup, so each
         * findViewById runs once per holder.
         */
        private final Lazy title;
        private final Lazy line;
        public static final Factory factory = new Factory(null);

        public SectionHeaderHolder(View view) {
            super(view);
            this.title = LazyKt.lazy(new TitleLookup());
            this.line = LazyKt.lazy(new LineLookup());
        }

        public static final class Factory {
            private Factory() {
            }

            /**
             * The argument is ignored; this only forwards to the private constructor so the static
             * factory field can be created.
             */
            public Factory(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            public SectionHeaderHolder create(ViewGroup viewGroup) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                // Inflated with attachToRoot false because the RecyclerView attaches the item view
                // itself.
                View view = inflater.inflate(R.layout.asus_theme_section_header, viewGroup, false);
                return new SectionHeaderHolder(view);
            }
        }

        private TextView getTitleView() {
            return (TextView) title.getValue();
        }

        private View getLineView() {
            return (View) line.getValue();
        }

        /**
         * The item view is made visible on every bind. A non-empty title shows the text and hides
         * the line; a null or empty title hides the text view and shows the line.
         */
        public void bindTitle(String title) {
            itemView.setVisibility(View.VISIBLE);
            if (title != null && title.length() > 0) {
                TextView titleView = getTitleView();
                if (titleView != null) {
                    titleView.setText(title);
                }
                TextView titleView2 = getTitleView();
                if (titleView2 != null) {
                    titleView2.setVisibility(View.VISIBLE);
                }
                View lineView = getLineView();
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
            } else {
                // Unlike the branch above, this path does not null-check the looked-up views.
                getTitleView().setVisibility(View.GONE);
                getLineView().setVisibility(View.VISIBLE);
            }
        }

        private final class TitleLookup extends Lambda implements Function0 {
            TitleLookup() {
                super(0);
            }

            @Override
            public final TextView invoke() {
                return (TextView) SectionHeaderHolder.this.itemView.findViewById(R.id.downloaded_item_section_title);
            }
        }

        private final class LineLookup extends Lambda implements Function0 {
            LineLookup() {
                super(0);
            }

            @Override
            public final View invoke() {
                return SectionHeaderHolder.this.itemView.findViewById(R.id.downloaded_item_section_line);
            }
        }
    }

    /**
     * Each constant carries the string resource used as its section header title by
     * onBindViewHolder.
     */
    public enum SectionType {
        Downloading(R.string.asus_theme_chooser_my_theme_downloading),
        Update(R.string.asus_theme_chooser_update),
        UpdateToDate(R.string.asus_theme_chooser_my_theme_up_to_date);

        private final int titleResId;

        SectionType(int titleResId) {
            this.titleResId = titleResId;
        }

        public final int getTitleResId() {
            return titleResId;
        }
    }
}
