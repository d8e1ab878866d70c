/*
 * Orders Triples by their third element as a float, ascending; because rankProducts stores the
 * negated total there, the highest total comes first.
 */
package app.ranking;

import java.util.Comparator;

import kotlin.Triple;
import kotlin.comparisons.ComparisonsKt;

public final class ScoreComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((Number) ((Triple) a).getThird()).floatValue(), ((Number) ((Triple) b).getThird()).floatValue());
    }
}
