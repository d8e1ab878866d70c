package app.catalog;

import java.util.ArrayList;

/**
 * The categories of a catalog, in catalog order.
 */
public final class CategoryIndex extends ArrayList<CatalogCategory> {
   /**
    * Returns the first entry whose key equals the given one, or null when none does.
    */
   public final CatalogCategory findByKey(String key) {
      for (CatalogCategory category : this) {
         if (key == null ? category.getKey() == null : key.equals(category.getKey())) {
            return category;
         }
      }
      return null;
   }
}
