/*
 * Adapts an OutputStream into the two-argument callback that copyInChunks calls for each chunk,
 * writing the first size bytes of the shared buffer.
 */
package app.support;

import java.io.IOException;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class OutputStreamSink extends Lambda implements Function2 {
    final OutputStream outputStream;

    OutputStreamSink(OutputStream outputStream) {
        super(2);
        this.outputStream = outputStream;
    }

    public final void invoke(byte[] buffer, int size) {
        try {
            this.outputStream.write(buffer, 0, size);
        } catch (IOException e) {
            // Rethrows the IOException unchecked, so copyStream's catch still sees it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object invoke(Object buffer, Object size) {
        invoke((byte[]) buffer, ((Number) size).intValue());
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
