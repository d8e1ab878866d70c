/*
 * Checks how applying theme sounds records the sounds a theme replaces and how they are restored.
 * The Media provider, registered under the media authority, answers display-name queries from a
 * static map, counts deletes and backs each inserted item with a file in the cache directory. The
 * first test fills the settings as a previously applied theme would leave them, applies the
 * default pack and waits for the restore. The other two call SoundSetter.setSound directly and
 * read the record keys in Settings.Global.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.theme.ThemePackManager;
import com.teltario.themeapp.testing.Screens;
import com.teltario.themeapp.testing.ThemeServiceHost;

/** A theme's sounds, and the pre-theme sounds restored when a theme has none. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSoundsTest {
    /**
     * Its display name in names is a theme sound file name, so the current ringtone looks like one
     * a theme set.
     */
    static final String THEME_RINGTONE = "content://media/external_primary/audio/media/7";
    static final String LOCK_DIR = "/storage/emulated/0/Download/ThemeAudio/Lock/";

    /** The media store seen from the app: display names by URI, inserts backed by files. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test code share the same
         * map; setUp clears it and resets deletes before each test.
         */
        static final Map<String, String> names = new HashMap<>();
        static int deletes;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        /**
         * Counts every call and always reports zero rows removed.
         */
        @Override public int delete(Uri uri, String where, String[] args) { deletes++; return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
            // A URI with no entry gets an empty cursor that still has the display-name column.
            if (names.containsKey(uri.toString())) cursor.addRow(new Object[]{names.get(uri.toString())});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // New ids start at 100 plus the current map size, so with an empty map the first
            // insert under a collection URI ends in /100 and the next in /101.
            Uri item = Uri.withAppendedPath(uri, String.valueOf(names.size() + 100));
            names.put(item.toString(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The last path segment names a file in the cache directory, created if missing, so
            // data written to the item with id 100 lands in cache/100.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Media.names.clear();
        Media.deletes = 0;
        // Registered after the reset so the provider starts from an empty map and a zero delete
        // count.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @Test
    public void themeWithoutSoundsRestoresPreThemeSounds() throws Exception {
        ThemeServiceHost.register(app, true);
        // Ringtone and lock sound carry theme file names, and records 1 and 3 hold what was set
        // before the theme; the notification sound is a user file, and record 2 is a leftover.
        Media.names.put(THEME_RINGTONE, "asus_sound_ringtoneth00000000001.ogg");
        Media.names.put("content://media/internal/audio/media/5", "Pixie.ogg");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, THEME_RINGTONE);
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/5");
        Settings.Global.putString(app.getContentResolver(), "asus_record_type_1", "content://media/internal/audio/media/3");
        Settings.Global.putString(app.getContentResolver(), "asus_record_type_2", "content://media/internal/audio/media/4");
        Settings.Global.putString(app.getContentResolver(), "lock_sound", LOCK_DIR + "asus_sound_lockth00000000001.ogg");
        Settings.Global.putString(app.getContentResolver(), "asus_record_type_3", "/system/media/audio/ui/Lock.ogg");

        ThemePackManager.applyPack(app, "com.teltario.res.defaulttheme");
        // Waits for record 3 to be cleared as the sign that the restore has run; the short sleep
        // gives the remaining writes time to land.
        Screens.until(() -> "".equals(Settings.Global.getString(app.getContentResolver(), "asus_record_type_3")));
        Thread.sleep(100);

        // The ringtone goes back to record 1 and the lock sound goes back to record 3.
        assertEquals("content://media/internal/audio/media/3", Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("/system/media/audio/ui/Lock.ogg", Settings.Global.getString(app.getContentResolver(), "lock_sound"));
        // The notification sound was the user's own: kept, and its stale record dropped.
        assertEquals("content://media/internal/audio/media/5", Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals("", Settings.Global.getString(app.getContentResolver(), "asus_record_type_2"));
        // Old theme sounds of this app are removed before each type is set.
        assertTrue(Media.deletes >= 7);
    }

    @Test
    public void themeRingtoneWithoutPreviousRingtoneRecordsNone() {
        SoundSetter.setSound(app, false, new ByteArrayInputStream(new byte[]{1, 2, 3}), 1, "th00000000001", "asus_sound_ringtone");
        // No ringtone was set before the theme, so the record to restore stays empty.
        assertEquals("", Settings.Global.getString(app.getContentResolver(), "asus_record_type_1"));
    }

    @Test
    public void secondThemeSoundKeepsFirstRecord() {
        // The lock sound starts as a system file; the first theme sound writes its own file into
        // the lock audio folder and saves the system path in record 3.
        Settings.Global.putString(app.getContentResolver(), "lock_sound", "/system/media/audio/ui/Lock.ogg");
        SoundSetter.setSound(app, false, new ByteArrayInputStream(new byte[]{1, 2, 3}), 3, "th00000000001", "asus_sound_lock");
        assertTrue(Settings.Global.getString(app.getContentResolver(), "lock_sound")
                .endsWith("Download/ThemeAudio/Lock/asus_sound_lockth00000000001.ogg"));
        assertEquals("/system/media/audio/ui/Lock.ogg", Settings.Global.getString(app.getContentResolver(), "asus_record_type_3"));

        // The second theme sound replaces the file, but record 3 keeps the pre-theme system path
        // instead of the first theme's file, so a later restore returns to the system sound.
        SoundSetter.setSound(app, false, new ByteArrayInputStream(new byte[]{4, 5}), 3, "th00000000002", "asus_sound_lock");
        assertTrue(Settings.Global.getString(app.getContentResolver(), "lock_sound").endsWith("asus_sound_lockth00000000002.ogg"));
        assertEquals("/system/media/audio/ui/Lock.ogg", Settings.Global.getString(app.getContentResolver(), "asus_record_type_3"));
    }
}
