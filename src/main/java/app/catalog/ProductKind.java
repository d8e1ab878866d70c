package app.catalog;

/**
 * What a banner points at: one product, the whole list, or a tag, category or campaign list of
 * themes or wallpapers. ProductDataParser drops banners whose targets are missing.
 */
public enum ProductKind {
   Theme,
   Themes,
   Wallpaper,
   ThemeTag,
   WallpaperTag,
   ThemeCategory,
   WallpaperCategory,
   ThemePrefecture,
   WallpaperPrefecture;

   /** Case-insensitive lookup by name; null when nothing matches. */
   public static ProductKind fromName(String name) {
      if (name != null) {
         for (ProductKind kind : values()) {
            if (kind.name().equalsIgnoreCase(name)) {
               return kind;
            }
         }
      }
      return null;
   }
}
