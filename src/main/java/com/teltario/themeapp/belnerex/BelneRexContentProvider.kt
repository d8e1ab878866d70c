/*
 * Serves wallpaper channel and downloaded wallpaper data to other apps through a fixed set of URIs
 * on one authority. Each query first refreshes the data through ProductRepository.fetchBelneRex,
 * then builds a MatrixCursor from ProductRepository's current config or products together with a
 * BelneRexStore created for that call. The store keeps a per-caller list of deleted wallpapers.
 * Deleting on downloaded_wallpapers adds to that list, and the shuffled and downloaded wallpaper
 * queries leave those SKUs out. Returning a shuffled wallpaper, or a grant request for a known
 * SKU, also gives the calling package read access to that wallpaper's zip file.
 */
package com.teltario.themeapp.belnerex

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.core.content.FileProvider
import kotlinx.coroutines.runBlocking
import app.product.data.ProductRepository
import app.support.FileUtils
import app.theme.ThemePacks

class BelneRexContentProvider : ContentProvider() {
    companion object {
        /**
         * Built from the same authority and path as LAST_UPDATE_CODE, so a query on this URI
         * returns the timestamp row.
         */
        val lastUpdateUri: Uri = Uri.withAppendedPath(Uri.parse("content://com.teltario.themeapp.provider"), "belnerex/last_update")
        private val timestampColumns = arrayOf("timestamp")
        private val idNameColumns = arrayOf("id", "name")
        /**
         * Shared by the shuffled and downloaded wallpaper queries. The "key" column is filled with
         * ThemePacks.getManifestVersion for the SKU.
         */
        private val wallpaperColumns = arrayOf("sku_id", "key", "title", "msg", "author")
        private val resultColumns = arrayOf("result")
        private val skuColumns = arrayOf("sku_id")

        private const val LAST_UPDATE_CODE = 1
        private const val ALL_CHANNELS_CODE = 2
        private const val SUBSCRIBED_CHANNELS_CODE = 3
        private const val NEXT_WALLPAPER_CODE = 4
        private const val DOWNLOADED_WALLPAPERS_CODE = 5
        private const val GRANT_WALLPAPER_FILE_CODE = 6
        private const val DELETED_WALLPAPERS_CODE = 7
        /**
         * A URI that matches no code makes getType and query throw UnsupportedOperationException,
         * and makes delete return -1.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("com.teltario.themeapp.provider", "belnerex/last_update", LAST_UPDATE_CODE)
            addURI("com.teltario.themeapp.provider", "belnerex/all_channels", ALL_CHANNELS_CODE)
            addURI("com.teltario.themeapp.provider", "belnerex/subscribed_channels", SUBSCRIBED_CHANNELS_CODE)
            addURI("com.teltario.themeapp.provider", "belnerex/next_shuffled_wallpaper", NEXT_WALLPAPER_CODE)
            addURI("com.teltario.themeapp.provider", "belnerex/downloaded_wallpapers", DOWNLOADED_WALLPAPERS_CODE)
            addURI("com.teltario.themeapp.provider", "belnerex/grant_wallpaper_file_permission", GRANT_WALLPAPER_FILE_CODE)
            addURI("com.teltario.themeapp.provider", "belnerex/deleted_wallpapers", DELETED_WALLPAPERS_CODE)
        }

        /**
         * For example, "last_update" gives
         * "vnd.android.cursor.dir/vnd.com.asus.themeapp.provider.belnerex.last_update".
         */
        private fun toCursorType(path: String) = "vnd.android.cursor.dir/vnd.com.asus.themeapp.provider.belnerex.$path"
    }

