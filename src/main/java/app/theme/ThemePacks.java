/*
 * Reads theme package archives (manifest, localized info, covers, previews, module lists, sounds,
 * launcher info, wallpaper and videos), all stored as entries under assets/ and reached through
 * ApkUtils. Modules inside a package are opened by openModuleStream, which picks a .zip or .apk
 * entry and wraps it in a stream decrypted with the manifest key. getManifest supplies that key
 * for getSoundPreviews and getWallpaper, while getLauncherInfo and getSounds take it as a
 * parameter. When module resources must be read, the decrypted module is copied to a temp file,
 * loaded, and the temp file is deleted in a finally block. Many methods have two branches chosen
 * by whether the ThemePack log tag is enabled: the logging branch computes the same result while
 * timing and logging it, so an edit to one branch must be matched in the other.
 */
package app.theme;

import android.content.Context;
import android.net.Uri;

import asus.theme.ResourceReader;
import asus.theme.ThemeLoader;
import app.support.ApkUtils;
import app.support.AppLog;
import app.support.AppLog.LogTag;
import app.support.CryptoUtils;
import app.support.DeviceInfo;
import app.support.FileUtils;
import app.support.SoundSetter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;

/**
 * Holds no per-instance state. Callers use its single instance for the non-static methods, and
 * static methods use it to reach the private helpers.
 */
public final class ThemePacks {
    /**
     * The sole instance, since the constructor is private; static methods such as
     * getManifestVersion and getWallpaper call getManifest and openModuleStream through it.
     */
    public static final ThemePacks instance = new ThemePacks();

    /**
     * Positive versions that isSupportedVersion still rejects. The elements are boxed Integers, so
     * contains matches an Integer argument by value; any version above zero that is not listed
     * here is accepted.
     */
    private static final Set excludedVersions = kotlin.collections.SetsKt.setOf(new Integer[]{
        0, 1, 2, 3, 4,
        5, 6, 7, 8, 9,
        10, 13, 14, 19, 20
    });

    private ThemePacks() {
    }

    /**
     * Parses the manifest of the zip FileUtils reports for themeId and passes its key, together
     * with themeId, to CryptoUtils.encryptText. Exceptions from reading or parsing the manifest
     * are not caught here.
     */
    public static final String getManifestVersion(Context context, String themeId) {
        CryptoUtils cryptoUtils = CryptoUtils.INSTANCE;
        File channelZip = FileUtils.INSTANCE.getExistingBelneRexZip(context, themeId);

        Manifest manifest = instance.getManifest(context, channelZip);
        return cryptoUtils.encryptText(
                context,
                themeId,
                manifest != null ? manifest.getKey() : 0
        );
    }

    /**
     * Same steps as getManifestVersion, but the manifest comes from the file
     * FileUtils.findThemeFile locates for themeId, so the two methods differ only in which archive
     * of the theme they read.
     */
    public static final String getInstalledVersion(Context context, String themeId) {
        CryptoUtils cryptoUtils = CryptoUtils.INSTANCE;
        File themeFile = FileUtils.findThemeFile(context, themeId);

        Manifest manifest = instance.getManifest(context, themeFile);
        return cryptoUtils.encryptText(
                context,
                themeId,
                manifest != null ? manifest.getKey() : 0
        );
    }

    /**
     * Lists entries under assets/cover/ of file and sorts them in natural String order, so indexes
     * 0 and 1 give the covers chosen by getFirstCover and getSecondCover. Both branches build the
     * same sorted array; only the logging branch times it.
     */
    private final String[] listCovers(File file) {
        String[] result;

        LogTag tag = LogTag.ThemePack;
        // Built before the branch is chosen, and only used when the tag is enabled.
        String message = "Get covers of " + file;

        if (tag.isEnabled()) {
            // The AtomicReference only carries the value out, so the same object can be logged and
            // then returned.
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            returnValue.set((String[]) ApkUtils.listEntries(file, ApkUtils.instance.join("assets/", "cover/")).toArray(new String[0]));

            // Sorting in place makes the chosen cover depend on the names alone, not on the order
            // in which the archive lists its entries.
            kotlin.collections.ArraysKt.sort((Comparable[]) returnValue.get());

            long elapsedTime = (System.currentTimeMillis() - startTime);
            // Unit results are not printed
            Object returned = returnValue.get();
            // A null result is also logged without a return part.
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (String[]) returnValue.get();
        }
        else {
            // Same listing and sort as the logging branch, without timing.
            result = (String[]) ApkUtils.listEntries(file, ApkUtils.instance.join("assets/", "cover/")).toArray(new String[0]);

            kotlin.collections.ArraysKt.sort((Comparable[]) result);
        }

        return result;
    }

    /**
     * Returns the entry at index 1 of the sorted cover list, or "" when fewer than two covers
     * exist. For covers ["a", "b", "c"] the result is "b"; for ["a"] it is "".
     */
    public static final String getSecondCover(File themeFile) {
        String[] covers = instance.listCovers(themeFile);

        // Setting covers to null here sends arrays of length 0 or 1 to the empty-string return
        // instead of reading past their end.
        if (covers.length <= 1) {
            covers = null;
        }
        if (covers != null) {
            String cover = covers[1];
            // An element of the sorted array that is null also falls through to "".
            if (cover != null) {
                return cover;
            }
        }

        return "";
    }

    /**
     * The pattern is anchored at both ends and requires exactly eleven digits after "th".
     * "com.teltario.themes.th12345678901" passes; ten or twelve digits, or any trailing text, fail.
     * Null is rejected before the pattern is built.
     */
    public static final boolean isThemePackage(String packageName) {
        return packageName != null && new kotlin.text.Regex("^com\\.teltario\\.themes\\.th[0-9]{11}$").matches(packageName);
    }

    /**
     * Checks a bare theme id: "th" followed by exactly eleven digits, with nothing before or
     * after. "th12345678901" passes and the full package name fails; null gives false.
     */
    public static final boolean isThemeId(String value) {
        return value != null && new kotlin.text.Regex("^th[0-9]{11}$").matches(value);
    }

    /**
     * Same shape as isThemePackage with "tw" in place of "th", so a theme package name never
     * passes here and a wallpaper package name never passes there.
     */
    public static final boolean isWallpaperPackage(String packageName) {
        return packageName != null && new kotlin.text.Regex("^com\\.teltario\\.themes\\.tw[0-9]{11}$").matches(packageName);
    }

