/*
 * Exercises the downloaded_list content provider only through the ContentResolver. One test
 * inserts, updates, queries, runs a two-step batch and deletes, checking the row counts each call
 * returns. The other shows that a batch holding an unmatched path throws and leaves no trace of
 * its earlier insert, and that query and insert on any other path throw
 * UnsupportedOperationException.
 */
package com.teltario.themeapp.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The downloaded_list provider, reached through the ContentResolver as other apps reach it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeContentProviderTest {
    /**
     * Used both to build the content URIs and as the applyBatch target, so it must equal the
     * provider's registered authority.
     */
    private static final String AUTHORITY = "com.teltario.themeapp.contentprovider";
    /**
     * The one path the provider accepts; an appended row id or a sibling table path is rejected,
     * as the second test shows.
     */
    private static final Uri LIST = Uri.parse("content://" + AUTHORITY + "/downloaded_list");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a complete row in which only package_name and size vary; size is stored as text, so
     * later checks compare strings such as "20".
     */
    private static ContentValues row(String pkg, String size) {
        final ContentValues values = new ContentValues();
        values.put("package_name", pkg);
        values.put("size", size);
        values.put("last_modified", 1000L);
        values.put("product_type", 0);
        values.put("limited_time_offer_exp", 0L);
        return values;
    }

    /**
     * Counts matching rows; a null selection counts every row, and try-with-resources closes the
     * cursor before returning.
     */
    private int count(String selection, String... args) {
        try (Cursor c = resolver.query(LIST, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void downloadedListRoundTrip() throws Exception {
        // The returned URI ends in the new row id, so a positive number shows that a real row was
        // written.
        final Uri inserted = resolver.insert(LIST, row("com.teltario.themes.th1", "10"));
        assertTrue(Long.parseLong(inserted.getLastPathSegment()) > 0);
        // Exactly one row carries this package, so update reports 1 and the size goes from "10" to
        // "20".
        assertEquals(1, resolver.update(LIST, row("com.teltario.themes.th1", "20"), "package_name=?",
                new String[]{"com.teltario.themes.th1"}));
        try (Cursor c = resolver.query(LIST, new String[]{"size"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("20", c.getString(0));
        }
        // Inserts th2 and deletes th1 in one batch, which returns one result per operation, so 2.
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(LIST).withValues(row("com.teltario.themes.th2", "5")).build());
        ops.add(ContentProviderOperation.newDelete(LIST).withSelection("package_name=?",
                new String[]{"com.teltario.themes.th1"}).build());
        assertEquals(2, resolver.applyBatch(AUTHORITY, ops).length);
        // After the batch only th2 remains, so the count is 1.
        assertEquals(1, count(null));
        // A null selection deletes every row, here just th2.
        assertEquals(1, resolver.delete(LIST, null, null));
        assertEquals(0, count(null));
        assertNull(resolver.getType(LIST));
    }

    @Test
    public void failingBatchRollsBackAndOtherPathsThrow() throws Exception {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(LIST).withValues(row("com.teltario.themes.th3", "5")).build());
        // Appending "1" gives a path the provider does not match, so this second operation throws.
        ops.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(LIST, "1")).build());
        try {
            resolver.applyBatch(AUTHORITY, ops);
            fail("an unsupported path in a batch must throw");
        } catch (UnsupportedOperationException expected) {
            // the insert before it is rolled back
        }
        // Finding no th3 row shows that the batch's insert was rolled back.
        assertEquals(0, count("package_name=?", "com.teltario.themes.th3"));

        // One row-id path and one other table; each must throw for both query and insert.
        final Uri[] others = {Uri.withAppendedPath(LIST, "1"), Uri.parse("content://" + AUTHORITY + "/theme")};
        for (Uri uri : others) {
            try {
                resolver.query(uri, null, null, null, null);
                fail("query " + uri);
            } catch (UnsupportedOperationException expected) {
                // only downloaded_list matches
            }
            try {
                resolver.insert(uri, row("x", "1"));
                fail("insert " + uri);
            } catch (UnsupportedOperationException expected) {
                // only downloaded_list matches
            }
        }
    }
}
