package app.catalog;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * A store banner, built by ThemeParser.ThemeData.toItem.
 *
 * The link says what the banner opens. A deep link such as {@code asusthemes://themes/detail?id=th…}
 * names one product: an {@code id} starting with "tw" is a Wallpaper, any other id a Theme. A link
 * whose last path segment is a ProductKind name (for example {@code …/themetag?id=summer}) targets
 * that kind with the {@code id} as key. A web link (http/https) or an empty link shows the whole
 * theme list (Themes, no key). Any other link has no kind, and the parser drops the banner.
 */
public final class Banner {
   private final String id;
   private final int supportType;
   private final String title;
   private final String sample;
   private final String link;
   private final String coverColor;
   private final ProductKind kind;
   private final String key;

   public Banner(String id, int supportType, String title, String sample, String link, String coverColor) {
      this.id = id == null ? "" : id;
      this.supportType = supportType;
      this.title = title == null ? "" : title;
      this.sample = sample == null ? "" : sample;
      this.link = link == null ? "" : link;
      this.coverColor = coverColor == null ? "" : coverColor;
      ProductKind parsedKind = null;
      String parsedKey = null;
      Uri uri = Uri.parse(this.link);
      String scheme = uri.getScheme();
      if (this.link.length() == 0 || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
         parsedKind = ProductKind.Themes;
      } else if (scheme != null && uri.isHierarchical()) {
         parsedKey = uri.getQueryParameter("id");
         List<String> segments = uri.getPathSegments();
         String last = segments.isEmpty() ? uri.getHost() : segments.get(segments.size() - 1);
         parsedKind = ProductKind.fromName(last);
         if (parsedKind == null && parsedKey != null && parsedKey.length() > 0) {
            parsedKind = parsedKey.startsWith("tw") ? ProductKind.Wallpaper : ProductKind.Theme;
         }
      }
      this.kind = parsedKind;
      this.key = parsedKey;
   }

   public final String getId() {
      return this.id;
   }

   public final String getTitle() {
      return this.title;
   }

   /** The sample image, already a full URL (ThemeParser prefixes the base). */
   public final String getImageUrl() {
      return this.sample;
   }

   /** Target kind; null when the link names none. */
   public final ProductKind getKind() {
      return this.kind;
   }

   /** Target sku, package, tag, category or campaign id; null when the banner has none. */
   public final String getKey() {
      return this.key;
   }

   /** File name the image loader caches the sample under. */
   public final String getCacheName() {
      return "banner_" + this.id;
   }

   public final String getCacheKey() {
      return this.getCacheName();
   }

   public final String getImageName() {
      return this.getCacheName();
   }

   /** Name shown and logged for the banner: its title, or its id when untitled. */
   public final String getLocalizedName(Context context) {
      return this.title.length() > 0 ? this.title : this.id;
   }

   public final String getBannerName(Context context) {
      return this.getLocalizedName(context);
   }

   public final String getPageName(Context context) {
      return this.getLocalizedName(context);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Banner)) {
         return false;
      }
      Banner banner = (Banner)other;
      return this.id.equals(banner.id) && this.supportType == banner.supportType && this.title.equals(banner.title)
            && this.sample.equals(banner.sample) && this.link.equals(banner.link) && this.coverColor.equals(banner.coverColor);
   }

   public int hashCode() {
      return ((((this.id.hashCode() * 31 + this.supportType) * 31 + this.title.hashCode()) * 31 + this.sample.hashCode()) * 31
            + this.link.hashCode()) * 31 + this.coverColor.hashCode();
   }

   public String toString() {
      return "Banner(id=" + this.id + ", supportType=" + this.supportType + ", title=" + this.title + ", link=" + this.link + ")";
   }

   /**
    * Banner support types: 0 shows only outside the on-sale region, 1 only inside it, 2 always.
    */
   public static final class supportType {
      public static final int OFF_SALE = 0;
      public static final int ON_SALE = 1;
      public static final int ALWAYS = 2;

      private supportType() {
      }

      /** Keeps 0, 1 and 2; any other value becomes -1, which the parser's filter drops. */
      public static int fromValue(int value) {
         return value == OFF_SALE || value == ON_SALE || value == ALWAYS ? value : -1;
      }
   }
}
