/*
 * Loads theme preview bitmaps into ImageViews, either from an installed theme package's assets or
 * from a URL, and keeps decoded bitmaps in an in-memory LRU cache keyed by a JSON string of
 * package, path and target size. Each load first shows a placeholder, then either uses a memory
 * hit or starts an AsyncTask on the thread pool. Asset tasks and URL tasks are tracked in two maps
 * keyed by that same JSON string, which is also stored in the view's tag so a view's earlier
 * request can be found and cancelled. URL loads check a DiskLruCache of raw downloaded bytes
 * before downloading. A fresh download is written to a temporary file and decoded for display, and
 * a follow-up task then copies that file into the disk cache and deletes it.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.util.LruCache;
import android.util.Size;
import android.widget.ImageView;

import com.teltario.themeapp.downloader.DownloadExecutor;
import com.teltario.themeapp.downloader.DownloadManagerInterface;
import com.jakewharton.disklrucache.DiskLruCache;
import com.teltario.themeapp.util.ImageUtils;
import com.teltario.themeapp.util.ThemeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import network.NetworkUtils;

public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; the static application is kept so the inner tasks can reach
     * resources, cache directories and network state.
     */
    private static FileManager sInstance;
    private static Application sApplication;

    private Resources mResources;
    private LruCache<String, Bitmap> mMemoryCache;

    /**
     * In-flight asset tasks keyed by the JSON cache key, so the same key is not decoded twice and
     * a view's tag can locate its task; an entry is removed in onPostExecute or when the task is
     * cancelled here.
     */
    private Map<String, BitmapWorkerTask> mAssetTaskMap;
    /**
     * In-flight URL tasks keyed by the JSON cache key; one task can serve several views that ask
     * for the same URL and size.
     */
    private Map<String, UrlBitmapWorkerTask> mUrlTaskMap;
    /**
     * The parallel thread pool rather than AsyncTask's serial default, so many previews decode and
     * download at once; this is why the memory cache, the disk cache and the random generator are
     * guarded.
     */
    private Executor mTaskExecutor;

    private DownloadManagerInterface mDownloadManager;

    /**
     * Corner radius in pixels from resources, applied to a copy at display time; the memory cache
     * always holds the unrounded bitmap, so one cache entry serves both rounded and square
     * callers.
     */
    private int mRoundedCornerSize;

    /**
     * Chunk size for copying streams into byte arrays and into the disk cache.
     */
    private static final int FILE_WRITE_BUFFER_SIZE = 4096;
    /**
     * Shared by the parallel URL tasks to build temporary file names; access is synchronized on
     * this object.
     */
    private Random mRandom;

    /**
     * Null when the cache directory could not be opened; every user checks for null under
     * mDiskLruCacheLock and then skips the disk step.
     */
    private DiskLruCache mDiskLruCache;
    /**
     * Guards mDiskLruCache between the URL tasks, the disk-write tasks, flush and remove calls.
     */
    private final Object mDiskLruCacheLock = new Object();
    /**
     * 1024 * 1024 * 30 = 31,457,280 bytes, used when the cache lives in internal storage; the
     * external limit below is 94,371,840 bytes.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 30;     // 30MB
    private static final int EXTERNAL_DISK_CACHE_SIZE = 1024 * 1024 * 90;  // 90MB

    /**
     * Identifies one decoded bitmap by package name, path and requested size. Its JSON form is the
     * actual key string for the memory cache, the task maps and view tags, so two requests match
     * only when all four fields serialize identically.
     */
    private static class LruCacheKey {
        private static String TAG_PKG_NAME = "mPkgName";
        private static String TAG_PATH = "mPath";
        private static String TAG_WIDTH = "mWidth";
        private static String TAG_HEIGHT = "mHeight";

        private String mPkgName;
        private String mPath;
        private Size mSize;
        /**
         * The serialized form, computed once in the constructor and returned by toJson afterwards.
         */
        private String mJson;

        /**
         * Path-only key for URL images; the package name stays null and is written as "", so such
         * a key cannot match a package-based key with a real package name. size must not be null,
         * because toJson reads its width and height.
         */
        public LruCacheKey(String path, Size size) {
            mPath = path;
            mSize = size;
            mJson = toJson(this);
        }

        /**
         * Package-based key for asset images; the JSON is built immediately because mJson is still
         * empty when toJson(this) runs.
         */
        public LruCacheKey(String pkgName, String path, Size size) {
            mPkgName = pkgName;
            mPath = path;
            mSize = size;
            mJson = toJson(this);
        }

        /**
         * Used by fromJson to keep the exact string it parsed instead of serializing again.
         */
        private LruCacheKey(String pkgName, String path, Size size, String json) {
            mPkgName = pkgName;
            mPath = path;
            mSize = size;
            mJson = json;
        }

        public String getPkgName() {
            return mPkgName;
        }

        public String getPath() {
            return mPath;
        }

        public Size getSize() {
            return mSize;
        }

        /**
         * Parses the format written by toJson. Returns null for empty input or an unreadable
         * object, and otherwise always builds a key; missing or null fields leave the package and
         * path null and the width and height 0.
         */
        public static LruCacheKey fromJson(String json) {
            LruCacheKey ret = null;
            if (TextUtils.isEmpty(json)) {
                return ret;
            }

            StringReader reader = null;
            JsonReader jsonreader = null;
            try {
                String pkgName = null;
                String path = null;
                int width = 0;
                int height = 0;

                reader = new StringReader(json);
                jsonreader = new JsonReader(reader);
                jsonreader.beginObject();
                // Unknown names are skipped; an entry whose value can't be read, such as a width
                // that is not a number, has its value skipped and keeps the default, while parsing
                // goes on.
                while (jsonreader.hasNext()) {
                    try {
                        String tag = jsonreader.nextName();
                        if (TAG_PKG_NAME.equals(tag)) {
                            if (jsonreader.peek() == JsonToken.NULL) {
                                // hold null value
                            } else {
                                pkgName = jsonreader.nextString();
                            }
                        } else if (TAG_PATH.equals(tag)) {
                            if (jsonreader.peek() == JsonToken.NULL) {
                                // hold null value
                            } else {
                                path = jsonreader.nextString();
                            }
                        } else if (TAG_WIDTH.equals(tag)) {
                            if (jsonreader.peek() == JsonToken.NULL) {
                                // hold null value
                            } else {
                                // Width and height are stored as JSON strings, not numbers, so
                                // they are read with nextString and converted; "200" becomes 200.
                                width = Integer.valueOf(jsonreader.nextString());
                            }
                        } else if (TAG_HEIGHT.equals(tag)) {
                            if (jsonreader.peek() == JsonToken.NULL) {
                                // hold null value
                            } else {
                                height = Integer.valueOf(jsonreader.nextString());
                            }
                        } else {
                            jsonreader.skipValue();
                        }
                    } catch (Exception e) {
                        jsonreader.skipValue();
                    }
                }
                jsonreader.endObject();
                // The original string is reused as the key's JSON so it compares equal to the text
                // it came from.
                ret = new LruCacheKey(pkgName, path, new Size(width, height), json);
            } catch (Exception e) {
                Log.e(ThemeManager.ASUS_THEME_LOG_TAG,
                        "Could not parse ThemePack from: " + json, e);
            } finally {
                ThemeUtils.closeClosableObject(reader);
                ThemeUtils.closeClosableObject(jsonreader);
            }

            return ret;
        }

        /**
         * Returns "" for a null key and the stored string once one exists. For package "p", path
         * "a.png" and a 200 x 150 size the result is
         * {"mPkgName":"p","mPath":"a.png","mWidth":"200","mHeight":"150"}, and it returns null if
         * writing fails.
         */
        public static String toJson(LruCacheKey lruCacheKey) {
            if (lruCacheKey == null) {
                return "";
            }

            if (!TextUtils.isEmpty(lruCacheKey.mJson)) {
                return lruCacheKey.mJson;
            }

            String ret = null;
            StringWriter stringwriter = null;
            JsonWriter jsonwriter = null;
            try {
                // Null and empty names are both written as "", so they produce the same key.
                String pkgName = TextUtils.isEmpty(lruCacheKey.mPkgName) ? "" : lruCacheKey.mPkgName;
                String path = TextUtils.isEmpty(lruCacheKey.mPath) ? "" : lruCacheKey.mPath;
                int width = lruCacheKey.mSize.getWidth();
                int height = lruCacheKey.mSize.getHeight();
                stringwriter = new StringWriter();
                jsonwriter = new JsonWriter(stringwriter);
                jsonwriter.beginObject();
                jsonwriter.name(TAG_PKG_NAME).value(pkgName);
                jsonwriter.name(TAG_PATH).value(path);
                jsonwriter.name(TAG_WIDTH).value(String.valueOf(width));
                jsonwriter.name(TAG_HEIGHT).value(String.valueOf(height));
                jsonwriter.endObject();
                ret = stringwriter.toString();
            } catch (IOException e) {
                Log.e(ThemeManager.ASUS_THEME_LOG_TAG, "Could not write LruCacheKey", e);
            } finally {
                ThemeUtils.closeClosableObject(jsonwriter);
                ThemeUtils.closeClosableObject(stringwriter);
            }

            return ret;
        }
    }

    /**
     * Sets up the memory cache, opens the disk cache under its lock and chooses the thread-pool
     * executor; the disk cache may end up null, which later calls tolerate.
     */
    private FileManager(Application application) {
        sApplication = application;
        mRandom = new Random();
        mResources = application.getResources();
        mDownloadManager = new DownloadExecutor(application);
        mRoundedCornerSize = mResources
                .getDimensionPixelSize(R.dimen.all_grid_item_image_rounded_corner);
        createMemoryCache();

        synchronized (mDiskLruCacheLock) {
            mDiskLruCache = createDiskCacheLocked(sApplication, "previews");
        }

        mAssetTaskMap = new HashMap<String, BitmapWorkerTask>();
        mUrlTaskMap = new HashMap<String, UrlBitmapWorkerTask>();
        mTaskExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * The first non-null application creates the instance; later calls return it and ignore their
     * argument, and a null argument is rejected only while no instance exists.
     */
    public static final FileManager getInstance(Application application) {
        if (sInstance == null) {
            if (application == null) {
                throw new IllegalArgumentException("The application can not be null");
            }
            sInstance = new FileManager(application);
        }
        return sInstance;
    }

    public void loadBitmapWithRoundedCorner(ThemePackInfo themePackInfo, ImageView imageView,
            Size size) {
        loadBitmap(themePackInfo, imageView, true, size);
    }

    public void loadBitmap(ThemePackInfo themePackInfo, ImageView imageView, Size size) {
        loadBitmap(themePackInfo, imageView, false, size);
    }

    /**
     * Shows the placeholder first so a recycled view never shows an old image while loading, and
     * stops there when the package or thumbnail path is missing.
     */
    private void loadBitmap(ThemePackInfo themePackInfo, ImageView imageView,
            boolean withRoundedCorner, Size size) {
        imageView.setImageDrawable(mResources.getDrawable(R.drawable.asus_theme_none));
        if (themePackInfo == null || TextUtils.isEmpty(themePackInfo.getPackageName())
                || TextUtils.isEmpty(themePackInfo.getThumbnailPath())) {
            return;
        }

        // The view's tag holds the key of its previous asset request; that task is cancelled so
        // its result does not land in a view now showing another theme.
        cancelPotentialTask(imageView);

        final LruCacheKey key = new LruCacheKey(themePackInfo.getPackageName(),
                themePackInfo.getThumbnailPath(), size);
        // Built from the package, thumbnail path and size; the same theme asked for at two sizes
        // gives two separate cache entries.
        String keyString = LruCacheKey.toJson(key);
        final Bitmap bitmap = getBitmapFromMemoryCache(keyString);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Sets the bitmap only when the view is not already showing this same bitmap object.
            if (isBitmapDiffWithMemoryCache(bitmap, imageView)) {
                // The rounded copy is made on every hit, which keeps the cached bitmap square.
                if (withRoundedCorner) {
                    imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, mRoundedCornerSize));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        } else {
            // A task for this key is already decoding; it updates only the view it was created
            // with, so this view keeps the placeholder and its tag is not set.
            if (mAssetTaskMap.containsKey(keyString)) {
                return;
            }
            // The tag is set before the task starts so a later load of the same view can find and
            // cancel it.
            imageView.setTag(keyString);
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, key,
                    themePackInfo.getContentType(), withRoundedCorner);
            mAssetTaskMap.put(keyString, task);
            task.executeOnExecutor(mTaskExecutor, themePackInfo);
        }
    }

    public void loadBitmapWithRoundedCorner(String path, ImageView imageView, Size size) {
        loadBitmap(path, imageView, true, size);
    }

    public void loadBitmap(String path, ImageView imageView, Size size) {
        loadBitmap(path, imageView, false, size);
    }

    /**
     * Same flow as the asset variant, except that a view asking for a key already being fetched
     * joins that task instead of being skipped.
     */
    private void loadBitmap(String path, ImageView imageView, boolean withRoundedCorner, Size size) {
        imageView.setImageDrawable(mResources.getDrawable(R.drawable.asus_theme_none));
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Detaches the view from its previous URL task, which is cancelled only when no other view
        // is still waiting for it.
        cancelPotentialUrlTask(imageView);

        final LruCacheKey key = new LruCacheKey(path, size);
        String keyString = LruCacheKey.toJson(key);
        final Bitmap bitmap = getBitmapFromMemoryCache(keyString);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (isBitmapDiffWithMemoryCache(bitmap, imageView)) {
                if (withRoundedCorner) {
                    imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, mRoundedCornerSize));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        } else {
            imageView.setTag(keyString);
            // One download per key: a new task is registered here, while a repeat request adds its
            // view to the running task, and onPostExecute then fills every attached view.
            if (!mUrlTaskMap.containsKey(keyString)) {
                final UrlBitmapWorkerTask task = new UrlBitmapWorkerTask(imageView, withRoundedCorner,key);
                mUrlTaskMap.put(keyString, task);
                task.executeOnExecutor(mTaskExecutor, path);
            } else {
                UrlBitmapWorkerTask task = mUrlTaskMap.get(keyString);
                task.addImageViewToTask(imageView);
            }
        }
    }

    /**
     * Synchronized because background tasks add entries while the UI thread reads. Empty keys and
     * null bitmaps are ignored, and an empty cache is replaced by a new one before the put.
     */
    public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && (bitmap != null)) {
            if (mMemoryCache.snapshot().isEmpty()) {
                createMemoryCache();
            }
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null for an empty key or an empty cache; in both cases the cache is replaced by a
     * new empty one, so a miss on an empty cache costs nothing further.
     */
    public synchronized Bitmap getBitmapFromMemoryCache(String key) {
        Bitmap ret = null;
        if (!mMemoryCache.snapshot().isEmpty() && !TextUtils.isEmpty(key)) {
            ret = mMemoryCache.get(key);
        } else {
            createMemoryCache();
        }
        return ret;
    }

    /**
     * Returns the cached bytes for this URL decoded and sampled down toward size, or null when
     * there is no disk cache, no entry, or decoding fails.
     */
    public Bitmap getBitmapFromUrlDiskCache(String path, Size size) {

        InputStream in = null;

        // The lock is held only while the entry's stream is obtained; reading and decoding happen
        // outside it so other tasks can use the cache meanwhile.
        synchronized (mDiskLruCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    String key = hashKeyForDisk(path);
                    DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                    if (snapShot != null) {
                        in = snapShot.getInputStream(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Bitmap bmp = null;
        if (in != null) {
            try {

                // The whole entry is read into memory because decoding takes two passes over the
                // same bytes and the stream can be read only once.
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buf = new byte[FILE_WRITE_BUFFER_SIZE];
                int len;
                while ((len = in.read(buf)) != -1) {
                    bytes.write(buf, 0, len);
                }
                final byte[] data = bytes.toByteArray();

                // First pass reads only the dimensions, so the sample size can be chosen before
                // any pixels are allocated.
                final BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opt);

                // BitmapManager picks the sample factor from the real and the requested sizes; the
                // second pass then decodes at that reduced size.
                opt.inSampleSize = BitmapManager.calculateInSampleSize(opt, size.getWidth(),
                        size.getHeight());
                opt.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ThemeUtils.closeClosableObject(in);
            }
        }
        return bmp;
    }

    /**
     * Cancels every URL task and empties the map. A cancelled AsyncTask gets onCancelled instead
     * of onPostExecute, so the map entries would otherwise never be removed; onCancelled deletes
     * each task's temporary file.
     */
    public void clearUrlTaskMap() {
        if (mUrlTaskMap != null) {
            for (UrlBitmapWorkerTask task : mUrlTaskMap.values()) {
                task.cancel(true);
            }
            mUrlTaskMap.clear();
        }
    }

    public void clearAssetTaskMap() {
        if (mAssetTaskMap != null) {
            for (BitmapWorkerTask task : mAssetTaskMap.values()) {
                task.cancel(true);
            }
            mAssetTaskMap.clear();
        }
    }

    /**
     * Drops all entries; the next get or put then finds the cache empty and replaces it.
     */
    public void evictMemoryCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    /**
     * Decodes one preview from a theme package's assets at the key's target size and shows it in
     * one view.
     */
    class BitmapWorkerTask extends
            AsyncTask<ThemePackInfo, Void, BitmapDrawable> {

        public String mPackageName;
        public String mPath;
        public int mThemePackContentType;
        private boolean mWithRoundedCorner;
        /**
         * Weak, so a pending task does not keep a discarded view and its activity in memory.
         */
        private final WeakReference<ImageView> mImageViewReference;
        private Size mTargetSize;
        private String mKeyString;

        public BitmapWorkerTask(ImageView imageView, LruCacheKey key,
                int themePackContentType, boolean withRoundedCorder) {
            mWithRoundedCorner = withRoundedCorder;
            mPackageName = key.getPkgName();
            mPath = key.getPath();
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mThemePackContentType = themePackContentType;
            mTargetSize = key.getSize();
            // The task's map entry and cache entry use this string, so onPostExecute removes
            // exactly the entry loadBitmap added.
            mKeyString = LruCacheKey.toJson(key);
        }

        /**
         * Runs on a pool thread; the bitmap is put into the memory cache here, through the
         * synchronized method, so it is cached even if the view is gone by the time the result is
         * delivered.
         */
        @Override
        protected BitmapDrawable doInBackground(ThemePackInfo... param) {
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = BitmapManager.decodeSampledBitmapFromAsset(mPackageName, mPath,
                    sApplication, mTargetSize.getWidth(), mTargetSize.getHeight(), mThemePackContentType);
            if (bitmap != null && !bitmap.isRecycled()) {
                // The unrounded bitmap is cached; rounding happens only when it is shown.
                addBitmapToMemoryCache(mKeyString, bitmap);
                return new BitmapDrawable(mResources, bitmap);
            }
            return null;
        }

        /**
         * Runs on the UI thread. The view is updated only when the task was not cancelled, the
         * view still exists and the bitmap is usable.
         */
        @Override
        protected void onPostExecute(BitmapDrawable value) {
            if (!isCancelled() && (mImageViewReference != null) && (null != value)) {
                final ImageView imageView = mImageViewReference.get();

                if ((imageView != null) && (value.getBitmap() != null) &&
                        !value.getBitmap().isRecycled()) {
                    if (mWithRoundedCorner) {
                        imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(value.getBitmap(),
                                mRoundedCornerSize));
                    } else {
                        imageView.setImageDrawable(value);
                    }
                }
            }

            // Removed on success and on failure alike, so a later load of the same key starts a
            // new attempt.
            mAssetTaskMap.remove(mKeyString);
        }

    }

    /**
     * Fetches one URL image at the key's target size for one or more views, from the disk cache if
     * possible, otherwise by downloading. A download is kept in a temporary file whose path passes
     * to AddDiskCacheWorkerTask; in every other outcome this task deletes the file itself.
     */
    class UrlBitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        public String mUrl;
        private boolean mIsFromDisk = true;
        /**
         * Copy-on-write, so views can be added or removed on the UI thread while onPostExecute
         * iterates, and removal inside a for-each loop works because each iterator walks a
         * snapshot.
         */
        private final CopyOnWriteArrayList<WeakReference<ImageView>> mImageViewReferenceList;
        private boolean mWithRoundedCorner = false;
        private Size mTargetSize;
        private String mKeyString;
        /**
         * Set only after a download has been written out; deleteDownloadedFile does nothing while
         * it is null.
         */
        private String mDownloadedFilePath = null;

        public UrlBitmapWorkerTask(ImageView imageView, boolean withRoundedCorner, LruCacheKey key) {
            mUrl = key.getPath();
            mWithRoundedCorner = withRoundedCorner;
            mTargetSize = key.getSize();
            mImageViewReferenceList = new CopyOnWriteArrayList<WeakReference<ImageView>>();
            mImageViewReferenceList.add(new WeakReference<ImageView>(imageView));
            mKeyString = LruCacheKey.toJson(key);
        }

        /**
         * Disk cache first; without a network connection a miss returns null, which onPostExecute
         * reports with a toast.
         */
        @Override
        protected Bitmap doInBackground(String... param) {
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = getBitmapFromUrlDiskCache(mUrl, mTargetSize);
            if (bitmap != null && !bitmap.isRecycled()) {
                mIsFromDisk = true;
            } else {
                /*
                 * if the device can't connect with the Internet just
                 * return
                 */
                if (!NetworkUtils.isNetworkConnected(sApplication)) {
                    return bitmap;
                }
                mIsFromDisk = false;

                // The download goes to memory first so the same bytes can be written to a
                // temporary file and decoded without a second fetch.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    // Nothing is written or decoded unless the download manager reports success,
                    // and then the bitmap stays null.
                    if (mDownloadManager.downloadPreviewPicture(mUrl, sApplication, baos)) {
                        mDownloadedFilePath = writeDownloadedFile(baos);
                        final byte[] data = baos.toByteArray();
                        ThemeUtils.closeClosableObject(baos);
                        bitmap = decodeBitmap(data);
                    }
                } catch (Exception e) {
                    // Any failure after the file was written removes it, since no disk-cache task
                    // will take it over.
                    deleteDownloadedFile();
                } finally {
                    ThemeUtils.closeClosableObject(baos);
                }
            }
            return bitmap;
        }

        /**
         * On success the bitmap is cached and shown in every live view still attached. A fresh
         * download is handed to a disk-cache task. A null result, unless cancelled, shows the
         * weak-network toast.
         */
        @Override
        protected void onPostExecute(Bitmap value) {
            AddDiskCacheWorkerTask task = null;

            if (value != null && !value.isRecycled() && mImageViewReferenceList != null) {
                addBitmapToMemoryCache(mKeyString, value);

                for (WeakReference<ImageView> imageViewRef : mImageViewReferenceList) {
                    ImageView imageView = (imageViewRef != null) ? imageViewRef.get() : null;
                    if (!isCancelled() && imageView != null) {
                        if (mWithRoundedCorner) {
                            imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(value, mRoundedCornerSize));
                        } else {
                            imageView.setImageBitmap(value);
                        }
                    }
                }

                // Only downloaded images are copied to disk; a disk hit is already there.
                if (!mIsFromDisk) {
                    task = new AddDiskCacheWorkerTask(mUrl, mDownloadedFilePath);
                    task.executeOnExecutor(mTaskExecutor);
                }
            }

            if (!isCancelled()) {
                if (value == null && sApplication != null) {
                    ThemeUtils.showToast(sApplication, R.string.asus_theme_chooser_weak_network_warning);
                }
            }

            // Removed whatever the outcome, so the next request for this key starts a new task.
            mUrlTaskMap.remove(mKeyString);

            // No disk-cache task took ownership of the temporary file, so it is deleted here.
            if (null == task) {
                deleteDownloadedFile();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the temporary file
         * would otherwise remain.
         */
        @Override
        protected void onCancelled() {
            deleteDownloadedFile();
            super.onCancelled();
        }

        /**
         * Ignores a view already in the list, so a view loaded twice is updated once.
         */
        protected void addImageViewToTask(ImageView imageView) {
            if (mImageViewReferenceList != null && imageView != null) {

                for (WeakReference<ImageView> imageViewRef : mImageViewReferenceList) {
                    if (imageViewRef != null && imageViewRef.get() != null
                            && imageViewRef.get().equals(imageView)) {
                        return;
                    }
                }

                mImageViewReferenceList.add(new WeakReference<ImageView>(imageView));
            }
        }

        /**
         * Compares live views with equals. Entries whose view has already been collected stay in
         * the list, so they still count in isEmptyImageView.
         */
        protected void removeImageViewFromTask(ImageView imageView) {
            if (mImageViewReferenceList != null && imageView != null) {
                for (WeakReference<ImageView> imageViewRef : mImageViewReferenceList) {
                    if (imageViewRef != null && imageViewRef.get() != null
                            && imageViewRef.get().equals(imageView)) {
                        mImageViewReferenceList.remove(imageViewRef);
                    }
                }
            }
        }

        /**
         * True only when no entries remain; cancelPotentialUrlTask cancels the task only then.
         */
        protected boolean isEmptyImageView() {
            return ((mImageViewReferenceList != null) ? mImageViewReferenceList.isEmpty() : true);
        }

        private void deleteDownloadedFile() {
            if (!TextUtils.isEmpty(mDownloadedFilePath)) {
                File file = new File(mDownloadedFilePath);
                if (file != null) {
                    file.delete();
                }
            }
        }

        /**
         * Writes the download to a new file in the app's internal cache directory and returns its
         * absolute path, or null for a null buffer; on a write error the path is still returned,
         * so later cleanup still deletes it.
         */
        private String writeDownloadedFile(ByteArrayOutputStream baos) {
            if (null == baos) {
                return null;
            }

            String path = null;
            File tempCache = null;
            SystemClock.uptimeMillis();

            // pick a random file name that does not exist yet in the cache directory
            synchronized (mRandom) {
                // The name is a random long, an underscore, the name ThemeUtils derives from the
                // URL and ".tmp". It is drawn again until no such file exists, under the lock
                // because parallel tasks share mRandom.
                while (true) {
                    final String temporaryFileName = Long.toString(mRandom.nextLong()) + '_' +
                            ThemeUtils.retrieveFileNameFromUrlPath(mUrl) + ".tmp";
                    tempCache = new File(sApplication.getCacheDir(), temporaryFileName);
                    if (tempCache == null || !tempCache.exists()) {
                        break;
                    }
                }
            }

            if (tempCache != null) {
                path = tempCache.getAbsolutePath();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(tempCache);
                    baos.writeTo(fos);
                    fos.close();
                } catch (Exception e) {
                    return path;
                } finally {
                    ThemeUtils.closeClosableObject(fos);
                }
            }

            return path;
        }

        /**
         * Two-pass decode like getBitmapFromUrlDiskCache: bounds first, then pixels sampled toward
         * the target size; null data gives null.
         */
        private Bitmap decodeBitmap(byte[] data) {
            if (null == data) {
                return null;
            }

            SystemClock.uptimeMillis();
            Bitmap bitmap = null;
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opt);
            opt.inSampleSize = BitmapManager.calculateInSampleSize(opt, mTargetSize.getWidth(),
                    mTargetSize.getHeight());
            opt.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

            return bitmap;
        }
    }

    /**
     * Copies a downloaded temporary file into the disk cache under the MD5 key of its URL, and
     * deletes the file in every outcome.
     */
    class AddDiskCacheWorkerTask extends AsyncTask<Void, Void, Void> {

        public String mUrlPath;
        private String mDownloadedFilePath;

        public AddDiskCacheWorkerTask(String urlPath, String downloadedFilePath) {
            mUrlPath = urlPath;
            mDownloadedFilePath = downloadedFilePath;
        }

        /**
         * After a cancel doInBackground may never run, so the file is deleted here instead.
         */
        @Override
        protected void onCancelled() {
            deleteDownloadedFile();
            super.onCancelled();
        }

        /**
         * Returns at once when there is no file; a task cancelled before starting the copy deletes
         * the file and stops.
         */
        @Override
        protected Void doInBackground(Void... param) {
            File file = null;
            if (!TextUtils.isEmpty(mDownloadedFilePath)) {
                file = new File(mDownloadedFilePath);
            }

            if (file != null && file.exists()) {
                if (isCancelled()) {
                    file.delete();
                    return null;
                }
            } else {
                return null;
            }

            // The lock is held for the whole copy so no other cache call runs between opening the
            // entry and committing it.
            synchronized (mDiskLruCacheLock) {
                if (mDiskLruCache != null) {
                    SystemClock.uptimeMillis();
                    OutputStream out = null;
                    InputStream in = null;
                    DiskLruCache.Editor editor = null;

                    try {
                        final String key = hashKeyForDisk(mUrlPath);
                        // The library returns null while another edit of this key is open, and
                        // then nothing is written; the file is still deleted below.
                        editor = mDiskLruCache.edit(key);
                        if (editor != null) {
                            in = new FileInputStream(file);
                            out = editor.newOutputStream(0);
                            int len;
                            byte[] buf = new byte[FILE_WRITE_BUFFER_SIZE];
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            // Entry index 0 is the only value, matching the value count of 1 given
                            // to DiskLruCache.open.
                            editor.commit();
                        }
                    } catch (Exception e) {
                        // the unfinished entry is released, the temporary file is removed below
                        if (editor != null) {
                            ThemeUtils.closeClosableObject(out);
                            try {
                                editor.abort();
                            } catch (Exception ignored) {
                                // nothing more to release
                            }
                        }
                    } finally {
                        ThemeUtils.closeClosableObject(in);
                        ThemeUtils.closeClosableObject(out);
                        // Runs after both success and failure, so the temporary file never
                        // outlives this task once the lock is reached.
                        file.delete();
                    }
                }
            }

            return null;
        }

        private void deleteDownloadedFile() {
            if (!TextUtils.isEmpty(mDownloadedFilePath)) {
                File file = new File(mDownloadedFilePath);
                if (file != null) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Sized in kilobytes to a quarter of the heap limit, e.g. a 256 MB limit gives 262,144 KB and
     * a 65,536 KB cache.
     */
    private void createMemoryCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                int value = 0;
                if (bitmap != null) {
                    // Each entry counts its byte size in KB with a minimum of 1, so a 100 x 100
                    // ARGB_8888 bitmap (40,000 bytes) counts as 39 and a 500-byte bitmap as 1.
                    value = bitmap.getByteCount() / 1024;
                    value = (value == 0) ? 1 : value;
                }
                return value;
            }
        };
    }

    /**
     * The name ends in Locked because callers hold mDiskLruCacheLock. It returns null when no
     * cache directory is available or opening fails.
     */
    public DiskLruCache createDiskCacheLocked(Context context, String uniqueName) {
        final File diskCacheDir;
        // External storage is used when mounted or not removable. If getExternalCacheDir returns
        // null the internal cache directory is used, together with the smaller internal limit.
        if ("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // prefer external storage
            diskCacheDir = context.getExternalCacheDir();
        } else {
            diskCacheDir = null;
        }

        final File cacheDir = (diskCacheDir == null) ? context.getCacheDir() : diskCacheDir;
        final int cacheSize = (diskCacheDir == null) ? DISK_CACHE_SIZE : EXTERNAL_DISK_CACHE_SIZE;

        DiskLruCache ret = null;
        if (cacheDir != null) {
            File file = new File(cacheDir.getPath() + File.separator
                    + uniqueName);
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                // The app's versionCode is passed as the cache version, so the library discards
                // existing entries after an update; 1 is the number of values per entry.
                ret = DiskLruCache.open(file, getAppVersion(context),
                        1, cacheSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Falls back to 1 when the package lookup fails.
     */
    public int getAppVersion(Context context) {
        int appVersion = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Writes the library's pending journal changes to disk; does nothing when the cache could not
     * be opened.
     */
    public void flushCache() {
        synchronized (mDiskLruCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns a URL into a file-name-safe key: the MD5 digest as 32 lowercase hex characters, or the
     * decimal hashCode if MD5 is unavailable. The disk-cache read, write and remove all go through
     * this method, so the same URL always reaches the same entry.
     */
    public String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback can be negative, e.g. "-12345"; the same input always gives the same
            // key.
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    public void removeBitmapFromDiskCache(String path) {
        synchronized (mDiskLruCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    String diskCacheKey = hashKeyForDisk(path);
                    mDiskLruCache.remove(diskCacheKey);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Two hex digits per byte: byte -1 becomes 255 and "ff", while byte 10 becomes "a" and is
     * padded to "0a".
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte bt : bytes) {
            // The mask turns the signed byte into 0..255 before conversion, which avoids an
            // eight-digit "ffffffff" for negative bytes.
            final String hex = Integer.toHexString(0xFF & bt);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Looks up the URL task keyed by the view's tag, detaches the view from it and clears the tag.
     * The shared download is cancelled only when no other view is waiting.
     */
    public void cancelPotentialUrlTask(ImageView imageView) {

        if (imageView != null && imageView.getTag() != null
                && imageView.getTag() instanceof String) {
            final String oldPath = (String) imageView.getTag();
            final UrlBitmapWorkerTask bitmapWorkerTask = mUrlTaskMap.get(oldPath);
            if (bitmapWorkerTask != null) {
                bitmapWorkerTask.removeImageViewFromTask(imageView);
                if (bitmapWorkerTask.isEmptyImageView()) {
                    bitmapWorkerTask.cancel(true);
                    mUrlTaskMap.remove(oldPath);
                }
                // Cleared only when a task was found, so a tag with no running task stays on the
                // view.
                imageView.setTag(null);
            }
        }
    }

    /**
     * Asset tasks serve a single view, so a found task is always cancelled and unregistered here,
     * because a cancelled task never reaches the map removal in onPostExecute.
     */
    private void cancelPotentialTask(ImageView imageView) {

        if (imageView != null && imageView.getTag() != null
                && imageView.getTag() instanceof String) {
            final String oldPath = (String) imageView.getTag();
            final BitmapWorkerTask bitmapWorkerTask = mAssetTaskMap.get(oldPath);
            if (bitmapWorkerTask != null) {
                bitmapWorkerTask.cancel(true);
                mAssetTaskMap.remove(oldPath);
                imageView.setTag(null);
            }
        }
    }

    /**
     * Returns true when the cached bitmap is usable and is not the same object as the bitmap the
     * view currently shows; a view without a bitmap drawable always counts as different.
     */
    private boolean isBitmapDiffWithMemoryCache(Bitmap memoryCacheBitmap,
            ImageView imageView) {
        if (memoryCacheBitmap != null && !memoryCacheBitmap.isRecycled()) {
            Bitmap imageViewBitmap = null;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                imageViewBitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            if (imageViewBitmap != memoryCacheBitmap
                    || (imageViewBitmap != null
                            && imageViewBitmap.hashCode() != memoryCacheBitmap.hashCode())) {
                return true;
            }
        }
        return false;
    }

}
