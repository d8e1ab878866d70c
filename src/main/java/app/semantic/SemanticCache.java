package app.semantic;

import android.content.Context;

import java.io.File;

import app.catalog.Product;
import app.ranking.EmbeddingMap;
import app.ranking.ProductMap;
import app.ranking.TextEmbedding;
import app.support.EmbeddingsLoader;

/**
 * Files of the semantic search: the text to vector cache of one encoder version (seeded from the
 * preloaded "embeddings" asset) and, per product type, the saved text to SKUs mapping.
 */
public final class SemanticCache {
    private final File dir;
    private volatile EmbeddingCache embeddings;

    public SemanticCache(Context context) {
        this.dir = new File(context.getFilesDir(), "semantic");
    }

    private File getEmbeddingFile() {
        return new File(dir, "embeddings");
    }

    private File getMappingFile(Product.ProductType type) {
        return new File(dir, "mapping_" + type.name());
    }

    /**
     * Loads the vector cache written for the encoder version; when there is none, starts from the
     * preloaded asset of that version.
     */
    public void open(Context context, String encoderVersion) {
        dir.mkdirs();
        EmbeddingMap map = EmbeddingMap.Companion.loadFile(getEmbeddingFile(), encoderVersion);
        if (map.isEmpty()) {
            map = EmbeddingsLoader.INSTANCE.loadEmbeddings(context, encoderVersion);
        }
        embeddings = new EmbeddingCache(map);
    }

    /** Null until open has run. */
    public EmbeddingCache getEmbeddingCache() {
        return embeddings;
    }

    /** Writes the vector cache, so embeddings added since open survive a restart. */
    public void commit() {
        EmbeddingCache cache = embeddings;
        if (cache != null) {
            dir.mkdirs();
            synchronized (cache) {
                cache.map.writeToFile(getEmbeddingFile());
            }
        }
    }

    /** The saved mapping of the type; empty when none was saved for this version. */
    public ProductMap loadMapping(Product.ProductType type, String version) {
        return ProductMap.Companion.loadFile(getMappingFile(type), version, type);
    }

    /** Saves the mapping of the type; null deletes it. */
    public void saveMapping(Product.ProductType type, ProductMap mapping) {
        File file = getMappingFile(type);
        if (mapping == null) {
            file.delete();
        } else {
            dir.mkdirs();
            mapping.writeToFile(file, type);
        }
    }

    public static final class EmbeddingCache {
        private final EmbeddingMap map;

        EmbeddingCache(EmbeddingMap map) {
            this.map = map;
        }

        public synchronized TextEmbedding get(String text) {
            float[] vector = map.getVector(text);
            return vector == null ? null : new TextEmbedding(text, vector);
        }

        @SuppressWarnings("unchecked")
        public synchronized void put(TextEmbedding embedding) {
            map.put(embedding.getText(), embedding.getVector());
        }
    }
}
