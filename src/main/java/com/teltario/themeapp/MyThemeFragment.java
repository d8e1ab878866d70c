package com.teltario.themeapp;

import app.download.DownloadInfo;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeItem;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ContentPreferences;
import app.store.fragment.InstallErrorDialog;
import com.teltario.themeapp.downloader.ThemeList;
import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ImageUtils;
import com.teltario.themeapp.util.ProgressDialogTask;
import com.teltario.themeapp.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyThemeFragment extends Fragment implements ThemeStateChangedListener {

    private static final String TAG = MyThemeFragment.class.getSimpleName();

    private RecyclerView mMyThemeGridView;
    private MyThemeChooserGridAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;

    private LayoutInflater mInflater;
    private final ThemePackQueriedCallback mThemePackQueriedCallback = new ThemePackQueriedCallback();
    private final ThemePackUpdatedCallback mThemePackUpdatedCallback = new ThemePackUpdatedCallback();
    private Map<String, ProgressListener> mProgressListeners = new HashMap<>();

    private IFragmentCallbackListener mCallback;

    /**
     * Holds the fragment only weakly, so messages still queued after the fragment is gone neither
     * keep it alive nor touch it.
     */
    private static class DownloadHandler extends Handler {

        public static final int MSG_PROGRESS = 0, MSG_RESULT = 1;
        public static final long CHECK_DUPLICATE_DELAY = 500;
        private final WeakReference<MyThemeFragment> mFragmentReference;

        public DownloadHandler(MyThemeFragment fragment) {
            this.mFragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyThemeFragment fragment = mFragmentReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                    case MSG_RESULT:
                        if (fragment.mAdapter != null) {
                            fragment.mAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private DownloadHandler mDownloadHandler = new DownloadHandler(this);

    private class ProgressListener implements ContentDownloader.DownloadListener {

        private ThemePackNetInfo mThemePackNetInfo;

        public ProgressListener(ThemePackNetInfo themePackNetInfo) {
            setThemePackNetInfo(themePackNetInfo);
        }

        public void setThemePackNetInfo(ThemePackNetInfo themePackNetInfo) {
            this.mThemePackNetInfo = themePackNetInfo;
        }

        @Override
        public void onProgress(int sizeSoFar, int sizeTotal, int status) {
            mThemePackNetInfo.setSize(sizeTotal);
            mThemePackNetInfo.setSizeSoFar(sizeSoFar);
            mThemePackNetInfo.setDownlodStatus(status);
            // PENDING and PAUSED mark the item for deletion, RUNNING changes nothing extra, and
            // any other status returns before a refresh is scheduled. Terminal states are left for
            // onResult to redraw.
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    mThemePackNetInfo.setWaitForDelete(true);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_PAUSED:
                    mThemePackNetInfo.setWaitForDelete(true);
                    break;
                default:
                    return;
            }
            // Progress callbacks are coalesced. At most one MSG_PROGRESS is queued, 500 ms ahead,
            // so a burst of updates causes one adapter refresh per half second instead of one per
            // callback.
            if (MyThemeFragment.this.mDownloadHandler.hasMessages(DownloadHandler.MSG_PROGRESS) == false) {
                MyThemeFragment.this.mDownloadHandler.sendEmptyMessageDelayed(
                        DownloadHandler.MSG_PROGRESS, DownloadHandler.CHECK_DUPLICATE_DELAY);
            }
        }

        @Override
        public void onResult(boolean successful, int errorCode) {
            String downloadUrl = mThemePackNetInfo.getDownloadUrl();
            if (successful == true) {
                mThemePackNetInfo.setDownlodStatus(DownloadManager.STATUS_SUCCESSFUL);
            } else {
                mThemePackNetInfo.setDownlodStatus(DownloadManager.STATUS_FAILED);
                mThemePackNetInfo.setWaitForDelete(true);
                // Only failures drop the map entry here. On success the entry stays until the next
                // query finds no downloading pack with this URL and removes it as unmatched.
                mProgressListeners.remove(downloadUrl);
                // The dialog is shown only while resumed, because showing it after onPause could
                // run after the state is saved. The theme name doubles as the tag, so a second
                // failure for the same theme does not stack another dialog.
                if (MyThemeFragment.this.isResumed()) {
                    FragmentManager fm = MyThemeFragment.this.getFragmentManager();
                    String title = mThemePackNetInfo.getName();
                    if (TextUtils.isEmpty(title) == false
                            && fm.findFragmentByTag(title) == null) {
                        InstallErrorDialog.Companion.create(title, errorCode).show(fm, title);
                    }
                }
            }
            ContentDownloader.getInstance().removeListener(downloadUrl, this);
            // A queued progress refresh is dropped and the result refresh is sent at once, so the
            // final state is never followed by an older delayed redraw.
            MyThemeFragment.this.mDownloadHandler.removeMessages(DownloadHandler.MSG_PROGRESS);
            MyThemeFragment.this.mDownloadHandler.sendEmptyMessage(DownloadHandler.MSG_RESULT);
        }

    }

    private final BroadcastReceiver mContentChangeBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.teltario.themeapp.QUERY_THEMEPACKS".equals(action)) {
                queryThemePackIfNeed(true);
            } else if ("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED".equals(action)) {
                // The URL is read from the "installFailedUrl" extra even on success. Its listener
                // is dropped so the next query registers a fresh one if needed.
                String installFailedUrl = intent
                        .getStringExtra("installFailedUrl");
                if (TextUtils.isEmpty(installFailedUrl) == false) {
                    mProgressListeners.remove(installFailedUrl);
                }
                updateDataAndUi(true);
            } else if ("com.teltario.themeapp.CONTENT_INSTALL_FAILED".equals(action)) {
                String installFailedUrl = intent
                        .getStringExtra("installFailedUrl");
                // 1000 is used as the error code when the broadcast carries none.
                int errorCode = intent.getIntExtra("errorCode", 1000);
                if (TextUtils.isEmpty(installFailedUrl) == false) {
                    ProgressListener listener = mProgressListeners.get(installFailedUrl);
                    if (listener != null) {
                        listener.onResult(false, errorCode);
                    }
                }
            } else if ("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED".equals(action)) {
                // While a full query is in flight, it is re-attached to this fragment instead of
                // starting a partial update, because its result rebuilds DOWNLOADING anyway.
                AsyncQuery task = (AsyncQuery) ProgressDialogTask.get(AsyncQuery.class.getName());
                if (task != null) {
                    task.setActivity(getActivity());
                    task.setCallback(mThemePackQueriedCallback);
                    task.showProgress();
                } else if (mAdapter != null) {
                    // Any earlier partial update is cancelled and forgotten, so only the newest
                    // download snapshot reaches the adapter.
                    String key = AsyncUpdate.class.getName();
                    AsyncUpdate update = (AsyncUpdate) ProgressDialogTask.get(key);
                    if (update != null) {
                        update.cancel(false);
                        ProgressDialogTask.remove(key);
                    }
                    update = new AsyncUpdate(getActivity(),
                            R.string.asus_theme_chooser_processing, mThemePackUpdatedCallback);
                    update.setVisible(false);
                    update.execute();
                }
            } else if ("com.teltario.themeapp.REMOVE_PACKAGE".equals(action)) {
                updateDataAndUi(true);
            }
        }
    };

    /**
     * Both caches are cleared before the query so it reads current theme packs. Any exception,
     * including a detached fragment with no activity, is logged and the refresh is skipped.
     */
    private void updateDataAndUi(boolean forcedNewQuery){
        synchronized (this){
            try {
                ThemeManager.getInstance(getActivity().getApplication()).clearCachedThemePacks();
                ThemeStorageManager.getInstance(getActivity().getApplication()).clearCachedThemePacks();
                queryThemePackIfNeed(forcedNewQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.asus_theme_chooser_fragment_session_my_theme,
                container, false);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter != null) {
            // The thumbnail size is recomputed before the grid is rebuilt, so new bindings use the
            // new size.
            Size targetSize = ImageUtils.getTargetSize(getActivity(), 1);
            mAdapter.setTargetSize(targetSize);
        }
        // The view is re-inflated in place so configuration-specific layout resources apply.
        // initializeGridLayout then binds the new RecyclerView and column count.
        ViewGroup rootView = (ViewGroup) getView();
        rootView.removeAllViewsInLayout();
        mInflater.inflate(R.layout.asus_theme_chooser_fragment_session_my_theme, rootView);
        initializeGridLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before initializeGridLayout, whose span lookup reads it, and
        // before queryThemePackIfNeed, which starts nothing without it.
        Size targetSize = ImageUtils.getTargetSize(getActivity(), 1);
        mAdapter = new MyThemeChooserGridAdapter(getActivity(), targetSize);
        initializeGridLayout();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teltario.themeapp.QUERY_THEMEPACKS");
        filter.addAction("com.teltario.themeapp.CONTENT_INSTALL_SUCCEEDED");
        filter.addAction("com.teltario.themeapp.CONTENT_INSTALL_FAILED");
        filter.addAction("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED");
        filter.addAction("com.teltario.themeapp.REMOVE_PACKAGE");
        filter.addAction("com.teltario.themeapp.UPDATE_UI");
        // Registered here and unregistered in onDestroyView, so broadcasts reach the fragment only
        // while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mContentChangeBroadcastReceiver, filter);
        queryThemePackIfNeed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRecycleMemory detaches the adapter. It is re-attached here; otherwise the existing one
        // is only refreshed.
        if (mMyThemeGridView.getAdapter() != mAdapter) {
            mMyThemeGridView.setAdapter(mAdapter);
        } else if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FileManager.getInstance(getActivity().getApplication()).clearAssetTaskMap();
        if(ThemeAppActivity.DEBUG) Log.d(TAG, TAG + " is onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(ThemeAppActivity.DEBUG) Log.d(TAG, TAG + " is onDestroy");
    }

    @Override
    public void onStop() {
        super.onStop();
        if(ThemeAppActivity.DEBUG) Log.d(TAG, TAG + " is onStop");
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mContentChangeBroadcastReceiver);
        // Listener cleanup and the activity callback run only while the activity is still alive.
        // When the activity is already destroyed, the map and registrations are left as they are.
        if (getActivity().isDestroyed() == false) {
            if ((mProgressListeners.isEmpty() == false)) {
                ContentDownloader contentDownloader = ContentDownloader.getInstance();
                for (String key : mProgressListeners.keySet()) {
                    contentDownloader.removeListener(key, mProgressListeners.get(key));
                }
                mProgressListeners.clear();
            }
            mCallback.handleCallback(0);
        }
        super.onDestroyView();
    }

    @Override
    public void onRecycleMemory() {
        // Bitmaps of the visible rows are recycled, pending jobs are cancelled, and the adapter is
        // detached until onResume puts it back.
        for (int i = (mMyThemeGridView.getChildCount() - 1); i >= 0; i--) {
            final View view = mMyThemeGridView.getChildAt(i);
            MyThemeChooserGridAdapter.recycleBitmapOfImageView(mMyThemeGridView
                    .getChildViewHolder(view));
        }
        if (mAdapter != null) {
            mAdapter.cancelPendingJobs();
            mMyThemeGridView.setAdapter(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement the callback interface
        try {
            // The activity must implement IFragmentCallbackListener. onDestroyView calls it.
            mCallback = (IFragmentCallbackListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Every item the activity has already added to the menu is hidden while this fragment is
        // shown.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initializeGridLayout() {

        // The column count is read from resources on every call, so a configuration change can
        // give a different count.
        mGridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(),
                getResources().getInteger(R.integer.my_theme_fragment_girdview_numColumns));
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                int type = mAdapter.getItemViewType(position);
                // Category headers span the whole row, type 2 takes no span
                return (type == 0 ? mGridLayoutManager
                        .getSpanCount() :
                        type == 2 ? 0 : 1);
            }
        });

        // The grid is looked up through the activity, so this runs only after the fragment view is
        // attached. That is why it is called from onActivityCreated and not from onCreateView.
        mMyThemeGridView = (RecyclerView) getActivity().findViewById(
                R.id.asus_theme_chooser_my_gridview);
        mMyThemeGridView.setAdapter(mAdapter);
        mMyThemeGridView.setLayoutManager(mGridLayoutManager);
    }

    /**
     * Only one AsyncQuery exists at a time, keyed by class name. forced cancels it so a new one
     * starts. Otherwise the running task is re-attached to the current activity and callback. No
     * task starts until the adapter exists.
     */
    private void queryThemePackIfNeed(boolean forced) {
        String key = AsyncQuery.class.getName();
        AsyncQuery task = (AsyncQuery) ProgressDialogTask.get(key);
        if (task != null) {
            if (forced == true) {
                task.cancel(false);
                ProgressDialogTask.remove(key);
            } else {
                task.setActivity(getActivity());
                task.setCallback(mThemePackQueriedCallback);
                task.showProgress();
            }
        }
        // After cancel(false) the old task reports isCancelled, so a forced call always starts a
        // replacement.
        if ((task == null || task.isCancelled() == true) && mAdapter != null) {
            task = new AsyncQuery(MyThemeFragment.this,
                    R.string.asus_theme_chooser_processing, mThemePackQueriedCallback);
            task.setVisible(false);
            task.execute();
        }
    }

    public static void clearRetryPref(Context context) {
        // A null context is a no-op. Otherwise every retry entry is removed.
        if (context != null) {
            SharedPreferences prefs = ContentPreferences.getRetryPref(context);
            prefs.edit().clear().apply();
        }
    }

    private class ThemePackQueriedCallback implements
            ProgressDialogTask.Callback<ArrayList<ThemePackInfo>> {

        @Override
        public void onPostExecute(ArrayList<ThemePackInfo> result, ProgressDialogTask<?, ?, ?> task) {
            if (MyThemeFragment.this.mAdapter != null) {
                MyThemeFragment.this.mAdapter.clear();
                ContentDownloader contentDownloader = ContentDownloader.getInstance();
                ArrayList<MyThemeItem> downloadingItems = new ArrayList<MyThemeItem>();
                ArrayList<MyThemeItem> updateItems = new ArrayList<MyThemeItem>();
                ArrayList<MyThemeItem> upToDateItems = new ArrayList<MyThemeItem>();
                ArrayList<MyThemeItem> latencyItems = new ArrayList<MyThemeItem>();
                // This starts as every URL that has a listener. URLs matched by this result are
                // struck off below, and whatever is left belongs to downloads that no longer
                // exist, so those listeners are unregistered at the end.
                Set<String> availableProgressListener = new HashSet<String>();
                Iterator<String> it = mProgressListeners.keySet().iterator();
                while (it.hasNext()) {
                    availableProgressListener.add(it.next());
                }
                for (ThemePackInfo tpi : result) {
                    MyThemeItem item = new MyThemeItem(tpi);
                    if (tpi instanceof ThemePackNetInfo) {
                        ThemePackNetInfo nti = (ThemePackNetInfo) tpi;
                        long downloadId = nti.getDownloadId();
                        Cursor c = contentDownloader.queryById(downloadId);
                        if (c != null) {
                            int sizeTotal = contentDownloader.getTotalSize(c);
                            int sizeSoFar = contentDownloader.getBytesSoFar(c);
                            int status = contentDownloader.getStatus(c);
                            c.close();

                            nti.setSize(sizeTotal);
                            nti.setSizeSoFar(sizeSoFar);
                            nti.setDownlodStatus(status);

                            String downloadUrl = nti.getDownloadUrl();
                            ProgressListener listener = mProgressListeners.get(downloadUrl);
                            // A URL is registered with ContentDownloader once and then kept in
                            // mProgressListeners. Later queries only repoint the existing listener
                            // at the fresh ThemePackNetInfo, so callbacks update the object the
                            // adapter now shows.
                            if (listener == null) {
                                listener = new ProgressListener(nti);
                                mProgressListeners.put(downloadUrl, listener);
                                ContentDownloader.getInstance().addListener(
                                        downloadUrl, listener);
                            } else {
                                listener.setThemePackNetInfo(nti);
                                availableProgressListener.remove(downloadUrl);
                            }
                        }
                        // Network items always go to DOWNLOADING, even when the download has no
                        // row to query and so no listener.
                        downloadingItems.add(item);
                    } else {
                        String packageName = tpi.getPackageName();
                        if (getActivity() == null
                                || TextUtils.isEmpty(packageName)) {
                            continue;
                        }
                        PackageManager pm = getActivity().getPackageManager();
                        try {
                            ThemeList themeList = ThemeListManager.getInstance().getThemeList();
                            PackageInfo pi;
                            int contentType = tpi.getContentType();

                            // Content type 0 is read as an installed package and type 1 as an
                            // archive in theme storage. Any other type, or a missing package,
                            // leaves pi null and the item is not listed.
                            switch (contentType) {
                                case 0:
                                    pi = pm.getPackageInfo(packageName, 0);
                                    break;
                                case 1:
                                    pi = pm.getPackageArchiveInfo(
                                            ThemeStorageManager.getThemePackPath(packageName), 0);
                                    break;
                                default:
                                    pi = null;
                                    break;
                            }
                            if (pi != null){
                                // true means no newer published version is online. Those items go
                                // to LATENCY unless they are the default theme or a type 1
                                // archive, which go to UP_TO_DATE. A newer online version puts the
                                // item in UPDATE.
                                boolean isOnlineVersion = isThemeUpdated(themeList, packageName, pi.versionCode);
                                if (isOnlineVersion) {
                                    if (!TextUtils.equals(packageName, "com.teltario.res.defaulttheme")
                                            && contentType != 1) {
                                        latencyItems.add(item);
                                    } else {
                                        upToDateItems.add(item);
                                    }
                                } else {
                                    updateItems.add(item);
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                MyThemeFragment.this.mAdapter.addItems(MyThemeChooserGridAdapter.Category.DOWNLOADING,
                        downloadingItems);
                MyThemeFragment.this.mAdapter.addItems(MyThemeChooserGridAdapter.Category.UPDATE,
                        updateItems);
                MyThemeFragment.this.mAdapter.addItems(MyThemeChooserGridAdapter.Category.UP_TO_DATE,
                        upToDateItems);
                MyThemeFragment.this.mAdapter.addItems(MyThemeChooserGridAdapter.Category.LATENCY,
                        latencyItems);
                // Delete from UPDATE category if item is DOWNLOADING category
                MyThemeFragment.this.mAdapter.hideThemeItems(MyThemeChooserGridAdapter.Category.UPDATE,
                        downloadingItems);
                // Remove the not matched progress listener
                Iterator<String> iterator = availableProgressListener.iterator();
                while (iterator.hasNext()) {
                    String downloadUtl = iterator.next();
                    ProgressListener listener = mProgressListeners.get(downloadUtl);
                    if (listener != null) {
                        contentDownloader.removeListener(downloadUtl, listener);
                        mProgressListeners.remove(downloadUtl);
                    }
                }
                MyThemeFragment.this.mAdapter.notifyDataSetChanged();
            }
        }

    }

    private class ThemePackUpdatedCallback implements
            ProgressDialogTask.Callback<ArrayList<ThemePackNetInfo>> {

        @Override
        public void onPostExecute(ArrayList<ThemePackNetInfo> result,
                ProgressDialogTask<?, ?, ?> task) {
            if (MyThemeFragment.this.mAdapter != null) {
                ContentDownloader contentDownloader = ContentDownloader.getInstance();
                ArrayList<MyThemeItem> items = new ArrayList<MyThemeItem>();
                Set<String> availableProgressListener = new HashSet<String>();
                Iterator<String> it = mProgressListeners.keySet().iterator();
                while (it.hasNext()) {
                    availableProgressListener.add(it.next());
                }
                for (ThemePackNetInfo nti : result) {
                    long downloadId = nti.getDownloadId();
                    Cursor c = contentDownloader.queryById(downloadId);
                    if (c != null) {
                        int sizeTotal = contentDownloader.getTotalSize(c);
                        int sizeSoFar = contentDownloader.getBytesSoFar(c);
                        int status = contentDownloader.getStatus(c);
                        c.close();

                        nti.setSize(sizeTotal);
                        nti.setSizeSoFar(sizeSoFar);
                        nti.setDownlodStatus(status);

                        String downloadUrl = nti.getDownloadUrl();
                        ProgressListener listener = mProgressListeners.get(downloadUrl);
                        if (listener == null) {
                            listener = new ProgressListener(nti);
                            mProgressListeners.put(downloadUrl, listener);
                            contentDownloader.addListener(downloadUrl, listener);
                        } else {
                            listener.setThemePackNetInfo(nti);
                            availableProgressListener.remove(downloadUrl);
                        }
                    }
                    MyThemeItem item = new MyThemeItem(nti);
                    items.add(item);
                }
                // Remove the not matched progress listener
                Iterator<String> iterator = availableProgressListener.iterator();
                while (iterator.hasNext()) {
                    String downloadUtl = iterator.next();
                    ProgressListener listener = mProgressListeners.get(downloadUtl);
                    if (listener != null) {
                        contentDownloader.removeListener(downloadUtl, listener);
                        mProgressListeners.remove(downloadUtl);
                    }
                }
                // Only the DOWNLOADING category is rebuilt. The other categories keep what the
                // last full query put there.
                MyThemeFragment.this.mAdapter.clear(MyThemeChooserGridAdapter.Category.DOWNLOADING);
                MyThemeFragment.this.mAdapter.addItems(MyThemeChooserGridAdapter.Category.DOWNLOADING,
                        items);
                // Delete from UPDATE category if item is DOWNLOADING category
                MyThemeFragment.this.mAdapter.hideThemeItems(MyThemeChooserGridAdapter.Category.UPDATE,
                        items);
                MyThemeFragment.this.mAdapter.notifyDataSetChanged();
            }
        }

    }

    private static class AsyncQuery extends
            ProgressDialogTask<Void, Void, ArrayList<ThemePackInfo>> {

        public AsyncQuery(Fragment fragment,
                int progressMsgId, ProgressDialogTask.Callback<ArrayList<ThemePackInfo>> callback) {
            super(fragment.getActivity(), progressMsgId, callback);
        }

        @Override
        protected ArrayList<ThemePackInfo> doInBackground(Void... params) {
            Application app = getApplication();
            ArrayList<ThemePackInfo> result = null;
            // Returns null when the application or callback is missing. Otherwise downloads come
            // first, then the local theme packs.
            if (app != null && getCallback() != null) {
                ArrayList<ThemePackNetInfo> downloadList = getDownloadingThemeList(app);
                result = new ArrayList<ThemePackInfo>();
                result.addAll(downloadList);
                ThemePackInfo[] list = UnifiedThemeManager.getInstance(null)
                        .getAllThemePackInfos();
                if( list != null ){
                    for ( ThemePackInfo themePackInfo : list ) {
                        result.add(themePackInfo);
                    }
                }
                int deviceScreenSize = ThemeUtils.getDeviceScreenSize(getApplication());
                // Packs reported as unsupported for this screen size are removed from the
                // downloaded list in storage.
                List<ThemePackInfo> unsupportedList = ThemeUtils.filterUnsupportedScreens(deviceScreenSize, result);
                ThemeStorageManager tsm = ThemeStorageManager.getInstance(null);
                if(tsm != null) {
                    for (ThemePackInfo tpi : unsupportedList) {
                        tsm.deleteThemePackFromDownloadedList(tpi.getPackageName());
                    }
                }
            }
            return result;
        }

    }

    private static class AsyncUpdate extends
            ProgressDialogTask<Void, Void, ArrayList<ThemePackNetInfo>> {

        public AsyncUpdate(Activity activity, int progressMsgId,
                ProgressDialogTask.Callback<ArrayList<ThemePackNetInfo>> callback) {
            super(activity, progressMsgId, callback);
        }

        @Override
        protected ArrayList<ThemePackNetInfo> doInBackground(Void... params) {
            Application app = getApplication();
            ArrayList<ThemePackNetInfo> result = null;
            // Returns null when the application or callback is missing.
            if (app != null && getCallback() != null) {
                result = getDownloadingThemeList(app);
            }
            return result;
        }

    }

    // Use packageName and versionCode to check if local theme is same as online
    // version
    private boolean isThemeUpdated(ThemeList themeList, String packageName, int versionCode) {
        boolean ret = true;

        ThemeNetData d = null;
        if (themeList != null) {
            d = themeList.getDataByPackageName(packageName);
        }

        boolean isPublished = false;
        if (d != null) {
            isPublished = d.isPublished();
        }
        // Only a published online entry with a strictly higher version code counts as newer. For
        // example, local 5 with online 6 returns false, and local 5 with online 5 returns true. A
        // missing list, a missing entry or an unpublished entry all return true.
        if (isPublished == true && d != null && d.getVersionCode() > versionCode) {
            ret = false;
        }

        return ret;
    }

    private static ArrayList<ThemePackNetInfo> getDownloadingThemeList(Application app) {
        ArrayList<ThemePackNetInfo> result = null;
        if (app != null) {
            result = new ArrayList<ThemePackNetInfo>();
            ThemeList themeList = ThemeListManager.getInstance().getThemeList();
            Map<String, Long> downloadingList = new HashMap<>();
            for (Map.Entry<String, DownloadInfo> tracked
                    : ContentDownloader.getInstance().getAllDownloads().entrySet()) {
                downloadingList.put(tracked.getKey(),
                        tracked.getValue() == null ? null : tracked.getValue().getId());
            }

            // URLs now downloading are removed from the retry preferences first, so one URL never
            // shows up both as downloading and as a retry.
            if (downloadingList.isEmpty() == false) {
                SharedPreferences prefs = ContentPreferences.getRetryPref(app);
                SharedPreferences.Editor edit = prefs.edit();
                for (String url : downloadingList.keySet()) {
                    edit.remove(url);
                }
                edit.apply();
            }
            Map<String, ?> retryList = ContentPreferences.getRetryPref(app).getAll();

            for (Map.Entry<String, Long> entry : downloadingList.entrySet()) {
                String url = entry.getKey();
                // A null id in the map is treated like a retry entry: -1, failed status.
                long downloadId = entry.getValue() == null ? -1 : entry.getValue();
                ThemeNetData tnd = themeList.getDataByUrl(url);
                ThemePackNetInfo tpni = convertThemeNetDataToThemePackNetInfo(tnd, downloadId, url);
                // A URL with no entry in the theme list yields null and is dropped.
                if (tpni != null) {
                    result.add(tpni);
                }
            }
            // Retry entries have no download id. They get -1, which marks them as failed
            // downloads.
            for (String url : retryList.keySet()) {
                long downloadId = -1;
                ThemeNetData tnd = themeList.getDataByUrl(url);
                ThemePackNetInfo tpni = convertThemeNetDataToThemePackNetInfo(tnd, downloadId, url);
                if (tpni != null) {
                    result.add(tpni);
                }
            }
        }
        return result;
    }

    private static ThemePackNetInfo convertThemeNetDataToThemePackNetInfo(ThemeNetData tnd,
            long downloadId, String downloadUrl) {
        ThemePackNetInfo tpni = null;
        // A null ThemeNetData gives null, and callers skip it.
        if (tnd != null) {
            tpni = new ThemePackNetInfo(tnd.getPkgName());
            if (downloadId == -1) {
                // No download id: treat as a failed download
                tpni.setDownlodStatus(DownloadManager.STATUS_FAILED);
            }
            tpni.setDownloadId(downloadId);
            tpni.setDownloadUrl(downloadUrl);
            tpni.setName(tnd.getThemeName());
            tpni.setThumbnailPath(tnd.getCover());
            tpni.setVersionName(tnd.getVersionName());
            tpni.setSupportApps(tnd.getSupportApps());
            tpni.setSupportScreens(tnd.getSupportScreens());
        }
        return tpni;
    }

}
