/*
 * Keeps a flat list for a RecyclerView grid in which each category's header is followed by that
 * category's items, with headers created in the order DOWNLOADING, UPDATE, UP_TO_DATE and chained
 * backwards through mPreviousHeader. A new item's slot comes from its header's getPosition() value
 * plus the header's item count. Hidden items with a package name are also tracked in packageItems.
 * addItem, removeItem, clearPackageFlag and clear must keep each header's mItemCount and
 * mHiddenItemCount in step with the list. Binding chooses between a pickable wallpaper with a
 * single checked selection, when hosted by PickWallpaperActivity, and a download row with
 * progress, retry and delete controls.
 */
package com.teltario.themeapp.ui;

import android.app.DownloadManager;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.teltario.themeapp.MyThemeChooserGridAdapter;
import com.teltario.themeapp.MyThemeChooserGridAdapter.Item;
import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeHeader;
import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeItem;
import com.teltario.themeapp.PickWallpaperActivity;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.ThemePackNetInfo;
import com.teltario.themeapp.util.ImageUtils;

import app.support.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MyWallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Hidden items keyed by package name. Only addItem fills it, and only for hidden items with a
	 * non-empty name; clearPackageFlag, removeItem and clear take entries out.
	 */
	private Map<String, MyThemeItem> packageItems = new HashMap<>();

	private Map<Category, MyThemeHeader> categoryHeaders = new HashMap<>();

	/**
	 * Category added most recently. Starting at its header and following mPreviousHeader visits
	 * every header, last to first, and clear relies on that walk.
	 */
	private Category lastCategory = null;
	public enum Category { DOWNLOADING, UP_TO_DATE, UPDATE }

	/**
	 * A header is followed directly by its mItemCount items, and the next header comes after them.
	 */
	ArrayList<Item> items = new ArrayList<>();
	private Context mContext;
	private int spanCount = 0;
	/**
	 * Holder last bound as checked. It is kept so it can be unchecked when a different holder
	 * binds the selected package.
	 */
	WallpaperViewHolder selectedHolder;

	/**
	 * The three headers go in this order, so the list starts as [DOWNLOADING, UPDATE, UP_TO_DATE]
	 * and each header points back to the one before it. The UP_TO_DATE header has an empty title.
	 */
	public MyWallpaperAdapter(Context context, int spans) {
		this.mContext = context;
		spanCount = spans;
		addCategory(Category.DOWNLOADING, new MyThemeHeader(mContext.getString(R.string.asus_theme_chooser_my_theme_downloading)));
		addCategory(Category.UPDATE, new MyThemeHeader(mContext.getString(R.string.asus_theme_chooser_update)));
		addCategory(Category.UP_TO_DATE, new MyThemeHeader(""));
	}

	/**
	 * Appends the header at the end of the list and links it to the previously added header. A
	 * category must be added before addItem can place items under it.
	 */
	private void addCategory(Category cateogory, MyThemeHeader header) {
		if (lastCategory != null) {
			header.mPreviousHeader = categoryHeaders.get(lastCategory);
		}
		categoryHeaders.put(cateogory, header);
		lastCategory = cateogory;
		items.add(header);
	}

	private void addItem(Category category, MyThemeItem item) {
		MyThemeHeader header = categoryHeaders.get(category);
		// An item for a category with no header is dropped, and no count changes.
		if (header != null) {
			item.mHeader = header;
			// The slot is right after the section's current last item. For example, a header whose
			// getPosition() is 3 and that holds 2 items puts the new item at 6. A slot past the
			// end of the list is appended instead.
			int index = header.getPosition() + header.mItemCount + 1;
			if (index > items.size()) {
				items.add(item);
			} else {
				items.add(index, item);
			}
			header.mItemCount++;
			if (item.mIsHidden) {
				String packageName = item.getThemePackInfo().getPackageName();
				if (!TextUtils.isEmpty(packageName)) {
					// mHiddenItemCount only grows when the package name was not already mapped. A
					// duplicate name replaces the map entry but still adds a row and bumps
					// mItemCount.
					if (packageItems.put(packageName, item) == null) {
						header.mHiddenItemCount++;
					}
				}
			}
		}
	}

	/**
	 * Returns true only when every header before this one has a count of 0; this header's own
	 * count is not checked. For example, the first header has no predecessor and always gets true.
	 * Binding uses the result to hide the separator on the first section that has items.
	 */
	private boolean isCategoryEmpty(MyThemeHeader header) {
		header = header.mPreviousHeader;
		while (header != null) {
			if (header.mItemCount != 0) return false;
			header = header.mPreviousHeader;
		}
		return true;
	}

	/**
	 * Stops tracking the package and fixes its category's mHiddenItemCount. The item itself stays in
	 * the list.
	 */
	final void clearPackageFlag(String packageName) {
		// The hidden flag is cleared together with the map entry. Because of this, a later
		// removeItem on the same row does not decrement mHiddenItemCount a second time.
		MyThemeItem themeItem = packageItems.remove(packageName);
		if (themeItem != null) {
			themeItem.mIsHidden = false;
			MyThemeHeader categoryHeader = themeItem.mHeader;
			if (categoryHeader != null) categoryHeader.mHiddenItemCount--;
		}
	}

	/**
	 * Takes a list index. The row's header count always drops, but the hidden count and map entry
	 * change only while the row is still flagged hidden.
	 */
	final void removeItem(int position) {
		Item item = items.remove(position);
		if (item instanceof MyThemeItem) {
			MyThemeItem themeItem = (MyThemeItem) item;
			if (themeItem.mHeader != null) {
				themeItem.mHeader.mItemCount--;
				if (themeItem.mIsHidden) {
					packageItems.remove(themeItem.getThemePackInfo().getPackageName());
					themeItem.mHeader.mHiddenItemCount--;
				}
			}
		}
	}

	/**
	 * The header sits at start, and its items fill start+1 through start+mItemCount. subList's
	 * exclusive end is therefore end+1. For example, a header at 3 with 4 items sorts indices 4 to
	 * 7. Policy 2 sorts by time and any other value sorts by name. Sections with 0 or 1 items are
	 * left unchanged.
	 */
	public void sortCategory(Category category, int sortPolicy) {
		MyThemeHeader header = categoryHeaders.get(category);
		if (header.mItemCount > 1) {
			int start = header.getPosition();
			int end = start + header.mItemCount;
			Comparator<Item> comparator = null;
			switch (sortPolicy) {
				case 2:
					comparator = new MyThemeChooserGridAdapter.ItemTimeComparator();
					break;
				default:
					comparator = new MyThemeChooserGridAdapter.ItemNameComparator();
					break;
			}
			// Sorting the subList view reorders the backing items list in place.
			Collections.sort(items.subList(start + 1, end + 1), comparator);
		}
	}

	public void addItems(Category category, ArrayList<MyThemeItem> addedItems) {
		for (MyThemeItem item : addedItems) {
			addItem(category, item);
		}
		// The section is re-sorted by time after every batch, so the order of addedItems does not
		// matter.
		sortCategory(category, 2);
	}

	/**
	 * Rebuilds the list from headers only and zeroes both counts on each one.
	 */
	public void clear() {
		ArrayList<Item> newItems = new ArrayList<>();
		MyThemeHeader header = categoryHeaders.get(lastCategory);
		while (header != null) {
			header.mItemCount = 0;
			header.mHiddenItemCount = 0;
			// The walk runs from the last header backwards, so inserting each header at the front
			// restores the creation order. With the three default headers, newItems goes
			// [UP_TO_DATE], then [UPDATE, UP_TO_DATE], then [DOWNLOADING, UPDATE, UP_TO_DATE].
			if (newItems.size() == 0) {
				newItems.add(header);
			} else {
				newItems.add(0, header);
			}
			header = header.mPreviousHeader;
		}
		items.clear();
		items = newItems;
		packageItems.clear();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	// View types: 1 jump button entry, 2 regular wallpaper, 3 row bound as hidden
	@Override
	public int getItemViewType(int position) {
		if (items != null && position < items.size()) {
			Item item = items.get(position);
			if (item != null && item instanceof MyThemeHeader) {
				// A header with no items gets the same type as a hidden row. A header with items
				// gets type 0.
				if (((MyThemeHeader) item).mItemCount == 0) {
					return 3;
				} else {
					return 0;
				}
			} else if (item != null && item instanceof MyThemeItem) {
				if (((MyThemeItem) item).mIsHidden) {
					return 3;
				} else {
					ThemePackInfo theme = ((MyThemeItem) item).getThemePackInfo();
					if (theme != null) {
						String packageName = theme.getPackageName();
						// This one package gets type 1, which onCreateViewHolder builds through
						// the pick or theme holder factory instead of WallpaperViewHolder.
						if (TextUtils.equals(packageName, "com.teltario.wallpaper.jumpbutton")){
							return 1;
						} else
							return 2;
					}
				}
				// A visible item with no ThemePackInfo falls back to the default type.
				return super.getItemViewType(position);
			} else {
				return super.getItemViewType(position);
			}
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof WallpaperViewHolder) {
			WallpaperViewHolder wallpaperHolder = (WallpaperViewHolder) holder;
			Item file = items.get(position);
			if (file != null) {
				if (file instanceof MyThemeHeader) {
					MyThemeHeader sectionHeader = (MyThemeHeader) file;
					// The header shows only when getVisibleItemCount is non-zero.
					if (sectionHeader.getVisibleItemCount() == 0) {
						wallpaperHolder.hideAll();
					} else {
						wallpaperHolder.showSectionHeader();
						// The separator is hidden when no earlier header has items.
						if (isCategoryEmpty(sectionHeader)) {
							wallpaperHolder.hideSectionSeparator();
						}
						wallpaperHolder.setTitle(sectionHeader.mTitle);
					}
				} else if (file instanceof MyThemeItem) {
					MyThemeItem downloadItem = (MyThemeItem) file;
					if (!downloadItem.mIsHidden) {
						ThemePackInfo theme = downloadItem.getThemePackInfo();
						String packageName = theme.getPackageName();
						// An item with an empty package name gets no cover, image or listener
						// during this bind.
						if (!TextUtils.isEmpty(packageName)) {
							wallpaperHolder.showCover();
							int itemHorizontalGap = mContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_item_gap_start_end);
							int itemVerticalGap = mContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_item_gap_top_bottom);
							// In the picker, the row shows a check mark when its package equals
							// getSelectedPath(). The previously checked holder is unchecked first,
							// so at most one holder this adapter tracks stays checked.
							if (mContext instanceof PickWallpaperActivity) {
								wallpaperHolder.bindWallpaper(theme, itemHorizontalGap, itemHorizontalGap, itemVerticalGap, itemVerticalGap);
								wallpaperHolder.setOnClickListener(new PackageClickListener(this, wallpaperHolder, packageName));
								String selectedPackage = ((PickWallpaperActivity) mContext).getSelectedPath();
								if (TextUtils.equals(selectedPackage, packageName)) {
									if (selectedHolder != null && selectedHolder != wallpaperHolder) {
										selectedHolder.setChecked(false);
									}
									wallpaperHolder.setChecked(true);
									selectedHolder = wallpaperHolder;
								} else {
									wallpaperHolder.setChecked(false);
								}
							} else if (theme instanceof ThemePackNetInfo) {
								ThemePackNetInfo downloadTheme = (ThemePackNetInfo) theme;
								wallpaperHolder.bindImageUrl(downloadTheme.getThumbnailPath(),
										itemHorizontalGap, itemHorizontalGap, itemVerticalGap, itemVerticalGap);
								// Download status is drawn only while the holder's retry control
								// is hidden.
								if (wallpaperHolder.retryHidden) {
									int downloadStatus = downloadTheme.getDownlodStatus();
									int size = downloadTheme.getSize();
									int downloaded = downloadTheme.getSizeSoFar();
									if (DownloadManager.STATUS_PAUSED == downloadStatus ||
											DownloadManager.STATUS_PENDING == downloadStatus) {
										wallpaperHolder.showProgressResource(
												size,
												downloaded,
												false,
												R.string.asus_theme_chooser_my_theme_waiting_for_network
										);
										wallpaperHolder.setDeleteListener(new DownloadActionListener(this, position, downloadTheme.getDownloadId()));
									} else if (DownloadManager.STATUS_RUNNING == downloadStatus) {
										// Percentage of bytes received. For example, 3000 of 12000
										// gives 0.25, shown as "25 %".
										double progress = (double) downloaded / size;
										String downloadText = String.valueOf((int) (progress * 100)).concat(" %");
										wallpaperHolder.showProgress(size, downloaded, false, downloadText);
									} else if (DownloadManager.STATUS_FAILED == downloadStatus) {
										wallpaperHolder.setRetryListener(new RetryListener(this, downloadTheme));
										wallpaperHolder.setDeleteListener(new DownloadActionListener(this, position, downloadTheme.getDownloadId()));
									} else {
										wallpaperHolder.showProgressResource(
												100,
												100,
												false,
												R.string.asus_theme_chooser_download_installation_running
										);
									}
								}
								// The click listener is told whether the package is still tracked
								// as hidden.
								wallpaperHolder.setOnClickListener(
										new DownloadClickListener(this, packageName, position, packageItems.containsKey(packageName)));
							} else {
								wallpaperHolder.bindWallpaper(theme, itemHorizontalGap, itemHorizontalGap, itemVerticalGap, itemVerticalGap);
								wallpaperHolder.setOnClickListener(new DownloadClickListener(this, packageName, position, false));
							}
						}
					} else {
						wallpaperHolder.hideAll();
					}
				}
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		Context itemContext = viewGroup.getContext();
		int itemHorizontalGap = mContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_item_gap_start_end);
		// The column width is derived from the parent's measured width, the horizontal gap and
		// spanCount.
		int columnWidth = ImageUtils.calculateColumnWidth(
				viewGroup.getMeasuredWidth(), itemHorizontalGap, spanCount);
		// The holder factory takes a cover height and works the width out from the cover ratio.
		int coverHeight = ViewUtils.scaleToInt(columnWidth,
				mContext.getResources().getInteger(R.integer.wallpaper_item_cover_aspect_ratio_height),
				mContext.getResources().getInteger(R.integer.wallpaper_item_cover_aspect_ratio_width));
		// Types 0, 2 and 3 all share the WallpaperViewHolder layout. Header and hidden rows reuse
		// it and hide its content at bind time.
		if (viewType == 1) {
			if (itemContext instanceof PickWallpaperActivity) {
				return PickHolderFactory.createPickHolder(viewGroup, columnWidth);
			} else {
				return ThemeHolderFactory.createThemeHolder(viewGroup, columnWidth);
			}
		} else {
			return WallpaperViewHolder.create(viewGroup, WallpaperViewHolder.ItemStyle.Locale, coverHeight);
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		if (holder instanceof WallpaperViewHolder) {
			((WallpaperViewHolder) holder).recycle();
		}
		super.onViewRecycled(holder);
	}
}
