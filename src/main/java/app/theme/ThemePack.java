/*
 * Holds the description of an installed theme or wallpaper pack, built from its package name,
 * manifest, info and package metadata; every field is final except the thumbnail. The short public
 * constructor goes through a chain. The bitmask constructor first settles package name, manifest,
 * info and type. A private constructor then derives sku, name, author, description, template id,
 * key and module lists from those settled values. The full constructor checks the non-null fields
 * and computes the type and module flags. equals, hashCode and toString cover every stored field.
 */
package app.theme;

import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.catalog.Product;
import app.product.data.ProductRepository;

public final class ThemePack {
    @NonNull
    private final String packageName;
    @Nullable
    private final Manifest manifest;
    @Nullable
    private final ThemeInfo info;
    @NonNull
    private final Product.ProductType type;
    @NonNull
    private final String sku;
    @NonNull
    private final String name;
    @NonNull
    private final String author;
    @NonNull
    private final String description;
    private final int templateId;
    private final long limitedTimeOfferExp;
    @NonNull
    private final String versionName;
    /**
     * Milliseconds of the package's last update when built from PackageInfo; Long.MAX_VALUE for
     * the built-in default theme package.
     */
    private final long installedTime;
    @NonNull
    private String thumbnail;
    /**
     * Read from the manifest when defaulted, 0 without a manifest.
     */
    private final int key;
    @NonNull
    private final List<String> modules;
    @NonNull
    private final List<String> rroModules;
    private final boolean isTheme;
    private final boolean isWallpaper;
    private final boolean hasLivingModule;

    /**
     * For a pack read from the device: the version name is the package's versionName, or empty
     * when the package info or its versionName is null. The installed time is the package's last
     * update time, or 0 without package info. The built-in default theme package gets
     * Long.MAX_VALUE, larger than any real install time.
     */
    public ThemePack(
            String packageName, Manifest manifest,
            ThemeInfo info, PackageInfo packageInfo, long limitedTimeOfferExp
    ) {
        // 61944 marks type, sku, name, author, description, templateId, thumbnail, key and
        // the module lists to be filled in from the manifest and the info
        this(packageName, manifest, info, null, null, null, null, null, 0, limitedTimeOfferExp,
                packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName,
                kotlin.jvm.internal.Intrinsics.areEqual("com.teltario.res.defaulttheme", packageName) ? Long.MAX_VALUE
                        : packageInfo != null ? packageInfo.lastUpdateTime : 0L,
                null, 0, null, null, 61944, null);
    }

