/*
 * Collects per-type scores for product SKUs and turns them into ranked SKU lists. Keys are product
 * types, and each value maps a SKU to a mutable Score holding a semantic score and a match score.
 * addScore accumulates hits, normalizeScores rescales the match scores within each type, and
 * rankProducts sorts each type by total score, filters weak candidates and returns the SKU order.
 * The overridden map methods narrow keys to ProductType and values to HashMap.
 */
package app.ranking;

import android.util.Log;

import app.catalog.Product;
import app.support.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ScoreMap extends HashMap {
    public static final Companion Companion = new Companion(null);

    /**
     * Mutable pair kept per SKU; addScore and normalizeScores change it in place, so rankProducts
     * sees the latest values.
     */
    public static final class Score {
        private float matchScore;
        private float semanticScore;

        public Score(float f, float f2) {
            this.semanticScore = f;
            this.matchScore = f2;
        }

        public final float getSemanticScore() {
            return semanticScore;
        }

        public final void setSemanticScore(float f) {
            semanticScore = f;
        }

        public final float getMatchScore() {
            return matchScore;
        }

        public final void setMatchScore(float f) {
            matchScore = f;
        }

        /**
         * Sort key for rankProducts; for example, semantic 0.8 and match 0.5 give 1.3.
         */
        public final float getTotalScore() {
            return semanticScore + matchScore;
        }

        /**
         * Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which keeps
         * equals consistent with hashCode below.
         */
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Score)) return false;
            Score score = (Score) obj;
            if (Float.compare(semanticScore, score.semanticScore) != 0) return false;
            return Float.compare(matchScore, score.matchScore) == 0;
        }

        public int hashCode() {
            return Float.hashCode(semanticScore) * 31 + Float.hashCode(matchScore);
        }

        public String toString() {
            return "Score(semanticScore=" + semanticScore + ", matchScore=" + matchScore + ")";
        }

        /**
         * Bit 1 of the mask replaces the first argument with 0, and bit 2 replaces the second;
         * addScore passes 3, giving Score(0, 0).
         */
        public Score(float f, float f2, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0.0f : f, (i & 2) != 0 ? 0.0f : f2);
        }
    }

    /**
     * Creates the type's map and the SKU's Score on first use. It then keeps the highest semantic
     * score seen and adds up the match scores. Example: calls with (0.5, 1) and then (0.8, 2) for
     * one SKU leave semantic 0.8 and match 3.
     */
    public final void addScore(Product.ProductType type, String sku, float f, float f2) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(sku, "sku");
        HashMap hashMap = (HashMap) get(type);
        if (hashMap == null) {
            hashMap = new HashMap();
            put(type, hashMap);
        }
        Score score = (Score) hashMap.get(sku);
        if (score == null) {
            score = new Score(0.0f, 0.0f, 3, null);
            hashMap.put(sku, score);
        }
        score.setSemanticScore(Math.max(score.getSemanticScore(), f));
        score.setMatchScore(score.getMatchScore() + f2);
    }

    // Rescales the match scores of each product type into the range [0, 1].
    public final void normalizeScores() {
        Iterator it = values().iterator();
        while (it.hasNext()) {
            HashMap hashMap = (HashMap) it.next();
            Collection values = hashMap.values();
            Intrinsics.checkNotNullExpressionValue(values, "products.values");
            Iterator it2 = values.iterator();
            // A type whose SKU map is empty makes this throw NoSuchElementException. Maps created
            // by addScore hold at least one SKU, since it stores a Score right after creating the
            // map.
            if (!it2.hasNext()) throw new NoSuchElementException();
            float matchScore = ((Score) it2.next()).getMatchScore();
            while (it2.hasNext()) {
                Score score = (Score) it2.next();
                matchScore = Math.min(matchScore, score.getMatchScore());
            }
            Collection values2 = hashMap.values();
            Intrinsics.checkNotNullExpressionValue(values2, "products.values");
            Iterator it3 = values2.iterator();
            if (!it3.hasNext()) throw new NoSuchElementException();
            float matchScore2 = ((Score) it3.next()).getMatchScore();
            while (it3.hasNext()) {
                Score score2 = (Score) it3.next();
                matchScore2 = Math.max(matchScore2, score2.getMatchScore());
            }
            // This is the range of match scores. Min-max scaling maps the lowest score to 0 and
            // the highest to 1. Example: min 2 and max 6 give a range of 4, so a score of 4
            // becomes (4 - 2) / 4 = 0.5.
            float f = matchScore2 - matchScore;
            Collection values3 = hashMap.values();
            Intrinsics.checkNotNullExpressionValue(values3, "normalizeScore$lambda$7$lambda$6");
            // With a zero range, such as a single SKU or all-equal scores, dividing would give
            // NaN. So scores are only capped at 1: equal scores of 3 become 1, while 0.4 stays
            // 0.4.
            if (0.0f == f) {
                Iterator it4 = values3.iterator();
                while (it4.hasNext()) {
                    Score score3 = (Score) it4.next();
                    score3.setMatchScore(RangesKt.coerceAtMost(score3.getMatchScore(), 1.0f));
                }
            } else {
                Iterator it5 = values3.iterator();
                while (it5.hasNext()) {
                    Score score4 = (Score) it5.next();
                    score4.setMatchScore((score4.getMatchScore() - matchScore) / f);
                }
            }
        }
    }

    /**
     * For each type, sorts SKUs by descending total score, keeps those passing the filter, logs
     * them when the debug tag is enabled, and returns their ids in that order under the type. The
     * LinkedHashMap keeps types in the order this map's entries are visited.
     */
    public final Map<Product.ProductType, List<String>> rankProducts() {
        Set entries = entrySet();
        Intrinsics.checkNotNullExpressionValue(entries, "entries");
        // Capacity is derived from the entry count (10 if unknown) through mapCapacity, with a
        // floor of 16.
        LinkedHashMap linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10)), 16));
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            Product.ProductType productType = (Product.ProductType) key;
            HashMap hashMap = (HashMap) value;
            Intrinsics.checkNotNullExpressionValue(productType, "type");
            Intrinsics.checkNotNullExpressionValue(hashMap, "products");
            ArrayList arrayList = new ArrayList(hashMap.size());
            Iterator it2 = hashMap.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry entry2 = (Map.Entry) it2.next();
                String str = (String) entry2.getKey();
                Score score = (Score) entry2.getValue();
                // The total is negated so the ascending ScoreComparator puts the highest total
                // first. Ties keep their HashMap iteration order, since sortedWith is a stable
                // sort.
                arrayList.add(new Triple(str, score, -score.getTotalScore()));
            }
            Iterable iterable = CollectionsKt.sortedWith(arrayList, new ScoreComparator());
            Collection arrayList2 = new ArrayList();
            for (Object obj : iterable) {
                // If normalizeScores has run, the lowest match score in each type is 0 (or below 1
                // in the equal case). So the lowest-scoring SKU passes the filter only through a
                // semantic score above 0.7, or a positive capped match score.
                Score candidate = (Score) ((Triple) obj).getSecond();
                // Keeps products with a strong semantic match or any positive match score.
                if (candidate.getSemanticScore() > 0.7f || candidate.getMatchScore() > 0.0f) {
                    arrayList2.add(obj);
                }
            }
            AppLog appLog = AppLog.INSTANCE;
            AppLog.LogTag logTag = AppLog.LogTag.SemanticDebug;
            if (logTag.isEnabled()) {
                String tagName = logTag.getTagName();
                // Joins every kept candidate, one per line, with no limit (-1), each formatted by
                // ScoreFormatter.
                String s1 = CollectionsKt.joinToString(arrayList2, "\n", "", "", -1, "...", ScoreFormatter.INSTANCE);
                Log.d(tagName, s1 == null ? "null" : s1);
            }
            Collection arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList2, 10));
            Iterator it3 = arrayList2.iterator();
            while (it3.hasNext()) {
                Triple entry3 = (Triple) it3.next();
                // Only SKU ids reach the result; the scores are dropped after sorting and
                // filtering.
                arrayList3.add((String) entry3.getFirst());
            }
            Pair pair = TuplesKt.to(productType, arrayList3);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
        return linkedHashMap;
    }

    /**
     * These typed accessors call HashMap directly through super, bypassing the narrowing overrides
     * below.
     */
    public HashMap<String, Score> getProducts(Product.ProductType productType) {
        return (HashMap<String, Score>) super.get(productType);
    }

    public Set<Product.ProductType> getTypes() {
        return super.keySet();
    }

    public Collection<HashMap<String, Score>> getProductMaps() {
        return super.values();
    }

    public Set<Map.Entry<Product.ProductType, HashMap<String, Score>>> getEntries() {
        return super.entrySet();
    }

    public boolean containsType(Product.ProductType productType) {
        return super.containsKey(productType);
    }

    public boolean containsProducts(HashMap<String, Score> hashMap) {
        return super.containsValue(hashMap);
    }

    public HashMap<String, Score> getProductsOrDefault(Product.ProductType productType, HashMap<String, Score> hashMap) {
        return (HashMap<String, Score>) super.getOrDefault(productType, hashMap);
    }

    public HashMap<String, Score> removeType(Product.ProductType productType) {
        return (HashMap<String, Score>) super.remove(productType);
    }

    public boolean removeTypeIfMatch(Product.ProductType productType, HashMap<String, Score> hashMap) {
        return super.remove(productType, hashMap);
    }

    public int getTypeCount() {
        return super.size();
    }

    /**
     * Only ProductType keys can match; any other key gives null.
     */
    @Override
    public final Object get(Object obj) {
        if (!(!(obj instanceof Product.ProductType))) {
            return getProducts((Product.ProductType) obj);
        }
        return null;
    }

    /**
     * Non-ProductType keys get the default back. A ProductType key casts the default to HashMap,
     * so a default of another type fails the cast.
     */
    @Override
    public final Object getOrDefault(Object obj, Object defaultValue) {
        if (!(!(obj instanceof Product.ProductType))) {
            return getProductsOrDefault((Product.ProductType) obj, (HashMap) defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final Object remove(Object obj) {
        if (!(!(obj instanceof Product.ProductType))) {
            return removeType((Product.ProductType) obj);
        }
        return null;
    }

    /**
     * Returns false without removing anything when the key is not a ProductType or the value is
     * not a HashMap.
     */
    @Override
    public final boolean remove(Object obj, Object obj2) {
        if (!(obj instanceof Product.ProductType)) {
            return false;
        }
        if (!(obj2 instanceof HashMap)) {
            return false;
        }
        return removeTypeIfMatch((Product.ProductType) obj, (HashMap) obj2);
    }

    @Override
    public final boolean containsKey(Object obj) {
        if (!(obj instanceof Product.ProductType)) {
            return false;
        }
        return containsType((Product.ProductType) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof HashMap)) {
            return false;
        }
        return containsProducts((HashMap) obj);
    }

    @Override
    public final int size() {
        return getTypeCount();
    }

    @Override
    public final Set keySet() {
        return getTypes();
    }

    @Override
    public final Collection values() {
        return getProductMaps();
    }

    @Override
    public final Set entrySet() {
        return getEntries();
    }

    /**
     * Has no members beyond its constructors; its one shared instance is the Companion field
     * above.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
