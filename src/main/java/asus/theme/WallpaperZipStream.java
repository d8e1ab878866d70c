/*
 * Wraps an entry stream read from a zip so that one close releases three resources: the entry
 * stream, its ZipFile and the file behind the zip. Each read, skip, mark, reset and availability
 * call forwards unchanged to the entry stream, so the wrapper reads exactly like it.
 */
package asus.theme;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import kotlin.jvm.internal.Intrinsics;

/**
 * 包裝 zip 內取出的 InputStream：關閉時一併關閉 ZipFile 並刪除暫存檔案。
 */
public final class WallpaperZipStream extends InputStream {
    private final File file;
    private final InputStream stream;
    private final ZipFile zip;

    @Override // java.io.InputStream
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override // java.io.InputStream
    public void close() throws IOException {
        // The entry stream is closed before its ZipFile, and the file is deleted last, after the
        // zip no longer holds it open.
        this.stream.close();
        this.zip.close();
        this.file.delete();
    }

    @Override // java.io.InputStream
    public synchronized void mark(int readlimit) {
        this.stream.mark(readlimit);
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        return this.stream.read();
    }

    @Override // java.io.InputStream
    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    @Override // java.io.InputStream
    public long skip(long n) throws IOException {
        return this.stream.skip(n);
    }

    @Override // java.io.InputStream
    public int read(byte[] b) throws IOException {
        Intrinsics.checkNotNullParameter(b, "b");
        return this.stream.read(b);
    }

    @Override // java.io.InputStream
    public int read(byte[] b, int off, int len) throws IOException {
        return this.stream.read(b, off, len);
    }

    /**
     * The three objects belong together: the stream comes from zip, and zip was opened on file, as
     * WallpaperLoader.openWallpaperStream builds them.
     */
    public WallpaperZipStream(InputStream inputStream, File file, ZipFile zip) {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(zip, "zip");
        this.stream = inputStream;
        this.file = file;
        this.zip = zip;
    }
}
