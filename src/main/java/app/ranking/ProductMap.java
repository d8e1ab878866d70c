/*
 * Maps each word string to a set of product strings, tags the map with a version string, and saves
 * it to or restores it from a binary file. The Map overrides turn away keys that are not strings
 * and values that are not sets, then hand off to named helpers that call the plain HashMap
 * methods. writeToFile writes the version, then each word with its product count and products.
 * Companion.loadFile reads that layout back only when the stored version matches the requested
 * one. Exceptions during reading or writing are logged with the product type and end in an empty
 * map or an unwritten file.
 */
package app.ranking;

import app.catalog.Product;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class ProductMap extends HashMap {
    /**
     * Shared instance through which callers reach loadFile.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Written first in the file and checked on load; equals compares it but hashCode leaves it
     * out, so maps that differ only in version share a hash.
     */
    private final String version;

    @Override // java.util.HashMap, java.util.Map
    public final Object remove(Object key) {
        // A key that is not a String cannot be stored here, so null is returned without touching
        // the table.
        if (!(key instanceof String)) {
            return null;
        }
        return removeProducts((String) key);
    }

    @Override // java.util.HashMap, java.util.Map
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        }
        // Only a Set value can match a stored value; anything else removes nothing and returns
        // false.
        if (!(value instanceof Set)) {
            return false;
        }
        return removeEntry((String) key, (Set) value);
    }

    public ProductMap(String version) {
        super();
        Intrinsics.checkNotNullParameter(version, "version");
        this.version = version;
    }

    public boolean containsWord(String word) {
        return super.containsKey(word);
    }

    public boolean containsProducts(Set<String> products) {
        // HashMap matches values with Set.equals, so any set holding the same strings counts as
        // present, whatever its instance or order.
        return super.containsValue(products);
    }

    public Set getProducts(String word) {
        return (Set) super.get(word);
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
        if (!(value instanceof Set)) {
            return false;
        }
        return containsProducts((Set) value);
    }

    public Set<Map.Entry<String, Set<? extends String>>> entries() {
        return super.entrySet();
    }

    @Override // java.util.HashMap
    public final Set<Map.Entry<String, Set<? extends String>>> entrySet() {
        return entries();
    }

    @Override // java.util.HashMap
    public boolean equals(Object obj) {
        if (!(obj instanceof ProductMap)) {
            return false;
        }
        ProductMap productMap = (ProductMap) obj;
        // Equality needs the same version, the same key set and, per key, the same products in any
        // order; for example, {a -> [x, y]} equals {a -> [y, x]} under one version.
        if (!Intrinsics.areEqual(this.version, productMap.version)) {
            return false;
        }
        Set<String> keySet = keySet();
        Intrinsics.checkNotNullExpressionValue(keySet, "keys");
        // Sorting both key sets gives lists whose comparison does not depend on the iteration
        // order of either HashMap.
        List keyList = CollectionsKt.sorted(keySet);
        Set keySet2 = productMap.keySet();
        Intrinsics.checkNotNullExpressionValue(keySet2, "other.keys");
        if (!Intrinsics.areEqual(keyList, CollectionsKt.sorted(keySet2))) {
            return false;
        }
        Set<String> keySet3 = keySet();
        Intrinsics.checkNotNullExpressionValue(keySet3, "keys");
        // Equal only when every key maps to the same products, ignoring order.
        for (String key : keySet3) {
            SortedSet sortedSet;
            SortedSet otherSortedSet;
            Set products = (Set) get(key);
            if (products == null) {
                sortedSet = null;
            } else {
                Intrinsics.checkNotNullExpressionValue(products, "this[key]");
                // toSortedSet copies the products into natural string order, so the comparison
                // ignores each set's iteration order.
                sortedSet = CollectionsKt.toSortedSet(products);
            }
            Set otherProducts = (Set) productMap.get(key);
            // A null value becomes null here too, so two null values for the same key still
            // compare equal.
            if (otherProducts == null) {
                otherSortedSet = null;
            } else {
                Intrinsics.checkNotNullExpressionValue(otherProducts, "other[key]");
                otherSortedSet = CollectionsKt.toSortedSet(otherProducts);
            }
            if (!Intrinsics.areEqual(sortedSet, otherSortedSet)) {
                return false;
            }
        }
        return true;
    }

    public Set<String> words() {
        return super.keySet();
    }

    @Override // java.util.HashMap, java.util.Map
    public final Set<? extends String> get(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        return getProducts((String) key);
    }

    @Override // java.util.HashMap, java.util.Map
    public final Object getOrDefault(Object key, Object defaultValue) {
        if (!(key instanceof String)) {
            return defaultValue;
        }
        // A non-null default that is not a Set fails this cast with ClassCastException; a null
        // default is returned as is for missing words.
        return getProductsOrDefault((String) key, (Set) defaultValue);
    }

    @Override // java.util.HashMap
    public int hashCode() {
        Set<Map.Entry<String, Set<? extends String>>> entrySet = entrySet();
        Intrinsics.checkNotNullExpressionValue(entrySet, "entries");
        // Starts at 0 and folds entries in ascending key order as h = (h * 31 + key hash) * 31 +
        // hash of the sorted products. For the single entry a -> {x}, h = 97 * 31 +
        // Arrays.hashCode(["x"]) = 3007 + 151 = 3158.
        int i = 0;
        for (Object element : CollectionsKt.sortedWith(entrySet, new ProductKeyComparator())) {
            Map.Entry entry = (Map.Entry) element;
            Intrinsics.checkNotNullExpressionValue(entry, "(key, value)");
            String key = (String) entry.getKey();
            Set<? extends String> set = (Set) entry.getValue();
            int hashCode = (i * 31) + key.hashCode();
            Intrinsics.checkNotNullExpressionValue(set, "value");
            // Sorting the products before hashing makes the result independent of set iteration
            // order, which matches the order-insensitive check in equals.
            i = (hashCode * 31) + Arrays.hashCode(CollectionsKt.sorted(set).toArray(new String[0]));
        }
        return i;
    }

    public Set<String> getProductsOrDefault(String word, Set<String> defaultProducts) {
        return (Set) super.getOrDefault(word, defaultProducts);
    }

    public int count() {
        return super.size();
    }

    @Override // java.util.Map, java.util.HashMap
    public final Set<String> keySet() {
        // Returns HashMap's live key view, so changes made through it reach the map.
        return words();
    }

    public Collection<Set<? extends String>> productSets() {
        return super.values();
    }

    public final String getVersion() {
        // The version that writeToFile stores first and loadFile compares against.
        return this.version;
    }

    public Set<? extends String> removeProducts(String word) {
        return (Set) super.remove(word);
    }

    public boolean removeEntry(String word, Set<String> products) {
        return super.remove(word, products);
    }

    // Format: version, then each word followed by its product count and products.
    public final void writeToFile(File file, Product.ProductType productType) {
        // productType is used only to label the failure message.
        Throwable error;
        try {
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(file == null ? null : new FileOutputStream(file)));
            try {
                // There is no shared length here: each word carries its own product count, so an
                // empty map writes just the version and reads back as an empty map.
                dataOutputStream.writeUTF(this.version);
                for (Map.Entry<String, Set<? extends String>> entry : entrySet()) {
                    Intrinsics.checkNotNullExpressionValue(entry, "(key, products)");
                    String key = entry.getKey();
                    Set<? extends String> value = entry.getValue();
                    dataOutputStream.writeUTF(key);
                    // The count comes before the products so that the reader knows how many
                    // strings belong to this word; products are written in the set's iteration
                    // order.
                    dataOutputStream.writeInt(value.size());
                    Intrinsics.checkNotNullExpressionValue(value, "products");
                    Iterator it = value.iterator();
                    while (it.hasNext()) {
                        dataOutputStream.writeUTF((String) it.next());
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
            CloseableKt.closeFinally(dataOutputStream, null);
            return;
        } catch (Exception e) {
            error = e;
        }
        // Only an Exception reaches this log, and nothing is rethrown, so callers get no signal
        // that the file was not written.
        AppLog.debug(AppLog.LogTag.Semantic, "Fail to write " + productType + " product map file. " + error.getMessage());
    }

    @Override // java.util.HashMap, java.util.Map
    public final int size() {
        return count();
    }

    @Override // java.util.Map, java.util.HashMap
    public final Collection<Set<? extends String>> values() {
        return productSets();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        // Reads the format written by writeToFile; a version mismatch yields an empty map.
        public final ProductMap loadFile(File file, String version, Product.ProductType productType) {
            Throwable error;
            // A null or missing file gives an empty map of the requested version, and a missing
            // one also logs a warning.
            Intrinsics.checkNotNullParameter(version, "version");
            try {
                if (file != null) {
                    boolean exists = file.exists();
                    if (!exists) {
                        AppLog.warn(AppLog.LogTag.Semantic, productType + " product map file doesn't exist.");
                    }
                    if (exists) {
                        // The DataInputStream owns the file stream and closes it through
                        // closeFinally on both paths.
                        DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                        ProductMap productMap;
                        try {
                            productMap = new ProductMap(version);
                            String readUTF = dataInputStream.readUTF();
                            // A stored version other than the requested one leaves the map empty
                            // and logs both versions.
                            if (Intrinsics.areEqual(readUTF, version)) {
                                // Entries are read while available() reports readable bytes, which
                                // for a file means until its end; a truncated entry throws
                                // EOFException, and the outer catch then returns an empty map
                                // instead of a partial one.
                                while (dataInputStream.available() > 0) {
                                    String word = dataInputStream.readUTF();
                                    // The count read here sets how many product strings follow,
                                    // and 0 gives the word an empty set.
                                    Iterable<Integer> range = RangesKt.until(0, dataInputStream.readInt());
                                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                                    Iterator<Integer> it = range.iterator();
                                    while (it.hasNext()) {
                                        // advance the range; the index itself is unused
                                        ((IntIterator) it).nextInt();
                                        arrayList.add(dataInputStream.readUTF());
                                    }
                                    // Repeated products for one word collapse into the set, and a
                                    // word that appears twice keeps the set read last.
                                    productMap.put(word, CollectionsKt.toSet(arrayList));
                                }
                            } else {
                                AppLog.warn(AppLog.LogTag.Semantic, productType + " product map is expired. old = " + readUTF + ", new = " + version);
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(dataInputStream, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(dataInputStream, null);
                        return productMap;
                    }
                }
                // Reached only when file is null or missing.
                return new ProductMap(version);
            } catch (Exception e) {
                error = e;
            }
            AppLog.debug(AppLog.LogTag.Semantic, "Fail to read " + productType + " product map. " + error.getMessage());
            // The same empty result as a missing file, logged at debug level with the exception
            // message.
            return new ProductMap(version);
        }
    }
}