    /**
     * Rejects null for every non-nullable field through Kotlin's checkNotNullParameter, which
     * throws with the parameter's name; manifest and info may be null.
     */
    public ThemePack(String packageName, Manifest manifest, ThemeInfo info, Product.ProductType type,
                     String sku, String name, String author, String description,
                     int templateId, long limitedTimeOfferExp, String versionName,
                     long installedTime, String thumbnail, int key, List modules,
                     List rroModules) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packageName, "packageName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(type, "type");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sku, "sku");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(author, "author");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(description, "description");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(versionName, "versionName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(thumbnail, "thumbnail");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(modules, "modules");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rroModules, "rroModules");
        this.packageName = packageName;
        this.manifest = manifest;
        this.info = info;
        this.type = type;
        this.sku = sku;
        this.name = name;
        this.author = author;
        this.description = description;
        this.templateId = templateId;
        this.limitedTimeOfferExp = limitedTimeOfferExp;
        this.versionName = versionName;
        this.installedTime = installedTime;
        this.thumbnail = thumbnail;
        this.key = key;
        this.modules = modules;
        this.rroModules = rroModules;
        // The flags are computed once from type and modules; setThumbnail is the only mutator, so
        // it cannot make them stale.
        this.isTheme = Product.ProductType.Theme == type;
        this.isWallpaper = Product.ProductType.Wallpaper == type;
        // Only the app module names are searched here, not the RRO module list.
        this.hasLivingModule = this.modules.contains("com.teltario.living");
    }

    /**
     * Each bit set in {@code defaults} replaces the matching argument, in parameter order,
     * with its default value.
     */
    public ThemePack(String packageName, Manifest manifest, ThemeInfo info, Product.ProductType type,
                     String sku, String name, String author, String description,
                     int templateId, long limitedTimeOfferExp, String versionName,
                     long installedTime, String thumbnail, int key, List modules,
                     List rroModules, int defaults, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // This first stage resolves package name, manifest, info and type, so the second stage
        // sees final values. A defaulted type is read from the manifest as it stands after bit 0x2
        // is applied. For example, with 61944 bits 0x1 to 0x4 are clear, so the given values are
        // kept, and bit 0x8 is set, so a manifest listing the wallpaper module gives Wallpaper.
        this(defaults,
                (defaults & 0x1) != 0 ? "" : packageName,
                (defaults & 0x2) != 0 ? null : manifest,
                (defaults & 0x4) != 0 ? null : info,
                (defaults & 0x8) != 0 ? typeFromModules((defaults & 0x2) != 0 ? null : manifest) : type,
                sku, name, author, description, templateId, limitedTimeOfferExp, versionName,
                installedTime, thumbnail, key, modules, rroModules);
    }

    /**
     * Each set bit from 0x10 to 0x8000 replaces the matching argument. Derived defaults read the
     * manifest, info and type settled by the first stage, and a missing manifest or info gives an
     * empty string, 0 or an empty list.
     */
    private ThemePack(int defaults, String packageName, Manifest manifest, ThemeInfo info,
                      Product.ProductType type, String sku, String name, String author,
                      String description, int templateId, long limitedTimeOfferExp,
                      String versionName, long installedTime, String thumbnail, int key,
                      List modules, List rroModules) {
        this(packageName, manifest, info, type,
                (defaults & 0x10) != 0 ? (manifest != null ? orEmpty(manifest.getSku()) : "") : sku,
                (defaults & 0x20) != 0 ? defaultName(type, packageName, info) : name,
                (defaults & 0x40) != 0 ? (info != null ? orEmpty(info.getAuthor()) : "") : author,
                (defaults & 0x80) != 0 ? (info != null ? orEmpty(info.getDescription()) : "") : description,
                (defaults & 0x100) != 0 ? templateIdFromVersion(manifest) : templateId,
                (defaults & 0x200) != 0 ? 0L : limitedTimeOfferExp,
                (defaults & 0x400) != 0 ? "" : versionName,
                (defaults & 0x800) != 0 ? 0L : installedTime,
                (defaults & 0x1000) != 0 ? "" : thumbnail,
                (defaults & 0x2000) != 0 ? (manifest != null ? manifest.getKey() : 0) : key,
                (defaults & 0x4000) != 0
                        ? (manifest != null ? moduleNames(manifest.getAppModules()) : kotlin.collections.CollectionsKt.emptyList()) : modules,
                (defaults & 0x8000) != 0
                        ? (manifest != null ? moduleNames(manifest.getRroModules()) : kotlin.collections.CollectionsKt.emptyList()) : rroModules);
    }

    /**
     * Maps null to the empty string so values taken from the manifest and info pass the full
     * constructor's non-null checks.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    // A pack with a wallpaper module is a wallpaper, any other pack a theme
    private static Product.ProductType typeFromModules(Manifest manifest) {
        if (manifest != null) {
            // Each app module is a Pair whose first element is the module name; a null module list
            // counts as having no wallpaper module.
            Iterable modules = manifest.getAppModules();
            if (modules != null) {
                for (Object module : modules) {
                    if (kotlin.jvm.internal.Intrinsics.areEqual("com.teltario.wallpaper", ((kotlin.Pair) module).getFirst())) {
                        return Product.ProductType.Wallpaper;
                    }
                }
            }
        }
        return Product.ProductType.Theme;
    }

    // The product's name wins over the name in the info when it is not empty
    private static String defaultName(Product.ProductType type, String packageName, ThemeInfo info) {
        Product product = ProductRepository.INSTANCE.findProductByPackageName(type, packageName);
        if (product != null) {
            String productName = product.getName();
            // A product with a null or empty name falls through to the info's name, and with no
            // info the name is empty.
            if (productName != null && productName.length() > 0) {
                return productName;
            }
        }
        return info != null ? info.getName() : "";
    }

    // The template id is the leading number of the manifest's version, or 0
    private static int templateIdFromVersion(Manifest manifest) {
        if (manifest == null) {
            return 0;
        }
        String version = manifest.getTemplateId();
        if (version == null) {
            return 0;
        }
        Integer templateId;
        try {
            // Only the part before the first dot is parsed: "12.3.4" gives 12 and "7" gives 7. An
            // empty string or "beta.1" makes parseInt throw, which is caught, so the id is 0. A
            // leading minus gives a negative id.
            String major = (String) kotlin.collections.CollectionsKt.first(kotlin.text.StringsKt.split(version, new String[]{"."}, false, 0));
            templateId = major != null ? Integer.valueOf(Integer.parseInt(major)) : null;
        } catch (Throwable e) {
            templateId = null;
        }
        return templateId != null ? templateId : 0;
    }

    /**
     * Collects the first element of each Pair, the module name, into a new list in manifest order.
     * The capacity hint is the collection's size, or 10 when the Iterable is not a Collection.
     */
    private static List moduleNames(Iterable modules) {
        if (modules == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        ArrayList names = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(modules, 10));
        for (Object module : modules) {
            names.add((String) ((kotlin.Pair) module).getFirst());
        }
        return names;
    }

    @NonNull
    public final String getAuthor() {
        return this.author;
    }

    @NonNull
    public final String getDescription() {
        return this.description;
    }

    public final long getInstalledTime() {
        return this.installedTime;
    }

    public final long getLimitedTimeOfferExp() {
        return this.limitedTimeOfferExp;
    }

    /**
     * Returns the stored list itself, and the constructor made no copy either. A change to it
     * shows in equals and hashCode but not in hasLivingModule, which was computed once.
     */
    @NonNull
    public final List<String> getModules() {
        return this.modules;
    }

    @NonNull
    public final String getName() {
        return this.name;
    }

    @NonNull
    public final String getPackageName() {
        return this.packageName;
    }

    @NonNull
    public final List<String> getRroModules() {
        return this.rroModules;
    }

    @NonNull
    public final String getSku() {
        return this.sku;
    }

    public final int getTemplateId() {
        return this.templateId;
    }

    @NonNull
    public final String getThumbnail() {
        return this.thumbnail;
    }

    @NonNull
    public final Product.ProductType getType() {
        return this.type;
    }

    @NonNull
    public final String getVersionName() {
        return this.versionName;
    }

    /**
     * Compares every stored field, both module lists included; the derived flags are not compared
     * because they are computed from type and modules.
     */
    public boolean equals(@Nullable Object obj) {
        ThemePack themePack;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThemePack)) {
            return false;
        }
        themePack = (ThemePack) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.packageName, themePack.packageName)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.manifest, themePack.manifest)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.info, themePack.info)) {
            return false;
        }
        if (this.type != themePack.type) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sku, themePack.sku)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, themePack.name)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.author, themePack.author)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.description, themePack.description)) {
            return false;
        }
        if (this.templateId != themePack.templateId) {
            return false;
        }
        if (this.limitedTimeOfferExp != themePack.limitedTimeOfferExp) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.versionName, themePack.versionName)) {
            return false;
        }
        if (this.installedTime != themePack.installedTime) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.thumbnail, themePack.thumbnail)) {
            return false;
        }
        if (this.key != themePack.key) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(modules, themePack.modules)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.rroModules, themePack.rroModules)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same fields as equals, in the same order, with the usual multiplier 31, letting
     * int overflow wrap; a null manifest or info contributes 0.
     */
    public int hashCode() {
        int hashCode = this.packageName.hashCode();
        int manifestHash = this.manifest == null ? 0 : this.manifest.hashCode();
        int infoHash = 0;
        if (this.info != null) {
            infoHash = this.info.hashCode();
        }
        return ((((((((((((((hashCode * 31 + manifestHash) * 31 + infoHash) * 31 + this.type.hashCode()) * 31
                + this.sku.hashCode()) * 31 + this.name.hashCode()) * 31 + this.author.hashCode()) * 31
                + this.description.hashCode()) * 31 + Integer.hashCode(this.templateId)) * 31
                + Long.hashCode(this.limitedTimeOfferExp)) * 31 + this.versionName.hashCode()) * 31
                + Long.hashCode(this.installedTime)) * 31 + this.thumbnail.hashCode()) * 31
                + Integer.hashCode(this.key)) * 31 + this.modules.hashCode()) * 31 + this.rroModules.hashCode();
    }

    public final boolean hasLivingModule() {
        return this.hasLivingModule;
    }

    public final boolean isTheme() {
        return this.isTheme;
    }

    public final boolean isWallpaper() {
        return this.isWallpaper;
    }

    /**
     * The thumbnail takes part in equals and hashCode, so changing it while the pack is in a
     * HashSet or is a HashMap key makes that entry impossible to find.
     */
    public final void setThumbnail(@NonNull String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.thumbnail = str;
    }

    @NonNull
    public String toString() {
        // Lists every stored field in declaration order; a null manifest or info prints as "null".
        String append = new StringBuilder().append("ThemePack(packageName=").append(this.packageName)
                .append(", manifest=").append(this.manifest).append(", info=")
                .append(this.info).append(", type=").append(this.type).append(", sku=")
                .append(this.sku).append(", name=").append(this.name).append(", author=")
                .append(this.author).append(", description=").append(this.description)
                .append(", templateId=").append(this.templateId).append(", limitedTimeOfferExp=")
                .append(this.limitedTimeOfferExp).append(", versionName=").append(this.versionName)
                .append(", installedTime=").append(this.installedTime).append(", thumbnail=")
                .append(this.thumbnail).append(", key=").append(this.key)
                .append(", modules=").append(this.modules).append(", rroModules=")
                .append(this.rroModules).append(')').toString();
        return append;
    }
}
