/*
 * Backs a RecyclerView of themes with one flat list in which each category header is followed by a
 * contiguous block of its items. The constructor adds the headers once and links each one to the
 * header before it. addItem, clearCategory, sortCategory and updateCategory find a block from the
 * header's getPosition() and mItemCount, so those counts must match the list. Hidden items are
 * also kept in packageItems, keyed by package name, alongside per-header hidden counts.
 * onBindViewHolder works out a button state for each item and passes it to bindActionButton, which
 * wires the click listeners.
 */
package com.teltario.themeapp.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.themeapp.FileManager;
import com.teltario.themeapp.MyThemeChooserGridAdapter;
import com.teltario.themeapp.MyThemeChooserGridAdapter.Item;
import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeHeader;
import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeItem;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeManager;
import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.ThemePackNetInfo;

import app.catalog.Product;
import app.cta.CtaManager;
import app.download.DownloadStore;
import app.product.data.ProductRepository;
import app.theme.ThemeServiceConnection;
import app.theme.ThemeStatus;
import network.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyThemeGridViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Application application;
    /**
     * One header per category, filled only by addHeader in the constructor.
     */
    private Map<Category, MyThemeHeader> categoryHeaders = new HashMap();
    Activity mActivity;
    /**
     * Maps a package name to the hidden item registered for it; there is at most one item per
     * name, and a later put replaces the earlier one.
     */
    private Map<String, MyThemeItem> packageItems = new HashMap();
    private Size imageSize;
    /**
     * Headers and theme items in display order; clear() swaps in a new list, so a reference taken
     * before clear() goes stale.
     */
    ArrayList<Item> items = new ArrayList();
    /**
     * Category of the most recent addHeader call; clear() starts its backward walk over the header
     * chain from here.
     */
    private MyThemeGridViewAdapter.Category lastCategory = null;
    /**
     * Button state code per package for local themes; onBindViewHolder falls back to state 12 when
     * a package has no entry.
     */
    private HashMap<String, Integer> installStatusCodes;
    DownloadStore downloadHelper;

    public MyThemeGridViewAdapter(Activity activity, Size imageSize) {

        this.application = activity.getApplication();
        this.mActivity = activity;
        this.imageSize = imageSize;
        this.installStatusCodes = new HashMap();
        this.downloadHelper = new DownloadStore(activity);
        // Display order comes from these calls, not from the Category declaration order:
        // DOWNLOADING, UPDATE, UP_TO_DATE, LATENCY, THIRD_PARTY.
        this.addHeader(MyThemeGridViewAdapter.Category.DOWNLOADING, new MyThemeHeader(this.mActivity.getString(R.string.asus_theme_chooser_my_theme_downloading)));
        this.addHeader(MyThemeGridViewAdapter.Category.UPDATE, new MyThemeHeader(this.mActivity.getString(R.string.asus_theme_chooser_update)));
        this.addHeader(MyThemeGridViewAdapter.Category.UP_TO_DATE, new MyThemeHeader(this.mActivity.getString(R.string.asus_theme_chooser_my_theme_up_to_date)));
        this.addHeader(MyThemeGridViewAdapter.Category.LATENCY, new MyThemeHeader(this.mActivity.getString(R.string.asus_theme_chooser_my_theme_previous_downloads)));
        this.addHeader(MyThemeGridViewAdapter.Category.THIRD_PARTY, new MyThemeHeader(this.mActivity.getString(R.string.asus_theme_third_party_theme)));
    }

    /**
     * Maps a state code to the button's label, background, colour, enabled flag and listener. Each
     * case sets only what it needs on top of resetState(), and a code with no case, such as 3 or
     * 4, leaves the button as reset. Only codes 1, 6 and 8 tag the button with the package name
     * and attach a click listener.
     */
    protected void bindActionButton(String themePackageName, String title, ThemeViewHolder2 holder, int state, String downloadableThemeVersion, int position, int contentType) {
        holder.resetState();
        Button button = holder.actionButton;
        Context context = button.getContext();
        switch(state) {
            case 1:
                button.setText(context.getString(R.string.asus_theme_chooser_apply));
                button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
                button.setTag(themePackageName);
                button.setOnClickListener(new ApplyClickListener(this, title));
                break;
            case 0:
            case 2:
                button.setText(context.getString(R.string.asus_theme_chooser_applied));
                button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
                button.setEnabled(false);
                holder.showBadge();
                break;
            case 10:
                holder.actionButton.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                holder.actionButton.setText(this.application.getResources().getText(R.string.asus_theme_chooser_not_purchased));
                holder.actionButton.setTextColor(this.application.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
                holder.actionButton.setEnabled(false);
                break;
            case 7:
                button.setEnabled(false);
                break;
            case 6:
                // An empty or null version falls back to the version name of the Theme product
                // found by package name, and that is the version UpdateClickListener receives.
                String themeVersion = TextUtils.isEmpty(downloadableThemeVersion) ? ProductRepository.INSTANCE.findProductByPackageName(Product.ProductType.Theme, themePackageName).getVersionName():downloadableThemeVersion;
                button.setText(context.getString(R.string.asus_theme_chooser_update));
                button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_btn_share));
                button.setTag(themePackageName);
                button.setOnClickListener(new UpdateClickListener(this, themePackageName, title, themeVersion));
                break;
            case 9:
                button.setText(context.getString(R.string.asus_theme_chooser_btn_unavailable));
                button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
                button.setEnabled(false);
                break;
            case 12:
                holder.actionButton.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                holder.actionButton.setText(this.application.getResources().getText(R.string.asus_theme_chooser_not_verified));
                holder.actionButton.setTextColor(this.application.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
                holder.actionButton.setEnabled(false);
                break;
            case 5:
                holder.actionButton.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                holder.actionButton.setText(this.application.getResources().getText(R.string.asus_theme_chooser_not_published));
                holder.actionButton.setTextColor(this.application.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
                holder.actionButton.setEnabled(false);
                break;
            case 8:
                button.setBackgroundResource(R.drawable.asus_themechooser_btn_free);
                button.setText(context.getString(R.string.asus_theme_chooser_retry));
                button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
                button.setTag(themePackageName);
                button.setOnClickListener(new RetryClickListener(this, title, downloadableThemeVersion, themePackageName, contentType));
        }

    }

    // Headers are chained so each one knows the header added before it.
    private void addHeader(MyThemeGridViewAdapter.Category category, MyThemeHeader categoryHeader) {
        // The first header has no previous header, so its chain ends in null.
        if(this.lastCategory != null) {
            categoryHeader.mPreviousHeader = (MyThemeHeader)this.categoryHeaders.get(this.lastCategory);
        }

        this.categoryHeaders.put(category, categoryHeader);
        this.lastCategory = category;
        // Headers are appended, so each lands after everything added before it.
        this.items.add(categoryHeader);
    }

    private void addItem(MyThemeGridViewAdapter.Category category, MyThemeItem appItem) {
        MyThemeHeader categoryHeader = (MyThemeHeader)this.categoryHeaders.get(category);
        if(categoryHeader != null) {
            appItem.mHeader = categoryHeader;
            // Inserts right after the last item already in this category's block, counting from
            // the header's getPosition(); for example, a header at 3 with 2 items gives index 6.
            // An index past the end just appends.
            int index = categoryHeader.getPosition() + categoryHeader.mItemCount + 1;
            if(index > this.items.size()) {
                this.items.add(appItem);
            } else {
                this.items.add(index, appItem);
            }

            ++categoryHeader.mItemCount;
            if(appItem.mIsHidden) {
                String packageName = appItem.getThemePackInfo().getPackageName();
                if(!TextUtils.isEmpty(packageName)) {
                    // The hidden count rises only when no item was mapped for this package yet; a
                    // duplicate package replaces the mapping without changing the count.
                    MyThemeItem previousItem = (MyThemeItem)this.packageItems.put(packageName, appItem);
                    if(previousItem == null) {
                        ++categoryHeader.mHiddenItemCount;
                    }
                }
            }
        }

    }

    /**
     * Returns true when every header earlier in the chain has no items; the header itself is not
     * checked, so the first header always yields true.
     */
    private boolean isEmptyUpTo(MyThemeHeader categoryHeader) {
        boolean empty = true;

        for(MyThemeHeader header = categoryHeader.mPreviousHeader; header != null; header = header.mPreviousHeader) {
            if(header.mItemCount != 0) {
                empty = false;
                break;
            }
        }

        return empty;
    }

    /**
     * Clears the bitmap on a theme holder so a reused view does not keep the old thumbnail; other
     * holder types are left alone.
     */
    public static void recycleImage(RecyclerView.ViewHolder viewHolder) {
        if(viewHolder instanceof ThemeViewHolder2) {
            ThemeViewHolder2 holder = (ThemeViewHolder2)viewHolder;
            if(holder.imageView != null) {
                holder.imageView.setImageBitmap(null);
            }
        }

    }

    /**
     * Unhides the item mapped for this package, drops the mapping and lowers its header's hidden
     * count; the item stays in items. An unknown package does nothing.
     */
    final void removePackage(String packageName) {
        MyThemeItem appItem = (MyThemeItem)this.packageItems.remove(packageName);
        if(appItem != null) {
            appItem.mIsHidden = false;
            MyThemeHeader categoryHeader = appItem.mHeader;
            if(categoryHeader != null) {
                --categoryHeader.mHiddenItemCount;
            }
        }

    }

    /**
     * Removes the entry at position and keeps the counters in step: a theme item lowers its
     * header's item count and, if hidden, also loses its package mapping and lowers the hidden
     * count.
     */
    final void removeItem(int position) {
        Item adapterItem = (Item)this.items.remove(position);
        if(adapterItem instanceof MyThemeItem) {
            MyThemeItem appItem = (MyThemeItem)adapterItem;
            if(appItem.mHeader != null) {
                --appItem.mHeader.mItemCount;
                if(appItem.mIsHidden) {
                    this.packageItems.remove(appItem.getThemePackInfo().getPackageName());
                    --appItem.mHeader.mHiddenItemCount;
                }
            }
        }

    }

    // Removes all items that follow the category's header.
    public void clearCategory(Category category) {
        MyThemeHeader header = this.categoryHeaders.get(category);
        // The block starts at position + 1; each pass removes the entry there and lowers
        // mItemCount, so the loop runs exactly mItemCount times.
        int position = header.getPosition();

        while(header.mItemCount > 0) {
            int count = this.items.size();
            Item removedItem = null;
            // When nothing follows the header, the last entry is removed instead, unless the
            // header is itself last; in that case nothing is removed, but the count still drops.
            if(position + 1 >= count) {
                if(position != count - 1) {
                    removedItem = this.items.remove(count - 1);
                }
            } else {
                removedItem = this.items.remove(position + 1);
            }

            if(removedItem instanceof MyThemeItem && ((MyThemeItem)removedItem).mIsHidden) {
                String removedPackageName = ((MyThemeItem)removedItem).getThemePackInfo().getPackageName();
                // The mapping is dropped only if it points at this exact object, so another item
                // hidden under the same package name keeps its entry.
                if(this.packageItems.get(removedPackageName) == removedItem) {
                    this.packageItems.remove(removedPackageName);
                }
            }

            --header.mItemCount;
        }

        // Every hidden item of the block was removed, so the hidden count restarts at zero.
        header.mHiddenItemCount = 0;
    }

    public void sortCategory(Category category, int sortType) {
        MyThemeHeader categoryHeader = this.categoryHeaders.get(category);
        // Fewer than two items need no sorting.
        if(categoryHeader.mItemCount <= 1) {
            return;
        }

        int position = categoryHeader.getPosition();
        // count is the index of the block's last item; for example, a header at 4 with 3 items
        // gives 7, and the sublist covers indexes 5 to 7.
        int count = position + categoryHeader.mItemCount;
        Comparator comparator;
        // Sort type 2 orders by time; any other value falls back to name order.
        if(sortType == 2) {
            comparator = new MyThemeChooserGridAdapter.ItemTimeComparator();
        } else {
            comparator = new MyThemeChooserGridAdapter.ItemNameComparator();
        }

        // Sorting the subList view reorders items in place without touching the header or the
        // other categories.
        Collections.sort(this.items.subList(position + 1, count + 1), comparator);
    }

    public void addItems(Category category, ArrayList<MyThemeItem> appItems) {
        Iterator iterator = appItems.iterator();

        while(iterator.hasNext()) {
            MyThemeItem appItem = (MyThemeItem)iterator.next();
            this.addItem(category, appItem);
        }

        // Each batch is re-sorted by time once all its items are in, so the order of appItems does
        // not matter.
        this.sortCategory(category, 2);
    }

    public void setImageSize(Size size) {
        this.imageSize = size;
    }

    public void updateCategory(Category category, ArrayList<MyThemeItem> appItems) {
        MyThemeHeader categoryHeader = this.categoryHeaders.get(category);
        if(categoryHeader != null) {
            // Package names of the incoming items; each match below removes one name, so a name
            // matches as many block items as it appears in this list.
            Object packageNames = new ArrayList();
            Iterator iterator = appItems.iterator();

            ThemePackInfo themeInfo;
            while(iterator.hasNext()) {
                MyThemeItem appItem = (MyThemeItem)iterator.next();
                themeInfo = appItem.getThemePackInfo();
                String packageName = themeInfo.getPackageName();
                if(!TextUtils.isEmpty(packageName)) {
                    ((List)packageNames).add(packageName);
                }
            }

            // Incoming items supply only their names; none of them is inserted into items here.
            int position = categoryHeader.getPosition();

            // Walks the category's items from last to first. Every entry in the block is cast to
            // MyThemeItem.
            for(int i = categoryHeader.mItemCount + position; i > position; --i) {
                MyThemeItem item = (MyThemeItem)this.items.get(i);
                themeInfo = item.getThemePackInfo();
                String itemPackageName = themeInfo.getPackageName();
                if(!TextUtils.isEmpty(itemPackageName)) {
                    if(((List)packageNames).contains(itemPackageName)) {
                        ((List)packageNames).remove(itemPackageName);
                        // Only an item newly entered into the map is hidden and counted as
                        // installed; an item already mapped keeps its entry.
                        if(!this.packageItems.containsKey(itemPackageName)) {
                            this.packageItems.put(itemPackageName, item);
                            item.hide(true);
                            ++categoryHeader.mHiddenItemCount;
                        }
                    } else if(item.mIsHidden) {
                        this.removePackage(itemPackageName);
                    }
                }
            }

        }
    }

    // Keeps only the category headers, in their original order.
    public void clear() {
        Object temItems = new ArrayList();

        // Walks the header chain back from the last added header and inserts each one at the
        // front, so the first header ends at index 0; counts are reset along the way.
        for(MyThemeHeader header = (MyThemeHeader)this.categoryHeaders.get(this.lastCategory);
            header != null; header = header.mPreviousHeader) {
            header.mItemCount = 0;
            header.mHiddenItemCount = 0;
            if(((List)temItems).size() == 0) {
                ((List)temItems).add(header);
            } else {
                ((List)temItems).add(0, header);
            }
        }

        this.items.clear();
        this.items = (ArrayList)temItems;
        // Every mapped item was in the discarded list, so all mappings go too.
        this.packageItems.clear();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes whenever entries before it are inserted,
        // removed or sorted.
        return (long)position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header with items, 1 is a visible theme item, and 2 is either an empty
        // header or a hidden item; an out-of-range position or another item kind gets the default
        // type.
        int type;
        if(this.items != null && position < this.items.size()) {
            Item adapterItem = this.items.get(position);

            if(adapterItem == null || !(adapterItem instanceof MyThemeHeader)) {
                if(adapterItem != null && adapterItem instanceof MyThemeItem) {
                    if(((MyThemeItem)adapterItem).mIsHidden) {
                        type = 2;
                    } else {
                        type = 1;
                    }
                } else {
                    type = super.getItemViewType(position);
                }
            } else if(((MyThemeHeader)adapterItem).mItemCount == 0) {
                type = 2;
            } else {
                type = 0;
            }
        } else {
            type = super.getItemViewType(position);
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item adapterItem = this.items.get(position);

        ThemeViewHolder2 themeViewHolder = (ThemeViewHolder2)holder;
        if(adapterItem instanceof MyThemeHeader) {
            MyThemeHeader currentCategoryHeader = (MyThemeHeader)adapterItem;
            // A header with no visible items is collapsed; otherwise it shows its title, plus the
            // empty message when every earlier header has no items.
            if(currentCategoryHeader.getVisibleItemCount() == 0) {
                themeViewHolder.hideContent();
            } else {
                themeViewHolder.showContent();
                if(this.isEmptyUpTo(currentCategoryHeader)) {
                    themeViewHolder.showEmptyMessage();
                }

                themeViewHolder.headerTitle.setText(currentCategoryHeader.mTitle);
            }
        } else if(adapterItem instanceof MyThemeItem) {
            MyThemeItem currentAppItem = (MyThemeItem)adapterItem;
            // Hidden items keep their slot in the list but bind as collapsed content.
            if(currentAppItem.mIsHidden) {
                themeViewHolder.hideContent();
            } else if(currentAppItem.getThemePackInfo().getContentType() == 2) {
                themeViewHolder.showLoading();

                ThemeManager themeRepository = ThemeManager.getInstance(this.application);
                String selectedPackageName = themeRepository.getCurrentThemePackName();
                if(TextUtils.isEmpty(selectedPackageName)) {
                    ThemePackInfo themeInfo = currentAppItem.getThemePackInfo();
                    // Takes the first pack with a name, thumbnail path and package name, and
                    // copies its package and thumbnail into this item's ThemePackInfo for the
                    // bitmap load; if no pack qualifies, only the loading state shows.
                    for(ThemePackInfo theme : themeRepository.getThemePacks()) {
                        if(!TextUtils.isEmpty(theme.getName()) && !TextUtils.isEmpty(theme.getThumbnailPath()) && !TextUtils.isEmpty(theme.getPackageName())) {
                            themeViewHolder.nameView.setText(theme.getName());
                            themeInfo.setPackageName(theme.getPackageName());
                            themeInfo.setThumbnailPath(theme.getThumbnailPath());
                            FileManager.getInstance(this.application).loadBitmap(themeInfo, themeViewHolder.imageView, imageSize);
                            break;
                        }
                    }
                } else {
                    ThemePackInfo themeInfo = themeRepository.getThemePackByName(selectedPackageName);
                    // Returning here skips the name, image, click listener and badge for this
                    // bind.
                    if(themeInfo == null) {
                        // The selected pack is not loaded yet: reload and ask for the theme packs again.
                        themeRepository.clearCachedThemePacks();
                        themeRepository.getThemePacks();
                        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("com.teltario.themeapp.QUERY_THEMEPACKS"));
                        return;
                    }

                    themeViewHolder.nameView.setText(themeInfo.getName());
                    FileManager.getInstance(this.application).loadBitmap(themeInfo, themeViewHolder.imageView, imageSize);
                }

                themeViewHolder.packButton.setOnClickListener(new ThemePackClickListener(this));
                boolean storeUnavailable;
                // The badge shows only when network use is not allowed, no network is connected
                // and the repository has already loaded.
                if(!CtaManager.canUseNetwork(this.application) && !NetworkUtils.isNetworkConnected(this.application) && themeRepository.isLoaded()) {
                    storeUnavailable = true;
                } else {
                    storeUnavailable = false;
                }

                if(storeUnavailable) {
                    themeViewHolder.showBadge();
                }
            } else {
                ThemePackInfo themeInfo = currentAppItem.getThemePackInfo();
                String packageName = themeInfo.getPackageName();
                if(!TextUtils.isEmpty(packageName)) {
                    String themeName = null;
                    String imageUrl;
                    FileManager imageLoader;
                    int themeState;
                    int installStatus;
                    Product themeItem;
                    // The catalog product's name takes precedence over the name stored in the pack
                    // info.
                    themeItem = ProductRepository.INSTANCE.findProductByPackageName(Product.ProductType.Theme, packageName);
                    if(themeItem != null) {
                        themeName = themeItem.getName();
                    } else {
                        themeName = themeInfo.getName();
                    }

                    // Without a name, nothing else is bound for this item.
                    if(!TextUtils.isEmpty(themeName)) {
                        themeViewHolder.showProgressBarOff();
                        themeViewHolder.imageView.setImageBitmap(null);
                        themeViewHolder.nameView.setText(themeName);
                        // A ThemePackNetInfo is a downloadable theme whose progress comes from its
                        // download status; any other info is a local theme that gets an action
                        // button.
                        if(themeInfo instanceof ThemePackNetInfo) {
                            ThemePackNetInfo downloadableTheme = (ThemePackNetInfo)themeInfo;
                            imageUrl = downloadableTheme.getThumbnailPath();
                            imageLoader = FileManager.getInstance(this.application);
                            imageLoader.loadBitmap(imageUrl, themeViewHolder.imageView, imageSize);
                            // Status is read only when the holder is in progress mode.
                            if(themeViewHolder.showsProgress) {
                                themeState = downloadableTheme.getDownlodStatus();
                                int themeTotalSize = downloadableTheme.getSize();

                                installStatus = downloadableTheme.getSizeSoFar();
                                // Status 4 or 1 shows the waiting-for-network message, 2 shows a
                                // running percentage, 16 shows a retry button, and any other
                                // status shows a full bar with the installation message.
                                if(4 != themeState && 1 != themeState) {
                                    if(2 == themeState) {
                                        // Percent is size so far over total, truncated: 250 of
                                        // 1000 gives 25 %. The division is done in doubles, so a
                                        // total of 0 throws no exception.
                                        themeViewHolder.showProgress(themeTotalSize, installStatus, false, String.valueOf((int)((double)installStatus / (double)themeTotalSize * 100.0D)) + " %");
                                    } else if(16 == themeState) {
                                        // The retry button is bound with state 8 and the pack's
                                        // version name, which RetryClickListener receives.
                                        themeViewHolder.resetState();
                                        String version = downloadableTheme.getVersionName();
                                        this.bindActionButton(packageName, themeName, themeViewHolder, 8, version, position, themeInfo.getContentType());
                                        themeViewHolder.bindVersion(position, version);
                                    } else {
                                        themeViewHolder.showProgressMessage(100, 100, false, R.string.asus_theme_chooser_download_installation_running);
                                    }
                                } else {
                                    themeViewHolder.showProgressMessage(themeTotalSize, installStatus, false, R.string.asus_theme_chooser_my_theme_waiting_for_network);
                                    themeViewHolder.bindVersion(position, downloadableTheme.getVersionName());
                                }
                            }

                            themeViewHolder.imageView.setOnClickListener(new ItemClickListener(this, packageName));
                        } else {
                            // The button is bound only outside progress mode, and a package with
                            // no recorded state code gets state 12.
                            if(!themeViewHolder.showsProgress) {
                                if(!this.installStatusCodes.containsKey(themeInfo.getPackageName())) {
                                    this.bindActionButton(themeInfo.getPackageName(), themeInfo.getName(), themeViewHolder, 12, null,position, themeInfo.getContentType());
                                } else {
                                    this.bindActionButton(themeInfo.getPackageName(), themeInfo.getName(), themeViewHolder, this.installStatusCodes.get(themeInfo.getPackageName()).intValue(), null, position, themeInfo.getContentType());
                                }
                            }

                            imageLoader = FileManager.getInstance(this.application);
                            imageLoader.loadBitmap(themeInfo, themeViewHolder.imageView, imageSize);
                            themeViewHolder.imageView.setOnClickListener(new ItemClickListener(this, packageName));
                        }

                        // The default theme package always carries the default badge.
                        if(TextUtils.equals(packageName, "com.teltario.res.defaulttheme")) {
                            themeViewHolder.setDefaultBadge(true);
                        }

                        // The applied badge shows for an applied theme, or for the default theme
                        // while the theme service is unavailable.
                        if(new ThemeStatus(this.application).isApplied(packageName, false)) {
                            themeViewHolder.showBadge();
                        } else if(!ThemeServiceConnection.companion.isThemeServiceAvailable(this.application) && TextUtils.equals(packageName, "com.teltario.res.defaulttheme")) {
                            themeViewHolder.showBadge();
                        }

                    }
                }
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every view type inflates the same layout; headers and items differ only in what
        // onBindViewHolder shows or hides.
        View layoutView = layoutInflater.inflate(R.layout.asus_theme_chooser_my_grid_item, parent, false);
        return new ThemeViewHolder2(this, layoutView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Runs after the framework's own recycling to drop the thumbnail bitmap.
        recycleImage(viewHolder);
    }

    public void refresh() {
        // Delegates to the DownloadStore created in the constructor; the list itself is not
        // touched here.
        this.downloadHelper.refresh();
    }

    /**
     * Keys for categoryHeaders; each constant gets exactly one header in the constructor.
     */
    public static enum Category {
        DOWNLOADING,
        UP_TO_DATE,
        UPDATE,
        LATENCY,
        THIRD_PARTY;
    }
}
