package app.ranking;

/**
 * A text and the feature vector the semantic service encoded it to. LanguageIndex files the
 * embedding under getLanguage(), which is the text itself, so a saved ProductMap maps each text
 * back to its SKUs and can be re-embedded from the text alone.
 */
public final class TextEmbedding {
    private final String text;
    private final float[] vector;

    public TextEmbedding(String text, float[] vector) {
        this.text = text;
        this.vector = vector;
    }

    public final String getText() {
        return text;
    }

    /** The key the index files this embedding under: its text. */
    public final String getLanguage() {
        return text;
    }

    public final float[] getVector() {
        return vector;
    }

    /**
     * Cosine similarity of the two vectors, in [-1, 1]. Null, empty, zero or differently sized
     * vectors give 0.
     */
    public final float averageScore(TextEmbedding other) {
        if (other == null || other.vector.length != vector.length || vector.length == 0) {
            return 0f;
        }
        double dot = 0, left = 0, right = 0;
        for (int i = 0; i < vector.length; i++) {
            dot += vector[i] * other.vector[i];
            left += vector[i] * vector[i];
            right += other.vector[i] * other.vector[i];
        }
        if (left == 0 || right == 0) {
            return 0f;
        }
        return (float) (dot / (Math.sqrt(left) * Math.sqrt(right)));
    }

    /**
     * The similarity as a match score that ScoreMap adds up over entries: the cosine similarity,
     * with opposite directions counting 0 rather than taking score away.
     */
    public final float maxScore(TextEmbedding other) {
        return Math.max(0f, averageScore(other));
    }

    @Override
    public String toString() {
        return "TextEmbedding(text=" + text + ", size=" + vector.length + ")";
    }
}
