/*
 * Holds one text embedding together with a set of SKU strings for each product type. The
 * constructor creates an empty set for every ProductType value, so a lookup by type finds a set
 * unless a caller has removed it.
 */
package app.ranking;

import app.catalog.Product;

import java.util.HashMap;
import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;

public final class EmbeddingEntry {
    private final TextEmbedding embedding;
    private final HashMap<Product.ProductType, HashSet<String>> products;

    public EmbeddingEntry(TextEmbedding textEmbedding) {
        Intrinsics.checkNotNullParameter(textEmbedding, "embedding");
        this.embedding = textEmbedding;
        HashMap<Product.ProductType, HashSet<String>> hashMap = new HashMap<>();
        Product.ProductType[] productTypes = Product.ProductType.values();
        for (Product.ProductType productType : productTypes) {
            hashMap.put(productType, new HashSet());
        }
        this.products = hashMap;
    }

    public final TextEmbedding getEmbedding() {
        return embedding;
    }

    /**
     * Returns the live map, so LanguageIndex adds and clears SKUs directly in it.
     */
    public final HashMap<Product.ProductType, HashSet<String>> getProducts() {
        return products;
    }
}
