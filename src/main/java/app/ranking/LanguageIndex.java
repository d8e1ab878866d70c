/*
 * Indexes product SKUs by embedding language: each key is a language string and each value an
 * EmbeddingEntry holding that language's embedding plus per-type SKU sets. addSku fills the index.
 * removeEmptyTypes clears one type and prunes languages left empty. hasProducts and
 * buildProductIndex read one type back out, the latter tagged with the version stored by
 * setVersion. Two side maps keyed by product type hold the version and language strings set by
 * callers, and resolveLanguage reduces those languages to a single value.
 */
package app.ranking;

import app.catalog.Product;
import app.support.AppLog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LanguageIndex extends HashMap {
    /**
     * Version per product type; getVersion gives "" for a type never set.
     */
    private final HashMap<Product.ProductType, String> versions = new HashMap<>();
    /**
     * Language per product type, set through setLanguage; only resolveLanguage reads it, and it is
     * separate from the map's own language keys.
     */
    private final HashMap<Product.ProductType, String> languages = new HashMap<>();

    /**
     * Looks up the entry for a language and, only when it is absent, calls the factory and stores
     * the result, so the factory runs once per missing key.
     */
    private EmbeddingEntry getOrCreateEntry(String language, Function0 create) {
        EmbeddingEntry entry = (EmbeddingEntry) get(language);
        if (entry == null) {
            entry = (EmbeddingEntry) create.invoke();
            put(language, entry);
        }
        Intrinsics.checkNotNullExpressionValue(entry, "get(key) ?: create().als…ntry -> put(key, entry) }");
        return entry;
    }

    /**
     * Adds a SKU under the embedding's language for the given type; a null embedding is ignored.
     * The first embedding seen for a language becomes that entry's embedding, and later embeddings
     * with the same language only contribute SKUs. Duplicate SKUs collapse because the per-type
     * store is a set.
     */
    public final void addSku(Product.ProductType type, String sku, TextEmbedding textEmbedding) {
        HashSet products;
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(sku, "sku");
        if (textEmbedding != null) {
            EmbeddingEntry entry = getOrCreateEntry(textEmbedding.getLanguage(), new EntryFactory(textEmbedding));
            // EmbeddingEntry creates a set for every type, so this null check only matters if a
            // caller removed a set through getProducts.
            products = (HashSet)entry.getProducts().get(type);
            if (products != null) {
                products.add(sku);
            }
        }
    }

    // Clears the given type everywhere and drops languages left without any products.
    public final void removeEmptyTypes(Product.ProductType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        // Keys are gathered first and removed after the loop, because removing from the map while
        // iterating its entrySet would break the iteration.
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (Object next : entrySet()) {
            Map.Entry entry = (Map.Entry) next;
            String key = (String) entry.getKey();
            EmbeddingEntry value = (EmbeddingEntry) entry.getValue();
            HashSet products = (HashSet)value.getProducts().get(type);
            if (products != null) {
                // Clears in place, so the emptied set stays in the entry for later addSku calls.
                products.clear();
            }
            Collection products2 = value.getProducts().values();
            Intrinsics.checkNotNullExpressionValue(products2, "entry.product.values");
            // The labeled block decides whether every set in this entry is now empty; finding any
            // non-empty set nulls key, which skips this language. Example: after clearing type A,
            // a language holding {A:{}, B:{"s1"}} is kept, while one holding {A:{}, B:{}} is
            // queued for removal.
            loop1:
            {
                if (!(products2 instanceof Collection) || !products2.isEmpty()) {
                    for (Object element : products2) {
                        HashSet it = (HashSet)element;
                        Intrinsics.checkNotNullExpressionValue(it, "it");
                        if (!it.isEmpty()) {
                            key = null;
                            break loop1;
                        }
                    }
                }
            }
            if (key == null) continue;
            Object object = key;
            keysToRemove.add((String) object);
        }
        Collection collection = (ArrayList) keysToRemove;
        for (Object element : collection) {
            String it = (String) element;
            remove(it);
        }
    }

    /**
     * These typed accessors call HashMap directly through super, so they bypass the narrowing
     * overrides further down.
     */
    public boolean containsEntry(EmbeddingEntry embeddingEntry) {
        return super.containsValue(embeddingEntry);
    }

    public EmbeddingEntry getEntry(String language) {
        return (EmbeddingEntry) super.get(language);
    }

    public Set<String> getLanguages() {
        return super.keySet();
    }

    public Collection<EmbeddingEntry> getEntryValues() {
        return super.values();
    }

    public Set<Map.Entry<String, EmbeddingEntry>> getEntryMap() {
        return super.entrySet();
    }

    public boolean containsLanguage(String language) {
        return super.containsKey(language);
    }

    public EmbeddingEntry getEntryOrDefault(String language, EmbeddingEntry embeddingEntry) {
        return (EmbeddingEntry) super.getOrDefault(language, embeddingEntry);
    }

    public EmbeddingEntry removeEntry(String language) {
        return (EmbeddingEntry) super.remove(language);
    }

    public boolean removeEntryIfMatch(String language, EmbeddingEntry embeddingEntry) {
        return super.remove(language, embeddingEntry);
    }

    public int getEntryCount() {
        return super.size();
    }

    /**
     * Only String keys can match; any other key gives null without reaching the map.
     */
    @Override
    public final Object get(Object obj) {
        if (!(!(obj instanceof String))) {
            return getEntry((String) obj);
        }
        return null;
    }

    /**
     * Non-String keys get the given default back. A String key casts the default to
     * EmbeddingEntry, so a default of another type fails with ClassCastException.
     */
    @Override
    public final Object getOrDefault(Object obj, Object defaultValue) {
        if (!(!(obj instanceof String))) {
            return getEntryOrDefault((String) obj, (EmbeddingEntry) defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final Object remove(Object obj) {
        if (!(!(obj instanceof String))) {
            return removeEntry((String) obj);
        }
        return null;
    }

    /**
     * Key and value types are checked first, so a mismatched type just returns false and nothing
     * is removed.
     */
    @Override
    public final boolean remove(Object obj, Object obj2) {
        if (!(obj instanceof String)) {
            return false;
        }
        if (!(obj2 instanceof EmbeddingEntry)) {
            return false;
        }
        return removeEntryIfMatch((String) obj, (EmbeddingEntry) obj2);
    }

    @Override
    public final boolean containsKey(Object obj) {
        if (!(obj instanceof String)) {
            return false;
        }
        return containsLanguage((String) obj);
    }

    @Override
    public final boolean containsValue(Object obj) {
        if (!(obj instanceof EmbeddingEntry)) {
            return false;
        }
        return containsEntry((EmbeddingEntry) obj);
    }

    @Override
    public final int size() {
        return getEntryCount();
    }

    @Override
    public final Set keySet() {
        return getLanguages();
    }

    @Override
    public final Collection values() {
        return getEntryValues();
    }

    @Override
    public final Set entrySet() {
        return getEntryMap();
    }

    /**
     * Returns true as soon as any language has a non-empty SKU set for the type; an empty index,
     * or a type with no SKUs anywhere, gives false.
     */
    public final boolean hasProducts(Product.ProductType type) {
        Collection products;
        Intrinsics.checkNotNullParameter(type, "type");
        boolean empty = isEmpty();
        boolean r1 = false;
        if (!empty) {
            for (Object next : entrySet()) {
                Map.Entry element = (Map.Entry) next;
                products = (Collection)((EmbeddingEntry)element.getValue()).getProducts().get(type);
                if (products != null && !products.isEmpty()) {
                    r1 = true;
                    break;
                }
            }
        }
        return r1;
    }

    /**
     * Keeps the non-empty language strings set per type, drops duplicates and returns the one
     * left. Example: {A:"en", B:"en", C:""} gives "en". {A:"en", B:"de"}, or no languages at all,
     * logs an error and gives "".
     */
    public final String resolveLanguage() {
        Collection languageValues = languages.values();
        Intrinsics.checkNotNullExpressionValue(languageValues, "languages.values");
        Collection destination = new ArrayList();
        for (Object element : languageValues) {
            CharSequence it = (String) element;
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it.length() > 0) {
                destination.add(element);
            }
        }
        List list = CollectionsKt.distinct(destination);
        String language;
        if (1 == list.size()) {
            language = (String) CollectionsKt.single(list);
        } else {
            AppLog.error(AppLog.LogTag.Semantic, "Ambiguous json language : " + list);
            language = "";
        }
        Intrinsics.checkNotNullExpressionValue(language, "languages.values.filter \u2026\"\n            }\n        }");
        return language;
    }

    public final String getVersion(Product.ProductType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        return (String) versions.getOrDefault(type, "");
    }

    /**
     * Builds a ProductMap tagged with the type's version. For each language whose set for the type
     * is non-empty, it adds that language mapped to its SKU set; languages with no SKUs of the
     * type are left out.
     */
    public final ProductMap buildProductIndex(Product.ProductType type) {
        Intrinsics.checkNotNullParameter(type, "type");
        ProductMap map = new ProductMap(getVersion(type));
        Collection entries = values();
        Intrinsics.checkNotNullExpressionValue(entries, "values");
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            EmbeddingEntry it = (EmbeddingEntry) iterator.next();
            Collection collection = (HashSet)it.getProducts().get(type);
            if (collection != null) {
                Intrinsics.checkNotNullExpressionValue(collection, "it");
                // Empty sets turn into null here, so the put below is skipped for them.
                HashSet skus = !collection.isEmpty() ? (HashSet)collection : null;
                if (skus != null) {
                    String string = it.getEmbedding().getLanguage();
                    Intrinsics.checkNotNullExpressionValue(skus, "products");
                    map.put(string, skus);
                }
            }
        }
        return map;
    }

    /**
     * Overwrites any earlier language for the type; resolveLanguage later reads every stored
     * value.
     */
    public final void setLanguage(Product.ProductType type, String language) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(language, "language");
        languages.put(type, language);
    }

    public final void setVersion(Product.ProductType type, String version) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(version, "version");
        versions.put(type, version);
    }
}
