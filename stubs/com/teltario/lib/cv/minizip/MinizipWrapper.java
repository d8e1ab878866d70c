/*
 * Stand-in for the native minizip unzip library that UnzipHanlder calls, which is not here. It
 * unzips with java.util.zip and answers 0 for success or an error id that getErrorMessageById turns
 * into text. java.util.zip reads no encrypted entries: such a zip, like a damaged one, ends with ERR_ENTRY.
 */
package com.teltario.lib.cv.minizip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class MinizipWrapper {
    static final int OK = 0;
    static final int ERR_OPEN = 1;
    static final int ERR_ENTRY = 2;
    static final int ERR_WRITE = 3;

    public static String getErrorMessageById(int id) {
        switch (id) {
            case OK:
                return "OK";
            case ERR_OPEN:
                return "Cannot open zip file";
            case ERR_ENTRY:
                return "Cannot read zip entry";
            case ERR_WRITE:
                return "Cannot write extracted file";
            default:
                return "Unknown error " + id;
        }
    }

    /** Extracts every entry of zipPath under dirname; id names the content item. */
    public int extractZip(String zipPath, String dirname, String id) {
        final InputStream file;
        try {
            file = new FileInputStream(zipPath);
        } catch (IOException e) {
            return ERR_OPEN;
        }
        try (ZipInputStream zip = new ZipInputStream(file)) {
            final byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                final File out = new File(dirname, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return OK;
        } catch (ZipException e) {
            return ERR_ENTRY;
        } catch (IOException e) {
            return ERR_WRITE;
        }
    }
}
