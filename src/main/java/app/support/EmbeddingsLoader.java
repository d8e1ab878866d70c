/*
 * Loads the preloaded embedding map from the "embeddings" asset and tags it with the caller's
 * version. If reading fails, it falls back to a map built only from that version.
 */
package app.support;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

import app.ranking.EmbeddingMap;

public final class EmbeddingsLoader {
    public static final EmbeddingsLoader INSTANCE = new EmbeddingsLoader();

    private EmbeddingsLoader() {}

    /**
     * Load embeddings from assets folder.
     * @return Embeddings.
     */
    public final EmbeddingMap loadEmbeddings(Context context, String version) {
        EmbeddingMap embeddingMap;
        try {
            EmbeddingMap.Companion companion = EmbeddingMap.Companion;
            AssetManager assets;
            InputStream stream;
            // A null context or asset manager does not throw here. The stream is left null and
            // readStream decides what that yields.
            if (context != null && (assets = context.getAssets()) != null) {
                stream = assets.open("embeddings");
            } else {
                stream = null;
            }
            embeddingMap = companion.readStream(stream, version);
        } catch (Exception e) {
            // Any exception from opening or parsing is logged, and the caller gets a version-only
            // map instead of the exception.
            AppLog.error(AppLog.LogTag.AssetsUtils, "Fail to read preloaded embeddings. " + e.getMessage());
            embeddingMap = new EmbeddingMap(version);
        }

        return embeddingMap;
    }
}
