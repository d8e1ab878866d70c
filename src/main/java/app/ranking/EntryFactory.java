/*
 * Zero-argument function that builds a fresh EmbeddingEntry for the captured embedding, so
 * getOrCreateEntry creates one only on demand.
 */
package app.ranking;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EntryFactory extends Lambda implements Function0 {
    final TextEmbedding embedding;

    EntryFactory(TextEmbedding textEmbedding) {
        super(0);
        this.embedding = textEmbedding;
    }

    @Override
    public final EmbeddingEntry invoke() {
        return new EmbeddingEntry(embedding);
    }
}
