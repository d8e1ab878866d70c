/*
 * Recommends products similar to a given one by scoring each other product in a list on
 * cover-colour similarity and tag overlap, then sorting by score. findSimilarProducts drives the
 * flow: for each candidate it calls similarityScore and tagOverlap. Both memoize their results in
 * one of two process-wide maps keyed by pairKey, so a pair looked up again, in either order, is
 * read from the map rather than recomputed. Every map access takes the map's lock, since ArrayMap
 * does no locking of its own and callers may be on different threads. Results are placed in score
 * order, except that one paid product may be moved up to the third slot.
 */
package app.product.data;

import android.util.ArrayMap;

import kotlin.collections.CollectionsKt;
import app.catalog.Product;
import app.catalog.ProductList;
import app.support.AppLog;
import app.support.ColorUtil;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.comparisons.ComparisonsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

public final class ProductRecommender {

    /**
     * Single shared instance; the scoring helpers are instance methods reached through it, while
     * both caches are static.
     */
    public static final ProductRecommender INSTANCE;

    /**
     * Maps an ordered pair of SKUs to its tag-overlap score as a Double; entries are only ever
     * added, so it grows with each distinct pair scored.
     */
    private static final ArrayMap tagScoreCache;
    /**
     * Maps the same SKU pairs to the cover-colour similarity returned by ColorUtil.
     */
    private static final ArrayMap similarityCache;

    private ProductRecommender() { }

