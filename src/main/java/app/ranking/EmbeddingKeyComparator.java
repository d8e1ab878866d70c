/*
 * Orders map entries by their String keys, so that EmbeddingMap.hashCode can fold its entries in a
 * fixed order whatever the hash table's iteration order.
 */
package app.ranking;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.Map;

public final class EmbeddingKeyComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues((String) ((Map.Entry) obj).getKey(), (String) ((Map.Entry) obj2).getKey());
    }
}
