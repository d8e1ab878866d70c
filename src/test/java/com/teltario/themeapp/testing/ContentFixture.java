/*
 * Sets up a throwaway catalog server: the constructor creates a temp directory, starts
 * ContentServer on it, points the app's base-URL system property at the server's "Rel/App/" path
 * and writes gzipped theme, wallpaper and search JSON there. close stops the server and clears the
 * property, so the fixture belongs in try-with-resources, and any catalog load that needs it must
 * run inside that block. write lets a test drop extra raw files, such as a limit-free list, under
 * the same root.
 */
package com.teltario.themeapp.testing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import contentserver.ContentServer;

/**
 * A catalog on the local content server stand-in: a banner, two themes (one free, one paid) and one
 * wallpaper, a category, a campaign and search keywords. Points the app's base-URL setting at the server.
 */
public final class ContentFixture implements AutoCloseable {
    /**
     * product turns each SKU into a package name by keeping the characters after the two-letter
     * prefix, so this SKU's package ends in th00000000001.
     */
    public static final String FREE_THEME = "th00000000001";
    public static final String PAID_THEME = "th00000000002";
    public static final String WALLPAPER = "tw00000000003";
    private static final String PROPERTY = "themeapp.content.baseUrl";

    public final File root;
    public final ContentServer server;

    public ContentFixture() throws IOException {
        root = Files.createTempDirectory("catalog").toFile();
        // The region string matches the "onsale_regions" entries of both lists.
        server = new ContentServer(root, "TW", 0).start();
        final String base = server.getBaseUrl() + "Rel/App/";
        // The property is set before any test code runs against the fixture, so every load inside
        // the try block reaches this server.
        System.setProperty(PROPERTY, base);
        writeGzip("Rel/App/ThemeData/ThemeApp/theme_list.json.gz", "{\"version\":\"1\",\"locale\":\"en\","
                + "\"onsale_regions\":[\"TW\"],\"banner\":[{\"id\":\"b1\",\"title\":\"Winter\",\"support_type\":2,\"sample\":\"b1.png\","
                + "\"link\":\"asusthemes://themes/detail?id=" + FREE_THEME + "\"}],\"data\":["
                + product(FREE_THEME, "Aurora", false) + "," + product(PAID_THEME, "Nebula", true) + "],"
                + "\"categories\":[{\"id\":\"c1\",\"category_name\":\"Blue\",\"category_cover\":\"c1.png\","
                + "\"filter\":[{\"field_name\":\"tag\",\"field_value\":\"blue\"}]}],"
                + "\"prefectures\":[{\"id\":\"p1\",\"prefecture_name\":\"Winter\",\"sku_list\":[\"" + FREE_THEME
                + "\",\"" + PAID_THEME + "\"]}]}");
        writeGzip("Rel/App/ThemeData/ThemeWallpaper/theme_list.json.gz", "{\"version\":\"1\",\"locale\":\"en\","
                + "\"onsale_regions\":[\"TW\"],\"data\":[" + product(WALLPAPER, "Meadow", false) + "]}");
        writeGzip("Rel/App/ThemeData/ThemeApp/search.json.gz", "{\"keywords\":[\"blue\",\"winter\"]}");
    }

    private static String product(String sku, String name, boolean paid) {
        // A "tw" SKU gets the wallpaper package prefix and any other SKU gets the theme prefix.
        // For example, WALLPAPER gives a package ending in tw00000000003.
        final String pkg = (sku.startsWith("tw") ? "com.teltario.themes.tw" : "com.teltario.themes.th") + sku.substring(2);
        return "{\"sku_id\":\"" + sku + "\",\"package_name\":\"" + pkg + "\",\"name\":\"" + name + "\","
                + "\"desc\":\"" + name + " description\",\"author\":\"Studio\",\"price\":" + paid + ","
                + "\"published\":true,\"version_code\":1,\"version_name\":\"1.0\",\"template_id\":21,"
                + "\"size\":1024,\"tag\":[\"blue\"],\"tag_label\":[\"Blue\"],\"cover\":\"cover/" + sku + ".png\","
                + "\"previews\":[\"preview/" + sku + ".png\"],\"download_url\":\"packs/" + pkg + ".zip\"}";
    }

    /** Writes a file below the server root. */
    public File write(String path, byte[] data) throws IOException {
        final File file = new File(root, path);
        // Creates nested directories for paths such as the limit-free list. The result is ignored,
        // so an existing directory does not fail.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private void writeGzip(String path, String json) throws IOException {
        final File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Closing the gzip stream finishes the archive by writing its trailer. A file read before
        // the stream is closed would be truncated.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void close() {
        server.stop();
        // Clearing the property after the stop leaves later tests without a base URL override.
        System.clearProperty(PROPERTY);
    }
}
