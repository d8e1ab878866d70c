/*
 * Adapts a File into a one-argument Kotlin function: invoke casts its argument to InputStream,
 * hands it with the stored file to ThemeFiles.copyStream, and then returns Unit.
 */
package asus.theme;

import java.io.File;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class StreamWriter extends Lambda implements Function1 {
    final File file;

    StreamWriter(File file) {
        super(1);
        this.file = file;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        writeStream((InputStream) obj);
        return Unit.INSTANCE;
    }

    /**
     * A null stream fails the Kotlin null check and throws before copyStream is reached.
     */
    public final void writeStream(InputStream it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ThemeFiles.instance.copyStream(it, this.file);
    }
}
