/*
 * Shows the detail page for one theme package and drives its single action button through apply,
 * download, buy, sign-in and progress states. onCreate reads the theme from ThemeListManager and
 * its preview URLs from ThemeDatabase, then initView/bindView choose between an offline retry
 * layout and the online layout. The online layout waits for PurchaseManager setup, which starts an
 * AsyncSetButtonStatus task; its result code is turned into button text, colours and listeners by
 * setButtonStatus. Download progress arrives through mProgressListener registered with
 * ContentDownloader, and package or local broadcasts (registered in onStart, removed in onStop)
 * start a new status task. mAsyncSetButtonStatus, guarded by a lock on the activity, keeps at most
 * one status task running at a time.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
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
import com.teltario.lib.cv.PurchaseNVerifyManager;
import com.teltario.lib.purchase.iab.IabResult;
import com.teltario.lib.purchase.iab.Purchase;
import com.teltario.themeapp.contentprovider.ThemeDatabase;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ImageUtils;
import com.teltario.themeapp.util.SwyftMediaUtils;
import com.teltario.themeapp.util.ThemeDialogFragment;
import com.teltario.themeapp.util.ThemeUtils;
import com.teltario.themeapp.ui.detailpage.LockableScrollView;
import com.teltario.themeapp.util.menu.ShareActionToolbarActivity;

import java.util.Collections;

import app.download.DownloadInfo;
import app.store.fragment.InstallErrorDialog;
import network.NetworkUtils;

public class AllThemeItemActivity extends ShareActionToolbarActivity
        implements ThemeDialogFragment.DialogEventListener {
    private final static String TAG = AllThemeItemActivity.class.getSimpleName();
    /**
     * Compared with the billing response in IABOnPurchaseListener; a purchase that fails with this
     * code still starts the download, because the item is already owned.
     */
    private final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    /**
     * Request code for the system uninstall screen; onActivityResult rebinds the page only when
     * this code comes back with RESULT_OK.
     */
    private static final int REQUEST_UNINSTALL = 1;

    /**
     * Offline widgets are made visible by initRetryView and hidden again by initOnlineView.
     */
    private ImageView mImageViewOffline;// No network blank
    private TextView mTextViewOffline;
    private Button mButtonOffline;

    private TextView mTextViewName;// information view
    private TextView mTextViewAuthor;
    private TextView mTextViewVersion;
    private TextView mTextViewSize;
    /**
     * Set once from the "packageName" extra and used as the key for the theme list, the preview
     * query, the billing SKU and the package broadcast filter.
     */
    private String mPackageName;
    /**
     * Starts as the "packagePrice" extra; each finished AsyncSetButtonStatus overwrites it, and
     * status 4 shows it as the button label when it is not empty.
     */
    private String mPrice;
    private Activity mActivity;
    private String mName;
    /**
     * Key for the ContentDownloader query, listener and cancel calls and for matching
     * install-failed broadcasts; when empty, isDownloading returns false and
     * DownloadButtonListener asks the market instead of downloading directly.
     */
    private String mDownloadUrl;
    /**
     * When false, initOnlineView hides and disables the delete button.
     */
    private boolean mIsPublished = false;
    /**
     * Filled only when the theme was found in onCreate; handed to the gallery adapter on every
     * online bind so previews come back after onTrimMemory or the offline view emptied them.
     */
    private String[] mPictureList;

    private LockableScrollView mCustomizedScrollView;
    private RecyclerView mPreviewGalleryView;// PreviewGalleryView
    private BottomIndicatorAdapter mBottomIndicatorAdapter;
    private LinearLayoutManager mPreviewGalleryLayoutManager;
    /**
     * Gap subtracted when snapping the gallery so the snapped item stops at this offset instead of
     * at the window edge.
     */
    private int mGalleryInterval;
    /**
     * Created once in onCreate and kept across configuration changes; only its target size and
     * picture list change afterwards.
     */
    private HorizontalScrollViewAdapter mPreviewGalleryAdapter;
    private Button mButtonL;// Button view
    private Button mButtonR;
    private ImageButton mDeleteButton;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTextLeft;
    private TextView mProgressBarTextRight;
    private ImageButton mDownloadCancel;
    private final NetworkRetryListener mNetworkRetryListener = new NetworkRetryListener();// No network retry

    private PurchaseManager mPurchaseManager = PurchaseManager.getInstance();
    private String mSkuID;
    private ApplyThemeExecutor mApplyThemeExecutor;
    private AllThemeButtonStatus mAllThemeButtonStatus;
    /**
     * Non-null while a status task is in flight; every starter checks it for null under a lock on
     * the activity and onPostExecute clears it, so requests that arrive during a run are dropped
     * instead of queued.
     */
    private AsyncSetButtonStatus mAsyncSetButtonStatus = null;
    /**
     * Replaced each time setButtonStatus reaches status 1 so the listener carries the current
     * theme name.
     */
    private PriceOnClickListener mPriceOnClickListener;

    /**
     * Reads the preview_url column of every row the database returns for the package, in cursor
     * order; a null cursor or no rows gives an empty array, and the cursor is closed once it is
     * read. Three rows give an array of length 3.
     */
    private String[] getPreviews(String packageName) {
        ThemeDatabase mDatabase = new ThemeDatabase(this);
        Cursor cursor = mDatabase.queryPreviewsByTheme(packageName);
        String[] ba = new String[0];
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ba = new String[cursor.getCount()];
                int i = 0;
                do {
                    ba[i++] = ThemeDatabase.getStringFromCursor(cursor, "preview_url");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ba;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asus_theme_chooser_theme_item_layout);
        mActivity = this;
        // Phone-mode devices are locked to portrait; other devices keep the default orientation
        // behaviour.
        if (ThemeUtils.isPhoneMode(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        mPackageName = intent.getStringExtra("packageName");
        mPrice = intent.getStringExtra("packagePrice");
        mSkuID = ThemeUtils.getIABSkuFromPkgName(mPackageName);
        mAllThemeButtonStatus = new AllThemeButtonStatus();
        mApplyThemeExecutor = new ApplyThemeExecutor(this);
        // The page depends on the theme being in ThemeListManager's list; when it is not, a toast
        // is shown and the activity is asked to finish.
        ThemeNetData tempData = ThemeListManager.getInstance().getTheme(mPackageName);
        if (tempData != null) {
            mPictureList = getPreviews(mPackageName);
            mIsPublished = tempData.isPublished();
            mName = tempData.getThemeName();
            mDownloadUrl = tempData.getDownloadUrl();
        } else {
            ThemeUtils.showToast(this, R.string.asus_theme_chooser_theme_not_found);
            finish();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.theme_item_toolbar);
        initToolbar(toolbar, mPackageName);

        // Preview size is computed before the adapter exists because the adapter takes it in its
        // constructor.
        Size previewSize = ImageUtils.getTargetSize(this, 2);
        // The adapter must exist before initView, since bindView leads to initOnlineView or
        // initRetryView, both of which call setPictureList on it.
        mPreviewGalleryAdapter = new ScrollViewAdapter(this, mPackageName, previewSize);

        initView();
        // The error code is removed and the trimmed intent stored with setIntent, so later reads
        // of getIntent() no longer see it and the install error dialog is not raised again from
        // the same intent.
        if (intent.getExtras().containsKey("errorCode")) {
            int errorCode = intent.getIntExtra("errorCode", -1);
            intent.removeExtra("errorCode");
            setIntent(intent);
            showErrorDialog(errorCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout replaces every view, so cached image tasks are dropped, the
        // gallery's target size is recomputed for the new screen, and initView must fetch all view
        // references again.
        FileManager.getInstance(this.getApplication()).clearUrlTaskMap();
        if (mPreviewGalleryAdapter != null) {
            Size previewSize = ImageUtils.getTargetSize(this, 2);
            mPreviewGalleryAdapter.setTargetSize(previewSize);
        }
        setContentView(R.layout.asus_theme_chooser_theme_item_layout);
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops FileManager's URL task map whenever the page leaves the foreground, as is also
        // done on a configuration change.
        FileManager.getInstance(this.getApplication()).clearUrlTaskMap();
        if (ThemeAppActivity.DEBUG) Log.d(TAG, TAG + "is onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume picks up network or install changes made while the page was
        // hidden; on first launch this runs after the bind already done in initView.
        bindView();
    }

    @Override
    protected void onDestroy() {
        if (ThemeAppActivity.DEBUG) Log.d(TAG, TAG + "is onDestroy");
        // The progress listener is registered on the shared ContentDownloader, so it is removed
        // here; pending apply jobs are cancelled as well.
        ContentDownloader.getInstance()
                .removeListener(mDownloadUrl, mProgressListener);
        mApplyThemeExecutor.cancelPendingJobs();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AsusGoogleTracker.activityStart(this);
        // Package broadcasts carry a package: URI, so the filter needs the "package" data scheme
        // or none of these actions would match.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(mPackageChangeReceiver, packageFilter);
        // These actions come through LocalBroadcastManager, sent from inside the app, including
        // the cancel handler in this class.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
        downloadFilter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
        downloadFilter.addAction("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
        downloadFilter.addAction("com.teltario.themeapp.REMOVE_PACKAGE");
        downloadFilter.addAction("com.teltario.themeapp.UPDATE_UI");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mContentDownloadReceiver, downloadFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AsusGoogleTracker.activityStop(this);
        // Both receivers are unregistered here to match their registration in onStart.
        unregisterReceiver(mPackageChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mContentDownloadReceiver);
        if (ThemeAppActivity.DEBUG) Log.d(TAG, TAG + "is onStop");
    }

    @Override
    public void onTrimMemory(int level) {
        // From TRIM_MEMORY_UI_HIDDEN upward, pending apply jobs are cancelled and the gallery is
        // emptied; the next online bind, such as in onResume, restores the list from mPictureList.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            mApplyThemeExecutor.cancelPendingJobs();
            if (mPreviewGalleryAdapter != null && mPreviewGalleryAdapter.getItemCount() > 0) {
                String[] emptyPathesList = new String[0];
                mPreviewGalleryAdapter.setPictureList(emptyPathesList);
                mPreviewGalleryAdapter.notifyDataSetChanged();
            }
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Billing results are forwarded first so a purchase started with purchaseSKU can finish;
        // the uninstall check below runs for every result regardless.
        if (PurchaseManager.getInstance().getPurchaseNVerifyManager() != null) {
            mPurchaseManager.getPurchaseNVerifyManager().
                    handleActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == REQUEST_UNINSTALL && resultCode == Activity.RESULT_OK) {
            bindView();
        }
    }

    /**
     * Looks up every view this class uses and then binds; it must run after each setContentView,
     * since older references point to discarded views.
     */
    private void initView() {
        mImageViewOffline = (ImageView) findViewById(R.id.all_theme_item_information_no_network_image);
        mTextViewOffline = (TextView) findViewById(R.id.all_theme_item_information_no_network_text);
        mButtonOffline = (Button) findViewById(R.id.all_theme_item_information_no_network_button);

        mTextViewName = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_name);
        mTextViewAuthor = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_author);
        mTextViewVersion = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_version);
        mTextViewSize = (TextView) findViewById(R.id.asus_theme_chooser_theme_item_text_size);
        mCustomizedScrollView = (LockableScrollView) findViewById(R.id.asus_theme_chooser_theme_item_scrollview);

        mButtonL = (Button) findViewById(R.id.asus_theme_chooser_theme_item_button_left);
        mButtonR = (Button) findViewById(R.id.asus_theme_chooser_theme_item_button_right);

        mDeleteButton = (ImageButton) findViewById(R.id.asus_theme_chooser_theme_item_button_delete);
        mProgressBar = (ProgressBar) findViewById(R.id.asus_theme_chooser_item_progress_bar);
        mProgressBarTextLeft = (TextView)
                findViewById(R.id.asus_theme_chooser_item_progress_bar_text_left);
        mProgressBarTextRight = (TextView)
                findViewById(R.id.asus_theme_chooser_item_progress_bar_text_right);
        mDownloadCancel = (ImageButton) findViewById(R.id.asus_theme_chooser_item_download_cancel_button);

        bindView();
    }

    private void bindView() {
        // Chooses the layout from the current network state each time, so a page opened offline
        // switches to the online layout on a later bind.
        if (!NetworkUtils.isNetworkConnected(this)) {
            initRetryView();
        } else {
            initOnlineView();
        }
        // Asks for the toolbar menu to be rebuilt after the layout has been chosen.
        invalidateOptionsMenu();
    }

    /**
     * A missing or empty URL counts as not downloading without asking ContentDownloader.
     */
    private boolean isDownloading() {
        boolean isDownloading =
                !TextUtils.isEmpty(mDownloadUrl) ?
                        ContentDownloader.getInstance().isDownloading(mDownloadUrl) : false;
        return isDownloading;
    }

    /**
     * The status code is ignored while a download is running; the progress layout is shown
     * instead.
     */
    private void setButtonStatus(int status) {
        if (isDownloading()) {
            mButtonL.setVisibility(View.INVISIBLE);
            mButtonR.setVisibility(View.INVISIBLE);
            mDeleteButton.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBarTextLeft.setVisibility(View.VISIBLE);
            mProgressBarTextRight.setVisibility(View.VISIBLE);
            mDownloadCancel.setEnabled(true);
            mDownloadCancel.setVisibility(View.VISIBLE);
            // A new cancel listener is attached on each call, replacing the previous one.
            mDownloadCancel.setOnClickListener(new DownloadCancelOnClickListener());

            ContentDownloader contentDownloader = ContentDownloader.getInstance();
            // Defaults used when the downloader has no row for the URL: zero bytes and
            // STATUS_PENDING, which onProgress shows as the waiting text.
            int bytesSoFar = 0;
            int bytesTotal = 0;
            int downloadStatus = DownloadManager.STATUS_PENDING;
            int downloadReason = -1;
            Cursor cursor = contentDownloader.queryByUrl(mDownloadUrl);
            if (cursor != null) {
                bytesSoFar = contentDownloader.getBytesSoFar(cursor);
                bytesTotal = contentDownloader.getTotalSize(cursor);
                downloadStatus = contentDownloader.getStatus(cursor);
                downloadReason = contentDownloader.getReason(cursor);
                cursor.close();
            }
            // A finished download, successful or failed, goes straight to onResult; any other
            // state shows the current progress and registers for further updates. For example,
            // STATUS_RUNNING with 512 of 2048 bytes shows 25 %.
            boolean isFinal = false;
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                isFinal = true;
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                isFinal = true;
            }
            if (isFinal) {
                mProgressListener.onResult(downloadStatus == DownloadManager.STATUS_SUCCESSFUL, downloadReason);
            } else {
                mProgressListener.onProgress(bytesSoFar, bytesTotal, downloadStatus);
                contentDownloader.addListener(mDownloadUrl, mProgressListener);
            }
        } else {
            // Resets the shared layout before the switch, so each case only changes what differs;
            // codes with no case keep the right button visible and enabled with its previous text
            // and listener.
            mButtonL.setVisibility(View.GONE);
            mButtonR.setVisibility(View.VISIBLE);
            mDeleteButton.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mProgressBarTextLeft.setVisibility(View.GONE);
            mProgressBarTextRight.setVisibility(View.GONE);
            mDownloadCancel.setVisibility(View.GONE);
            mButtonR.setTextColor(getResources().getColor(R.color.asus_theme_chooser_regular_button_text));
            mButtonR.setEnabled(true);

            switch (status) {
                // Status 1: shows the apply label and a delete button; the click goes through
                // PriceOnClickListener to ApplyThemeExecutor.
                case 1:
                    mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_apply));
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                    mButtonR.setTag(mPackageName);
                    mPriceOnClickListener = new PriceOnClickListener(mName);
                    mButtonR.setOnClickListener(mPriceOnClickListener);
                    mDeleteButton.setVisibility(View.VISIBLE);
                    break;

                // Status 3: download label and a DownloadButtonListener, which downloads directly
                // or asks the market depending on mDownloadUrl.
                case 3:
                    mDeleteButton.setVisibility(View.INVISIBLE);
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_free);
                    mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_download));
                    mButtonR.setOnClickListener(new DownloadButtonListener(mButtonR));
                    break;

                // Status 4: buy button labelled with mPrice, or the default buy text when the
                // price is empty.
                case 4:
                    mDeleteButton.setVisibility(View.INVISIBLE);
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_buy);
                    if (!TextUtils.isEmpty(mPrice)) {
                        mButtonR.setText(mPrice);
                    } else {
                        mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_btn_buy));
                    }
                    // When not logged in, sign-in is offered only once setup is neither in
                    // progress nor unsupported; otherwise no listener is attached in this case.
                    if (!mPurchaseManager.isIABLogin()) {
                        if (mPurchaseManager.getSetupStatus() != PurchaseManager.SetupStatus.SETUP_IN_PORGRESS
                                && mPurchaseManager.getSetupStatus() != PurchaseManager.SetupStatus.NOT_SUPPORTED) {
                            mButtonR.setOnClickListener(new SignInIABButtonListener());
                        }
                    } else {
                        mButtonR.setOnClickListener(new IABDownloadButtonListener(mButtonR));
                    }

                    break;

                // Status 2: disabled applied label, with the delete button shown.
                case 2:
                    mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_applied));
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_applied);
                    mButtonR.setEnabled(false);
                    mDeleteButton.setVisibility(View.VISIBLE);
                    break;

                // Status 12: disabled not-verified label, with the delete button shown.
                case 12:
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                    mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_not_verified));
                    mButtonR.setEnabled(false);
                    mDeleteButton.setVisibility(View.VISIBLE);
                    break;

                // Status 5: disabled not-published label; the delete button stays hidden.
                case 5:
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_apply);
                    mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_not_published));
                    mButtonR.setEnabled(false);
                    break;

                // Status 9: unavailable label on the applied background; the button stays enabled
                // and no listener is set in this case.
                case 9:
                    mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_btn_unavailable));
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_applied);
                    break;

                // Status 11 sets up the same download button as status 3.
                case 11:
                    mButtonR.setBackgroundResource(R.drawable.asus_themechooser_btn_free);
                    mButtonR.setText(getResources().getText(R.string.asus_theme_chooser_download));
                    mButtonR.setOnClickListener(new DownloadButtonListener(mButtonR));
                    break;

                // Status 7 only disables the button, leaving its previous label.
                case 7:
                    setButtonDownloading(mButtonR);
                    break;
            }
        }
    }

    private void initOnlineView() {
        mImageViewOffline.setVisibility(View.INVISIBLE);
        mTextViewOffline.setVisibility(View.INVISIBLE);
        mButtonOffline.setVisibility(View.INVISIBLE);
        mTextViewName.setVisibility(View.VISIBLE);
        mTextViewAuthor.setVisibility(View.VISIBLE);
        mTextViewVersion.setVisibility(View.VISIBLE);
        mTextViewSize.setVisibility(View.VISIBLE);
        mCustomizedScrollView.setVisibility(View.VISIBLE);
        TextView textViewDescriptionContent = (TextView)
                findViewById(R.id.asus_theme_chooser_theme_item_text_description_content);
        // The right button stays hidden until the status task finishes, since setButtonStatus is
        // what makes it visible again.
        mButtonR.setVisibility(View.INVISIBLE);
        // Button status is computed only after purchase setup completes, through
        // SetButtonStatusListener and AsyncSetButtonStatus.
        mPurchaseManager.ensureSetupDone(new SetButtonStatusListener());

        ThemeNetData tempData = ThemeListManager.getInstance().getTheme(mPackageName);
        if (tempData != null) {
            mTextViewName.setText(tempData.getThemeName());
            mTextViewAuthor.setText(tempData.getThemeAuthor());
            // An empty version name shows nothing instead of a bare "V ".
            mTextViewVersion.setText(TextUtils.isEmpty(tempData.getVersionName()) ? "" :
                    "V " + tempData.getVersionName());
            mTextViewSize.setText(tempData.getSize());
            textViewDescriptionContent
                    .setText(Html.fromHtml(tempData.getThemeDescription().replace("\n", "<br>")));
            // The indicator count comes from a fresh database query, not from mPictureList.
            int previewsNumber = getPreviews(tempData.getPkgName()).length;
            mBottomIndicatorAdapter = new BottomIndicatorAdapter(previewsNumber);

            GridView bottonDisplayer =
                    (GridView) findViewById(R.id.asus_theme_chooser_botton_displayer);
            if (bottonDisplayer != null) {
                bottonDisplayer.setNumColumns(previewsNumber);
                Size iconSize = BottomIndicatorAdapter.getIndicatorSize(this);
                int columnWidth = iconSize.getWidth();
                int rowHeight = iconSize.getHeight();
                int adapterHorizontalPaddings = (int) getResources().getDimension(
                        R.dimen.themeapp_bottom_indicator_adapter_space);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottonDisplayer.getLayoutParams();
                // Width is the indicator widths plus the gaps between them; 4 indicators 20 px
                // wide with 8 px spacing give 4*20 + 3*8 = 104 px.
                lp.width = mBottomIndicatorAdapter.getCount() * columnWidth + (previewsNumber - 1) * adapterHorizontalPaddings;
                lp.height = rowHeight;
                bottonDisplayer.setLayoutParams(lp);
                bottonDisplayer.setColumnWidth(columnWidth);
                bottonDisplayer.setAdapter(mBottomIndicatorAdapter);
            }
        }
        mPreviewGalleryView = (RecyclerView)
                findViewById(R.id.asus_theme_chooser_preview_gallery_view);
        mPreviewGalleryLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mPreviewGalleryView.setLayoutManager(mPreviewGalleryLayoutManager);
        // One pixel is added to the item padding when computing the snap offset.
        mGalleryInterval = (int) getResources()
                .getDimension(R.dimen.gallery_item_right_padding) + 1;
        mPreviewGalleryAdapter.setPictureList(mPictureList);
        // The adapter is set only when it differs, so a rebind does not reset the gallery's
        // adapter and scroll position.
        if (mPreviewGalleryView.getAdapter() != mPreviewGalleryAdapter) {
            mPreviewGalleryView.setAdapter(mPreviewGalleryAdapter);
        }
        // setOnScrollListener replaces any listener set by an earlier bind, so repeated binds do
        // not stack listeners.
        mPreviewGalleryView.setOnScrollListener(new PreviewGalleryOnScrollListener());
        mDeleteButton.setOnClickListener(new UninstallButtonListener());
        // System apps and unpublished themes get no delete button at this point.
        if (ThemeUtils.isSystemApp(mActivity, mPackageName) || !mIsPublished) {
            mDeleteButton.setVisibility(View.INVISIBLE);
            mDeleteButton.setEnabled(false);
        }
    }

    /**
     * Hides the theme details and action controls, empties the gallery and waits for the retry
     * button; bindView switches back once a network is present.
     */
    private void initRetryView() {
        mImageViewOffline.setVisibility(View.VISIBLE);
        mTextViewOffline.setVisibility(View.VISIBLE);
        mButtonOffline.setVisibility(View.VISIBLE);
        mTextViewName.setVisibility(View.INVISIBLE);
        mTextViewAuthor.setVisibility(View.INVISIBLE);
        mTextViewVersion.setVisibility(View.INVISIBLE);
        mTextViewSize.setVisibility(View.INVISIBLE);
        mButtonL.setVisibility(View.INVISIBLE);
        mButtonR.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressBarTextLeft.setVisibility(View.GONE);
        mProgressBarTextRight.setVisibility(View.GONE);
        mDownloadCancel.setVisibility(View.GONE);
        mCustomizedScrollView.setVisibility(View.INVISIBLE);
        String[] emptyPathesList = new String[0];
        mPreviewGalleryAdapter.setPictureList(emptyPathesList);
        mButtonOffline.setOnClickListener(mNetworkRetryListener);
    }

    /**
     * The theme name is the fragment tag, so a dialog already showing for this theme is not shown
     * a second time.
     */
    private void showErrorDialog(int errorCode) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(mName) == null) {
            InstallErrorDialog.Companion.create(mName, errorCode)
                    .show(fragmentManager, mName);
        }
    }

    @Override
    public void onDialogDismissed() {
    }

    /**
     * Removes the download and its listener, then sends a local status-changed broadcast, which
     * mContentDownloadReceiver here turns into a new status task.
     */
    class DownloadCancelOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(mDownloadUrl)) {
                ContentDownloader contentDownloader = ContentDownloader.getInstance();
                contentDownloader.removeDownload(mDownloadUrl);
                contentDownloader.removeListener(mDownloadUrl, mProgressListener);
                Intent intent = new Intent("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
            }
        }
    }

    /**
     * A theme with no pack in ThemeStorageManager is removed with the system uninstall screen,
     * whose result returns through onActivityResult; otherwise a delete confirmation dialog is
     * shown.
     */
    private class UninstallButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AsusGoogleTracker.deleteThemePack(mActivity, mPackageName);
            ThemePackInfo themePackZip =
                    ThemeStorageManager.getInstance(AllThemeItemActivity.this.getApplication())
                            .getThemePackByName(mPackageName);
            if (themePackZip == null) {
                Uri packageURI = Uri.parse("package:" + mPackageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(uninstallIntent, REQUEST_UNINSTALL);
            } else {
                ThemeDialogFragment.newDialog(ThemeDialogFragment.DIALOG_TYPE.DELETE_THEME,
                        mName, mPackageName)
                        .show(getFragmentManager(), ThemeDialogFragment.DIALOG_TYPE.DELETE_THEME.name());
            }
        }
    }

    /**
     * Holds its own name copy, which shadows the activity's field; apply runs only when that name
     * is non-empty and under the same activity lock used for the status task.
     */
    private class PriceOnClickListener implements View.OnClickListener {
        private String mName = "";

        public PriceOnClickListener(String name) {
            mName = name;
        }

        @Override
        public void onClick(View v) {
            synchronized (AllThemeItemActivity.this) {
                if (!TextUtils.isEmpty(mName)) {
                    mApplyThemeExecutor.applyTheme(mPackageName, mName);
                }
            }
        }
    }

    /**
     * Loads each preview through FileManager by its path at the adapter's current target size.
     */
    private class ScrollViewAdapter extends HorizontalScrollViewAdapter {
        public ScrollViewAdapter(Activity activity,
                                 String path, Size targetSize) {
            super(activity, path, false, targetSize);
        }

        @Override
        protected void preparePreviewImage(final int position, final ImageView image) {
            FileManager.getInstance(mApplication).loadBitmap(
                    mPreviewPathList[position], image, mTargetSize);
        }
    }

    private class PreviewGalleryOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // When no item is fully visible, -1 comes back, so the first partly visible item is
            // used for the indicator instead.
            int position = mPreviewGalleryLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = mPreviewGalleryLayoutManager.findFirstVisibleItemPosition();
            }
            mBottomIndicatorAdapter.setCurrentPosition(position);
            mBottomIndicatorAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When scrolling stops with items present, the gallery snaps so that one item lines up
            // at mGalleryInterval from the left edge.
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    mPreviewGalleryLayoutManager.getItemCount() > 0) {
                int[] startingLocation = new int[2];
                int lastCompleteVisiblePosition =
                        mPreviewGalleryLayoutManager.findLastCompletelyVisibleItemPosition();
                int lastItemPosition = mPreviewGalleryLayoutManager.getItemCount() - 1;
                // When the last item is fully visible it is scrolled to and marked current, so the
                // end of the list is not snapped back.
                if (lastCompleteVisiblePosition == lastItemPosition) {
                    mPreviewGalleryView.smoothScrollToPosition(lastItemPosition);
                    mBottomIndicatorAdapter.setCurrentPosition(lastItemPosition);
                    mBottomIndicatorAdapter.notifyDataSetChanged();
                } else {
                    View view = mPreviewGalleryLayoutManager.getChildAt(0);
                    if (view != null) {
                        view.getLocationInWindow(startingLocation);
                        // Snap to the next item when less than half of the first one is shown
                        if (startingLocation[0] < 0 &&
                                startingLocation[0] + (view.getWidth() / 2) < 0) {
                            view = mPreviewGalleryLayoutManager.getChildAt(1);
                            if (view != null) {
                                view.getLocationInWindow(startingLocation);
                            }
                        }
                        // Scrolling by the item's x minus the interval leaves it at x =
                        // mGalleryInterval; the vertical part is ignored because a horizontal
                        // LinearLayoutManager cannot scroll vertically.
                        mPreviewGalleryView.smoothScrollBy(
                                startingLocation[0] - mGalleryInterval, startingLocation[1]);
                        int position =
                                mPreviewGalleryLayoutManager.findFirstVisibleItemPosition();
                        mBottomIndicatorAdapter.setCurrentPosition(position);
                        mBottomIndicatorAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * A successful purchase sends feedback and then downloads; an already-owned response downloads
     * without feedback; any other failure does nothing.
     */
    private class IABOnPurchaseListener implements
            PurchaseNVerifyManager.OnPurchaseListener {
        String mDownloadUrl;

        public IABOnPurchaseListener(Button button, String downloadUrl) {
            mDownloadUrl = downloadUrl;
        }

        @Override
        public void onSkuPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isSuccess()) {
                new SwyftMediaUtils().feedbackSwyftMedia(purchase, "downloadContent");
                downloadThemePack(purchase);
            } else if (result.getResponse() == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                downloadThemePack(purchase);
            }
        }
    }

    /**
     * Without a network only a toast is shown; with no download URL the market is asked to install
     * the package, otherwise the button is disabled and ContentDownloader starts the download.
     */
    private class DownloadButtonListener implements View.OnClickListener {
        private Button mButton;

        public DownloadButtonListener(Button button) {
            mButton = button;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkConnected(mActivity)) {
                ThemeUtils.showToast(mActivity, R.string.asus_theme_chooser_no_network_warning);
            } else {
                AsusGoogleTracker.downloadThemePack(mActivity, mPackageName);
                if (TextUtils.isEmpty(mDownloadUrl)) {
                    ThemeUtils.requestMarketDownload(AllThemeItemActivity.this, mPackageName);
                } else {
                    setButtonDownloading(mButton);
                    ContentDownloader.getInstance().startDownload(new DownloadInfo(mPackageName, "", null, mName, 0, "",
                Collections.emptyList(), mDownloadUrl), false);
                }
            }
        }
    }

    /**
     * Purchase starts only after PurchaseManager reports a successful setup; a null or failed
     * result leaves the click with no effect.
     */
    private class IABDownloadButtonListener implements View.OnClickListener {
        private Button mButton;

        public IABDownloadButtonListener(Button button) {
            mButton = button;
        }

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkConnected(mActivity)) {
                ThemeUtils.showToast(mActivity, R.string.asus_theme_chooser_no_network_warning);
            } else {
                mPurchaseManager.ensureSetupDone(new PurchaseManager.OnPurchaseManagerSetupDoneListener() {
                    @Override
                    public void onSetupDone(PurchaseNVerifyManager pnmgr, IabResult result) {
                        if (result != null && result.isSuccess()) {
                            purchase(mButton);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts a status task once setup finishes, whatever the setup result, unless one is already
     * running.
     */
    private class SetButtonStatusListener implements PurchaseManager.OnPurchaseManagerSetupDoneListener {
        @Override
        public void onSetupDone(PurchaseNVerifyManager pnmgr, IabResult result) {
            synchronized (AllThemeItemActivity.this) {
                if (mAsyncSetButtonStatus == null) {
                    mAsyncSetButtonStatus = new AsyncSetButtonStatus();
                    mAsyncSetButtonStatus.execute();
                }
            }
        }
    }

    private class SignInIABButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            signinIAB();
        }
    }

    /**
     * Rebinds only once a network is present; otherwise the no-network toast is shown and the
     * offline view stays.
     */
    private class NetworkRetryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkConnected(AllThemeItemActivity.this)) {
                bindView();
            } else {
                ThemeUtils.showToast(mActivity, R.string.asus_theme_chooser_no_network_warning);
            }
        }
    }

    /**
     * doInBackground reads the theme list, refreshes PurchaseManager's billing item list from it
     * and looks up this theme's item by SKU; AllThemeButtonStatus then turns the theme data and
     * item into a status code, with both null when there is no theme list.
     */
    class AsyncSetButtonStatus extends AsyncTask<Void, Void, Integer> {
        private String mAsyncPrice = "";

        @Override
        protected Integer doInBackground(Void... arg0) {
            ThemeNetData themeNetData = null;
            PurchaseManager.IabThemeItemList.IabThemeItem iabThemeItem = null;

            ThemeListManager themeListManager = ThemeListManager.getInstance();
            ThemeList themeList = themeListManager.getThemeList();
            if (themeList != null) {
                themeNetData = themeList.getDataByPackageName(mPackageName);
                PurchaseManager pm = PurchaseManager.getInstance();
                pm.updateIabThemeItemList(themeList);
                PurchaseManager.IabThemeItemList iabThemeItemList = pm.getIabThemeItemList();
                String sku = ThemeUtils.getIABSkuFromPkgName(mPackageName);
                iabThemeItem = iabThemeItemList.get(sku);

                if (themeNetData != null) {
                    // A priced theme takes its billing price when the item list has the SKU, else
                    // the theme's default price; an unpriced theme leaves the price empty.
                    if (themeNetData.isPriced()) {
                        if (iabThemeItemList != null && iabThemeItemList.containsKey(sku)) {
                            mAsyncPrice = iabThemeItemList.get(sku).getPrice();
                        } else {
                            mAsyncPrice = themeNetData.getDefaultPrice();
                        }
                    }
                }
            }
            int status = mAllThemeButtonStatus.getStatus(themeNetData, iabThemeItem);
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Runs on the main thread: stores the price, frees the slot for the next task, then
            // updates the button. An empty price makes status 4 show the default buy label.
            mPrice = mAsyncPrice;
            mAsyncSetButtonStatus = null;
            setButtonStatus(status);
        }
    }

    /**
     * Only disables the button; the progress layout appears on the next setButtonStatus once the
     * downloader reports the URL.
     */
    private void setButtonDownloading(Button button) {
        if (button != null) {
            button.setEnabled(false);
        }
    }

    /**
     * Opens the add-account settings screen filtered to the account type given in the extra; when
     * no activity handles it, the stack trace is printed and nothing else happens.
     */
    private void signinIAB() {
        Intent addAccountIntent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addAccountIntent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
        try {
            startActivity(addAccountIntent);
        } catch (ActivityNotFoundException panf) {
            panf.printStackTrace();
        }
    }

    /**
     * Does nothing when PurchaseManager has no verify manager yet; an IllegalStateException from
     * purchaseSKU ends the attempt silently, and the result returns through onActivityResult.
     */
    private void purchase(Button button) {
        if (mPurchaseManager.getPurchaseNVerifyManager() != null) {
            try {
                mPurchaseManager.getPurchaseNVerifyManager().purchaseSKU(
                        mActivity, mSkuID, 23798,
                        new IABOnPurchaseListener(button, mDownloadUrl), "");
            } catch (IllegalStateException e) {
                return;
            }
        }
    }

    /**
     * Records the download, starts it on ContentDownloader and then updates PurchaseManager's
     * billing item with the purchase.
     */
    private void downloadThemePack(Purchase purchase) {
        AsusGoogleTracker.downloadThemePack(mActivity, mPackageName);
        ContentDownloader.getInstance().startDownload(new DownloadInfo(mPackageName, "", null, mName, 0, "",
                Collections.emptyList(), mDownloadUrl), false);
        PurchaseManager.getInstance().updateIabThemeItem(purchase);
    }

    /**
     * onResult shows the installation-running text on a full bar and unregisters itself; a failure
     * also shows the error dialog and starts a status task so the button returns.
     */
    private ContentDownloader.DownloadListener mProgressListener =
            new ContentDownloader.DownloadListener() {
                @Override
                public void onResult(boolean succeeded, int errorCode) {
                    mProgressBarTextLeft.setVisibility(View.GONE);
                    mProgressBarTextRight.setText(R.string.asus_theme_chooser_download_installation_running);
                    mProgressBar.setProgress(mProgressBar.getMax());
                    mDownloadCancel.setVisibility(View.GONE);
                    ContentDownloader contentDownloader = ContentDownloader.getInstance();
                    contentDownloader.removeListener(mDownloadUrl, mProgressListener);
                    if (!succeeded) {
                        showErrorDialog(errorCode);
                        synchronized (AllThemeItemActivity.this) {
                            if (mAsyncSetButtonStatus == null) {
                                mAsyncSetButtonStatus = new AsyncSetButtonStatus();
                                mAsyncSetButtonStatus.execute();
                            }
                        }
                    }
                }

                @Override
                public void onProgress(int currentBytes, int totalBytes, int status) {
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            mProgressBar.setMax(totalBytes);
                            mProgressBar.setProgress(currentBytes);
                            // Percent is truncated to a whole number: 300 of 1200 bytes gives
                            // 0.25, shown as "25 %".
                            double progress = (double) currentBytes / totalBytes;
                            int persent = (int) (progress * 100);
                            String progressBarTextRight = String.valueOf(persent).concat(" %");
                            mProgressBarTextRight.setText(progressBarTextRight);
                            break;
                        // Pending and paused downloads show the waiting-for-network text; other
                        // states leave the display unchanged.
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_PAUSED:
                            mProgressBarTextRight.setText(R.string.asus_theme_chooser_my_theme_waiting_for_network);
                            break;
                        default:
                            break;
                    }
                }
            };

    private final BroadcastReceiver mPackageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only broadcasts for this page's package matter; added and replaced events refresh
            // the button only when no download is running, while removed and changed events always
            // refresh.
            final String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName.equals(mPackageName)) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) ||
                        Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    // If not on downloading state, set download button status.
                    if (!isDownloading()) {
                        mPurchaseManager.ensureSetupDone(new SetButtonStatusListener());
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) ||
                        Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                    mPurchaseManager.ensureSetupDone(new SetButtonStatusListener());
                }
            }
        }
    };

    private final BroadcastReceiver mContentDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Removal and status-change broadcasts always refresh the button; the other registered
            // actions refresh only when their "installFailedUrl" extra is non-empty and equals
            // this page's download URL.
            if ("com.teltario.themeapp.REMOVE_PACKAGE".equals(action)
                    || "com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED".equals(action)) {
                synchronized (AllThemeItemActivity.this) {
                    if (mAsyncSetButtonStatus == null) {
                        mAsyncSetButtonStatus = new AsyncSetButtonStatus();
                        mAsyncSetButtonStatus.execute();
                    }
                }
            } else {
                String url = intent.getStringExtra("installFailedUrl");
                if (!TextUtils.isEmpty(url) && TextUtils.equals(url, mDownloadUrl)) {
                    synchronized (AllThemeItemActivity.this) {
                        if (mAsyncSetButtonStatus == null) {
                            mAsyncSetButtonStatus = new AsyncSetButtonStatus();
                            mAsyncSetButtonStatus.execute();
                        }
                    }
                }
            }
        }
    };
}