    /**
     * Checks a bare wallpaper id: "tw" plus exactly eleven digits, anchored at both ends; null
     * gives false.
     */
    public static final boolean isWallpaperId(String value) {
        return value != null && new kotlin.text.Regex("^tw[0-9]{11}$").matches(value);
    }

    /**
     * Accepts the bumper prefix followed by one or more letters, digits or underscores; the bare
     * prefix with nothing after it fails. Unlike its neighbours this is an instance method,
     * reached through instance. A new Regex is compiled on every call, as in the other checks.
     */
    public final boolean isBumperPackage(String packageName) {
        return packageName != null && new kotlin.text.Regex("^com\\.teltario\\.themes\\.bumper\\.ip[0-9a-zA-Z_]+$").matches(packageName);
    }

    /**
     * A null or empty gender or language each becomes "0x", so the result always has both parts.
     * For example, (null, "") gives "com.teltario.themes.bumper.ip0x0x" and ("m", "en") gives
     * "com.teltario.themes.bumper.ipmen". A part holding characters other than letters, digits and
     * underscore produces a name that isBumperPackage rejects.
     */
    public static final String buildBumperIpName(String gender, String language) {
        if (gender == null || gender.length() <= 0) {
            gender = null;
        }
        if (gender == null) {
            gender = "0x";
        }

        if (language == null || language.length() <= 0) {
            language = null;
        }
        if (language == null) {
            language = "0x";
        }

        return "com.teltario.themes.bumper.ip" + gender + language;
    }

    /**
     * Returns false for null, zero, negative values and any value in excludedVersions, and true
     * for every other positive value. For example 11 and 15 pass, while 13 and 0 fail.
     */
    public static final boolean isSupportedVersion(Integer version) {
        boolean supported = true;

        // Null is tested before version is unboxed for the comparison, so a null argument cannot
        // throw here.
        if (version == null || version <= 0) {
            supported = false;
        }
        else if (excludedVersions.contains(version)) {
            supported = false;
        }

        return supported;
    }


    /**
     * Picks the most specific info JSON under assets/ for the default Locale: first
     * info.<language>_<country>.json, then info.<language>.json, then info.json. With locale en_US
     * it tries info.en_US.json, info.en.json and info.json, in that order. The returned stream is
     * null only if all three lookups return null. getInfo closes whichever stream it gets.
     */
    private final InputStream openInfoStream(Context context, File file) {
        InputStream info;

        // The default locale is read on every call, so a locale change affects the next getInfo
        // without any reset.
        Locale locale = Locale.getDefault();
        Pair pair = TuplesKt.to(
            locale.getLanguage(),
            locale.getCountry()
        );
        String language = (String) pair.component1();
        String country = (String) pair.component2();

        ApkUtils apk = ApkUtils.instance;
        // A locale with no country makes the first name end in "_.json", for example
        // info.en_.json; the lookup moves on to info.en.json only if that entry is absent.
        InputStream inputStream = apk.openEntry(
            context,
            file,
            apk.join(
                "assets/",
                "info." + language + "_" + country + ".json"
            )
        );

        // A later name is tried only when the earlier lookup returned null, so a present but
        // malformed localized file is still chosen over info.json.
        if (inputStream != null) {
            info = inputStream;
        }
        else {
            inputStream = apk.openEntry(
                context,
                file,
                apk.join(
                    "assets/",
                    "info." + language + ".json"
                )
            );

            if (inputStream != null) {
                info = inputStream;
            }
            else {
                info = apk.openEntry(
                    context,
                    file,
                    apk.join("assets/", "info.json")
                );
            }
        }

        return info;
    }

    /**
     * Opens one module of a theme package from assets/ and wraps it in a decrypting stream using
     * the given key. Returns null when the entry is absent, so callers must check before reading.
     * Only the three names compared with equals below get the ".zip" suffix. Every other name gets
     * ".apk", even one whose hash happens to equal a listed constant. For example,
     * "com.teltario.sound" resolves to the entry "com.teltario.sound.apk" under assets/. A null moduleName
     * throws on hashCode.
     */
    private final BufferedInputStream openModuleStream(
        File file,
        Context context,
        String moduleName,
        int key) {

        ApkUtils apk = ApkUtils.instance;
        // Launcher and wallpaper modules are stored as zip archives, all others as apk files
        InputStream moduleStream = apk.openEntry(
            context,
            file,
            apk.join(
                "assets/",
                moduleName.hashCode() != -1937451023 ?
                    moduleName.hashCode() != -963130415 ?
                    moduleName.hashCode() == 809601281 && moduleName.equals("com.teltario.v2.launcher") ?
                    moduleName + ".zip" :
                    moduleName + ".apk" :
                    moduleName.equals("com.teltario.launcher") ?
                    moduleName + ".zip" :
                    moduleName + ".apk" :
                    moduleName.equals("com.teltario.wallpaper") ?
                    moduleName + ".zip" :
                    moduleName + ".apk"
            )
        );

        // Decryption is handed to CryptoUtils.openDecryptedStream with key. The caller owns the
        // returned stream and must close it, as every caller in this class does through
        // closeFinally.
        return (moduleStream != null) ? CryptoUtils.INSTANCE.openDecryptedStream(
            context,
            moduleStream,
            key
        ) : null;
    }

