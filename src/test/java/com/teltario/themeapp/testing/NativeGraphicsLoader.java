package com.teltario.themeapp.testing;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;

/**
 * Loads the native graphics runtime for every run that uses it (META-INF/services), then makes the
 * runtime's first use of its cached JNI classes on this one thread. The runtime looks those classes up
 * (java/io/FileDescriptor ... java/nio/DoubleBuffer) with the JNIEnv that the latest caller left in one
 * shared variable, so when two of the app's threads (image decoding, drawing) make that first use at
 * once, one thread's lookups run on the other's JNIEnv, fail, and the JVM aborts with
 * "Class not found: java/nio/DoubleBuffer".
 */
public class NativeGraphicsLoader extends DefaultNativeRuntimeLoader {
    private static boolean drawn;

    @Override
    public synchronized void ensureLoaded() {
        super.ensureLoaded();
        // The runtime also serves SQLite: the first call with native graphics draws here.
        if (!drawn && ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            drawn = true;
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
    }
}
