/*
 * Holds one download's catalog details (package, sku, product type, name, offer expiry, thumbnail,
 * module list, source url) together with mutable progress state (id, uri, sizes, status, error, a
 * delete flag), and converts the whole record to and from a flat JSON array. toJson writes the
 * fifteen instance fields in a fixed order and fromJson reads them back positionally in that same
 * order, so the two must always change together. Both methods return null instead of throwing on
 * any failure. equals, hashCode and toString cover all fifteen fields, the mutable ones included.
 */
package app.download;

import android.util.JsonReader;
import android.util.JsonWriter;

import app.catalog.Product;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

public final class DownloadInfo {
    /**
     * Companion holding the JSON factory; it keeps no state of its own.
     */
    public static final Companion Companion = new Companion(null);

    private final String packageName;

    private final String sku; // product sku

    private final Product.ProductType type;

    private final String name;

    private final long limitedTimeOfferExp;

    private final String thumbnail;

    /**
     * Module names; toJson joins them with '|' and fromJson splits on '|' again, so an empty list
     * is written as an empty string.
     */
    private final List modules;

    private final String url;

    /**
     * The fields from here down are mutable progress state; the eight-argument constructor gives
     * them these defaults: id -1, uri empty, size and sizeSoFar 0, status and error -1,
     * waitForDelete false.
     */
    private long id;

    private String uri;

    private int size;

    private int sizeSoFar;

    private int status;

    private int error;
    private boolean waitForDelete;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * An empty string is special-cased because splitting "" on '|' yields a one-element list
         * holding ""; for example "" becomes [] while "a|b" becomes [a, b].
         */
        private List splitModules(String joined) {
            return joined.length() == 0 ? CollectionsKt.emptyList() : StringsKt.split(joined, new String[]{"|"}, false, 0);
        }

