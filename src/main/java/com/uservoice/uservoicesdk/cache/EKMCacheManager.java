/*
 * A disk-backed string cache stored in a shared static DiskLruCache, whose entry names are the MD5
 * hex of the caller's key. get reads on the calling thread, while saveCache queues its write on a
 * pool of 10 threads. Both open the cache lazily through getAvailableDiskLruCache, which tries the
 * external cache directory first and falls back to internal storage. Values are written with Java
 * serialization, and reads accept only String.
 */
package com.uservoice.uservoicesdk.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EKMCacheManager {
	static final String TAG = EKMCacheManager.class.getSimpleName();
	private static final String CACHE_DIR_NAME = "articles";
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, passed to DiskLruCache.open.
	 */
	private static final int CACHE_SIZE_LIMIT = 10 * 1024 * 1024;
	/**
	 * Each entry holds one value, which get and saveCache reach at index 0.
	 */
	private static final int VALUES_PER_KEY = 1;
	/**
	 * Shared by all saveCache calls; at most 10 writes run at the same time, and the rest wait in
	 * the queue.
	 */
	private static ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(10);
	/**
	 * Reused while open; it is reopened when it is null or closed.
	 */
	private static DiskLruCache sCache;

	/**
	 * Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a" and a
	 * 16-byte MD5 digest becomes 32 characters.
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Returns null when the cache cannot be opened, the key has no entry, or reading fails; the
	 * key must be non-null for hashing.
	 */
	public static String get(Context context, String key) {
		DiskLruCache cache = getAvailableDiskLruCache(context);
		String value = null;
		if (cache == null) {
			LogUtils.w(TAG, "Invalid disk LRU cache instance!");
			return null;
		}

		DiskLruCache.Snapshot snapshot = null;
		try {
			// Hashing the key the same way saveCache does makes the entry names match.
			snapshot = cache.get(hashKeyForDisk(key));
			if (snapshot != null) {
				ObjectInputStream ois = newStringInputStream(snapshot.getInputStream(0));
				value = (String) ois.readObject();
			}
		} catch (IOException e) {
			LogUtils.w(TAG, "Unable to get data from cache!", e);
		} catch (ClassNotFoundException e) {
			LogUtils.w(TAG, "Unable to get data from cache!", e);
		} finally {
			if (snapshot != null) {
				// Closing the snapshot in finally releases the entry's stream on every path.
				snapshot.close();
			}
		}

		return value;
	}

	/**
	 * Any serialized class other than String, and every proxy class, raises InvalidClassException.
	 * That exception is an IOException, so get logs it and returns null.
	 */
	private static ObjectInputStream newStringInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in cache entry");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in cache entry");
			}
		};
	}

	/**
	 * Falls back to 1 when the package info cannot be found. The result is passed to DiskLruCache.open.
	 */
	private static int getAppVersion(Context context) {
		int version = 1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Synchronized so concurrent callers share one instance instead of opening the directory
	 * twice.
	 */
	private static synchronized DiskLruCache getAvailableDiskLruCache(Context context) {
		if (sCache != null && !sCache.isClosed()) {
			return sCache;
		}
		DiskLruCache cache = null;
		int version = getAppVersion(context);

		// External storage is tried when it is mounted or is not removable.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			LogUtils.v(TAG, "Open LRU cache from external storage...");
			try {
				// getExternalCacheDir can return null; the resulting NullPointerException is
				// caught below, which leads to the internal fallback.
				String cachePath = context.getExternalCacheDir().getPath() + File.separator + CACHE_DIR_NAME;
				File cacheDir = new File(cachePath);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				cache = DiskLruCache.open(cacheDir, version, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
			} catch (IOException e) {
				LogUtils.w(TAG, "Open disk LRU cache failed!", e);
				cache = null;
			} catch (Exception e) {
				LogUtils.w(TAG, "Something goes wrong!", e);
				cache = null;
			}
		}

		// Reached when external storage was skipped or opening it failed.
		if (cache == null) {
			LogUtils.v(TAG, "Open LRU cache from internal storage...");
			try {
				String cachePath = context.getCacheDir().getPath() + File.separator + CACHE_DIR_NAME;
				File cacheDir = new File(cachePath);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				cache = DiskLruCache.open(cacheDir, version, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
			} catch (IOException e) {
				LogUtils.w(TAG, "Open disk LRU cache failed!", e);
				cache = null;
			} catch (Exception e) {
				LogUtils.w(TAG, "Something goes wrong!", e);
				cache = null;
			}
		}

		// A null result is stored too, so the next call tries to open the cache again.
		sCache = cache;
		return cache;
	}

	/**
	 * Produces 32 lowercase hex characters from MD5. If MD5 is unavailable, it uses the decimal
	 * String.hashCode instead. key.getBytes uses the platform default charset.
	 */
	static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * Returns at once: a null key or value is ignored, the cache is opened on the caller's thread,
	 * and the write happens later on the pool.
	 */
	public static void saveCache(Context context, final String key, final String value) {
		if (key == null || value == null) {
			LogUtils.v(TAG, "saveCache abort!");
			return;
		}

		final DiskLruCache cache = getAvailableDiskLruCache(context);
		if (cache == null) {
			LogUtils.w(TAG, "Invalid disk LRU cache instance!");
			return;
		}

		try {
			mFixedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					try {
						String hashedKey = hashKeyForDisk(key);
						// DiskLruCache returns a null editor when another edit of the same entry
						// is still open.
						DiskLruCache.Editor editor = cache.edit(hashedKey);
						// When edit returns null the value is dropped, but flush still runs.
						if (editor != null) {
							ObjectOutputStream oos = new ObjectOutputStream(editor.newOutputStream(0));
							oos.writeObject(value);
							// Closing first pushes the serialized bytes into the entry before
							// commit publishes it.
							oos.close();
							editor.commit();
						}
						// Flushing writes the cache journal to disk.
						cache.flush();
					} catch (IOException e) {
						LogUtils.w(TAG, "Unable to write data to cache!", e);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
