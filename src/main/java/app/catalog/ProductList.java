/*
 * An ArrayList of Product. Its Object-typed contains, indexOf, lastIndexOf and remove return false
 * or -1 for non-Product arguments and otherwise pass on to ArrayList through the *Product methods.
 * It adds linear lookups by package name and by sku. Each lookup returns the first match in list
 * order or null.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class ProductList extends ArrayList<Product> {
   public final boolean contains(Object element) {
      boolean result;
      if (element instanceof Product) {
         result = this.containsProduct((Product)element);
      } else {
         result = false;
      }

      return result;
   }

   public boolean containsProduct(Product element) {
      return super.contains(element);
   }

   public int count() {
      return super.size();
   }

   // Returns null for a null or empty package name.
   public final Product findByPackageName(String packageName) {
      // found stays null, and each pass resets candidate to it. So an exhausted iterator leaves
      // candidate null, while a match breaks out holding that product. Example: for [A with
      // package "x", B with package "y"], "y" returns B and "z" returns null.
      Object found = null;
      Object candidate;
      if (packageName != null) {
         String key;
         if (packageName.length() <= 0) {
            key = null;
         } else {
            key = packageName;
         }

         if (key != null) {
            Iterator iterator = (Iterator)this.iterator();

            while(true) {
               candidate = found;
               if (!iterator.hasNext()) {
                  break;
               }

               candidate = iterator.next();
               // Match uses null-aware equality against the non-empty key.
               if (Intrinsics.areEqual(((Product)candidate).getPackageName(), key)) {
                  break;
               }
            }

            found = candidate;
         }
      }

      return (Product)found;
   }

   // Returns null for a null or empty sku.
   public final Product findBySku(String sku) {
      // Same loop as findByPackageName but matched on getSku(). Example: for [A with sku "s1", B
      // with sku "s2"], "s1" returns A on the first pass and "" returns null without scanning.
      Object found = null;
      Object candidate;
      if (sku != null) {
         String key;
         if (sku.length() <= 0) {
            key = null;
         } else {
            key = sku;
         }

         if (key != null) {
            Iterator iterator = (Iterator)this.iterator();

            while(true) {
               candidate = found;
               if (!iterator.hasNext()) {
                  break;
               }

               candidate = iterator.next();
               if (Intrinsics.areEqual(((Product)candidate).getSku(), key)) {
                  break;
               }
            }

            found = candidate;
         }
      }

      return (Product)found;
   }

   public final int indexOf(Object element) {
      int result;
      if (element instanceof Product) {
         result = this.indexOfProduct((Product)element);
      } else {
         result = -1;
      }

      return result;
   }

   public int indexOfProduct(Product element) {
      return super.indexOf(element);
   }

   public final int lastIndexOf(Object element) {
      int result;
      if (element instanceof Product) {
         result = this.lastIndexOfProduct((Product)element);
      } else {
         result = -1;
      }

      return result;
   }

   public int lastIndexOfProduct(Product element) {
      return super.lastIndexOf(element);
   }

   public final boolean remove(Object element) {
      boolean result;
      if (element instanceof Product) {
         result = this.removeProduct((Product)element);
      } else {
         result = false;
      }

      return result;
   }

   public boolean removeProduct(Product element) {
      return super.remove(element);
   }

   /**
    * count calls super.size(), so this override does not loop back into itself.
    */
   @Override
   public final int size() {
      return this.count();
   }
}
