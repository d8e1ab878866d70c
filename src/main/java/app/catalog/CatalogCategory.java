package app.catalog;

/**
 * A store category: a named cover that opens the product list classified under its id.
 * Built by CategoryParser.Category.toCategory; held in CategoryIndex.
 */
public final class CatalogCategory {
   private final String id;
   private final String name;
   private final String host;
   private final String coverPath;
   private final String coverColor;
   private final Layout layout;
   private final String tag;

   /**
    * @param host base URL that coverPath is relative to
    * @param tag  the page key the category opens under (for example the product type)
    */
   public CatalogCategory(String id, String name, String host, String coverPath, String coverColor, Layout layout, String tag) {
      this.id = id == null ? "" : id;
      this.name = name == null ? "" : name;
      this.host = host == null ? "" : host;
      this.coverPath = coverPath;
      this.coverColor = coverColor == null ? "" : coverColor;
      this.layout = layout == null ? Layout.Small : layout;
      this.tag = tag;
   }

   public final String getId() {
      return this.id;
   }

   public final String getKey() {
      return this.id;
   }

   public final String getPageKey() {
      return this.tag;
   }

   public final String getName() {
      return this.name;
   }

   public final String getLabel() {
      return this.name;
   }

   public final Layout getStyle() {
      return this.layout;
   }

   /** Host and cover path joined as products join theirs; null when the category has no cover. */
   public final String getCoverUrl() {
      if (this.coverPath == null || this.coverPath.length() == 0) {
         return null;
      }
      return this.host + this.coverPath;
   }

   /** File name the image loader caches the cover under. */
   public final String getCacheName() {
      return "category_" + this.tag + "_" + this.id;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof CatalogCategory)) {
         return false;
      }
      CatalogCategory category = (CatalogCategory)other;
      return this.id.equals(category.id) && this.name.equals(category.name) && this.host.equals(category.host)
            && java.util.Objects.equals(this.coverPath, category.coverPath) && this.coverColor.equals(category.coverColor)
            && this.layout == category.layout && java.util.Objects.equals(this.tag, category.tag);
   }

   public int hashCode() {
      return java.util.Objects.hash(this.id, this.name, this.host, this.coverPath, this.coverColor, this.layout, this.tag);
   }

   public String toString() {
      return "CatalogCategory(id=" + this.id + ", name=" + this.name + ", layout=" + this.layout + ")";
   }

   /** Card size of the category; the value is also the list's view type. */
   public static enum Layout {
      Small(0),
      Large(1);

      public static final Companion companion = new Companion();
      private final int value;

      private Layout(int value) {
         this.value = value;
      }

      public final int getValue() {
         return this.value;
      }

      public final int getViewType() {
         return this.value;
      }

      /** Small for an unknown view type. */
      public static Layout fromViewType(int viewType) {
         Layout layout = companion.fromValue(viewType);
         return layout == null ? Small : layout;
      }

      public static final class Companion {
         private Companion() {
         }

         /** Null for an unknown value. */
         public final Layout fromValue(int value) {
            for (Layout layout : Layout.values()) {
               if (layout.value == value) {
                  return layout;
               }
            }
            return null;
         }
      }
   }
}