    /**
     * Keeps a preview name only when the launcher packages PackageHelper reports make it relevant.
     * Names containing "_icon" or the launcher module name need the default launcher to be in that
     * list. Names containing the miniled module name need that package and a matching device
     * suffix. Every other name must contain some launcher package name as a substring. Input order
     * is kept, and the previews list itself is only iterated, not changed.
     */
    public final List filterPreviews(
        Context context,
        List previews) {

        PackageHelper packageHelper = PackageHelper.INSTANCE;
        List launchers = packageHelper.getLauncherPackages(context);
        // Removing this entry before the substring loop means a preview named after it is not kept
        // on that match alone.
        launchers.remove("com.android.systemui.quicksettings");
        ArrayList filtered = new ArrayList();

        Iterator iterator = previews.iterator();
        while (iterator.hasNext()) {
            String it = (String) iterator.next();
            boolean isMoveTo = false;

            // The third argument false makes the match case-sensitive, here and in every contains
            // test below.
            if (kotlin.text.StringsKt.contains(it, "_icon", false) ||
                kotlin.text.StringsKt.contains(it, "com.teltario.launcher", false)) {

                // The outcome depends only on the launcher list, so all icon and launcher-module
                // previews are kept or dropped together.
                isMoveTo = launchers.contains(PackageHelper.Companion.getDefaultLauncher());
            }
            else if (!kotlin.text.StringsKt.contains(it, "com.teltario.miniled", false)) {
                // The first launcher package whose name occurs in the preview name keeps it. For
                // example "shot_com.example.home_1.webp" is kept when "com.example.home" is in
                // launchers.
                Iterator iterator2 = launchers.iterator();

                while (iterator2.hasNext()) {
                    String it2 = (String) iterator2.next();

                    if (kotlin.text.StringsKt.contains(it, it2, false)) {
                        isMoveTo = true;
                        break;
                    }
                }
            }
            else {
                // Miniled previews are dropped outright when that package is absent from the
                // launcher list.
                if (launchers.contains("com.teltario.miniled")) {
                    DeviceInfo device = DeviceInfo.INSTANCE;

                    // DeviceInfo decides which of the two suffixes matches this hardware. A device
                    // matching neither check keeps only the miniled previews that carry neither
                    // suffix.
                    if (device.isBcZero(context)) {
                        isMoveTo = kotlin.text.StringsKt.contains(it, "_rog9x85", false);
                    }
                    else if (device.isBcOne(context)) {
                        isMoveTo = kotlin.text.StringsKt.contains(it, "_rog9x648", false);
                    }
                    else if (kotlin.text.StringsKt.contains(it, "_rog9x85", false) ||
                              kotlin.text.StringsKt.contains(it, "_rog9x648", false)) {

                        isMoveTo = false;
                    }
                    else {
                        isMoveTo = true;
                    }
                }
            }

            if (isMoveTo) {
                filtered.add(it);
            }
        }

        return filtered;
    }

    /**
     * Returns the first sorted cover, or "" when assets/cover/ has no entries. firstOrNull is
     * evaluated twice, but both calls read the same array.
     */
    public final String getFirstCover(File file) {
        String[] covers = listCovers(file);

        return ((String) kotlin.collections.ArraysKt.firstOrNull(covers) != null) ? (String) kotlin.collections.ArraysKt.firstOrNull(covers) : "";
    }

    /**
     * Opens the best-matching info JSON through openInfoStream, reads it as text and parses it
     * with ThemeInfo.PARSER. The stream is closed before parsing begins. A read failure is
     * rethrown after the stream is closed, not caught.
     */
    public final ThemeInfo getInfo(Context context, File file) {
        ThemeInfo result;

        LogTag tag = LogTag.ThemePack;
        String message = "Get info of " + file;

        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            ThemeInfo.InfoParser parser = ThemeInfo.PARSER;
            InputStream stream = instance.openInfoStream(context, file);
            Throwable exception = null;
            String text;

            try {
                // The catch records the failure so that closeFinally can attach a close error to
                // it instead of replacing it; the original Throwable is then rethrown unchanged.
                text = FileUtils.readStreamText(stream);
            }
            catch (Throwable t) {
                exception = t;

                throw t;
            }
            finally {
                CloseableKt.closeFinally(stream, exception);
            }

            // Parsing runs after the stream is closed, so a parse failure cannot leave it open.
            returnValue.set(parser.parse(text));

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (ThemeInfo) returnValue.get();
        }
        else {
            ThemeInfo.InfoParser parser = ThemeInfo.PARSER;
            InputStream stream = instance.openInfoStream(context, file);
            Throwable exception = null;
            String text;

            try {
                text = FileUtils.readStreamText(stream);
            }
            catch (Throwable t) {
                exception = t;

                throw t;
            }
            finally {
                CloseableKt.closeFinally(stream, exception);
            }

            // Same read, close and parse order as the logging branch.
            result = parser.parse(text);
        }

