/*
 * Renders a (SKU, Score, key) triple as the SKU followed by its semantic and match scores in
 * brackets. For example, SKU "a" with semantic 0.8 and match 0.5 becomes "a [0.8, 0.5]". The
 * single shared INSTANCE serves as the joinToString transform in rankProducts' debug log.
 */
package app.ranking;

import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScoreFormatter extends Lambda implements Function1 {
    public static final ScoreFormatter INSTANCE;

    static {
        ScoreFormatter scoreFormatter = new ScoreFormatter();
        INSTANCE = scoreFormatter;
    }

    ScoreFormatter() {
        super(1);
    }

    public final CharSequence format(Triple entry) {
        Intrinsics.checkNotNullParameter(entry, "it");
        String productId = (String) entry.component1();
        ScoreMap.Score score = (ScoreMap.Score) entry.component2();
        String scoreText = "[" + score.getSemanticScore() + ", " + score.getMatchScore() + "]";
        return productId + " " + scoreText;
    }

    @Override
    public Object invoke(Object obj) {
        return format((Triple) obj);
    }
}