    /**
     * Returns without doing anything when the SKU or calling package is null or empty, when there
     * is no context, when no zip exists for the SKU, or when no content URI is produced. The app's
     * package name is used as the FileProvider authority.
     */
    private fun grantFilePermission(sku: String?) {
        val callingPackage = callingPackage
        if (sku?.isNotEmpty() == true && callingPackage?.isNotEmpty() == true) {
            val context = context ?: return
            val belneRexFile = FileUtils.INSTANCE.getExistingBelneRexZip(context, sku) ?: return
            val belneRexFileUri = FileProvider.getUriForFile(context, context.packageName, belneRexFile) ?: return
            // Only read access is granted, and only to the package making the current call.
            context.grantUriPermission(callingPackage, belneRexFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    override fun getType(uri: Uri): String? = when (uriMatcher.match(uri)) {
        LAST_UPDATE_CODE -> toCursorType("last_update")
        ALL_CHANNELS_CODE -> toCursorType("all_channels")
        SUBSCRIBED_CHANNELS_CODE -> toCursorType("subscribed_channels")
        NEXT_WALLPAPER_CODE -> toCursorType("next_shuffled_wallpaper")
        DOWNLOADED_WALLPAPERS_CODE -> toCursorType("downloaded_wallpapers")
        GRANT_WALLPAPER_FILE_CODE -> toCursorType("grant_wallpaper_file_permission")
        DELETED_WALLPAPERS_CODE -> toCursorType("deleted_wallpapers")
        else -> throw UnsupportedOperationException("Not Support Operation: $uri")
    }

    /**
     * Inserting is not supported: nothing is stored and no URI is returned.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun onCreate(): Boolean = true

    /**
     * Every query, including an unknown URI, first blocks the calling thread until
     * fetchBelneRex finishes.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        // The context may be null. The store is still built with it, but the refresh below is
        // skipped.
        val context = context
        val store = BelneRexStore(context)

        // refresh the wallpaper channel data before answering
        runBlocking {
            // runBlocking holds the provider's calling thread until the fetch returns, so each
            // answer reflects the refreshed ProductRepository state.
            context?.let { ProductRepository.fetchBelneRex(it) }
        }

        val cursor = when (uriMatcher.match(uri)) {
            // Always exactly one row, even when no update has been recorded.
            LAST_UPDATE_CODE -> MatrixCursor(timestampColumns).apply {
                addRow(arrayOf(store.lastUpdate))
            }
            ALL_CHANNELS_CODE -> MatrixCursor(idNameColumns).apply {
                // A null config gives an empty cursor. Channels with an empty id are skipped.
                ProductRepository.currentConfig?.forEach { channel ->
                    if (channel.id.isNotEmpty()) {
                        addRow(arrayOf(channel.id, channel.name))
                    }
                }
            }
            SUBSCRIBED_CHANNELS_CODE -> MatrixCursor(idNameColumns).apply {
                // Subscribed ids with no matching channel in the current config are dropped by
                // mapNotNull. The rows follow the order of the store's list.
                ProductRepository.currentConfig?.let { config ->
                    store.getSubscribedChannels()
                            .mapNotNull { config.getChannel(it) }
                            .forEach { channel ->
                                addRow(arrayOf(channel.id, channel.name))
                            }
                }
            }
            NEXT_WALLPAPER_CODE -> MatrixCursor(wallpaperColumns).apply {
                // The number of downloaded wallpapers caps the number of random draws. For
                // example, with 3 downloaded, up to 3 draws are made. A draw is retried when the
                // file is missing, the caller deleted it, or the SKU has no product. If every draw
                // fails, or the count is 0, the cursor is empty. Because draws are random, one SKU
                // can come up more than once.
                val count = store.getDownloadedWallpapers().size
                ProductRepository.currentProducts?.let { products ->
                    val deletedWallpapers = store.getDeletedWallpapers(callingPackage)
                    var attempt = 0
                    while (attempt < count) {
                        attempt++
                        store.getRandomWallpaper().takeIf { sku ->
                            store.hasWallpaperFile(sku) && !deletedWallpapers.contains(sku)
                        }?.let { id ->
                            products.findBySku(id)
                        }?.let { product ->
                            addRow(arrayOf(
                                    product.sku,
                                    ThemePacks.getManifestVersion(context, product.sku),
                                    product.name,
                                    product.desc,
                                    product.author
                            ))
                            // Lets the caller open the zip of the wallpaper just returned. Setting
                            // attempt to count then ends the loop after one row.
                            grantFilePermission(product.sku)
                            // stop after the first usable wallpaper
                            attempt = count
                        }
                    }
                }
            }
            DOWNLOADED_WALLPAPERS_CODE -> MatrixCursor(wallpaperColumns).apply {
                ProductRepository.currentProducts?.let { products ->
                    val deletedWallpapers = store.getDeletedWallpapers(callingPackage)
                    // The rows follow the store's order. A wallpaper is left out when its SKU has
                    // no product, its file is missing, or this caller deleted it.
                    store.getDownloadedWallpapers()
                            .map { products.findBySku(it.value.sku) }
                            .filterNotNull()
                            .filter { store.hasWallpaperFile(it.sku) && !deletedWallpapers.contains(it.sku) }
                            .forEach { product ->
                                addRow(arrayOf(
                                        product.sku,
                                        ThemePacks.getManifestVersion(context, product.sku),
                                        product.name,
                                        product.desc,
                                        product.author
                                ))
                            }
                }
            }
            GRANT_WALLPAPER_FILE_CODE -> MatrixCursor(resultColumns).apply {
                // The SKU is read from the first selection argument, and the selection string is
                // ignored.
                val sku = selectionArgs?.firstOrNull()
                var result = 0
                if (sku != null && ProductRepository.currentProducts?.findBySku(sku) != null) {
                    grantFilePermission(sku)
                    // The result is 1 when the product exists, even if grantFilePermission found
                    // no zip and granted nothing.
                    result = 1
                }
                addRow(arrayOf(result))
            }
            DELETED_WALLPAPERS_CODE -> MatrixCursor(skuColumns).apply {
                // Only the SKUs recorded for this calling package are returned.
                store.getDeletedWallpapers(callingPackage).forEach { sku ->
                    addRow(arrayOf(sku))
                }
            }
            else -> throw UnsupportedOperationException("Not Support Operation: $uri")
        }
        return cursor
    }

    /**
     * Updating is not supported and always reports -1.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = -1

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val result = when (uriMatcher.match(uri)) {
            DOWNLOADED_WALLPAPERS_CODE -> {
                // Deletion only records SKUs per caller. No file or product data is removed here.
                val store = BelneRexStore(context)
                // mark the given wallpapers as deleted for the caller
                selectionArgs?.filter { !it.isNullOrEmpty() }?.forEach { sku ->
                    store.addDeletedWallpaper(callingPackage, sku)
                }

                // The result is 1 whenever at least one argument was given, even if every argument
                // was empty and nothing was recorded. A null or empty array gives -1.
                if (selectionArgs.isNullOrEmpty()) -1 else 1
            }
            else -> -1
        }
        return result
    }
}
