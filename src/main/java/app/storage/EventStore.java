/*
 * Storage contract for persisted events grouped by TransportContext, with per-context time values,
 * batch read and delete operations, a size count and, through Closeable, a close method that
 * callers should call when they are done with the store.
 */
package app.storage;

import java.io.Closeable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

public interface EventStore extends Closeable {
    Iterable getAll();

    PersistedEvent openBatch(TransportContext contextWrapper, EventInternal options);

    void deleteAll(Iterable set);

    void updateTime(TransportContext contextWrapper, long linkOpeningTime);

    Iterable getBatch(TransportContext contextWrapper);

    int size();

    void deleteBatch(Iterable set);

    boolean contains(TransportContext contextWrapper);

    long getLastTime(TransportContext contextWrapper);
}
