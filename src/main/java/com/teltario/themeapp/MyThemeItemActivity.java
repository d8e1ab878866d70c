/*
 * Shows the detail screen for one theme pack, named by the "packageName" intent extra: its name,
 * author, version, file size, description, a horizontal preview gallery with a page indicator, an
 * action button and a delete button. onCreate resolves the pack and its metadata and builds the
 * preview adapter. initView binds the views and is rerun after every configuration change.
 * onResume and the broadcast receivers call refreshViewItemIfNeeded, which either redraws the
 * buttons from MyThemeButtonStatus or, while mDownloadUrl is downloading, swaps them for a
 * progress bar fed by mProgressListener through ContentDownloader. The receivers are registered in
 * onStart and removed in onStop, so updates only arrive while the screen is started.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.analytics.AsusGoogleTracker;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ImageUtils;
import com.teltario.themeapp.util.ThemeDialogFragment;
import com.teltario.themeapp.util.ThemePackUtils;
import com.teltario.themeapp.util.ThemeUtils;
import com.teltario.themeapp.util.menu.ShareActionToolbarActivity;

import java.io.File;
import java.text.NumberFormat;
import java.util.Collections;

import app.download.DownloadInfo;
import app.store.fragment.InstallErrorDialog;
import network.NetworkUtils;

public class MyThemeItemActivity extends ShareActionToolbarActivity implements ThemeDialogFragment.DialogEventListener {
	/**
	 * Extra key sent with the uninstall intent; its value is mIsUninstallAllUsers as computed in
	 * initView.
	 */
	private static final String EXTRA_UNINSTALL_ALL_USERS = "android.intent.extra.UNINSTALL_ALL_USERS";
	/**
	 * Request code for the uninstall screen; onActivityResult finishes this activity for any
	 * result carrying this code, whatever the result code is.
	 */
	private static final int REQUEST_UNINSTALL = 1;
	private static final String TAG = MyThemeItemActivity.class.getSimpleName();

	/**
	 * Display name. It is filled in order from the pack's app_name resource, then the pack
	 * description, and finally, in initView, the network theme name if it is still empty.
	 */
	private String mName = "";
	private String mVersion = "";
	/**
	 * Stays null when ThemeListManager has no entry for the package; every download path checks it
	 * with TextUtils.isEmpty before use.
	 */
	private String mDownloadUrl = null;

	private Button mButtonL;
	private Button mButtonR;
	private ImageButton mDeleteButton;

	private ProgressBar mProgressBar;
	private TextView mProgressBarTextLeft;
	private TextView mProgressBarTextRight;

	private PriceOnClickListener mPriceOnClickListener;
	private MyThemeButtonStatus mPriceButtonStatus;
	/**
	 * Last computed button state; DownloadOnClickListener sets its mStatus to 7 after starting a
	 * download, without redrawing the view.
	 */
	private MyThemeButtonStatus.MyThemeItemStatusCallback mStatusCallback;

	private String mPackageName;
	/**
	 * Set true only for content type 0 packs that ThemeUtils reports as undeletable; it hides and
	 * disables the delete button.
	 */
	private boolean mUndeletable = false;
	private ApplyThemeExecutor mApplyThemeExecutor;
	private ThemePackInfo mThemePackInfo;
	private boolean mIsPublish = false;

	private RecyclerView mPreviewGalleryView;
	private HorizontalScrollViewAdapter mPreviewGalleryAdapter;
	/**
	 * Number of preview paths; it sets the indicator grid's column count and width.
	 */
	private int mPreviewsNumber;
	private BottomIndicatorAdapter mBottomIndicatorAdapter;
	private LinearLayoutManager mPreviewGalleryLayoutManager;
	/**
	 * Pixel padding subtracted from the snap offset so a snapped preview keeps this gap from the
	 * left edge.
	 */
	private int mGalleryInterval;
	/**
	 * Value 1 selects the storage-archive lookups and value 0 the installed-package lookups; any
	 * other value leaves mThemePackInfo null, so onCreate shows a toast and finishes.
	 */
	private int mThemePackContentType;
	private boolean mIsUninstallAllUsers = false;
	/**
	 * Formatted size such as "3.5MB"; it stays null when package info could not be read, and
	 * initView then hides the size view.
	 */
	private String mFileSizeMegaBytes;
	private ImageButton mDownloadCancel;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.asus_theme_chooser_theme_item_layout);

		// In phone mode the screen is locked to portrait.
		if (ThemeUtils.isPhoneMode(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final Application app = getApplication();
		final Intent intent = getIntent();
		mPackageName = intent.getStringExtra("packageName");
		// When the intent carries no content type, ThemeUtils derives one from the package name.
		mThemePackContentType = intent.getIntExtra("themePackContentType",
				ThemeUtils.getThemePackContentType(mPackageName));
		mPriceButtonStatus = new MyThemeButtonStatus(app);
		mApplyThemeExecutor = new ApplyThemeExecutor(this);

		// The network theme list is the only source of the publish flag and the download URL;
		// without an entry, the update button falls back to a market request.
		ThemeNetData tempData = ThemeListManager.getInstance().getTheme(mPackageName);
		mIsPublish = (tempData != null) ? tempData.isPublished() : false;
		mDownloadUrl = (tempData != null) ? tempData.getDownloadUrl() : null;

		switch (mThemePackContentType) {
			case 1:
				mThemePackInfo = ThemeStorageManager.getInstance(app).getThemePackByName(mPackageName);
				break;
			case 0:
				mThemePackInfo = ThemeManager.getInstance(app).getThemePackByName(mPackageName);
				break;
		}
		if (mThemePackInfo != null) {
			try {
				PackageInfo pkgInfo = null;
				switch (mThemePackContentType) {
					case 1:
						PackageManager packageManager = this.getPackageManager();
						// The archive is parsed from storage. publicSourceDir is set explicitly to
						// the archive path so the size step below measures that file.
						pkgInfo = packageManager.getPackageArchiveInfo(
								ThemeStorageManager.getThemePackPath(mPackageName), 0);
						pkgInfo.applicationInfo.publicSourceDir =
								ThemeStorageManager.getThemePackPath(mPackageName);
						break;
					case 0:
						pkgInfo = this.getPackageManager().getPackageInfo(mPackageName, 0);
						break;
				}
				// Any exception while reading package info is caught below, which leaves mVersion
				// as "" and mFileSizeMegaBytes as null; the version text is then blank and the
				// size is hidden.
				mVersion = pkgInfo.versionName;
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(2);
				float sizeMB = 0;
				File file = new File(pkgInfo.applicationInfo.publicSourceDir);
				if (file != null) {
					// Bytes are divided by 1048576 to give megabytes, formatted with the locale's
					// separators and at most two fraction digits; for example, 1,234,567 bytes
					// gives 1.177… and becomes "1.18MB".
					sizeMB = (float)file.length() / 1048576;
				}
				mFileSizeMegaBytes = (file != null) ? nf.format(sizeMB).toString() + "MB" : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The app_name string resource is preferred; the pack description name is the
			// fallback.
			mName = ThemePackUtils.getStringResource(this, mThemePackInfo.getPackageName(), "app_name");

			if (TextUtils.isEmpty(mName)) {
				mName = mThemePackInfo.getThemePack().getDescription().getName();
			}

			Toolbar toolbar = (Toolbar) findViewById(R.id.theme_item_toolbar);
			initToolbar(toolbar, mPackageName);

			final String pkgName = mThemePackInfo.getPackageName();
			// The adapter is built once here, before initView, so onConfigurationChanged can reuse
			// it rather than reload the previews.
			String[] paths = ThemePackUtils.getPreviews(app, pkgName, mThemePackContentType);
			mPreviewsNumber = paths.length;
			mGalleryInterval = (int) getResources().getDimension(R.dimen.gallery_item_right_padding);
			Size size = ImageUtils.getTargetSize(this, 3);
			mPreviewGalleryAdapter = new ScrollViewAdapter(this, mPackageName, size);
			mPreviewGalleryAdapter.setPictureList(paths);

			initView();

			// The errorCode extra is removed and the intent is set again, so later getIntent reads
			// in this instance no longer show the dialog.
			if (intent.getExtras().containsKey("errorCode")) {
				final int errorCode = intent.getIntExtra("errorCode", 0);
				intent.removeExtra("errorCode");
				setIntent(intent);
				showErrorDialog(errorCode);
			}
		} else {
			// Without a matching pack the screen cannot be drawn, so it shows a toast and closes.
			ThemeUtils.showToast(this, R.string.asus_theme_chooser_theme_not_found);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The reused adapter gets the new target size before views are recreated, so images reload
		// at the size that fits the new configuration.
		if (mPreviewGalleryAdapter != null) {
			Size size = ImageUtils.getTargetSize(this, 3);
			mPreviewGalleryAdapter.setTargetSize(size);
		}

		// setContentView replaces every view, so initView must run again to find and bind the new
		// ones.
		setContentView(R.layout.asus_theme_chooser_theme_item_layout);

		initView();
	}

	private void initView() {
		final TextView textViewName = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_name);
		final TextView textViewAuthor = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_author);
		final TextView textViewVersion = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_version);
		final TextView textViewSize = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_size);
		final TextView textViewDescriptionContent = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_description_content);
		final GridView bottonDisplayer = (GridView) findViewById(R.id.asus_theme_chooser_botton_displayer);

		mPreviewGalleryView = (RecyclerView) findViewById(R.id.asus_theme_chooser_preview_gallery_view);
		mButtonL = (Button) findViewById(R.id.asus_theme_chooser_theme_item_button_left);
		mButtonR = (Button) findViewById(R.id.asus_theme_chooser_theme_item_button_right);
		mDeleteButton = (ImageButton) findViewById(R.id.asus_theme_chooser_theme_item_button_delete);
		mProgressBar = (ProgressBar) findViewById(R.id.asus_theme_chooser_item_progress_bar);
		mProgressBarTextLeft = (TextView) findViewById(R.id.asus_theme_chooser_item_progress_bar_text_left);
		mProgressBarTextRight = (TextView) findViewById(R.id.asus_theme_chooser_item_progress_bar_text_right);
		mDownloadCancel = (ImageButton) findViewById(R.id.asus_theme_chooser_item_download_cancel_button);

		// This call needs the buttons found just above, so it must come after the lookups.
		setupBtnStatus();

		// Network data takes priority for the name, author and description; mName is only filled
		// here if the earlier sources left it empty.
		final ThemeNetData tempData = ThemeListManager.getInstance().getTheme(mPackageName);
		if (tempData != null) {
			if (TextUtils.isEmpty(mName)) {
				mName = tempData.getThemeName();
			}
			textViewName.setText(tempData.getThemeName());
			textViewAuthor.setText(tempData.getThemeAuthor());
			textViewDescriptionContent.setText(Html.fromHtml(
					tempData.getThemeDescription()));
		} else {
			textViewName.setText(mThemePackInfo.getName());
			textViewAuthor.setText(mThemePackInfo.getThemePack().getDescription().getAuthor());

			String descriptionString = ThemePackUtils.getStringResource(this, mThemePackInfo.getPackageName(),
					"asus_theme_description");

			if (TextUtils.isEmpty(descriptionString)) {
				descriptionString = mThemePackInfo.getThemePack().getDescription().getDescription();
			}

			// The literal string "null" is treated as missing. Newlines become <br> because
			// Html.fromHtml treats them as plain whitespace.
			if (!TextUtils.isEmpty(descriptionString) && !(descriptionString.equals("null"))) {
				textViewDescriptionContent.setText(Html.fromHtml(
						descriptionString.replace("\n", "<br>")));
			} else {
				textViewDescriptionContent.setVisibility(View.INVISIBLE);
			}
		}

		// A version name of "1.2" is shown as "V 1.2"; an empty version shows nothing.
		textViewVersion.setText(TextUtils.isEmpty(mVersion) ? "" : "V " + mVersion);

		if (TextUtils.isEmpty(mFileSizeMegaBytes)) {
			textViewSize.setVisibility(View.INVISIBLE);
		} else {
			textViewSize.setVisibility(View.VISIBLE);
			textViewSize.setText(mFileSizeMegaBytes);
		}

		mPreviewGalleryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mPreviewGalleryView.setLayoutManager(mPreviewGalleryLayoutManager);
		mPreviewGalleryView.setAdapter(mPreviewGalleryAdapter);
		mPreviewGalleryView.setOnScrollListener(new PreviewGalleryOnScrollListener()) ;

		mBottomIndicatorAdapter = new BottomIndicatorAdapter(mPreviewsNumber);
		Size size = BottomIndicatorAdapter.getIndicatorSize(this);
		int width = (int) size.getWidth();
		int height = (int) size.getHeight();
		int indicator_space = (int) getResources().getDimension(R.dimen.themeapp_bottom_indicator_adapter_space);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottonDisplayer.getLayoutParams();
		// The width fits all indicators plus the gaps between them; for example, 4 previews of
		// 20px with an 8px space give 4*20 + 3*8 = 104px.
		lp.width = mPreviewsNumber * width + (mPreviewsNumber - 1) * indicator_space;
		lp.height = height;
		bottonDisplayer.setNumColumns(mPreviewsNumber);
		bottonDisplayer.setLayoutParams(lp);
		bottonDisplayer.setColumnWidth(width);
		bottonDisplayer.setAdapter(mBottomIndicatorAdapter);

		// appInfo is passed to isUndeletableThemePack and its flags are read afterwards; for
		// content type 1 it stays a fresh ApplicationInfo.
		ApplicationInfo appInfo = new ApplicationInfo();
		mUndeletable = (mThemePackContentType == 0)
				? ThemeUtils.isUndeletableThemePack(
				this, mPackageName, appInfo) : false;
		// All-users uninstall is requested only when the pack is deletable and its flags include
		// FLAG_INSTALLED.
		mIsUninstallAllUsers = (!mUndeletable && ((appInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0));

		refreshDeleteButtonState();
		mDeleteButton.setOnClickListener(new UninstallButtonListener());
	}

	public void onPause() {
		super.onPause();
		// Pending asset-loading tasks kept by FileManager are cleared whenever the screen leaves
		// the foreground.
		FileManager.getInstance(getApplication()).clearAssetTaskMap();
		if (ThemeAppActivity.DEBUG) Log.d(TAG, TAG + "is onPause");
	}

	protected void onDestroy() {
		if (ThemeAppActivity.DEBUG) Log.d(TAG, TAG + "is onDestroy");
		// The progress listener is detached so ContentDownloader no longer calls into this
		// activity's views; pending apply jobs are then cancelled.
		ContentDownloader.getInstance().removeListener(mDownloadUrl, mProgressListener);
		mApplyThemeExecutor.cancelPendingJobs();
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
		AsusGoogleTracker.activityStart(this);

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// The "package" data scheme is required for the package added and replaced broadcasts to
		// match this filter.
		intentFilter.addDataScheme("package");
		registerReceiver(mPackageChangeReceiver, intentFilter);

		IntentFilter downloadFilter = new IntentFilter();
		// These local broadcasts come from in-app download and install code;
		// mContentDownloadReceiver handles them until onStop unregisters it.
		downloadFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
		downloadFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
		downloadFilter.addAction("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
		downloadFilter.addAction("com.teltario.themeapp.REMOVE_PACKAGE");
		downloadFilter.addAction("com.teltario.themeapp.UPDATE_UI");
		LocalBroadcastManager.getInstance(this).registerReceiver(mContentDownloadReceiver,
				downloadFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AsusGoogleTracker.activityStop(this);
		unregisterReceiver(mPackageChangeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mContentDownloadReceiver);
		if (ThemeAppActivity.DEBUG) Log.d(TAG, TAG + "is onStop");
	}

	public void onResume() {
		super.onResume();

		// An adapter that still has items is reused. An empty one, for example one cleared by
		// onTrimMemory, is rebuilt from the preview paths.
		if (mPreviewGalleryAdapter != null && mPreviewGalleryAdapter.getItemCount() != 0) {
			mPreviewGalleryAdapter.notifyDataSetChanged();
		} else {
			String[] paths = ThemePackUtils.getPreviews(getApplication(), mThemePackInfo.getPackageName(),
					mThemePackContentType);
			Size size = ImageUtils.getTargetSize(this, 3);
			mPreviewGalleryAdapter = new ScrollViewAdapter(this, mPackageName, size);
			mPreviewGalleryAdapter.setPictureList(paths);
			mPreviewGalleryView.setAdapter(mPreviewGalleryAdapter);
		}

		// The buttons are drawn from the current status first; refreshViewItemIfNeeded then
		// overrides them with progress views if a download is running.
		setupBtnStatus();

		refreshViewItemIfNeeded();
	}

	public void onTrimMemory(int level) {
		// Once the UI is hidden or memory is tighter, pending apply jobs are dropped and the
		// preview list is emptied; onResume then sees zero items and rebuilds it.
		if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)	{
			mApplyThemeExecutor.cancelPendingJobs();

			if (mPreviewGalleryAdapter != null && mPreviewGalleryAdapter.getItemCount() > 0) {
				String[] emptyPath = {};
				mPreviewGalleryAdapter.setPictureList(emptyPath);
				mPreviewGalleryAdapter.notifyDataSetChanged();
			}
		}
		super.onTrimMemory(level);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UNINSTALL) {
			finish();
		}
	}

	private class PreviewGalleryOnScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// The indicator follows the first fully visible preview. When none is fully visible
			// the result is -1, so the first partly visible one is used.
			int currentPosition = mPreviewGalleryLayoutManager.findFirstCompletelyVisibleItemPosition();
			if (currentPosition == -1) {
				currentPosition = mPreviewGalleryLayoutManager.findFirstVisibleItemPosition();
			}
			mBottomIndicatorAdapter.setCurrentPosition(currentPosition);
			mBottomIndicatorAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Snapping only happens when scrolling has stopped and the gallery has items.
			if (newState != RecyclerView.SCROLL_STATE_IDLE
					|| mPreviewGalleryLayoutManager.getItemCount() <= 0) {
				return;
			}

			// Once scrolling stops, snap the gallery so a preview lines up with the left edge.
			int[] targetCoordinateOfLeftTopCorner = new int[2];
			int lastCompleteVisiblePosition = mPreviewGalleryLayoutManager.findLastCompletelyVisibleItemPosition();
			int lastItemPosition =  mPreviewGalleryLayoutManager.getItemCount() - 1;
			// When the last preview is fully visible, the gallery settles on it and the indicator
			// marks the last position.
			if (lastCompleteVisiblePosition == lastItemPosition) {
				mPreviewGalleryView.smoothScrollToPosition(lastItemPosition);
				mBottomIndicatorAdapter.setCurrentPosition(lastItemPosition);
				mBottomIndicatorAdapter.notifyDataSetChanged();
			} else {
				View firstView = mPreviewGalleryLayoutManager.getChildAt(0);
				if (firstView != null) {
					firstView.getLocationInWindow(targetCoordinateOfLeftTopCorner);
					// Positions are in window coordinates. If the first child has scrolled off the
					// left by more than half its width, the snap targets the second child; for
					// example, x=-300 with width 500 gives -300+250<0.
					if (Integer.valueOf(targetCoordinateOfLeftTopCorner[0]) < 0) {
						if (Integer.valueOf(targetCoordinateOfLeftTopCorner[0]) + firstView.getWidth() / 2 < 0) {
							View secondView = mPreviewGalleryLayoutManager.getChildAt(1);
							if (secondView != null) {
								secondView.getLocationInWindow(targetCoordinateOfLeftTopCorner);
							}
						}
					}
					// The view is scrolled so the chosen child's left edge rests mGalleryInterval
					// from the edge; a first child at x=-100 scrolls by -100-mGalleryInterval and
					// returns into view.
					mPreviewGalleryView.smoothScrollBy(
							targetCoordinateOfLeftTopCorner[0] - mGalleryInterval,
							targetCoordinateOfLeftTopCorner[1]);
					int indicatorPosition = mPreviewGalleryLayoutManager.findFirstVisibleItemPosition();
					mBottomIndicatorAdapter.setCurrentPosition(indicatorPosition);
					mBottomIndicatorAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDialogDismissed() {

	}

	private class DownloadOnClickListener implements View.OnClickListener {
		private Button mButton;

		public DownloadOnClickListener(Button button) {
			mButton = button;
		}

		@Override
		public void onClick(View v) {
			// Without a network connection only a toast is shown and no download starts.
			if (!NetworkUtils.isNetworkConnected(MyThemeItemActivity.this)) {
				ThemeUtils.showToast(MyThemeItemActivity.this, R.string.asus_theme_chooser_no_network_warning);
				return;
			}

			if (!TextUtils.isEmpty(mDownloadUrl)) {
				// With a download URL the file is fetched in-app; the button is disabled and the
				// status is recorded as 7, the value setViewItem maps to the downloading state.
				ContentDownloader.getInstance().startDownload(new DownloadInfo(
						mPackageName, "", null, mName, 0, "", Collections.emptyList(), mDownloadUrl), true);
				MyThemeItemActivity.this.setButtonDownloading(mButton);
				mStatusCallback.mStatus = 7;
			} else {
				// Without a URL the download is handed to ThemeUtils' market request.
				ThemeUtils.requestMarketDownload(MyThemeItemActivity.this, mPackageName);
			}
		}
	}

	private class PriceOnClickListener implements View.OnClickListener {
		/**
		 * This field shadows the activity's mName with the name captured when the listener was
		 * made; an empty name makes the click do nothing.
		 */
		private String mName = "";

		public PriceOnClickListener(String name) {
			mName = name;
		}

		@Override
		public void onClick(View v) {
			// The activity monitor serialises apply requests from repeated clicks.
			synchronized (MyThemeItemActivity.this) {
				if (!TextUtils.isEmpty(mName)) {
					mApplyThemeExecutor.applyTheme(mPackageName, mName,
							mThemePackContentType);
				}
			}
		}
	}

	private class UninstallButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View  v) {
			// A delete event is tracked first. Content type 0 then opens the system uninstall,
			// type 1 opens a confirmation dialog, and any other type does nothing more.
			AsusGoogleTracker.deleteThemePack(MyThemeItemActivity.this, mPackageName);

			switch (mThemePackContentType) {
				case 0:
					uninstallPkg(mPackageName);
					break;
				case 1:
					final ThemeDialogFragment dialogFragment = ThemeDialogFragment.
							newDialog(ThemeDialogFragment.DIALOG_TYPE.DELETE_THEME, mName,
									mPackageName);
					dialogFragment.show(getFragmentManager(),
							ThemeDialogFragment.DIALOG_TYPE.DELETE_THEME.name());
					break;
			}
		}
	}

	class DownloadCancelOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(mDownloadUrl)) {
				ContentDownloader contentDownloader = ContentDownloader.getInstance();
				// The download and this screen's listener are both removed. The status-changed
				// broadcast then reaches this activity's own receiver, which calls
				// refreshViewItemIfNeeded to redraw the normal buttons.
				contentDownloader.removeDownload(mDownloadUrl);
				contentDownloader.removeListener(mDownloadUrl, mProgressListener);

				Intent intent = new Intent("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
				LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
			}
		}
	}

	private class ScrollViewAdapter extends HorizontalScrollViewAdapter {
		public ScrollViewAdapter(Activity activity, String pkgName, Size size) {
			super(activity, pkgName, true, MyThemeItemActivity.this.mThemePackContentType, size);
		}

		/**
		 * Each preview path is wrapped in a ThemePackInfo carrying the package and content type,
		 * so FileManager can load that image at the adapter's target size.
		 */
		protected void preparePreviewImage(int position, ImageView image) {
			ThemePackInfo themePackItem = new ThemePackInfo(
					mPackageName, mPreviewPathList[position]);
			themePackItem.setContentType(mThemePackContentType);
			themePackItem.setPackageName(mPackageName);
			themePackItem.setThumbnailPath(mPreviewPathList[position]);

			FileManager.getInstance(mApplication).loadBitmap(themePackItem, image, mTargetSize);
		}
	}

	private void showErrorDialog(int errorCode) {
		final FragmentManager fm = getSupportFragmentManager();
		// The dialog is tagged with mName, so a second error for the same theme is not shown while
		// one is already open.
		if (fm.findFragmentByTag(mName) == null) {
			InstallErrorDialog.Companion.create(mName, errorCode).show(fm, mName);
		}
	}

	private boolean isDownloading() {
		// A missing URL always counts as not downloading.
		return !TextUtils.isEmpty(mDownloadUrl) &&
				ContentDownloader.getInstance().isDownloading(mDownloadUrl);
	}

	private void refreshViewItemIfNeeded() {
		// While downloading, all buttons are hidden, and the progress bar, percentage text and an
		// enabled cancel button are shown.
		if (isDownloading()) {
			mButtonL.setVisibility(View.INVISIBLE);
			mButtonR.setVisibility(View.INVISIBLE);
			mDeleteButton.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBarTextLeft.setVisibility(View.GONE);
			mProgressBarTextRight.setVisibility(View.VISIBLE);
			mDownloadCancel.setEnabled(true);
			mDownloadCancel.setVisibility(View.VISIBLE);
			mDownloadCancel.setOnClickListener(new DownloadCancelOnClickListener());

			ContentDownloader contentDownloader = ContentDownloader.getInstance();
			Cursor c = contentDownloader.queryByUrl(mDownloadUrl);

			// Without a cursor these defaults are used: pending status with zero bytes, which
			// shows the waiting text.
			int downloaded = 0;
			int totalSize = 0;
			int statusCode = DownloadManager.STATUS_PENDING;
			int reason = -1;

			if (c != null) {
				downloaded = contentDownloader.getBytesSoFar(c);
				totalSize = contentDownloader.getTotalSize(c);
				statusCode = contentDownloader.getStatus(c);
				reason =  contentDownloader.getReason(c);
				c.close();
			}

			// A finished download is reported once through onResult. Otherwise the current
			// progress is drawn and the listener subscribes for further updates.
			if (statusCode == DownloadManager.STATUS_SUCCESSFUL
					|| statusCode == DownloadManager.STATUS_FAILED) {
				mProgressListener.onResult(
						statusCode == DownloadManager.STATUS_SUCCESSFUL, reason);
			} else {
				mProgressListener.onProgress(downloaded, totalSize, statusCode);
				contentDownloader.addListener(mDownloadUrl, mProgressListener);
			}
		} else {
			// When not downloading, the buttons are rebuilt from the current pack status.
			setupBtnStatus();
		}
	}

	private void refreshDeleteButtonState() {
		if (mUndeletable) {
			mDeleteButton.setVisibility(View.INVISIBLE);
			mDeleteButton.setEnabled(false);
		} else {
			mDeleteButton.setVisibility(View.VISIBLE);
			mDeleteButton.setEnabled(true);
		}
	}

	private void setupBtnStatus() {
		ThemePackInfo packInfo = new ThemePackInfo(mPackageName);
		packInfo.setVersionName(mVersion);
		packInfo.setContentType(mThemePackContentType);
		MyThemeButtonStatus.MyThemeItemStatusCallback buttonStatus = new MyThemeButtonStatus.MyThemeItemStatusCallback();
		// For statuses 0, 1 and 2, mIsUpdate is true when GridViewListSorter reports the pack as
		// not updated, which adds the left update button in setViewItem.
		buttonStatus.mStatus = mPriceButtonStatus.getStatus(packInfo);
		buttonStatus.mIsUpdate = false;

		if ((buttonStatus.mStatus == 1) ||
				(buttonStatus.mStatus == 2) ||
				(buttonStatus.mStatus == 0)) {
			buttonStatus.mIsUpdate =
					!GridViewListSorter.getInstance(getApplication()).isThemePackUpdated(
							packInfo.getPackageName(), mThemePackContentType);
		}
		// The callback is stored so the download listener can change its status later.
		mStatusCallback = buttonStatus;
		setViewItem(mName, buttonStatus);
	}

	private void setViewItem(String name, MyThemeButtonStatus.MyThemeItemStatusCallback buttonStatus) {
		final Resources res = getResources();

		// Every view is reset to the default layout first, so the switch below only changes what
		// differs from it; any status not listed keeps an enabled, unlabelled right button.
		mButtonL.setVisibility(View.GONE);
		mButtonR.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mProgressBarTextLeft.setVisibility(View.GONE);
		mProgressBarTextRight.setVisibility(View.GONE);
		mDownloadCancel.setVisibility(View.GONE);
		mButtonR.setEnabled(true);
		refreshDeleteButtonState();

		switch (buttonStatus.mStatus) {
			// Statuses 0 and 2 show the applied label and disable the button.
			case 0:
			case 2:
				mButtonR.setText(res.getText(R.string.asus_theme_chooser_applied));
				mButtonR.setTextColor(res.getColor(
						R.color.asus_theme_chooser_regular_button_text));
				mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_applied);
				mButtonR.setEnabled(false);
				break;
			// Status 1 is the only one that applies the theme when clicked.
			case 1:
				mButtonR.setText(res.getText(R.string.asus_theme_chooser_apply));
				mButtonR.setTextColor(res.getColor(
						R.color.asus_theme_chooser_regular_button_text));
				mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				mButtonR.setTag(mPackageName);
				mPriceOnClickListener = new PriceOnClickListener(name);
				mButtonR.setOnClickListener(mPriceOnClickListener);
				break;
			// Statuses 10, 12, 5 and 9 each show their own label on a disabled button.
			case 10:
				mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_not_purchased));
				mButtonR.setTextColor(res.getColor(R.color.asus_theme_chooser_regular_button_text));
				mButtonR.setEnabled(false);
				break;
			case 12:
				mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_not_verified));
				mButtonR.setTextColor(res.getColor(R.color.asus_theme_chooser_regular_button_text));
				mButtonR.setEnabled(false);
				break;
			case 5:
				mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_not_published));
				mButtonR.setTextColor(res.getColor(R.color.asus_theme_chooser_regular_button_text));
				mButtonR.setEnabled(false);
				break;
			case 9:
				mButtonR.setText(res.getText(R.string.asus_theme_chooser_btn_unavailable));
				mButtonR.setTextColor(res.getColor(R.color.asus_theme_chooser_regular_button_text));
				mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				mButtonR.setEnabled(false);
				break;
			// Status 6 turns the right button into an update button that starts a download.
			case 6:
				mButtonR.setText(res.getText(R.string.asus_theme_chooser_update));
				mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
				mButtonR.setTextColor(res.getColor(R.color.asus_theme_chooser_btn_share));
				mButtonR.setOnClickListener(new DownloadOnClickListener(mButtonR));
				break;
			case 7:
				setButtonDownloading(mButtonR);
				break;
		}

		// The update button is shown on the left only when setupBtnStatus flagged it, so it can
		// appear next to an applied or apply button.
		if (buttonStatus.mIsUpdate) {
			mButtonL.setEnabled(true);
			mButtonL.setVisibility(View.VISIBLE);
			mButtonL.setText(res.getText(R.string.asus_theme_chooser_update));
			mButtonL.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
			mButtonL.setOnClickListener(new DownloadOnClickListener(mButtonL));
		}
	}

	private void setButtonDownloading(Button button) {
		if (button != null) {
			button.setEnabled(false);
		}
	}

	private void uninstallPkg(String pkgName) {
		Uri packageURI = Uri.parse("package:" + pkgName);
		// The system uninstall screen is started for a result, so onActivityResult closes this
		// screen once it returns.
		Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
		uninstallIntent.putExtra(EXTRA_UNINSTALL_ALL_USERS, mIsUninstallAllUsers);
		startActivityForResult(uninstallIntent, REQUEST_UNINSTALL);
	}

	private boolean isDefaultTheme(String packageName) {
		return packageName.equals("com.teltario.res.defaulttheme");
	}

	private final BroadcastReceiver mPackageChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
					Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				final String pkgName = intent.getData().getSchemeSpecificPart();
				// Only broadcasts for this screen's package that has a download URL and no running
				// download cause a refresh.
				if (pkgName.equals(mPackageName)) {
					if (!TextUtils.isEmpty(mDownloadUrl)) {
						if (!ContentDownloader.getInstance().isDownloading(
								mDownloadUrl)) {
							refreshViewItemIfNeeded();
						}
					}
				}
			}
		}
	};

	private final BroadcastReceiver mContentDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A status change always refreshes, a removal of this package closes the screen, and
			// the install succeeded, install failed and update UI actions refresh only when their
			// installFailedUrl extra equals mDownloadUrl.
			if ("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED".equals(action)) {
				refreshViewItemIfNeeded();
			} else if ("com.teltario.themeapp.REMOVE_PACKAGE".equals(action)) {
				final String removePackage = intent.getStringExtra("packageName");
				if (!TextUtils.isEmpty(removePackage) &&
						mPackageName.equals(removePackage)) {
					finish();
				}
			} else {
				final String action_url = intent.getStringExtra("installFailedUrl");
				if (!TextUtils.isEmpty(action_url) &&
						TextUtils.equals(action_url, mDownloadUrl)) {
					refreshViewItemIfNeeded();
				}
			}
		}
	};

	private ContentDownloader.DownloadListener mProgressListener = new ContentDownloader.DownloadListener() {
		// The bar is filled and shows the installing text, the cancel button is hidden and the
		// listener unsubscribes. On failure the error dialog opens and the view refreshes.
		public void onResult(boolean successful, int errorCode) {
			mProgressBarTextLeft.setVisibility(View.GONE);
			mProgressBarTextRight.setText(R.string.asus_theme_chooser_download_installation_running);
			mProgressBar.setProgress(mProgressBar.getMax());
			mDownloadCancel.setVisibility(View.GONE);
			ContentDownloader.getInstance().removeListener(
					mDownloadUrl, mProgressListener);

			if (!successful) {
				showErrorDialog(errorCode);
				refreshViewItemIfNeeded();
			}
		}

		public void onProgress(int downloaded, int totalSize, int status) {
			// A running download shows bytes as a percentage; for example, 1,572,864 of 5,242,880
			// bytes gives "30 %". Paused and pending show the waiting text, and other statuses
			// leave the views unchanged.
			switch(status) {
				case DownloadManager.STATUS_RUNNING:
					mProgressBar.setMax(totalSize);
					mProgressBar.setProgress(downloaded);

					String progress = String.valueOf((int) ((double) downloaded /
							(double) totalSize * 100)).concat(" %");
					mProgressBarTextRight.setText(progress);
					break;
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
					mProgressBarTextRight.setText(R.string.asus_theme_chooser_my_theme_waiting_for_network);
					break;
			}
		}
	};
}
