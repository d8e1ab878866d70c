/*
 * Describes a theme package's manifest: its SKU, template id, two lists of module entries, an
 * integer key and a restricted flag. The nested parser, reached through PARSER, builds it from
 * JSON. It walks the "theme-module" array and sorts each entry into app modules or overlay modules
 * as (name, asset path) pairs, then reads the scalar fields, with defaults for absent keys. Any
 * parsing failure is logged and turns the whole manifest into null rather than a partial result.
 * Equality and hashing cover all six fields.
 */
package app.theme;

import app.support.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Manifest {
    /**
     * Pairs of package name and asset path, in the order they appear in the JSON array.
     */
    private final List appModules;
    /**
     * Read from "encryption-key"; 0 when that key is absent.
     */
    private final int key;
    /**
     * No getter exposes this field; it only takes part in equals, hashCode and toString.
     */
    private final boolean restricted;
    /**
     * Pairs of overlay name and asset path, kept apart from appModules.
     */
    private final List rroModules;
    private final String sku;
    private final String templateId;

    public static final ManifestParser PARSER = new ManifestParser(null);

    public Manifest(String sku, String templateId, List appModules, List rroModules, int key, boolean restricted) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(templateId, "templateId");
        Intrinsics.checkNotNullParameter(appModules, "appModules");
        Intrinsics.checkNotNullParameter(rroModules, "rroModules");
        this.sku = sku;
        this.templateId = templateId;
        this.appModules = appModules;
        this.rroModules = rroModules;
        this.key = key;
        this.restricted = restricted;
    }

    public final List getAppModules() {
        return this.appModules;
    }

    public final int getKey() {
        return this.key;
    }

    public final List getRroModules() {
        return this.rroModules;
    }

    public final String getSku() {
        return this.sku;
    }

    public final String getTemplateId() {
        return this.templateId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Manifest)) {
            return false;
        }
        Manifest manifest = (Manifest) obj;
        if (!Intrinsics.areEqual(this.sku, manifest.sku)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.templateId, manifest.templateId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appModules, manifest.appModules)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rroModules, manifest.rroModules)) {
            return false;
        }
        if (this.key != manifest.key) {
            return false;
        }
        if (this.restricted == manifest.restricted) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds sku, templateId, appModules, rroModules and key in that order with a multiplier of
        // 31; restricted then adds 1 when true and 0 when false. Two manifests that differ only in
        // that flag therefore hash one apart.
        int hashCode = ((((((((this.sku.hashCode() * 31) + this.templateId.hashCode()) * 31) + this.appModules.hashCode()) * 31) + this.rroModules.hashCode()) * 31) + Integer.hashCode(this.key)) * 31;
        boolean z = this.restricted;
        if (z) {
            z = true;
        }
        return hashCode + (z ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Manifest(sku=" + this.sku + ", templateId=" + this.templateId + ", appModules=" + this.appModules + ", rroModules=" + this.rroModules + ", key=" + this.key + ", restricted=" + this.restricted + ')';
    }

    public static final class ManifestParser {
        private ManifestParser() {
        }

        public ManifestParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Null input returns null without logging. A missing "sku-id" or "template-id" becomes "",
         * a missing key becomes 0 and a missing "restricted" becomes false, so a bare {} yields an
         * empty manifest with no modules.
         */
        public final Manifest parse(String json) {
            String assetPath;
            String sku;
            String templateId;
            if (json == null) {
                return null;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                ArrayList appModules = new ArrayList();
                ArrayList rroModules = new ArrayList();
                JSONObject moduleHolder = jsonObject.has("theme-module") ? jsonObject : null;
                if (moduleHolder != null) {
                    // getJSONArray throws when the value is not an array; that lands in the catch
                    // and discards the whole manifest.
                    JSONArray jsonArray = moduleHolder.getJSONArray("theme-module");
                    if (jsonArray != null) {
                        Intrinsics.checkNotNullExpressionValue(jsonArray, "getJSONArray(THEME_MODULE)");
                        // Walks the indexes from 0 up to length, so an empty array adds nothing;
                        // an element that is not an object throws and fails the parse.
                        Iterator it = RangesKt.until(0, jsonArray.length()).iterator();
                        while (it.hasNext()) {
                            JSONObject module = jsonArray.getJSONObject(((IntIterator) it).nextInt());
                            JSONObject assetHolder = module.has("asset-path") ? module : null;
                            // A module without "asset-path" is still listed, with an empty path.
                            if (assetHolder == null || (assetPath = assetHolder.getString("asset-path")) == null) {
                                assetPath = "";
                            }
                            // A module is either an app package or a runtime resource overlay
                            if (module.has("package-name")) {
                                // A module that carries both keys counts only as an app module,
                                // and one that carries neither is skipped. Example:
                                // [{"package-name":"p","asset-path":"a"},{"overlay":"o"}] gives
                                // appModules [(p, a)] and rroModules [(o, "")].
                                appModules.add(TuplesKt.to(module.getString("package-name"), assetPath));
                            } else if (module.has("overlay")) {
                                rroModules.add(TuplesKt.to(module.getString("overlay"), assetPath));
                            }
                        }
                    }
                }
                JSONObject skuHolder = jsonObject.has("sku-id") ? jsonObject : null;
                if (skuHolder == null || (sku = skuHolder.getString("sku-id")) == null) {
                    sku = "";
                } else {
                    Intrinsics.checkNotNullExpressionValue(sku, "it.takeIf { it.has(SKU_I…?.getString(SKU_ID) ?: \"\"");
                }
                JSONObject templateHolder = jsonObject.has("template-id") ? jsonObject : null;
                if (templateHolder == null || (templateId = templateHolder.getString("template-id")) == null) {
                    templateId = "";
                } else {
                    Intrinsics.checkNotNullExpressionValue(templateId, "it.takeIf { it.has(TEMPL…String(TEMPLATE_ID) ?: \"\"");
                }
                JSONObject keyHolder = jsonObject.has("encryption-key") ? jsonObject : null;
                int i = 0;
                if (keyHolder != null) {
                    // getInt throws on a value it cannot read as a number, which fails the whole
                    // parse.
                    i = keyHolder.getInt("encryption-key");
                }
                JSONObject restrictedHolder = jsonObject.has("restricted") ? jsonObject : null;
                return new Manifest(sku, templateId, appModules, rroModules, i, restrictedHolder != null ? restrictedHolder.getBoolean("restricted") : false);
            } catch (Exception unused) {
                AppLog.error(AppLog.LogTag.ThemePack, "Fail to parse manifest from " + json);
                return null;
            }
        }
    }
}
