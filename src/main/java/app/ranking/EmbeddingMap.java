/*
 * Holds one float vector per word string in a HashMap tagged with a version string, and saves it
 * to or restores it from a binary file. The Map overrides turn away keys that are not strings and
 * values that are not float arrays, then hand off to named helpers that call the plain HashMap
 * methods. writeToFile writes the version, one shared vector length, then each word with its
 * floats. Companion.loadFile opens the file and passes the stream to readStream, which rebuilds
 * the map only when the stored version matches the requested one. Exceptions during reading or
 * writing are logged and end in an empty map or an unwritten file instead of propagating.
 */
package app.ranking;

import app.support.AppLog;


import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class EmbeddingMap extends HashMap {
    /**
     * Shared instance through which callers reach loadFile and readStream.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Written first in the file and checked on load; equals and hashCode both include it, so maps
     * with the same entries but different versions are not equal.
     */
    private final String version;

    @Override // java.util.HashMap, java.util.Map
    public final Object remove(Object key) {
        // A key that is not a String cannot be stored here, so null is returned without touching
        // the table.
        if (!(key instanceof String)) {
            return null;
        }
        return removeVector((String) key);
    }

    @Override // java.util.HashMap, java.util.Map
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        }
        // Both key and value must have the map's types; anything else removes nothing and returns
        // false.
        if (!(value instanceof float[])) {
            return false;
        }
        return removeEntry((String) key, (float[]) value);
    }

    public EmbeddingMap(String version) {
        super();
        Intrinsics.checkNotNullParameter(version, "version");
        this.version = version;
    }

    public boolean containsWord(String word) {
        return super.containsKey(word);
    }

    public boolean containsVector(float[] vector) {
        // HashMap matches values with equals, which for arrays is identity, so only the same array
        // instance is found; a separate array with equal floats is not.
        return super.containsValue(vector);
    }

    public float[] getVector(String word) {
        return (float[]) super.get(word);
    }

    @Override // java.util.Map, java.util.HashMap
    public final boolean containsKey(Object key) {
        // Non-String keys report false instead of reaching HashMap.
        if (!(key instanceof String)) {
            return false;
        }
        return containsWord((String) key);
    }

    @Override // java.util.Map, java.util.HashMap
    public final boolean containsValue(Object value) {
        if (!(value instanceof float[])) {
            return false;
        }
        return containsVector((float[]) value);
    }

    public Set<Map.Entry<String, float[]>> entries() {
        return super.entrySet();
    }

    @Override // java.util.HashMap
    public final Set<Map.Entry<String, float[]>> entrySet() {
        return entries();
    }

    @Override // java.util.HashMap
    public boolean equals(Object obj) {
        if (!(obj instanceof EmbeddingMap)) {
            return false;
        }
        EmbeddingMap embeddingMap = (EmbeddingMap) obj;
        // Equality needs the same version, the same key set and, per key, vectors with equal
        // contents; for example, two maps of one version that each map "a" to a separate {1f, 2f}
        // array are equal.
        if (!Intrinsics.areEqual(this.version, embeddingMap.version)) {
            return false;
        }
        Set<String> keySet = keySet();
        Intrinsics.checkNotNullExpressionValue(keySet, "keys");
        // Sorting both key sets gives lists whose comparison does not depend on the iteration
        // order of either HashMap.
        List keyList = CollectionsKt.sorted(keySet);
        Set keySet2 = embeddingMap.keySet();
        Intrinsics.checkNotNullExpressionValue(keySet2, "other.keys");
        if (!Intrinsics.areEqual(keyList, CollectionsKt.sorted(keySet2))) {
            return false;
        }
        Set<String> keySet3 = keySet();
        Intrinsics.checkNotNullExpressionValue(keySet3, "keys");
        // Equal only when no key maps to different vectors in the two maps.
        for (String key : keySet3) {
            // Arrays.equals compares element by element, unlike the identity match that
            // containsVector uses.
            if (!Arrays.equals((float[]) get(key), (float[]) embeddingMap.get(key))) {
                return false;
            }
        }
        return true;
    }

    public Set<String> words() {
        return super.keySet();
    }

    @Override // java.util.HashMap, java.util.Map
    public final Object get(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return getVector((String) key);
    }

    @Override // java.util.HashMap, java.util.Map
    public final Object getOrDefault(Object key, Object defaultValue) {
        if (!(key instanceof String)) {
            return defaultValue;
        }
        // A non-null default that is not a float[] fails this cast with ClassCastException; a null
        // default is returned as is for missing words.
        return getVectorOrDefault((String) key, (float[]) defaultValue);
    }

    @Override // java.util.HashMap
    public int hashCode() {
        // Seeding with the version keeps the hash in step with equals, which also compares
        // versions; an empty map hashes to the version's hash alone.
        int hashCode = this.version.hashCode();
        Set<Map.Entry<String, float[]>> entrySet = entrySet();
        Intrinsics.checkNotNullExpressionValue(entrySet, "entries");
        // Entries are folded in ascending key order, so the result does not depend on HashMap
        // iteration order; each key must be non-null because its hashCode is called below.
        for (Object element : CollectionsKt.sortedWith(entrySet, new EmbeddingKeyComparator())) {
            Map.Entry entry = (Map.Entry) element;
            Intrinsics.checkNotNullExpressionValue(entry, "(key, value)");
            String key = (String) entry.getKey();
            float[] vector = (float[]) entry.getValue();
            // Each step computes h = (h * 31 + key hash) * 31 + content hash of the vector, and
            // Arrays.hashCode matches the Arrays.equals check in equals.
            hashCode = (((hashCode * 31) + key.hashCode()) * 31) + Arrays.hashCode(vector);
        }
        return hashCode;
    }

    public float[] getVectorOrDefault(String word, float[] defaultVector) {
        return (float[]) super.getOrDefault(word, defaultVector);
    }

    public int count() {
        return super.size();
    }

    @Override // java.util.Map, java.util.HashMap
    public final Set<String> keySet() {
        // Returns HashMap's live key view, so changes made through it reach the map.
        return words();
    }

    public Collection<float[]> vectors() {
        return super.values();
    }

    public boolean removeEntry(String word, float[] vector) {
        return super.remove(word, vector);
    }

    public float[] removeVector(String word) {
        return (float[]) super.remove(word);
    }

    // Format: version, vector length, then each word followed by its floats.
    public final void writeToFile(File file) {
        Throwable error;
        try {
            // The DataOutputStream owns the file stream, and closing it below also closes the
            // file.
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(file == null ? null : new FileOutputStream(file)));
            try {
                dataOutputStream.writeUTF(this.version);
                Collection<float[]> values = values();
                Intrinsics.checkNotNullExpressionValue(values, "values");
                // The length is written once, taken from whichever vector iterates first, so every
                // vector must have that length, because readStream reads exactly that many floats
                // after each word. For an empty map only the version is written; reading it back
                // hits end of stream at the length and gives an empty map.
                float[] firstVector = (float[]) CollectionsKt.firstOrNull(values);
                if (firstVector != null) {
                    dataOutputStream.writeInt(Integer.valueOf(firstVector.length).intValue());
                    for (Map.Entry<String, float[]> entry : entrySet()) {
                        Intrinsics.checkNotNullExpressionValue(entry, "(key, vector)");
                        String key = entry.getKey();
                        float[] value = entry.getValue();
                        dataOutputStream.writeUTF(key);
                        Intrinsics.checkNotNullExpressionValue(value, "vector");
                        for (float f : value) {
                            dataOutputStream.writeFloat(f);
                        }
                    }
                }
                // Pushes the buffered bytes to the file before close, so that a write failure
                // surfaces inside this try.
                dataOutputStream.flush();
            } catch (Throwable th) {
                // closeFinally closes the stream, adds any close failure to th and leaves th to be
                // rethrown to the outer catch.
                CloseableKt.closeFinally(dataOutputStream, th);
                throw th;
            }
            // On success the stream is closed here, and an exception from close is also caught
            // below and logged.
            CloseableKt.closeFinally(dataOutputStream, null);
            return;
        } catch (Exception e) {
            error = e;
        }
        // Only an Exception reaches this log, and nothing is rethrown, so callers get no signal
        // that the file was not written.
        AppLog.debug(AppLog.LogTag.Semantic, "Fail to write embedding file. " + error.getMessage());
    }

    @Override // java.util.HashMap, java.util.Map
    public final int size() {
        return count();
    }

    @Override // java.util.Map, java.util.HashMap
    public final Collection<float[]> values() {
        return vectors();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final EmbeddingMap loadFile(File file, String version) {
            Throwable error;
            // Returns an empty map of the requested version when file is null or missing or cannot
            // be opened, and otherwise whatever readStream produces.
            Intrinsics.checkNotNullParameter(version, "version");
            try {
                EmbeddingMap embeddingMap = null;
                if (file != null) {
                    boolean exists = file.exists();
                    if (!exists) {
                        AppLog.warn(AppLog.LogTag.Semantic, "Embedding file doesn't exist.");
                    }
                    if (exists) {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                            // readStream catches its own read exceptions; the outer catch here
                            // covers opening and closing the file.
                            embeddingMap = readStream(fileInputStream, version);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fileInputStream, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(fileInputStream, null);
                    }
                }
                // embeddingMap stays null only when file is null or missing, and both cases become
                // an empty map.
                return embeddingMap == null ? new EmbeddingMap(version) : embeddingMap;
            } catch (Exception e) {
                error = e;
            }
            AppLog.debug(AppLog.LogTag.Semantic, "Fail to read embedding file. " + error.getMessage());
            return new EmbeddingMap(version);
        }

        // Reads the format written by writeToFile; a version mismatch yields an empty map.
        public final EmbeddingMap readStream(InputStream inputStream, String version) {
            Throwable error;
            // The caller's stream is wrapped and then closed along with the wrapper on both paths
            // below.
            Intrinsics.checkNotNullParameter(version, "version");
            try {
                DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(inputStream));
                EmbeddingMap embeddingMap;
                try {
                    embeddingMap = new EmbeddingMap(version);
                    String readUTF = dataInputStream.readUTF();
                    // A stored version other than the requested one leaves the map empty, so
                    // changing the version makes older files unusable.
                    if (Intrinsics.areEqual(readUTF, version)) {
                        int dimension = dataInputStream.readInt();
                        // Entries are read while available() reports readable bytes, which for a
                        // file means until its end; a truncated last entry throws EOFException,
                        // and the outer catch then drops everything read so far and returns an
                        // empty map.
                        while (dataInputStream.available() > 0) {
                            String word = dataInputStream.readUTF();
                            // Reads exactly dimension floats for this word; a dimension of 0 gives
                            // each word an empty array.
                            Iterable<Integer> range = RangesKt.until(0, dimension);
                            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                            Iterator<Integer> it = range.iterator();
                            while (it.hasNext()) {
                                // advance the range; the index itself is unused
                                ((IntIterator) it).nextInt();
                                arrayList.add(Float.valueOf(dataInputStream.readFloat()));
                            }
                            // A word that appears twice in the file keeps the vector read last.
                            embeddingMap.put(word, CollectionsKt.toFloatArray(arrayList));
                        }
                    } else {
                        AppLog.warn(AppLog.LogTag.Semantic, "Embedding file is expired. old = " + readUTF + ", new = " + version);
                    }
                } catch (Throwable th) {
                    CloseableKt.closeFinally(dataInputStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(dataInputStream, null);
                return embeddingMap;
            } catch (Exception e) {
                error = e;
            }
            AppLog.debug(AppLog.LogTag.Semantic, "Fail to read embedding file. " + error.getMessage());
            // The same empty result as a version mismatch, but logged at debug level with the
            // exception message.
            return new EmbeddingMap(version);
        }
    }
}
