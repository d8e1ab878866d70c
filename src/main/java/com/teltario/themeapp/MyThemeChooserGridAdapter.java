/*
 * Shows the user's theme packs in a RecyclerView as one flat list in which each of four section
 * headers is followed by its items, and shapes every row from a single layout by showing or hiding
 * its parts. Headers form a backward chain through mPreviousHeader, and a header's row position is
 * derived from the item counts of the headers before it. Every insertion, removal and sort must
 * therefore keep each header's mItemCount in step with mItemList. Items can be hidden rather than
 * removed: a hidden item stays in the list, is tracked by package name in mHiddenItemMap, is
 * counted in its header's mHiddenItemCount, and is bound as an empty row. Binding chooses between
 * download progress, a delete control and a status button whose text and click listener come from
 * an integer status code. The listeners open detail screens, apply a theme, or start, retry or
 * cancel downloads.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.analytics.AsusGoogleTracker;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ContentPreferences;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.download.DownloadInfo;
import network.NetworkUtils;

/**
 * Callers fill sections through addItems, hideThemeItems and the clear methods, none of which
 * notify the adapter, so the caller must call notifyDataSetChanged afterwards.
 */
public class MyThemeChooserGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * Applies themes for the apply buttons; cancelPendingJobs drops its queued work.
	 */
	private ApplyThemeExecutor mApplyThemeExecutor;
	/**
	 * Size passed to each preview bitmap load; changing it through setTargetSize affects only rows
	 * bound afterwards.
	 */
	private Size mTargetSize;
	/**
	 * Per-package button status codes read when installed items are bound; a package with no entry
	 * is bound with code 12.
	 */
	private HashMap<String, Integer> mBtnStatus;
	/**
	 * Package of the applied theme, refreshed whenever a visible item is bound; null means the
	 * default theme package gets the check mask.
	 */
	private String mCurrentAppliedThemePack;
	private Activity mActivity;
	private final Application mApplication;
	private MyThemeButtonStatus mButtonStatus;
	
	/**
	 * Magnitude returned by both comparators when one side is the default theme, so that theme
	 * sorts ahead of every other item.
	 */
	private static final int DEFAULT_THEME_WEIGHT = 200;
	private static final int SORTING_BY_NAME = 1;
	private static final int SORTING_BY_TIME = 2;

	public static final int HEADER_TYPE = 0;
	public static final int ITEM_TYPE = 1;
	public static final int HIDDEN_TYPE = 2;

	/**
	 * Flat row list: each header is immediately followed by its mItemCount items, hidden ones
	 * included, so header positions can be computed from counts alone.
	 */
	private ArrayList<Item> mItemList = new ArrayList<Item>();
	/**
	 * Hidden items keyed by package name, so at most one hidden item per package is tracked; also
	 * used at bind time to choose which detail screen a downloading item opens.
	 */
	private Map<String, MyThemeItem> mHiddenItemMap = new HashMap<String, MyThemeItem>();
	private Map<Category, MyThemeHeader> mHeaderMap = new HashMap<Category, MyThemeHeader>();
	/**
	 * Category of the most recently added header, which is the tail of the mPreviousHeader chain
	 * that clear() walks back from.
	 */
	private Category mLastHeaderIndex = null;

	public enum Category {
		DOWNLOADING,
		UP_TO_DATE,
		UPDATE,
		LATENCY
	}

	public interface Item {
	}

	public static class MyThemeHeader implements Item {
		/**
		 * Header just before this one in list order, or null for the first; set once by addHeader.
		 */
		public MyThemeHeader mPreviousHeader = null;
		/**
		 * Items in this section including hidden ones; this is the count the position arithmetic
		 * uses.
		 */
		public int mItemCount;
		public int mHiddenItemCount;
		public String mTitle;

		public MyThemeHeader(String title) {
			mItemCount = 0;
			mHiddenItemCount = 0;
			mTitle = title;
		}

		public int getVisibleItemCount() {
			return mItemCount - mHiddenItemCount;
		}

		/**
		 * Recursive: each earlier header occupies one row plus its mItemCount rows. With
		 * DOWNLOADING holding 2 items and UPDATE holding 1, UPDATE sits at 0+2+1=3 and UP_TO_DATE
		 * at 3+1+1=5.
		 */
		public int getPosition() {
			return (mPreviousHeader == null) ? 0 : mPreviousHeader.getPosition() + mPreviousHeader.mItemCount + 1;
		}
	}

	public static class MyThemeItem implements Item {
		private ThemePackInfo mThemePackInfo;
		/**
		 * Hidden items stay in mItemList and in their header's mItemCount but are bound as empty
		 * rows.
		 */
		public boolean mIsHidden;
		/**
		 * Owning header, set by addItem; used to adjust its counts when the item is shown again or
		 * removed.
		 */
		public MyThemeHeader mHeader;

		public MyThemeItem(ThemePackInfo themePackInfo) {
			mIsHidden = false;
			mThemePackInfo = themePackInfo;
		}

		public void hide(boolean is) {
			mIsHidden = is;
		}

		public ThemePackInfo getThemePackInfo() {
			return mThemePackInfo;
		}
	}

	public MyThemeChooserGridAdapter(Activity activity, Size targetSize) {
		mApplication = activity.getApplication();
		mActivity = activity;
		mTargetSize = targetSize;
		
		// Prefers the theme the storage manager records as applied and falls back to the theme
		// manager's current pack; onBindViewHolder repeats the same check.
		if (ThemeStorageManager.getInstance(mApplication).isThemeApplied()) {
			mCurrentAppliedThemePack = ThemeStorageManager.getInstance(mApplication).getAppliedTheme();
		} else {
			mCurrentAppliedThemePack = ThemeManager.getInstance(mApplication).getCurrentThemePackName();
		}

		mBtnStatus = new HashMap<>();
		mApplyThemeExecutor = new ApplyThemeExecutor(activity);

		// The call order fixes the section order, since addHeader links each header to the one
		// added before it: downloading, update, up to date, previous downloads.
		addHeader(Category.DOWNLOADING, new MyThemeHeader(mActivity.getString(R.string.asus_theme_chooser_my_theme_downloading)));
		addHeader(Category.UPDATE, new MyThemeHeader(mActivity.getString(R.string.asus_theme_chooser_update)));
		addHeader(Category.UP_TO_DATE, new MyThemeHeader(mActivity.getString(R.string.asus_theme_chooser_my_theme_up_to_date)));
		addHeader(Category.LATENCY, new MyThemeHeader(mActivity.getString(R.string.asus_theme_chooser_my_theme_previous_downloads)));
	}
	
	@Override
	public int getItemCount() {
		return mItemList.size();
	}
	
	@Override
	public long getItemId(int position) {
	    // Ids are positions, so they change whenever rows are inserted, removed or sorted.
	    return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		Item item = mItemList.get(position);
		if (item instanceof MyThemeHeader) {
			// Only the total count including hidden items is checked here, so a header whose items
			// are all hidden still gets HEADER_TYPE and is blanked later in onBindViewHolder.
			boolean hide = ((MyThemeHeader) item).mItemCount == 0;
			return (hide ? HIDDEN_TYPE: HEADER_TYPE);
		} else {
			boolean hide = ((MyThemeItem) item).mIsHidden;
			return (hide ? HIDDEN_TYPE: ITEM_TYPE);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Create a new view.
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // viewType is not used: every row, header or item, inflates the same layout and is shaped
        // on bind by the holder's show and gone helpers.
        View view = layoutInflater.inflate(R.layout.asus_theme_chooser_my_grid_item, parent, false);
        ItemViewHolder theviewHolder = new ItemViewHolder(view);
        
        return theviewHolder;
	}
	
	public void setBtnStatus(HashMap<String, Integer> btnStatus) {
		// Stores the caller's map object itself and rebinds every row so the buttons pick up the
		// new codes.
		mBtnStatus = btnStatus;
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		Item item = mItemList.get(position);
		ItemViewHolder holder = (ItemViewHolder) viewHolder;
		
		if (item instanceof MyThemeHeader) {
			// Item is a header
			MyThemeHeader asusHeader = (MyThemeHeader) item;
			
			// Uses the visible count, so a section whose items are all hidden gets no title row.
			if (asusHeader.getVisibleItemCount() == 0) {
				holder.gone();
			} else {
				holder.showAsHeader();
				
				// The first header whose section has any items, hidden ones included, drops its
				// separator; a later header counts as first when every earlier section is empty.
				if (isFirstHeader(asusHeader)) {
					holder.hideSeparator();
				}

				holder.mTitle.setText(asusHeader.mTitle);
			}
		} else if (item instanceof MyThemeItem) {
			// Item is an item
			MyThemeItem myThemeItem = (MyThemeItem) item;
			
			if (myThemeItem.mIsHidden) {
				holder.gone();
			} else {
				ThemePackInfo themePackInfo = ((MyThemeItem) item).getThemePackInfo();
	
				String packageName = themePackInfo.getPackageName();
				// Rows with an empty package name or an empty display name get no show call here,
				// so they keep the visibility left by the holder's previous binding.
				if (!TextUtils.isEmpty(packageName)) {
					ThemeNetData tempData = ThemeListManager.getInstance().getTheme(packageName);
					// The display name from the network theme list wins over the local name; it is
					// used only for the emptiness check and the retry button title, while the name
					// text below shows the local name.
					String name = (tempData != null) ? tempData.getThemeName() : themePackInfo.getName();
					if (!TextUtils.isEmpty(name)) {
						holder.showAsItem();
	
						// Clears the previous bitmap first so a recycled row doesn't keep another
						// theme's preview while the new one loads.
						holder.mPreview.setImageBitmap(null);
						holder.mName.setText(themePackInfo.getName());
		
						if (themePackInfo instanceof ThemePackNetInfo) {
							// set user interface according to its downloading/install status
							ThemePackNetInfo themePackNetInfo = (ThemePackNetInfo) themePackInfo;
							String thumbnailPath = themePackNetInfo.getThumbnailPath();
							FileManager.getInstance(null).loadBitmap(thumbnailPath, holder.mPreview, mTargetSize);
		
							// Download state is drawn only while the status button is hidden;
							// otherwise no progress or delete control is set for network items.
							if (holder.mIsButtonHidden) {
								int status = themePackNetInfo.getDownlodStatus();
								// Paused and pending downloads show a determinate bar at the bytes
								// received so far, the waiting-for-network text, and the delete
								// control to cancel.
								if (DownloadManager.STATUS_PAUSED == status || DownloadManager.STATUS_PENDING == status) {
				
									int size = themePackNetInfo.getSize();
									int sizeSoFar = themePackNetInfo.getSizeSoFar();
				
									holder.showProgress(size, sizeSoFar, false, R.string.asus_theme_chooser_my_theme_waiting_for_network);
									holder.showDeleteButton(position, themePackNetInfo.getDownloadUrl());
								} else if (DownloadManager.STATUS_FAILED == status) {
									// A failed download gets the retry button (status code 8)
									// carrying its own URL, plus the delete control.
									holder.showButton();
									final String downloadUrl = themePackNetInfo.getDownloadUrl();
									setPriceButton(packageName, name, holder, 8
										, downloadUrl, position, themePackInfo.getContentType());
									holder.showDeleteButton(position, downloadUrl);
								} else {
									final int size = themePackNetInfo.getSize();
									final int sizeSoFar = themePackNetInfo.getSizeSoFar();
									// All bytes received means the download is finished and
									// installation is running; a size of 0 with 0 received also
									// lands here instead of reaching the percentage division.
									if (sizeSoFar == size) {
										holder.showProgress(size, sizeSoFar, false, R.string.asus_theme_chooser_download_installation_running);
									} else {
										// Percentage truncated toward zero: 300 of 1200 bytes
										// gives 0.25 * 100 = 25, shown as "25 %".
										final String progress = String.valueOf((int) (((double) sizeSoFar / size) * 100)).concat(" %");
										holder.showProgress(size, sizeSoFar, false, progress);
									}
								}
							}

							// Opens the installed-theme screen when some hidden item shares this
							// package name, and the catalogue screen otherwise.
							holder.mPreview.setOnClickListener(new PreviewOnClickListener(packageName
									, themePackInfo.getContentType()
									, mHiddenItemMap.containsKey(packageName) ? MyThemeItemActivity.class : AllThemeItemActivity.class));

						} else {
							// set user interface for installed ThemePack
							if (holder.mIsButtonHidden == false) {
								// Packages with no status entry are bound with code 12, the
								// not-verified label.
								if (!mBtnStatus.containsKey(themePackInfo.getPackageName())) {
									setPriceButton(themePackInfo.getPackageName(), themePackInfo.getName(), holder, 12, null, position, themePackInfo.getContentType());
								} else {
									setPriceButton(themePackInfo.getPackageName(), themePackInfo.getName(), holder,
										mBtnStatus.get(themePackInfo.getPackageName()), null, position, themePackInfo.getContentType());
								}
							}

							FileManager.getInstance(null).loadBitmap(themePackInfo, holder.mPreview, mTargetSize);

							holder.mPreview.setOnClickListener(new PreviewOnClickListener(packageName, themePackInfo.getContentType(), MyThemeItemActivity.class));
						}
		
						// The default theme package shows its marker icon; showCheckMask below
						// makes it invisible again if that theme is applied.
						if (packageName.equals("com.teltario.res.defaulttheme")) {
							holder.showDefaultIcon(true);
						}
	
						// Re-read on each bind so the check mask follows theme changes made after
						// construction.
						if (ThemeStorageManager.getInstance(mApplication).isThemeApplied()) {
							mCurrentAppliedThemePack = ThemeStorageManager.getInstance(mApplication).getAppliedTheme();
						} else {
							mCurrentAppliedThemePack = ThemeManager.getInstance(mApplication).getCurrentThemePackName();
						}
	
						// With no recorded theme, the default theme package is treated as applied.
						if (mCurrentAppliedThemePack == null) {
							if (packageName.equals("com.teltario.res.defaulttheme")) {
								holder.showCheckMask();
							}
						} else if (packageName.equals(mCurrentAppliedThemePack)) {
							holder.showCheckMask();
						}
					}
				}
			}
		}
	}

	/**
	 * Walks back through the chain; returns true when no earlier header has any items, hidden ones
	 * included.
	 */
	private boolean isFirstHeader(MyThemeHeader header) {
		MyThemeHeader previousHeader = header.mPreviousHeader;
		while (previousHeader != null) {
			if (previousHeader.mItemCount != 0) {
				return false;
			}
			previousHeader = previousHeader.mPreviousHeader;
		}
		return true;
	}

	private void addHeader(Category category, MyThemeHeader header) {
		if (mLastHeaderIndex != null) {
			// Links to the previously added header before this one becomes the tail.
			header.mPreviousHeader = mHeaderMap.get(mLastHeaderIndex);
		}
		mHeaderMap.put(category, header);
		mLastHeaderIndex = category;

		// Headers are appended to the end of the list, so all of them must be added before any
		// items.
		mItemList.add(header);
	}

	private void addItem(Category category, MyThemeItem item) {
		MyThemeHeader header = mHeaderMap.get(category);
		if (header != null) {
			item.mHeader = header;
			// Inserts just after the section's last item, so for a header at 3 holding 1 item the
			// new item goes to 5; the count is raised afterwards so later header positions shift
			// by one. Unknown categories are ignored.
			int position = header.getPosition() + header.mItemCount + 1;
			mItemList.add(position, item);
			header.mItemCount += 1;

			if (item.mIsHidden) {
				String packageName = item.getThemePackInfo().getPackageName();
				// put returns null only for a new package, so a second hidden item with the same
				// package replaces the map entry without raising the hidden count.
				if (!TextUtils.isEmpty(packageName) && mHiddenItemMap.put(packageName, item) == null) {
					header.mHiddenItemCount += 1;
				}
			}
		}
	}

	/**
	 * Adds each item at the end of its section, then re-sorts the whole section newest first.
	 */
	public void addItems(Category category, ArrayList<MyThemeItem> themeItemList) {
		for (MyThemeItem item: themeItemList) {
			addItem(category, item);
		}
		sortMyThemeItems(category, SORTING_BY_TIME);
	}

	public void sortMyThemeItems(Category category, int type) {
		MyThemeHeader header = mHeaderMap.get(category);
		// Sections of 0 or 1 items are left as they are; a null category finds no header and fails
		// here.
		if (header.mItemCount > 1) {
			final int firstPosition = header.getPosition() + 1;
			final int lastPosition = header.getPosition() + header.mItemCount + 1;
			Comparator<Item> comparator = (type == SORTING_BY_TIME) ? new ItemTimeComparator() : new ItemNameComparator();
			// Sorting the subList view reorders mItemList in place; the end index is exclusive, so
			// for a header at 3 with 2 items rows 4 and 5 are sorted and the header stays put.
			Collections.sort(mItemList.subList(firstPosition, lastPosition), comparator);
		}
	}

	public static class ItemTimeComparator implements Comparator<Item> {

		@Override
		public int compare(Item lhs, Item rhs) {
			// Casts without checking, so it works only on item rows, which is all that
			// sortMyThemeItems hands it.
			ThemePackInfo lInfo = ((MyThemeItem) lhs).mThemePackInfo;
			ThemePackInfo rInfo = ((MyThemeItem) rhs).mThemePackInfo;
			long left = lInfo.getInstalledTime();
			long right = rInfo.getInstalledTime();
			
			// The default theme compares first whichever side it is on; otherwise the later
			// installed time sorts first.
			if (TextUtils.equals(lInfo.getPackageName(), "com.teltario.res.defaulttheme")) {
				return -1 * DEFAULT_THEME_WEIGHT;
	        } else if (TextUtils.equals(rInfo.getPackageName(), "com.teltario.res.defaulttheme")) {
	        	return DEFAULT_THEME_WEIGHT;
	        }

			// newest first
			return Long.compare(right, left);
		}
	}

	/**
	 * Orders by package name ignoring case, with the default theme first and items with empty
	 * package names ahead of named ones.
	 */
	public static class ItemNameComparator implements Comparator<Item> {

		@Override
		public int compare(Item lhs, Item rhs) {
			int compare = 0;
			String lPackageName = ((MyThemeItem) lhs).mThemePackInfo.getPackageName();
			String rPackageName = ((MyThemeItem) rhs).mThemePackInfo.getPackageName();

			if (TextUtils.equals(lPackageName, "com.teltario.res.defaulttheme")) {
				compare = -1 * DEFAULT_THEME_WEIGHT;
	        } else if (TextUtils.equals(rPackageName, "com.teltario.res.defaulttheme")) {
	        	compare = DEFAULT_THEME_WEIGHT;
	        } else if (TextUtils.isEmpty(lPackageName)) {
				if (!TextUtils.isEmpty(rPackageName)) {
					compare = -1;
				}
			} else if (TextUtils.isEmpty(rPackageName)) {
				if (!TextUtils.isEmpty(lPackageName)) {
					compare = 1;
				}
			} else {
				compare = lPackageName.compareToIgnoreCase(rPackageName);
			}

			return compare;
		}
	}

	/**
	 * Syncs the hidden flags of one section with a list: each listed package name hides one
	 * matching item in the section, and any hidden item whose package isn't listed is shown again.
	 * Items with empty package names are skipped on both sides.
	 */
	public void hideThemeItems(Category category, ArrayList<MyThemeItem> list) {
		MyThemeHeader header = mHeaderMap.get(category);
		if (header != null) {
			ArrayList<String> referencedPackageNameList = new ArrayList<String>();
			for (MyThemeItem downloadingItem: list) {
				String packageName = downloadingItem.getThemePackInfo().getPackageName();
				if (TextUtils.isEmpty(packageName)) {
					continue;
				}

				referencedPackageNameList.add(packageName);
			}

			final int headerPosition = header.getPosition();
			// Index of the section's last item; the loop runs backward down to just after the
			// header, so when the section holds duplicate package names the later rows are matched
			// first.
			final int lastPosition = headerPosition + header.mItemCount;
			for (int position = lastPosition; position > headerPosition; --position) {
				MyThemeItem item = (MyThemeItem) mItemList.get(position);
				String packageName = item.getThemePackInfo().getPackageName();
				if (TextUtils.isEmpty(packageName)) {
					continue;
				}

				if (referencedPackageNameList.contains(packageName)) {
					// Each listed name is consumed by one match, so a package listed once hides at
					// most one row.
					referencedPackageNameList.remove(packageName);
					// A package already hidden anywhere is left alone, keeping one map entry and
					// one count per package.
					if (!mHiddenItemMap.containsKey(packageName)) {
						mHiddenItemMap.put(packageName, item);
						item.hide(true);
						header.mHiddenItemCount += 1;
					}
				} else {
					// showThemeItem works by package name, so it unhides whichever item the map
					// holds for that name.
					if (item.mIsHidden) {
						showThemeItem(packageName);
					}
				}
			}
		}
	}

	public void setTargetSize(Size targetSize) {
		mTargetSize = targetSize;
	}

	private void showThemeItem(String packageName) {
		// Unknown packages are ignored; the hidden count lowered is that of the item's own header.
		MyThemeItem item = mHiddenItemMap.remove(packageName);
		if (item != null) {
			item.mIsHidden = false;
			if (item.mHeader != null) {
				item.mHeader.mHiddenItemCount -= 1;
			}
		}
	}

	/**
	 * Keeps the header counts and the hidden map in step with the removed row; a header row would
	 * only be taken out of the list, with no count changes.
	 */
	private void removeItem(int position) {
		Item item = mItemList.remove(position);
		if (item instanceof MyThemeItem) {
			MyThemeItem themeItem = (MyThemeItem) item;
			if (themeItem.mHeader != null) {
				themeItem.mHeader.mItemCount -= 1;
				if (themeItem.mIsHidden) {
					mHiddenItemMap.remove(themeItem.getThemePackInfo().getPackageName());
					themeItem.mHeader.mHiddenItemCount -= 1;
				}
			}
		}
	}

	public void clear() {
		ArrayList<Item> newList = new ArrayList<Item>();
		// Rebuilds the list with headers only. Walking back from the last header and inserting at
		// the front keeps the original header order. Hidden counts and mHiddenItemMap are reset
		// too.
		MyThemeHeader header = mHeaderMap.get(mLastHeaderIndex);
		mHiddenItemMap.clear();
		while (header != null) {
			header.mItemCount = 0;
			header.mHiddenItemCount = 0;
			if (newList.size() == 0) {
				newList.add(header);
			} else {
				newList.add(0, header);
			}
			header = header.mPreviousHeader;
		}
		mItemList.clear();
		// Swaps in the header-only list without notifying the adapter.
		mItemList = newList;
	}

	/**
	 * The category must have a header; the adapter isn't notified.
	 */
	public void clear(Category category) {
		MyThemeHeader header = mHeaderMap.get(category);
		final int firstPosition = header.getPosition() + 1;
		// Each removal shifts the next item into firstPosition, so removing there repeatedly
		// empties the section; removeItem lowers mItemCount each time, which ends the loop.
		while (header.mItemCount > 0) {
			removeItem(firstPosition);
		}
		header.mHiddenItemCount = 0;
	}
	
	public void cancelPendingJobs() {
		mApplyThemeExecutor.cancelPendingJobs();
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
        // Drops the bitmap reference from the recycled row's preview.
        recycleBitmapOfImageView(holder);
    }
	/**
	 * Static and accepting any holder type; holders of other classes are ignored.
	 */
	public static void recycleBitmapOfImageView(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
        	ItemViewHolder theviewHolder = (ItemViewHolder) holder;
			if (theviewHolder.mPreview != null) {
				theviewHolder.mPreview.setImageBitmap(null);
			}
        }
    }
	
	private class ItemViewHolder extends RecyclerView.ViewHolder {

		/**
		 * While true, the status button stays gone and onBindViewHolder draws download progress
		 * for network items instead of setting a status button for installed ones.
		 */
		protected boolean mIsButtonHidden = true;
		protected ImageView mSeparator;
		protected TextView mTitle;
		protected ImageView mPreview;
		protected TextView mName;
		protected ImageView mDefaultIcon;
		protected ImageView mCheckMask;
		protected Button mMyThemeButton;
		protected ProgressBar mProgressBar;
		protected TextView mProgressBarText;
		protected ImageView mDelete;

		public ItemViewHolder(View view) {
            super(view);

            mSeparator = (ImageView)view.findViewById(R.id.asus_theme_chooser_my_theme_section_separator);
            mTitle = (TextView) view.findViewById(R.id.asus_theme_chooser_my_theme_section_title);

            mPreview = (ImageView) view.findViewById(R.id.asus_theme_chooser_my_grid_view_image);
            mName = (TextView) view.findViewById(R.id.asus_theme_chooser_grid_view_theme_name);
            mDefaultIcon = (ImageView) view.findViewById(R.id.asus_theme_chooser_my_tilt_image_view);
            mCheckMask = (ImageView) view.findViewById(R.id.asus_theme_chooser_grid_view_check_mask);
            mMyThemeButton = (Button) view.findViewById(R.id.asus_theme_chooser_my_grid_view_theme_button);
            mProgressBar = (ProgressBar) view.findViewById(R.id.asus_theme_chooser_my_grid_view_progress_bar);
            mProgressBarText = (TextView) view.findViewById(R.id.asus_theme_chooser_my_grid_view_progress_bar_text);
            mDelete = (ImageView) view.findViewById(R.id.asus_theme_chooser_my_delete_image_view);
		}

		/**
		 * Blanks every part of the row; used for empty headers and hidden items, which still
		 * occupy adapter positions.
		 */
		public void gone() {
			mSeparator.setVisibility(View.GONE);
			mTitle.setVisibility(View.GONE);
			mName.setVisibility(View.GONE);
			mDefaultIcon.setVisibility(View.GONE);
			mPreview.setVisibility(View.GONE);
			mCheckMask.setVisibility(View.GONE);
			mMyThemeButton.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mProgressBarText.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
		}

		public void showAsHeader() {
			mSeparator.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
			mName.setVisibility(View.GONE);
			mDefaultIcon.setVisibility(View.GONE);
			mPreview.setVisibility(View.GONE);
			mCheckMask.setVisibility(View.GONE);
			mMyThemeButton.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mProgressBarText.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
		}

		public void hideSeparator() {
			mSeparator.setVisibility(View.GONE);
		}

		/**
		 * Resets every part that an earlier binding may have shown, so later calls only turn on
		 * what applies to this row.
		 */
		public void showAsItem() {
			mSeparator.setVisibility(View.GONE);
			mTitle.setVisibility(View.GONE);
			mDefaultIcon.setVisibility(View.GONE);
			mCheckMask.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mProgressBarText.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);

			mName.setVisibility(View.VISIBLE);
			mPreview.setVisibility(View.VISIBLE);
			if (mIsButtonHidden == false) {
				mMyThemeButton.setVisibility(View.VISIBLE);
			}
		}

		public void showButton() {
			mProgressBar.setVisibility(View.GONE);
			mProgressBarText.setVisibility(View.GONE);
			if (mIsButtonHidden == false) {
				mMyThemeButton.setVisibility(View.VISIBLE);
				mMyThemeButton.setEnabled(true);
			}
		}

		/**
		 * The check mask and default icon exclude each other: marking a row applied makes the
		 * default icon invisible.
		 */
		public void showCheckMask() {
			mCheckMask.setVisibility(View.VISIBLE);
			showDefaultIcon(false);
		}

		public void showDefaultIcon(boolean is) {
			// INVISIBLE rather than GONE keeps the icon's space in the layout.
			mDefaultIcon.setVisibility(is ? View.VISIBLE : View.INVISIBLE);
		}

		public void showProgress(int size, int progress, boolean indeterminate, int textId) {
            Context context = mProgressBarText.getContext();
            showProgress(size, progress, indeterminate, context.getString(textId));
		}

		public void showProgress(int size, int progress, boolean indeterminate, CharSequence text) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBarText.setVisibility(View.VISIBLE);
			// When the button is in use it becomes INVISIBLE, keeping its space while the bar
			// shows; in either case it is disabled.
			mMyThemeButton.setVisibility(mIsButtonHidden ? View.GONE : View.INVISIBLE);
			mMyThemeButton.setEnabled(false);

			mProgressBar.setIndeterminate(indeterminate);
			// Max and progress are applied only to a determinate bar; every caller in this adapter
			// passes false.
			if (indeterminate == false) {
				mProgressBar.setMax(size);
				mProgressBar.setProgress(progress);
			}

			mProgressBarText.setText(text);
		}

		/**
		 * position and downloadUrl are captured when the row is bound; a click acts on whatever
		 * row sits at that position at click time.
		 */
		public void showDeleteButton(final int position, final String downloadUrl) {
			mDelete.setVisibility(View.VISIBLE);
			mDelete.setEnabled(true);
			mDelete.setOnClickListener(new View.OnClickListener() {
				private void changeThemeItemCategory() {
					// Before the row is removed, any hidden item with the same package is shown
					// again, so it reappears in its own section.
					Item item = mItemList.get(position);
					if (item instanceof MyThemeItem) {
						String packageName = ((MyThemeItem) item).getThemePackInfo().getPackageName();
						if (!TextUtils.isEmpty(packageName)) {
							showThemeItem(packageName);
							notifyDataSetChanged();
						}
					}
					removeItem(position);
				}

				@Override
				public void onClick(View v) {
					changeThemeItemCategory();

					Context context = v.getContext();
					// Cancels the download, drops its retry preference entry and sends a local
					// broadcast so listeners can refresh the download status.
					ContentDownloader.getInstance().removeDownload(downloadUrl);

					SharedPreferences sp = ContentPreferences.getRetryPref(context);
					if (sp.contains(downloadUrl)) {
						sp.edit().remove(downloadUrl).apply();
					}

					Intent intent = new Intent("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			});
		}
	}

	//**************************************** OnClickListener ****************************************
	private class PreviewOnClickListener implements View.OnClickListener {
		private String mPackageName;
		private Class<?> mActivityClass;
		private int mThemePackContentType;

		public PreviewOnClickListener (String packageName, int themePackContentType, Class<?> activityClass) {
			mPackageName = packageName;
			mThemePackContentType = themePackContentType;
			mActivityClass = activityClass;
		}
		@Override
		public void onClick(View v) {
			Intent detailIntent = new Intent();
		    
		    // The detail screen receives the package name and content type as extras under these
		    // keys.
		    detailIntent.setClass(mActivity, mActivityClass);
		    detailIntent.putExtra("packageName", mPackageName);
		    detailIntent.putExtra("themePackContentType", mThemePackContentType);

		    mActivity.startActivity(detailIntent);
		}
	}

	private class ApplyButtonOnClickListener implements View.OnClickListener{
		private String mName;
		
		public ApplyButtonOnClickListener (String name) {
			mName = name;
		}
		
		@Override
		public void onClick(View v) {
			// Locks on the shared Application object, so this hand-off to the executor never
			// overlaps other code that locks on the same object.
			synchronized (mApplication) {
				if (!TextUtils.isEmpty(mName)) {
					// The package name comes from the button tag set by setPriceButton for status
					// 1; an empty theme name skips the apply.
					mApplyThemeExecutor.applyTheme((String)v.getTag(), mName);
				}
			}
		}
	}

	private class DownloadButtonOnClickListener implements View.OnClickListener{
		private String mTitle;
		private String mDownloadUrl;

		public DownloadButtonOnClickListener (String title, String downloadUrl) {
			mTitle = title;
			mDownloadUrl = downloadUrl;
		}

		@Override
		public void onClick(View v) {
			final Context context = v.getContext();
			// Without a network only a toast is shown; with one, the package name is read from the
			// button tag set for status 6.
			if (!NetworkUtils.isNetworkConnected(context)) {
				ThemeUtils.showToast(context, R.string.asus_theme_chooser_no_network_warning);
			} else if (v.getTag() != null && v.getTag() instanceof String) {
				final String packageName = (String) v.getTag();
				AsusGoogleTracker.updateThemePack(mActivity, packageName);
				final int themePackContentType = ThemeUtils.getThemePackContentType((String)v.getTag());
				// Content type 0 hands off to requestMarketDownload; type 1 starts a direct
				// download of the stored URL with the unzip flag true and rebinds all rows; any
				// other type does nothing.
				switch (themePackContentType) {
					case 0:
						ThemeUtils.requestMarketDownload(mActivity, packageName);
						break;
					case 1:
						ContentDownloader.getInstance().startDownload(new DownloadInfo(packageName, "", null, mTitle, 0, "",
								Collections.emptyList(), mDownloadUrl), true);
						notifyDataSetChanged();
						break;
				}
			}
		}
	}

	private class RetryButtonOnClickListener implements View.OnClickListener {
		private String mTitle;
		private String mDownloadUrl;
		private String mPackageName;
		private int mThemePackContentType;

		public RetryButtonOnClickListener (String title, String downloadUrl, String packageName, int themePackContentType) {
			mTitle = title;
			mDownloadUrl = downloadUrl;
			mPackageName = packageName;
			mThemePackContentType = themePackContentType;
		}

		@Override
		public void onClick(View v) {
			final Context context = v.getContext();
			if (!NetworkUtils.isNetworkConnected(context)) {
				ThemeUtils.showToast(context, R.string.asus_theme_chooser_no_network_warning);
			} else if (!TextUtils.isEmpty(mDownloadUrl)) {
				final SharedPreferences sp = ContentPreferences.getRetryPref(context);
				// Clears the stored retry entry for this URL before restarting the download.
				if (sp.contains(mDownloadUrl)) {
					sp.edit().remove(mDownloadUrl).apply();
				}

				// The unzip flag is the inverse of the sorter's isThemePackUpdated answer for this
				// package and content type.
				final boolean unZip = !GridViewListSorter.getInstance(mApplication).isThemePackUpdated(mPackageName, mThemePackContentType);
				ContentDownloader.getInstance().startDownload(new DownloadInfo(mPackageName, "", null, mTitle, 0, "",
						Collections.emptyList(), mDownloadUrl), unZip);
			}
		}
	}
	//************************* set Download/Apply Button Content **************************
	protected void setPriceButton(String packageName, String name, ItemViewHolder itemViewHolder, int btnStatus, String downloadUrl, int position, int themePackContentType){
		// showButton hides the progress views and, when the button is in use, shows and enables
		// it; the cases below then only disable it or set its text, colour, tag and listener.
		itemViewHolder.showButton();

		Button button = itemViewHolder.mMyThemeButton;
		final Context context = button.getContext();

		// Status codes as handled here: 0 and 2 applied, 1 apply, 5 not published, 6 update, 7
		// disabled only, 8 retry, 9 unavailable, 10 not purchased, 12 not verified; any other code
		// leaves the button as showButton set it.
		switch(btnStatus){
			case 0:
			case 2:
				button.setText(context.getString(R.string.asus_theme_chooser_applied));
				button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
				button.setEnabled(false);
				itemViewHolder.showCheckMask();
				break;
			case 1:
				button.setText(context.getString(R.string.asus_theme_chooser_apply));
				button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text)); 
				button.setTag(packageName);
				button.setOnClickListener(new ApplyButtonOnClickListener (name));
				break;
			case 7:
				// Only disables the button, so it keeps the text, background and listener of its
				// previous binding.
				button.setEnabled(false);
				break;
			case 9:
				button.setText(context.getString(R.string.asus_theme_chooser_btn_unavailable));
				button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
				button.setEnabled(false);
				break;
			case 10:
				itemViewHolder.mMyThemeButton.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				itemViewHolder.mMyThemeButton.setText(mApplication.getResources().getText(R.string.asus_theme_chooser_not_purchased));
				itemViewHolder.mMyThemeButton.setTextColor(mApplication.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
				itemViewHolder.mMyThemeButton.setEnabled(false);
				break;
			case 5:

				itemViewHolder.mMyThemeButton.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				itemViewHolder.mMyThemeButton.setText(mApplication.getResources().getText(R.string.asus_theme_chooser_not_published));
				itemViewHolder.mMyThemeButton.setTextColor(mApplication.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
				itemViewHolder.mMyThemeButton.setEnabled(false);
				break;
			case 12:
				itemViewHolder.mMyThemeButton.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				itemViewHolder.mMyThemeButton.setText(mApplication.getResources().getText(R.string.asus_theme_chooser_not_verified));
				itemViewHolder.mMyThemeButton.setTextColor(mApplication.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
				itemViewHolder.mMyThemeButton.setEnabled(false);
				break;
			case 6:
				String url;
				if (TextUtils.isEmpty(downloadUrl)) {
					// Installed items are bound with a null URL, so for them the URL is looked up
					// in the cached theme list by package name.
					url = ThemeListManager.getInstance().getThemeList().getDataByPackageName(packageName).getDownloadUrl();
				} else {
					url = downloadUrl;
				}
				button.setText(context.getString(R.string.asus_theme_chooser_update));
				button.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_btn_share)); 
				button.setTag(packageName);
				button.setOnClickListener(new DownloadButtonOnClickListener(name, url));
				break;
			case 8:
				button.setBackgroundResource(R.drawable.asus_themechooser_btn_free);
				button.setText(context.getString(R.string.asus_theme_chooser_retry));
				button.setTextColor(context.getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
				button.setTag(packageName);
				// Passes the row's download URL and content type on, since the retry needs both to
				// restart the download.
				button.setOnClickListener(new RetryButtonOnClickListener (name, downloadUrl, packageName, themePackContentType));
				break;
			default:
				break;
		}
	}

}
