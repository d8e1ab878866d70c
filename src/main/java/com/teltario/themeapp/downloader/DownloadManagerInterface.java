/*
 * Declares what a downloader offers: fetching the theme list and writing one preview picture's
 * bytes into a caller-supplied stream.
 */
package com.teltario.themeapp.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;

/**
 *
 * Download Manager Interface Class
 *
 */
public interface DownloadManagerInterface {
    ThemeList getList();
    boolean downloadPreviewPicture(String previewPicUrl, Context context, ByteArrayOutputStream out);
}
