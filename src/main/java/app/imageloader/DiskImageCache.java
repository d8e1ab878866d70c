/*
 * Wraps a DiskLruCache that stores each entry as a single file and decodes hits through a
 * caller-supplied Decoder. Every public method is synchronized on the instance, so reads, writes,
 * removals and flushes never overlap. put consumes a temporary file: its bytes are copied into the
 * entry and the file is deleted afterwards. If no cache directory is found or opening fails,
 * diskCache stays null, and flush and remove then return at once.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.support.AppLog;
import app.support.FileUtils;
import app.support.ApkUtils;
import com.jakewharton.disklrucache.DiskLruCache;

public class DiskImageCache {

	/**
	 * Turns the descriptor of a cached entry's file into a bitmap. It must finish reading before
	 * it returns, because get closes the snapshot right after.
	 */
	interface Decoder{
		Bitmap decode(final FileDescriptor decode);
	}

	private final DiskLruCache diskCache;

	DiskImageCache(Context context, String uniqueName){
		File cacheDir = null;
		// The external cache is tried when storage is mounted or built in. It is used only if the
		// subdirectory exists and is writable; otherwise the internal cache subdirectory is used.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				!Environment.isExternalStorageRemovable()){
			File externalDir = FileUtils.getExternalCacheSubdir(context, uniqueName);
			if(externalDir != null && externalDir.canWrite()) cacheDir = externalDir;
		}
		if(cacheDir == null) cacheDir = FileUtils.getCacheSubdir(context, uniqueName);
		DiskLruCache cache = null;
		if(cacheDir != null){
			// The app version code is passed as the cache version, so DiskLruCache discards
			// existing entries after an update. One value per key means entries are read and
			// written at index 0.
			try {
				// 90 MB
				cache = DiskLruCache.open(cacheDir, (int) ApkUtils.getVersionCode(context), 1, 94371840L);
			} catch (IOException e) {
				AppLog.error(AppLog.LogTag.ImageManager, "Fail to create cache " + uniqueName + ". " + e.getMessage());
			}
		}
		diskCache = cache;
	}

	public synchronized void flush(){
		if(diskCache == null) return;
		try {
			diskCache.flush();
		} catch (IOException e) {
			AppLog.error(AppLog.LogTag.ImageManager, "Fail to flush cache. " + e.getMessage());
		}
	}

	public synchronized Bitmap get(String cacheKey, Decoder decoder){
		DiskLruCache.Snapshot snapshot = null;
		try{
			snapshot = diskCache.get(cacheKey);
			if(snapshot != null){
				// The cast relies on the snapshot stream being a file stream, so its descriptor
				// can be handed to the decoder. Any failure is logged and yields null.
				final FileInputStream inputStream = (FileInputStream) snapshot.getInputStream(0);
				return decoder.decode(inputStream.getFD());
			}
		}catch (Exception e) {
			AppLog.error(AppLog.LogTag.ImageManager, "Fail to get cache " + cacheKey + ". " + e.getMessage());
		} finally {
			FileUtils.closeQuietly(snapshot);
		}
		return null;
	}

	public synchronized void put(String cacheKey, File file){
		long startTime = SystemClock.uptimeMillis();
		FileInputStream fi = null;
		OutputStream fo = null;
		DiskLruCache.Editor editor = null;
		try {
			// DiskLruCache returns null while another edit of the same key is open. In that case
			// nothing is written, but the source file is still deleted below.
			editor = diskCache.edit(cacheKey);
			if(editor != null){
				fi = new FileInputStream(file);
				fo = editor.newOutputStream(0);
				final byte[] buffer = new byte[4096];
				int read;
				while ((read = fi.read(buffer)) != -1) {
					fo.write(buffer, 0, read);
				}
				editor.commit();
			}
		} catch (Exception e) {
			AppLog.error(AppLog.LogTag.ImageManager, "Fail to insert cache " + cacheKey + ". " + e.getMessage());
			if(editor != null){
				try {
					editor.abort();
				} catch (Exception abortError) {
					AppLog.error(AppLog.LogTag.ImageManager, "Fail to abort cache edit " + cacheKey + ". " + abortError.getMessage());
				}
			}
		} finally {
			FileUtils.closeQuietly(fi);
			FileUtils.closeQuietly(fo);
			// The source file is deleted in every case, whether after a commit, an abort or a
			// skipped edit, so callers must not reuse it.
			if(!file.delete()) AppLog.warn(AppLog.LogTag.ImageManager, "Fail to delete file: " + file.getAbsolutePath());
		}
		AppLog.info(AppLog.LogTag.ImageManager, "Writing cache file: " + file.getAbsolutePath() + " time: " + (SystemClock.uptimeMillis() - startTime) + " ms");
	}

	public synchronized void remove(String cacheKey){
		if(diskCache == null) return;
		try {
			diskCache.remove(cacheKey);
		} catch (IOException e) {
			AppLog.error(AppLog.LogTag.ImageManager, "Fail to remove cache " + cacheKey + ". " + e.getMessage());
		}
	}
}
