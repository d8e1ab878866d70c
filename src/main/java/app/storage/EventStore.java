package app.storage;

import java.io.Closeable;

import app.link.BatchOptions;
import app.link.LinkOpener;

/**
 * Extends Closeable, so whoever opens a store is responsible for closing it.
 */
public interface EventStore extends Closeable {
    Iterable getAll();

    BatchHandle openBatch(LinkOpener contextWrapper, BatchOptions options);

    void deleteAll(Iterable set);

    void updateTime(LinkOpener contextWrapper, long linkOpeningTime);

    Iterable getBatch(LinkOpener contextWrapper);

    int size();

    void deleteBatch(Iterable set);

    boolean contains(LinkOpener contextWrapper);

    long getLastTime(LinkOpener contextWrapper);
}