        return result;
    }

    /**
     * Reads the launcher description from the "com.teltario.v2.launcher" module, which
     * openModuleStream resolves to a zip decrypted with key. Returns null when file is null, the
     * module is absent, no matching entry exists, or any Exception occurs. Such exceptions are
     * logged, not thrown.
     */
    public final LauncherInfo getLauncherInfo(Context context, File file, int key) {
        LauncherInfo result;

        LogTag tag = LogTag.ThemePack;
        String message = "Get launcher info of " + file;

        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            // Stays null unless a matching entry is found and parsed, so every failure path below
            // returns null.
            LauncherInfo it = null;

            try {
                if (file != null) {
                    // Closing the ZipInputStream in the finally below also closes this decrypted
                    // stream beneath it.
                    BufferedInputStream moduleStream = instance.openModuleStream(file, context, "com.teltario.v2.launcher", key);
                    if (moduleStream != null) {
                        ZipInputStream zipInputStream = new ZipInputStream(moduleStream);
                        Throwable exception = null;
                        String text;

                        try {
                            // Scans entries in archive order and stops at the first whose base
                            // name is info.json or animated_info.json, so when both exist, the one
                            // stored first wins. A nested path such as res/info.json also matches,
                            // because only the file name part is compared.
                            while (true) {
                                ZipEntry entry = zipInputStream.getNextEntry();

                                if (entry == null) {
                                    text = null;
                                    break;
                                }

                                String fileName = entry.getName();

                                if (fileName != null) {
                                    FileUtils fileUtils = FileUtils.INSTANCE;
                                    fileName = fileUtils.getFileName(fileName);
                                }
                                else {
                                    fileName = null;
                                }

                                if ("info.json".equals(fileName) ||
                                    "animated_info.json".equals(fileName)) {

                                    // On a ZipInputStream, reading to the end reads only the
                                    // current entry, because the stream reports end of data at the
                                    // entry boundary.
                                    text = FileUtils.readStreamText(zipInputStream);
                                    break;
                                }
                            }
                        }
                        catch (Throwable t) {
                            exception = t;

                            // Exceptions rethrown here reach the outer catch and become a logged
                            // null result; Errors are not caught there and propagate to the
                            // caller.
                            throw t;
                        }
                        finally {
                            CloseableKt.closeFinally(zipInputStream, exception);
                        }

                        // A scan that ends without a match leaves text null, and no parse is
                        // attempted.
                        if (text != null) {
                            it = LauncherInfo.PARSER.parse(text);
                        }
                    }
                }
            }
            catch (Exception e) {
                // Only the exception message is logged, not its stack trace.
                String errorMessage = "Fail to get launcher info from " + file + ". " + e.getMessage();
                AppLog.error(LogTag.ThemePack, errorMessage);
            }

            returnValue.set(it);

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (LauncherInfo) returnValue.get();
        }
        else {
            result = null;

            try {
                if (file != null) {
                    // Same scan as the logging branch; result already holds null for every path
                    // that finds nothing.
                    BufferedInputStream moduleStream = instance.openModuleStream(file, context, "com.teltario.v2.launcher", key);
                    if (moduleStream != null) {
                        ZipInputStream zipInputStream = new ZipInputStream(moduleStream);
                        Throwable exception = null;
                        String text;

                        try {
                            while (true) {
                                ZipEntry entry = zipInputStream.getNextEntry();

                                if (entry == null) {
                                    text = null;
                                    break;
                                }

                                String fileName = entry.getName();

                                if (fileName != null) {
                                    FileUtils fileUtils = FileUtils.INSTANCE;
                                    fileName = fileUtils.getFileName(fileName);
                                }
                                else {
                                    fileName = null;
                                }

                                if ("info.json".equals(fileName) ||
                                    "animated_info.json".equals(fileName)) {

                                    text = FileUtils.readStreamText(zipInputStream);
                                    break;
                                }
                            }
                        }
                        catch (Throwable t) {
                            exception = t;

                            throw t;
                        }
                        finally {
                            CloseableKt.closeFinally(zipInputStream, exception);
                        }

                        if (text != null) {
                            result = LauncherInfo.PARSER.parse(text);
                        }
                    }
                }
            }
            catch (Exception e) {
                String errorMessage = "Fail to get launcher info from " + file + ". " + e.getMessage();
                AppLog.error(LogTag.ThemePack, errorMessage);
            }
        }

        return result;
    }

    /**
     * Reads assets/manifest.json from file and parses it with Manifest.PARSER. Nothing is caught,
     * so read and parse failures reach the caller. getSoundPreviews, getManifestVersion and
     * loadThemeInfo let them propagate, while getWallpaper catches them.
     */
    public final Manifest getManifest(Context context, File file) {
        Manifest result;

        LogTag tag = LogTag.ThemePack;
        String message = "Get manifest.json of " + file;
        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            Manifest.ManifestParser parser = Manifest.PARSER;
            ApkUtils apk = ApkUtils.instance;

            // The manifest is read straight from the package rather than through openModuleStream,
            // so no key is needed; it is the source of the key the modules are decrypted with.
            InputStream stream = apk.openEntry(
                context,
                file,
                apk.join("assets/", "manifest.json")
            );
            Throwable exception = null;
            String text;

            try {
                text = FileUtils.readStreamText(stream);
            }
            catch (Throwable t) {
                exception = t;

                throw t;
            }
            finally {
                // Closing happens before the parse, with any read failure kept as the primary
                // exception.
                CloseableKt.closeFinally(stream, exception);
            }

            returnValue.set(parser.parse(text));

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (Manifest) returnValue.get();
        }
        else {
            Manifest.ManifestParser parser = Manifest.PARSER;
            ApkUtils apk = ApkUtils.instance;

            InputStream stream = apk.openEntry(
                context,
                file,
                apk.join("assets/", "manifest.json")
            );
            Throwable exception = null;
            String text;

            try {
                text = FileUtils.readStreamText(stream);
            }
            catch (Throwable t) {
                exception = t;

                throw t;
            }
            finally {
                CloseableKt.closeFinally(stream, exception);
            }

            result = parser.parse(text);
        }

        return result;
    }

    /**
     * Module names come from the assets entries that pass the ".zip" or ".apk" test, reduced to
     * the file name without extension. For example, "assets/com.teltario.sound.apk" becomes
     * "com.teltario.sound", the same name openModuleStream expects.
     */
    public final List getModules(File file) {
        List result;

        LogTag tag = LogTag.ThemePack;
        String message = "Get modules of " + file;
        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            // Only entries ending in .zip or .apk survive the test below, so manifest and info
            // files under assets/ are dropped.
            Iterable entries = ApkUtils.listEntries(file, "assets/");
            ArrayList moduleFiles = new ArrayList();

            for (Object entry : entries) {
                String it = (String) entry;

                // The true argument makes the suffix match case-insensitive, so "X.APK" also
                // counts as a module.
                if (kotlin.text.StringsKt.endsWith(it, ".zip", true) ||
                    kotlin.text.StringsKt.endsWith(it, ".apk", true)) {
                    moduleFiles.add(entry);
                }
            }

            // Presized to the number of matching entries, since there is exactly one module name
            // per entry.
            Collection modules = new ArrayList(
                kotlin.collections.CollectionsKt.collectionSizeOrDefault(moduleFiles, 10)
            );

            for (Object moduleFile : moduleFiles) {
                String it = (String) moduleFile;

                FileUtils fileUtils = FileUtils.INSTANCE;
                // A .zip and an .apk entry with the same base name both pass, so the same module
                // name can appear twice in the result.
                modules.add(fileUtils.stripExtension(fileUtils.getFileName(it)));
            }

            returnValue.set(modules);

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (List) returnValue.get();
        }
        else {
            Iterable entries = ApkUtils.listEntries(file, "assets/");
            ArrayList moduleFiles = new ArrayList();

            for (Object entry : entries) {
                String it = (String) entry;

                if (kotlin.text.StringsKt.endsWith(it, ".zip", true) ||
                    kotlin.text.StringsKt.endsWith(it, ".apk", true)) {
                    moduleFiles.add(entry);
                }
            }

            result = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(moduleFiles, 10));

            for (Object moduleFile : moduleFiles) {
                String it = (String) moduleFile;

                FileUtils fileUtils = FileUtils.INSTANCE;
                result.add(fileUtils.stripExtension(fileUtils.getFileName(it)));
            }
        }

        return result;
    }

    /**
     * Chooses the preview folder by orientation. orient 1 reads assets/land2/ and falls back to
     * assets/land/ only when land2 is empty; any other value reads previews2/, then previews/. The
     * names are copied into a mutable list, sorted, and passed through filterPreviews when filter
     * is true. An empty fallback folder gives an empty list.
     */
    public final List getPreviews(Context context, File file, int orient, boolean filter) {
        List result;

        LogTag tag = LogTag.ThemePack;
        String message = "Get previews of " + file;
        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            ApkUtils apk = ApkUtils.instance;
            List iterable;
            List previews;
            if (1 == orient) {
                previews = ApkUtils.listEntries(file, apk.join("assets/", "land2/"));
                // An empty primary listing is mapped to null so the fallback is taken. A non-empty
                // one is used as is, even when the fallback folder holds more entries.
                if (previews.isEmpty()) {
                    previews = null;
                }

                if (previews != null) {
                    iterable = previews;
                }
                else {
                    iterable = ApkUtils.listEntries(file, apk.join("assets/", "land/"));
                }
            }
            else {
                previews = ApkUtils.listEntries(file, apk.join("assets/", "previews2/"));
                if (previews.isEmpty()) {
                    previews = null;
                }

                if (previews != null) {
                    iterable = previews;
                }
                else {
                    iterable = ApkUtils.listEntries(file, apk.join("assets/", "previews/"));
                }
            }

            // toMutableList makes a new list, so the sort never reorders the list returned by
            // listEntries.
            List previews2 = kotlin.collections.CollectionsKt.toMutableList(iterable);
            kotlin.collections.CollectionsKt.sort(previews2);

            // Filtering runs after sorting, and filterPreviews keeps order, so the result stays
            // sorted.
            returnValue.set(filter ? instance.filterPreviews(context, previews2) : previews2);

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (List) returnValue.get();
        }
        else {
            ApkUtils apk = ApkUtils.instance;
            List previews;
            if (1 == orient) {
                previews = ApkUtils.listEntries(file, apk.join("assets/", "land2/"));
                if (previews.isEmpty()) {
                    previews = null;
                }

                result = previews != null ? previews : ApkUtils.listEntries(file, apk.join("assets/", "land/"));
            }
            else {
                previews = ApkUtils.listEntries(file, apk.join("assets/", "previews2/"));
                if (previews.isEmpty()) {
                    previews = null;
                }

                result = previews != null ? previews : ApkUtils.listEntries(file, apk.join("assets/", "previews/"));
            }

            // Same copy, sort and optional filter as the logging branch.
            result = kotlin.collections.CollectionsKt.toMutableList(result);
            kotlin.collections.CollectionsKt.sort(result);

            if (filter) {
                result = instance.filterPreviews(context, result);
            }
        }

        return result;
    }

    /**
     * Maps each of six sound labels to a playable location: a cached file's absolute path, a raw
     * file from the theme's sound module, or, when the theme marks the sound as device default,
     * the system sound location as a string. Labels with none of these are left out. The map is
     * empty when context is null, the theme file or manifest is missing, or the sound module is
     * absent.
     */
    public final HashMap getSoundPreviews(Context context, String themeId, String cacheId) {
        // Created before the branch so that both branches fill and return the same map; the
        // logging branch stores Unit, so the map itself is never printed.
        HashMap previews = new HashMap();

        LogTag tag = LogTag.ThemePack;
        String message = "Get sound previews of " + themeId;
        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            if (context != null) {
                File file = FileUtils.findThemeFile(context, themeId);

                if (file != null) {
                    Manifest manifest = instance.getManifest(context, file);

                    if (manifest != null) {
                        // The module key comes from the manifest read just above, so a theme
                        // without a parsable manifest never opens its sound module here.
                        BufferedInputStream moduleStream = instance.openModuleStream(
                            file,
                            context,
                            "com.teltario.sound",
                            Integer.valueOf(manifest.getKey()).intValue()
                        );
                        if (moduleStream != null) {
                            // The decrypted module is copied to a temp file because
                            // ThemeLoader.loadResources takes a File. The module stream is closed
                            // as soon as the copy finishes.
                            File tempFile;
                            Throwable exception = null;

                            try {
                                tempFile = FileUtils.getTempFile(context);

                                FileUtils.INSTANCE.copyStreamToFile(
                                    moduleStream,
                                    tempFile
                                );
                            }
                            catch (Throwable t) {
                                exception = t;

                                throw t;
                            }
                            finally {
                                CloseableKt.closeFinally(moduleStream, exception);
                            }

                            if (tempFile != null) {
                                try {
                                    // The temp file stays on disk only while soundLoader is in
                                    // use; the finally block deletes it after all six labels are
                                    // resolved.
                                    ResourceReader soundLoader = new ThemeLoader(context).loadResources("com.teltario.sound", tempFile);
                                    if (soundLoader != null) {
                                        // Each sound with its "device default" flag and the system sound type used as fallback
                                        Pair[] sounds = {
                                            TuplesKt.to(
                                                "asus_sound_ringtone",
                                                TuplesKt.to("asus_sound_ringtone_device_default", 1)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_alarm",
                                                TuplesKt.to("asus_sound_alarm_device_default", 4)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_notification",
                                                TuplesKt.to("asus_sound_notification_device_default", 2)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_charging",
                                                TuplesKt.to("asus_sound_charging_device_default", 9)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_lock",
                                                TuplesKt.to("asus_sound_lock_device_default", 3)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_unlock",
                                                TuplesKt.to("asus_sound_unlock_device_default", 5)
                                            )
                                        };

                                        for (Pair sound : sounds) {
                                            String label = (String) sound.component1();
                                            Pair fallback = (Pair) sound.component2();

                                            FileUtils fileUtils = FileUtils.INSTANCE;
                                            // An existing file at the path getSoundFile returns
                                            // for themeId, cacheId and label is used without
                                            // touching the module.
                                            File cached = fileUtils.getSoundFile(context, themeId, cacheId, label);

                                            File raw;
                                            if (cached != null && cached.exists()) {
                                                AppLog.debug(LogTag.ThemePack, "Use cached " + label + " to be sound preview");

                                                raw = cached;
                                            }
                                            else {
                                                // cached is passed on even when it is null.
                                                raw = soundLoader.getRawFile(label, cached);
                                            }

                                            if (raw != null) {
                                                String path = raw.getAbsolutePath();
                                                previews.put(label, path);

                                                AppLog.debug(LogTag.ThemePack, "Preview " + label + " : " + path);
                                            }
                                            else {
                                                // The device-default flag defaults to false, so a
                                                // module without the flag leaves the label out of
                                                // the map instead of falling back.
                                                if (!soundLoader.getBoolean((String) fallback.getFirst(), false)) {
                                                    fallback = null;
                                                }

                                                if (fallback == null) {
                                                    continue;
                                                }

                                                // The number paired with the flag is passed to
                                                // SoundSetter as the sound type. getSoundUri is
                                                // tried first, and getSoundPathOrDefault only when
                                                // it returns null.
                                                int id = ((Number) fallback.getSecond()).intValue();

                                                SoundSetter soundSetter = SoundSetter.INSTANCE;

                                                Object uri = soundSetter.getSoundUri(context, id);
                                                if (uri == null) {
                                                    uri = soundSetter.getSoundPathOrDefault(context, ((Number) fallback.getSecond()).intValue());
                                                }

                                                if (uri == null) {
                                                    continue;
                                                }

                                                // Both a Uri and a path are stored through toString,
                                                // so map values mix file paths and URI strings.
                                                String defaultPath = uri.toString();
                                                previews.put(label, defaultPath);

                                                AppLog.debug(LogTag.ThemePack, "Preview " + label + " : " + defaultPath);
                                            }
                                        }
                                    }
                                }
                                finally {
                                    // A failure inside the loop still removes the temp file before
                                    // the exception leaves the method.
                                    tempFile.delete();
                                }
                            }
                        }
                    }
                }
            }

            returnValue.set(Unit.INSTANCE);

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            returnValue.get();
        }
        else {
            if (context != null) {
                File file = FileUtils.findThemeFile(context, themeId);

                if (file != null) {
                    Manifest manifest = instance.getManifest(context, file);

                    if (manifest != null) {
                        BufferedInputStream moduleStream = instance.openModuleStream(
                            file,
                            context,
                            "com.teltario.sound",
                            Integer.valueOf(manifest.getKey()).intValue()
                        );
                        if (moduleStream != null) {
                            File tempFile;
                            Throwable exception = null;

                            try {
                                tempFile = FileUtils.getTempFile(context);

                                FileUtils.INSTANCE.copyStreamToFile(
                                    moduleStream,
                                    tempFile
                                );
                            }
                            catch (Throwable t) {
                                exception = t;

                                throw t;
                            }
                            finally {
                                CloseableKt.closeFinally(moduleStream, exception);
                            }

                            if (tempFile != null) {
                                try {
                                    ResourceReader soundLoader = new ThemeLoader(context).loadResources("com.teltario.sound", tempFile);
                                    if (soundLoader != null) {
                                        // Each sound with its "device default" flag and the system sound type used as fallback
                                        Pair[] sounds = {
                                            TuplesKt.to(
                                                "asus_sound_ringtone",
                                                TuplesKt.to("asus_sound_ringtone_device_default", 1)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_alarm",
                                                TuplesKt.to("asus_sound_alarm_device_default", 4)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_notification",
                                                TuplesKt.to("asus_sound_notification_device_default", 2)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_charging",
                                                TuplesKt.to("asus_sound_charging_device_default", 9)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_lock",
                                                TuplesKt.to("asus_sound_lock_device_default", 3)
                                            ),
                                            TuplesKt.to(
                                                "asus_sound_unlock",
                                                TuplesKt.to("asus_sound_unlock_device_default", 5)
                                            )
                                        };

                                        for (Pair sound : sounds) {
                                            String label = (String) sound.component1();
                                            Pair fallback = (Pair) sound.component2();

                                            FileUtils fileUtils = FileUtils.INSTANCE;
                                            File cached = fileUtils.getSoundFile(context, themeId, cacheId, label);

                                            File raw;
                                            if (cached != null && cached.exists()) {
                                                AppLog.debug(LogTag.ThemePack, "Use cached " + label + " to be sound preview");

                                                raw = cached;
                                            }
                                            else {
                                                raw = soundLoader.getRawFile(label, cached);
                                            }

                                            if (raw != null) {
                                                String path = raw.getAbsolutePath();
                                                previews.put(label, path);

                                                AppLog.debug(LogTag.ThemePack, "Preview " + label + " : " + path);
                                            }
                                            else {
                                                if (!soundLoader.getBoolean((String) fallback.getFirst(), false)) {
                                                    fallback = null;
                                                }

                                                // Nested ifs here give the same outcome as the
                                                // continue statements in the logging branch.
                                                if (fallback != null) {
                                                    int id = ((Number) fallback.getSecond()).intValue();

                                                    SoundSetter soundSetter = SoundSetter.INSTANCE;

                                                    Object uri = soundSetter.getSoundUri(context, id);
                                                    if (uri == null) {
                                                        uri = soundSetter.getSoundPathOrDefault(
                                                            context,
                                                            ((Number) fallback.getSecond()).intValue()
                                                        );
                                                    }

                                                    if (uri != null) {
                                                        String defaultPath = uri.toString();
                                                        previews.put(label, defaultPath);

                                                        AppLog.debug(LogTag.ThemePack, "Preview " + label + " : " + defaultPath);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                finally {
                                    tempFile.delete();
                                }
                            }
                        }
                    }
                }
            }
        }

        return previews;
    }

    /**
     * Lists the sounds a theme provides. First come the base names of .ogg entries in the
     * decrypted sound module. Then, unless exactly six were found, come the labels whose
     * device-default flag is set in the module's resources. Any Exception is logged and the names
     * gathered up to that point are returned; a null file gives an empty list.
     */
    public final ArrayList getSounds(Context context, File file, int key) {
        ArrayList sounds = new ArrayList();

        LogTag tag = LogTag.ThemePack;
        String message = "Get sounds of " + file;
        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            try {
                if (file != null) {
                    BufferedInputStream moduleStream = instance.openModuleStream(file, context, "com.teltario.sound", key);
                    if (moduleStream != null) {
                        // For this pass the sound module is read as a zip directly from the
                        // decrypted stream, with no temp file.
                        ZipInputStream zipInputStream = new ZipInputStream(moduleStream);
                        Throwable exception = null;

                        try {
                            while (true) {
                                ZipEntry entry = zipInputStream.getNextEntry();

                                if (entry == null) {
                                    break;
                                }

                                String fileName = entry.getName();
                                if (fileName != null) {
                                    // The .ogg test is case-sensitive, so "ring.OGG" is skipped;
                                    // assigning null only ends handling of that entry.
                                    if (!kotlin.text.StringsKt.endsWith(fileName, ".ogg", false)) {
                                        fileName = null;
                                    }
                                    else if (fileName != null) {
                                        // Only the base name is kept, so "sounds/alarm.ogg" is
                                        // added as "alarm".
                                        sounds.add(
                                            FileUtils.INSTANCE.stripExtension(
                                                FileUtils.INSTANCE.getFileName(fileName)
                                            )
                                        );
                                    }
                                }
                            }
                        }
                        catch (Throwable t) {
                            exception = t;

                            throw t;
                        }
                        finally {
                            CloseableKt.closeFinally(zipInputStream, exception);
                        }
                    }
                }

                if (file != null) {
                    File soundFile = file;

                    // All six sounds are already in the module, no need to look for device defaults
                    if (sounds.size() == 6) {
                        // Any other count, including more than six, still goes on to read the
                        // flags.
                        soundFile = null;
                    }

                    if (soundFile != null) {
                        // The first stream was consumed and closed by the zip scan, so the module
                        // is opened and decrypted a second time.
                        BufferedInputStream moduleStream = instance.openModuleStream(soundFile, context, "com.teltario.sound", key);

                        if (moduleStream != null) {
                            File tempFile;
                            Throwable exception = null;

                            try {
                                tempFile = FileUtils.getTempFile(context);

                                FileUtils.INSTANCE.copyStreamToFile(
                                    moduleStream,
                                    tempFile
                                );
                            }
                            catch (Throwable t) {
                                exception = t;

                                throw t;
                            }
                            finally {
                                CloseableKt.closeFinally(moduleStream, exception);
                            }

                            if (tempFile != null) {
                                try {
                                    // A null context skips the flag lookup, and the temp file is
                                    // deleted in the finally either way.
                                    if (context != null) {
                                        ResourceReader soundLoader = new ThemeLoader(context).loadResources("com.teltario.sound", tempFile);

                                        if (soundLoader != null) {
                                            // Flags are checked in a fixed order, so flagged
                                            // labels are appended after the ogg names as ringtone,
                                            // alarm, notification, lock, unlock, charging.
                                            if (soundLoader.getBoolean("asus_sound_ringtone_device_default", false)) {
                                                sounds.add("asus_sound_ringtone");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_alarm_device_default", false)) {
                                                sounds.add("asus_sound_alarm");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_notification_device_default", false)) {
                                                sounds.add("asus_sound_notification");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_lock_device_default", false)) {
                                                sounds.add("asus_sound_lock");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_unlock_device_default", false)) {
                                                sounds.add("asus_sound_unlock");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_charging_device_default", false)) {
                                                sounds.add("asus_sound_charging");
                                            }
                                        }
                                    }
                                }
                                finally {
                                    tempFile.delete();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                // Because sounds was created before the try, whatever was added before the failure
                // is still returned.
                AppLog.error(
                    LogTag.ThemePack,
                    "Fail to get sounds from " + file + ". " + e.getMessage()
                );
            }

            // Unit is stored so the log line omits the list; the list itself is returned after the
            // branch.
            returnValue.set(Unit.INSTANCE);

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            returnValue.get();
        }
        else {
            try {
                if (file != null) {
                    BufferedInputStream moduleStream = instance.openModuleStream(file, context, "com.teltario.sound", key);
                    if (moduleStream != null) {
                        ZipInputStream zipInputStream = new ZipInputStream(moduleStream);
                        Throwable exception = null;

                        try {
                            while (true) {
                                ZipEntry entry = zipInputStream.getNextEntry();

                                if (entry == null) {
                                    break;
                                }

                                String fileName = entry.getName();
                                if (fileName != null) {
                                    if (!kotlin.text.StringsKt.endsWith(fileName, ".ogg", false)) {
                                        fileName = null;
                                    }
                                    else if (fileName != null) {
                                        sounds.add(
                                            FileUtils.INSTANCE.stripExtension(
                                                FileUtils.INSTANCE.getFileName(fileName)
                                            )
                                        );
                                    }
                                }
                            }
                        }
                        catch (Throwable t) {
                            exception = t;

                            throw t;
                        }
                        finally {
                            CloseableKt.closeFinally(zipInputStream, exception);
                        }
                    }
                }

                // Same two passes as the logging branch: ogg names first, then flags only when the
                // count is not six.
                if (file != null) {
                    File soundFile = file;

                    // All six sounds are already in the module, no need to look for device defaults
                    if (sounds.size() == 6) {
                        soundFile = null;
                    }

                    if (soundFile != null) {
                        BufferedInputStream moduleStream = instance.openModuleStream(soundFile, context, "com.teltario.sound", key);

                        if (moduleStream != null) {
                            File tempFile;
                            Throwable exception = null;

                            try {
                                tempFile = FileUtils.getTempFile(context);

                                FileUtils.INSTANCE.copyStreamToFile(
                                    moduleStream,
                                    tempFile
                                );
                            }
                            catch (Throwable t) {
                                exception = t;

                                throw t;
                            }
                            finally {
                                CloseableKt.closeFinally(moduleStream, exception);
                            }

                            if (tempFile != null) {
                                try {
                                    if (context != null) {
                                        ResourceReader soundLoader = new ThemeLoader(context).loadResources("com.teltario.sound", tempFile);

                                        if (soundLoader != null) {
                                            if (soundLoader.getBoolean("asus_sound_ringtone_device_default", false)) {
                                                sounds.add("asus_sound_ringtone");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_alarm_device_default", false)) {
                                                sounds.add("asus_sound_alarm");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_notification_device_default", false)) {
                                                sounds.add("asus_sound_notification");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_lock_device_default", false)) {
                                                sounds.add("asus_sound_lock");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_unlock_device_default", false)) {
                                                sounds.add("asus_sound_unlock");
                                            }
                                            if (soundLoader.getBoolean("asus_sound_charging_device_default", false)) {
                                                sounds.add("asus_sound_charging");
                                            }
                                        }
                                    }
                                }
                                finally {
                                    tempFile.delete();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                AppLog.error(
                    LogTag.ThemePack,
                    "Fail to get sounds from " + file + ". " + e.getMessage()
                );
            }
        }

        return sounds;
    }

    /**
     * Extracts entry name from file into outFile with ApkUtils.extractEntryToFile. Returns outFile
     * when extraction reports success and null otherwise. Exceptions from the extraction are not
     * caught here.
     */
    public static final File copyVideo(Context context, File file, String name, File outFile) {
        File result;

        LogTag tag = LogTag.ThemePack;
        String message = "Copy video of " + file + " to " + outFile;
        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            if (ApkUtils.extractEntryToFile(context, file, name, outFile)) {
                result = outFile;
            }
            else {
                result = null;
            }

            returnValue.set(result);

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (File) returnValue.get();
        }
        else {
            if (ApkUtils.extractEntryToFile(context, file, name, outFile)) {
                result = outFile;
            }
            else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Writes entry name of file to the given content Uri. The boolean from extractEntryToUri is
     * returned as is; in the logging branch it travels boxed through the AtomicReference.
     */
    public final boolean copyVideoToUri(Context context, File file, String name, Uri uri) {
        boolean result;

        LogTag tag = LogTag.ThemePack;
        String message = "Copy video of " + file + " to " + uri;
        if (tag.isEnabled()) {
            AtomicReference returnValue = new AtomicReference<>();

            long startTime = System.currentTimeMillis();

            returnValue.set(
                ApkUtils.instance.extractEntryToUri(context, file, name, uri)
            );

            long elapsedTime = (System.currentTimeMillis() - startTime);
            Object returned = returnValue.get();
            String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
            AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

            result = (Boolean) returnValue.get();
        }
        else {
            ApkUtils apk = ApkUtils.instance;
            result = apk.extractEntryToUri(context, file, name, uri);
        }

        return result;
    }

    /**
     * Extracts the theme's wallpaper image into a shared file named after themeId with a .webp
     * suffix. The wallpaper module is decrypted with the manifest key, or 0 without a manifest,
     * then copied to a temp file, and one drawable entry under the theme id is extracted from it.
     * The result is that shared file when it exists afterwards, otherwise null. Every Exception is
     * logged and also yields null, as do a null context or a missing theme file.
     */
    public static final File getWallpaper(Context context, String themeId) {
        try {
            LogTag tag = LogTag.ThemePack;
            String message = "Get wallpaper from " + themeId;
            if (tag.isEnabled()) {
                AtomicReference returnValue = new AtomicReference<>();

                long startTime = System.currentTimeMillis();

                File target = null;

                if (context != null) {
                    FileUtils fileUtils = FileUtils.INSTANCE;
                    File file = fileUtils.getExistingThemeFile(context, themeId);

                    if (file != null) {
                        // The target path is chosen before the module is opened, so it depends
                        // only on themeId and the shared directory.
                        target = FileUtils.getSharedFile(context, themeId + ".webp");

                        if (target != null) {
                            // A manifest parse failure throws here and ends in the outer catch,
                            // not in a wallpaper with key 0.
                            Manifest manifest = instance.getManifest(context, file);

                            BufferedInputStream moduleStream = instance.openModuleStream(
                                file,
                                context,
                                "com.teltario.wallpaper",
                                manifest != null ? manifest.getKey() : 0
                            );

                            if (moduleStream != null) {
                                File tempFile = null;
                                Throwable exception = null;

                                try {
                                    tempFile = FileUtils.getTempFile(context);

                                    fileUtils.copyStreamToFile(
                                        moduleStream,
                                        tempFile
                                    );
                                }
                                catch (Throwable t) {
                                    exception = t;

                                    // On copy failure the partial temp file is deleted here,
                                    // because the finally below only closes the stream and the
                                    // later delete is never reached.
                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }

                                    throw t;
                                }
                                finally {
                                    CloseableKt.closeFinally(moduleStream, exception);
                                }

                                if (tempFile != null) {
                                    try {
                                        // The entry path is built from themeId, so the module must
                                        // store its drawable under a folder named exactly like the
                                        // id. The boolean result is ignored; success is judged
                                        // only by target.exists() below.
                                        ApkUtils.extractEntryToFile(
                                            context,
                                            tempFile,
                                            themeId + "/drawable/asus_wallpaper.webp",
                                            target
                                        );
                                    }
                                    finally {
                                        tempFile.delete();
                                    }
                                }
                            }
                        }

                        // A missing module or a failed extraction both end here, logged as one
                        // failure with a null result.
                        if (target == null || !target.exists()) {
                            AppLog.error(tag, "Fail to get wallpaper of " + themeId + ".");

                            target = null;
                        }
                    }
                }

                returnValue.set(target);

                long elapsedTime = (System.currentTimeMillis() - startTime);
                Object returned = returnValue.get();
                String returnMessage = (returned == null || returned instanceof Unit) ? "" : "; return = " + returned;
                AppLog.debug(tag, message + ": " + elapsedTime + " ms" + returnMessage);

                return (File) returnValue.get();
            }
            else {
                File target = null;

                if (context != null) {
                    FileUtils fileUtils = FileUtils.INSTANCE;
                    File file2 = fileUtils.getExistingThemeFile(context, themeId);

                    if (file2 != null) {
                        target = FileUtils.getSharedFile(context, themeId + ".webp");

                        if (target != null) {
                            Manifest manifest = instance.getManifest(context, file2);

                            BufferedInputStream moduleStream = instance.openModuleStream(
                                file2,
                                context,
                                "com.teltario.wallpaper",
                                manifest != null ? manifest.getKey() : 0
                            );

                            if (moduleStream != null) {
                                File tempFile = null;
                                Throwable exception = null;

                                try {
                                    tempFile = FileUtils.getTempFile(context);
                                    fileUtils.copyStreamToFile(
                                        moduleStream,
                                        tempFile
                                    );
                                }
                                catch (Throwable t) {
                                    exception = t;

                                    if (tempFile != null) {
                                        tempFile.delete();
                                    }

                                    throw t;
                                }
                                finally {
                                    CloseableKt.closeFinally(moduleStream, exception);
                                }

                                if (tempFile != null) {
                                    try {
                                        // Same extraction as the logging branch; the outcome is
                                        // again judged only by whether target exists.
                                        ApkUtils.extractEntryToFile(
                                            context,
                                            tempFile,
                                            themeId + "/drawable/asus_wallpaper.webp",
                                            target
                                        );
                                    }
                                    finally {
                                        tempFile.delete();
                                    }
                                }
                            }
                        }

                        if (target == null || !target.exists()) {
                            AppLog.error(tag, "Fail to get wallpaper of " + themeId + ".");

                            target = null;
                        }
                    }
                }

                return target;
            }
        }
        catch (Exception e) {
            // Catches Exceptions from both branches, including the rethrown copy failure and
            // failures from getManifest.
            String errorMessage = "Fail to get the wallpaper from " + themeId + ". " + e.getMessage();
            AppLog.error(LogTag.ThemePack, errorMessage);

            return null;
        }
    }

    /**
     * Builds a ThemePack holding themeId, the parsed manifest and the localized info of the theme
     * file; every other constructor argument gets the fixed value shown. Returns null for a null
     * or empty id or when no theme file is found. Manifest and info read errors propagate to the
     * caller.
     */
    public static final ThemePack loadThemeInfo(Context context, String themeId) {
        ThemePack result;

        // The length check makes an empty id behave like null, so FileUtils is never asked to find
        // it.
        if ((themeId != null) && (themeId.length() > 0)) {
            File themeFile = FileUtils.findThemeFile(context, themeId);

            if (themeFile != null) {
                ThemePacks themePacks = instance;
                // The manifest is read before the info, so a manifest failure stops the call
                // before the info lookup starts.
                result = new ThemePack(
                    themeId,
                    themePacks.getManifest(context, themeFile),
                    themePacks.getInfo(context, themeFile),
                    null,
                    null,
                    null,
                    null,
                    null,
                    0,
                    0L,
                    null,
                    0L,
                    null,
                    0,
                    null,
                    null,
                    65528,
                    null
                );
            }
            else {
                result = null;
            }
        }
        else {
            result = null;
        }

        return result;
    }
}