    /** Reads a score cache under the map's lock, the lock its writers take. */
    private static Object getLocked(ArrayMap cache, Object key) {
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /**
     * Returns the colour similarity for a pair, computing it with ColorUtil only on a cache miss.
     * When either product is null the key is null, nothing is read or stored, and the result is
     * 0.0.
     */
    private final double similarityScore(Product product, Product candidate) {
        Pair key = this.pairKey(product, candidate);
        double score = 0.0;
        Double cachedValue = null;
        if (key != null) {
            ArrayMap cache = similarityCache;
            cachedValue = (Double) getLocked(cache, key);
            if (cachedValue == null) {
                cachedValue = ColorUtil.colorSimilarity(product != null ? product.getCoverColor() : null, candidate != null ? candidate.getCoverColor() : null);
                double computed = ((Number) cachedValue).doubleValue();
                // Each read and write takes the map's lock. Two callers that miss at the same moment
                // both compute the score, and the later put wins.
                ArrayMap lock = cache;
                synchronized (lock) {
                    cache.put((Object) key, (Object) computed);
                }
            }
        }
        // cachedValue is null here only when the key was null; otherwise it holds the cached or
        // freshly computed score.
        if (cachedValue != null) {
            score = ((Number) cachedValue).doubleValue();
        }
        return score;
    }

    /**
     * Scores tag overlap as the number of candidate tags found in the product's tag set, divided
     * by the larger of the two tag counts, which keeps the result between 0.0 and 1.0. Example:
     * product tags {a, b, c} and candidate tags [b, c, d, e] share 2, and max(3, 4) = 4, so the
     * score is 0.5.
     */
    private final double tagOverlap(Product product, Product candidate) {
        double emptyCollSize;
        Pair key = this.pairKey(product, candidate);
        Double cachedScore = null;
        if (key != null) {
            ArrayMap cache = tagScoreCache;
            cachedScore = (Double) getLocked(cache, key);
            if (cachedScore == null) {
                List tags2 = null;
                if (product != null) {
                    Collection tags1 = (Collection) product.getTagLabel();
                    if (tags1 != null) {
                        // An empty tag list is treated like a missing one: the pair scores 0.0,
                        // and that zero is still cached.
                        if (tags1.isEmpty()) {
                            tags1 = null;
                        }
                        if (tags1 != null) {
                            // The product's tags go into a HashSet so each candidate tag is
                            // checked in constant time; duplicates in the product's list collapse,
                            // but each repeat in the candidate's list is counted again.
                            HashSet collTags1 = CollectionsKt.toHashSet(tags1);
                            if (collTags1 != null) {
                                if (candidate != null) {
                                    List candidateTags = candidate.getTagLabel();
                                    if (candidateTags != null) {
                                        if (!candidateTags.isEmpty()) {
                                            tags2 = candidateTags;
                                        }
                                        if (tags2 != null) {
                                            int common = 0;
                                            if (!tags2.isEmpty()) {
                                                Iterator iterator = tags2.iterator();
                                                while (iterator.hasNext()) {
                                                    if (collTags1.contains((String) iterator.next())) {
                                                        common = common + 1;
                                                        // Kotlin's count guard throws if the counter wraps
                                                        // past Integer.MAX_VALUE.
                                                        if (common < 0) {
                                                            CollectionsKt.throwCountOverflow();
                                                        }
                                                    }
                                                }
                                            }
                                            // The cast makes this a floating-point division; tags2
                                            // is non-empty here, so the divisor is at least 1.
                                            emptyCollSize =  (double)common / Math.max(collTags1.size(), tags2.size());
                                        } else {
                                            emptyCollSize = 0.0;
                                        }
                                    } else {
                                        emptyCollSize = 0.0;
                                    }
                                } else {
                                    emptyCollSize = 0.0;
                                }
                            } else {
                                emptyCollSize = 0.0;
                            }
                        } else {
                            emptyCollSize = 0.0;
                        }
                    } else {
                        emptyCollSize = 0.0;
                    }
                } else {
                    emptyCollSize = 0.0;
                }
                // Every branch above sets this, so a pair with missing tags is stored as 0.0 and
                // not recomputed on later calls.
                cachedScore = emptyCollSize;
                double computed = ((Number) cachedScore).doubleValue();
                synchronized (cache) {
                    cache.put((Object) key, (Object) computed);
                }
            }
        }
        // cachedScore is null only when the key was null, that is, when either product is null.
        return cachedScore != null ? (double) cachedScore : 0.0;
    }

    /**
     * Orders the two SKUs so that (x, y) and (y, x) share one cache entry; for SKUs "b" and "a"
     * the key is ("a", "b"). Returns null when either product is null.
     */
    private final Pair pairKey(Product product, Product candidate) {
        return product != null && candidate != null ? (product.getSku().compareTo(candidate.getSku()) < 0 ? TuplesKt.to(product.getSku(), candidate.getSku())
                : TuplesKt.to(candidate.getSku(), product.getSku())) : null;
    }

    /**
     * Returns the listed products that do not share the given product's SKU and pass the score
     * threshold, sorted by descending score. It returns null when the product is null, the list is
     * null or empty, or nothing qualifies. Both branches compute the same list; the first also
     * times the work and logs it at debug level when the Recommendation log tag is enabled.
     */
    public final ProductList findSimilarProducts(Product product, ProductList products) {
        int similarCount;
        ProductList resultList;
        Iterator pairIterator;
        Object returnedCount;
        if ((product != null) && products != null && !products.isEmpty()) {
            resultList = new ProductList();
            if (AppLog.LogTag.Recommendation.isEnabled()) {
                long startTime = System.currentTimeMillis();
                // Carries the result count out of the timed block, into both the debug message and
                // returnedCount.
                AtomicReference returnValue = new AtomicReference();
                {
                    ArrayList candidates = new ArrayList();
                    Iterator iterator = products.iterator();
                    while (iterator.hasNext()) {
                        Product candidate = (Product) iterator.next();
                        // Candidates with the product's own SKU, the product itself included, are
                        // dropped.
                        if (!Intrinsics.areEqual(candidate.getSku(), product.getSku())) {
                            candidates.add(candidate);
                        }
                    }
                    Iterator candidateIterator = candidates.iterator();
                    Collection scored = new ArrayList();
                    while (candidateIterator.hasNext()) {
                        Object cand = candidateIterator.next();
                        double colorSim = ProductRecommender.INSTANCE.similarityScore(product, (Product) cand);
                        double tagOverlapScore = ProductRecommender.INSTANCE.tagOverlap(product, (Product) cand);
                        // A candidate qualifies on strong colour similarity alone (above 0.85) or
                        // on any shared tag; its score weights tags at 0.8 and colour at 0.2.
                        // Example: tag overlap 0.5 and colour 0.9 give 0.5 * 0.8 + 0.9 * 0.2 =
                        // 0.58.
                        Pair scoredPair = (colorSim > 0.85 || tagOverlapScore > 0.0) ? TuplesKt.to(cand, tagOverlapScore * 0.8 + colorSim * 0.2) : null;
                        if (scoredPair != null) {
                            scored.add(scoredPair);
                        }
                    }
                    // Sorts by score, highest first, using ScoreComparator.
                    List sortedScored = CollectionsKt.sortedWith((Iterable) scored, new ScoreComparator());
                    pairIterator = sortedScored.iterator();
                    int index = 0;
                    while (pairIterator.hasNext()) {
                        Object next = pairIterator.next();
                        Pair pair = (Pair) next;
                        Product p = (Product) pair.component1();
                        double totalScore = ((Number) pair.component2()).doubleValue();
                        // The first paid product goes to position 2 once more than three products are listed
                        if (p.isFree() || (index != 0) || (resultList.size() <= 3)) {
                            resultList.add(p);
                        } else {
                            resultList.add(2, p);
                        }
                        // index stays 0 while only free products have been seen and becomes 1 at
                        // the first paid one, so at most one product is ever moved. Example: free
                        // A, B, C, D, then paid E gives A, B, E, C, D; had E come while the list
                        // held three or fewer, it would simply have been appended.
                        index = index == 0 && (p.isFree()) ? 0 : 1;
                        Pair key = ProductRecommender.INSTANCE.pairKey(product, p);
                        // Both scores were cached for this non-null key during scoring, so these
                        // reads only feed the per-pair log line.
                        Object tagScore = getLocked(tagScoreCache, key);
                        AppLog.INSTANCE.info(AppLog.LogTag.Recommendation, "[" + product.getName() + ", " + p.getName() + "] : " + tagScore + " & " + getLocked(similarityCache, key) + " -> " + totalScore);
                    }
                    // The count equals the number of products added to resultList.
                    returnValue.set(sortedScored.size());
                    long endTime = System.currentTimeMillis();
                    AppLog appLog = AppLog.INSTANCE;
                    String func = "Get similar products of " + product.getSku();
                    AppLog.LogTag tag = AppLog.LogTag.Recommendation;
                    String elapsed = ": " + (endTime - startTime) + " ms";
                    Object ret = returnValue.get();
                    // The Unit check matters only for a block that returns nothing; here the
                    // reference holds an Integer, so the count is printed.
                    Object ret2 = ret instanceof Unit ? null : ret;
                    String retStr = ret2 != null ? "; return = " + ret2 : "";
                    appLog.debug(tag, func + elapsed + retStr);
                }
                returnedCount = returnValue.get();
            }
            else {
                // default branch
                Iterator iterator = products.iterator();
                // Same filtering, scoring and placement as the timed branch, without the timing
                // and debug message.
                Collection plainCandidates = new ArrayList();
                while (iterator.hasNext()) {
                    Product candidate = (Product) iterator.next();
                    if (!Intrinsics.areEqual(candidate.getSku(), product.getSku())) {
                        plainCandidates.add(candidate);
                    }
                }

                Iterator candidateIterator = plainCandidates.iterator();
                Collection scored = new ArrayList();
                while (candidateIterator.hasNext()) {
                    Object cand = candidateIterator.next();
                    double colorSim = ProductRecommender.INSTANCE.similarityScore(product, (Product) cand);
                    double tagOverlapScore = ProductRecommender.INSTANCE.tagOverlap(product, (Product) cand);
                    Pair scoredPair = (colorSim > 0.85 || tagOverlapScore > 0.0) ? TuplesKt.to(cand, tagOverlapScore * 0.8 + colorSim * 0.2) : null;
                    if (scoredPair != null) {
                        scored.add(scoredPair);
                    }
                }
                List sortedScored = CollectionsKt.sortedWith((Iterable) scored, new ScoreComparator());
                pairIterator = sortedScored.iterator();
                int index = 0;
                while (pairIterator.hasNext()) {
                    Object next = pairIterator.next();
                    Pair pair = (Pair) next;
                    Product p = (Product) pair.component1();
                    double totalScore = ((Number) pair.component2()).doubleValue();
                    if (p.isFree() || (index != 0) || (resultList.size() <= 3)) {
                        resultList.add(p);
                    } else {
                        resultList.add(2, p);
                    }
                    index = index == 0 && (p.isFree()) ? 0 : 1;
                    Pair key = ProductRecommender.INSTANCE.pairKey(product, p);
                    Object tagScore = getLocked(tagScoreCache, key);
                    AppLog.INSTANCE.info(AppLog.LogTag.Recommendation, "[" + product.getName() + ", " + p.getName() + "] : " + tagScore + " & " + getLocked(similarityCache, key) + " -> " + totalScore);
                }
                returnedCount = sortedScored.size();
            }
            // returnedCount is an Integer in both branches.
            similarCount = ((Number) returnedCount).intValue();
            String sku = product.getSku();
            String msg = "Get " + similarCount + " similar products of " + sku;
            AppLog.INSTANCE.info(AppLog.LogTag.Hide, msg);
            // An empty result is reported as null, the same as invalid input.
            return !resultList.isEmpty() ? resultList : null;
        }
        return null;
    }

    static {
        // Created when the class loads, so both caches exist before any call.
        INSTANCE = new ProductRecommender();
        tagScoreCache = new ArrayMap();
        similarityCache = new ArrayMap();
    }

    /**
     * Orders (product, score) pairs by score in descending order, by comparing o2's score against
     * o1's.
     */
    public static final class ScoreComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            return ComparisonsKt.compareValues((Double) ((Pair) o2).getSecond(),
                    (Double) ((Pair) o1).getSecond());
        }
    }

}