        /**
         * Returns null for a null input and also for any parse failure, such as a truncated array,
         * a value of the wrong JSON type or a type index outside ProductType.values(), because the
         * outer catch turns every Throwable into a null result.
         */
        public final DownloadInfo fromJson(String json) {
            DownloadInfo downloadInfo = null;
            if (json != null) {
                Object result;
                try {
                    StringReader stringReader = new StringReader(json);
                    DownloadInfo parsed;
                    try {
                        JsonReader jsonReader = new JsonReader(stringReader);
                        try {
                            // Values are read strictly by position; the third is an int used as an
                            // index into ProductType.values(), and endArray throws if anything
                            // follows the fifteenth value.
                            jsonReader.beginArray();
                            parsed = new DownloadInfo(jsonReader.nextString(), jsonReader.nextString(), Product.ProductType.values()[jsonReader.nextInt()], jsonReader.nextString(), jsonReader.nextLong(), jsonReader.nextString(), splitModules(jsonReader.nextString()), jsonReader.nextString(), jsonReader.nextLong(), jsonReader.nextString(), jsonReader.nextInt(), jsonReader.nextInt(), jsonReader.nextInt(), jsonReader.nextInt(), jsonReader.nextBoolean());
                            jsonReader.endArray();
                        } catch (Throwable th) {
                            // closeFinally closes the reader and attaches any failure from closing
                            // to th as a suppressed exception; the rethrown th then reaches the
                            // outer catch and becomes null.
                            CloseableKt.closeFinally(jsonReader, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(jsonReader, null);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(stringReader, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(stringReader, null);
                    result = parsed;
                } catch (Throwable th) {
                    result = null;
                }
                downloadInfo = (DownloadInfo) result;
            }
            return downloadInfo;
        }
    }

    /**
     * Builds a record from the catalog details only; mask 32512 sets bits 256 through 16384, so
     * the seven progress arguments passed here are ignored and replaced by their defaults (the
     * null uri becomes ""), and a null type becomes Theme instead of failing the non-null check.
     */
    public DownloadInfo(String packageName, String sku, Product.ProductType type, String name, long limitedTimeOfferExp, String thumbnail, List modules, String url) {
        this(packageName, sku, type == null ? Product.ProductType.Theme : type, name, limitedTimeOfferExp, thumbnail, modules, url, 0, null, 0, 0, 0, 0, false, 32512, null);
    }

    /**
     * Each reference argument must be non-null or checkNotNullParameter throws; the primitive
     * values are stored as given, with no range checks.
     */
    public DownloadInfo(String packageName, String sku, Product.ProductType type, String name, long limitedTimeOfferExp, String thumbnail, List modules, String url, long id, String uri, int size, int sizeSoFar, int status, int error, boolean waitForDelete) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(thumbnail, "thumbnail");
        Intrinsics.checkNotNullParameter(modules, "modules");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.packageName = packageName;
        this.sku = sku;
        this.type = type;
        this.name = name;
        this.limitedTimeOfferExp = limitedTimeOfferExp;
        this.thumbnail = thumbnail;
        this.modules = modules;
        this.url = url;
        this.id = id;
        this.uri = uri;
        this.size = size;
        this.sizeSoFar = sizeSoFar;
        this.status = status;
        this.error = error;
        this.waitForDelete = waitForDelete;
    }

    // Each set bit of mask replaces the corresponding argument with its default value.
    public DownloadInfo(String packageName, String sku, Product.ProductType type, String name, long limitedTimeOfferExp, String thumbnail, List modules, String url, long id, String uri, int size, int sizeSoFar, int status, int error, boolean waitForDelete, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Worked example: mask 257 (1 + 256) replaces packageName with "" and id with -1 and keeps
        // every other argument; the trailing marker parameter only keeps this signature distinct
        // from the primary constructor.
        this((mask & 1) != 0 ? "" : packageName, (mask & 2) != 0 ? "" : sku, (mask & 4) != 0 ? Product.ProductType.Theme : type, (mask & 8) != 0 ? "" : name, (mask & 16) != 0 ? 0 : limitedTimeOfferExp, (mask & 32) != 0 ? "" : thumbnail, (mask & 64) != 0 ? CollectionsKt.emptyList() : modules, (mask & 128) != 0 ? "" : url, (mask & 256) != 0 ? -1 : id, (mask & 512) != 0 ? "" : uri, (mask & 1024) != 0 ? 0 : size, (mask & 2048) != 0 ? 0 : sizeSoFar, (mask & 4096) != 0 ? -1 : status, (mask & 8192) != 0 ? -1 : error, (mask & 16384) != 0 ? false : waitForDelete);
    }

    public final int getError() {
        return this.error;
    }

    public final long getId() {
        return this.id;
    }

    public final long getLimitedTimeOfferExp() {
        return this.limitedTimeOfferExp;
    }

    public final List getModules() {
        return this.modules;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Compares all fifteen fields in declaration order: type by identity, which is enough for enum
     * constants, and modules through List.equals, so element order matters.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadInfo)) {
            return false;
        }
        DownloadInfo downloadInfo = (DownloadInfo) obj;
        if (!Intrinsics.areEqual(this.packageName, downloadInfo.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sku, downloadInfo.sku)) {
            return false;
        }
        if (this.type != downloadInfo.type) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, downloadInfo.name)) {
            return false;
        }
        if (this.limitedTimeOfferExp != downloadInfo.limitedTimeOfferExp) {
            return false;
        }
        if (!Intrinsics.areEqual(this.thumbnail, downloadInfo.thumbnail)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.modules, downloadInfo.modules)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, downloadInfo.url)) {
            return false;
        }
        if (this.id != downloadInfo.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.uri, downloadInfo.uri)) {
            return false;
        }
        if (this.size != downloadInfo.size) {
            return false;
        }
        if (this.sizeSoFar != downloadInfo.sizeSoFar) {
            return false;
        }
        if (this.status != downloadInfo.status) {
            return false;
        }
        if (this.error != downloadInfo.error) {
            return false;
        }
        return this.waitForDelete == downloadInfo.waitForDelete;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final int getSize() {
        return this.size;
    }

    public final int getSizeSoFar() {
        return this.sizeSoFar;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals using the multiply-by-31 scheme; because the setters
        // change the fields included here, an instance must not be mutated while it is a HashMap
        // key or a HashSet element.
        return (((((((((((((this.packageName.hashCode() * 31 + this.sku.hashCode()) * 31 + this.type.hashCode()) * 31
                + this.name.hashCode()) * 31 + Long.hashCode(this.limitedTimeOfferExp)) * 31 + this.thumbnail.hashCode()) * 31
                + this.modules.hashCode()) * 31 + this.url.hashCode()) * 31 + Long.hashCode(this.id)) * 31
                + this.uri.hashCode()) * 31 + Integer.hashCode(this.size)) * 31 + Integer.hashCode(this.sizeSoFar)) * 31
                + Integer.hashCode(this.status)) * 31 + Integer.hashCode(this.error)) * 31 + (this.waitForDelete ? 1 : 0);
    }

    public final String getSku() {
        return this.sku;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    public final Product.ProductType getType() {
        return this.type;
    }

    public final String getUri() {
        return this.uri;
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * These setters update progress state in place without validation; none of them touch the
     * catalog fields, which stay fixed after construction.
     */
    public final void setError(int error) {
        this.error = error;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void setSizeSoFar(int sizeSoFar) {
        this.sizeSoFar = sizeSoFar;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setUri(String uri) {
        // Rejects null so that uri keeps the non-null guarantee the constructor enforces.
        Intrinsics.checkNotNullParameter(uri, "<set-?>");
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "DownloadInfo(packageName=" + this.packageName + ", sku=" + this.sku + ", type=" + this.type + ", name=" + this.name + ", limitedTimeOfferExp=" + this.limitedTimeOfferExp + ", thumbnail=" + this.thumbnail + ", modules=" + this.modules + ", url=" + this.url + ", id=" + this.id + ", uri=" + this.uri + ", size=" + this.size + ", sizeSoFar=" + this.sizeSoFar + ", status=" + this.status + ", error=" + this.error + ", waitForDelete=" + this.waitForDelete + ')';
    }

    /**
     * Writes the fifteen values as one flat JSON array, in the order fromJson expects; type is
     * written as type.getValue(), and any failure yields null rather than an exception.
     */
    public final String toJson() {
        Object result;
        try {
            StringWriter stringWriter = new StringWriter();
            String json;
            try {
                JsonWriter jsonWriter = new JsonWriter(stringWriter);
                try {
                    jsonWriter.beginArray();
                    jsonWriter.value(this.packageName);
                    jsonWriter.value(this.sku);
                    jsonWriter.value(Integer.valueOf(this.type.getValue()));
                    jsonWriter.value(this.name);
                    jsonWriter.value(this.limitedTimeOfferExp);
                    jsonWriter.value(this.thumbnail);
                    // Arguments are separator "|", empty prefix and postfix, limit -1 (no
                    // truncation) and truncation marker "..."; for example [a, b] becomes "a|b"
                    // and an empty list becomes "", which matches splitModules.
                    jsonWriter.value(CollectionsKt.joinToString(this.modules, "|", "", "", -1, "...", null));
                    jsonWriter.value(this.url);
                    jsonWriter.value(this.id);
                    jsonWriter.value(this.uri);
                    jsonWriter.value(Integer.valueOf(this.size));
                    jsonWriter.value(Integer.valueOf(this.sizeSoFar));
                    jsonWriter.value(Integer.valueOf(this.status));
                    jsonWriter.value(Integer.valueOf(this.error));
                    jsonWriter.value(this.waitForDelete);
                    jsonWriter.endArray();
                    // Flushing pushes buffered output into stringWriter; the text is read from
                    // stringWriter only after the JsonWriter is closed.
                    jsonWriter.flush();
                } catch (Throwable th) {
                    CloseableKt.closeFinally(jsonWriter, th);
                    throw th;
                }
                CloseableKt.closeFinally(jsonWriter, null);
                json = stringWriter.toString();
            } catch (Throwable th) {
                CloseableKt.closeFinally(stringWriter, th);
                throw th;
            }
            CloseableKt.closeFinally(stringWriter, null);
            result = json;
        } catch (Throwable th) {
            result = null;
        }
        return (String) result;
    }
}
