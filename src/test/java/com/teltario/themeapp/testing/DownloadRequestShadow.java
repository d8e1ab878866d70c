package com.teltario.themeapp.testing;

import android.app.DownloadManager;
import android.net.Uri;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's download request, for every run (robolectric.properties). Robolectric's request shadow
 * throws on COLUMN_LOCAL_URI when no destination is set; a real one gives none.
 */
@Implements(DownloadManager.Request.class)
public class DownloadRequestShadow extends ShadowDownloadManager.ShadowRequest {
    @Override
    public Uri getDestination() {
        final Uri destination = super.getDestination();
        return destination == null ? Uri.EMPTY : destination;
    }
}
