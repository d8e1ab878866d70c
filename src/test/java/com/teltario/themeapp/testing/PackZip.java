/*
 * Builds an in-memory zip of three entries: a minimal binary AndroidManifest.xml naming the
 * package, and two small JSON assets carrying the SKU, template id and display name. The tests
 * write these bytes to a file and hand it to the pack installer.
 */
package com.teltario.themeapp.testing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds an unsigned theme-pack archive: a binary AndroidManifest.xml naming the package (read by
 * PackageManager.getPackageArchiveInfo), assets/manifest.json and assets/info.json.
 */
public final class PackZip {
    private PackZip() {
    }

    public static byte[] of(String packageName, String sku, String name) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "AndroidManifest.xml", manifest(packageName));
            // The JSON is built by concatenation with no escaping, so the SKU and name must not
            // contain quotes or backslashes.
            put(zip, "assets/manifest.json", ("{\"sku-id\":\"" + sku + "\",\"template-id\":\"21\"}").getBytes(StandardCharsets.UTF_8));
            put(zip, "assets/info.json", ("{\"name\":\"" + name + "\",\"author\":\"Studio\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String entry, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(data);
        zip.closeEntry();
    }

    /** Binary XML for {@code <manifest package="..."/>}: string pool, start and end element. */
    private static byte[] manifest(String packageName) {
        final String[] pool = {"package", "manifest", packageName};
        // Each pool string takes a 2-byte length, two bytes per char and a 2-byte terminator. For
        // "package" that is 2 + 14 + 2 = 18.
        int chars = 0;
        for (String s : pool) {
            chars += 2 + 2 * s.length() + 2;
        }
        // The string data is padded to a multiple of 4. With a 33-char package name the data is 18
        // + 20 + 70 = 108 bytes, so the pool is 28 + 12 + 108 = 148 bytes.
        final int poolSize = 28 + 4 * pool.length + ((chars + 3) & ~3);
        // The start element written below takes 36 + 20 = 56 bytes and the end element 24. With
        // the 148-byte pool above, the total is 8 + 148 + 56 + 24 = 236 bytes.
        final int size = 8 + poolSize + 36 + 20 + 24;
        final ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 3).putShort((short) 8).putInt(size);
        b.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(pool.length).putInt(0).putInt(0)
                .putInt(28 + 4 * pool.length).putInt(0);
        int offset = 0;
        for (String s : pool) {
            b.putInt(offset);
            // The offsets are running sums of the sizes computed above. For the pool here they are
            // 0, 18 and 38.
            offset += 2 + 2 * s.length() + 2;
        }
        for (String s : pool) {
            b.putShort((short) s.length());
            for (char c : s.toCharArray()) {
                b.putChar(c);
            }
            b.putShort((short) 0);
        }
        // Jumping past the padding leaves those bytes at the zero that ByteBuffer.allocate gave
        // them.
        b.position(8 + poolSize);
        b.putShort((short) 0x102).putShort((short) 16).putInt(56).putInt(1).putInt(-1)
                .putInt(-1).putInt(1).putShort((short) 20).putShort((short) 20).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
        // The element and its one attribute refer to the pool by position, so the order of the
        // pool array must stay as declared.
        b.putInt(-1).putInt(0).putInt(2).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(2);
        b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(1);
        return b.array();
    }
}
