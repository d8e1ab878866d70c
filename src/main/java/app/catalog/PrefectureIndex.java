/*
 * An ArrayList of Campaign entries. Its Object-typed contains, indexOf, lastIndexOf and remove
 * first check that the argument is a Campaign, and return false or -1 for anything else. Only a
 * Campaign is passed on to the ArrayList behaviour through the matching *Item method. size goes
 * through count, which reads ArrayList's own size. findByKey finds an entry by key, and isHit
 * reports whether any entry is hit.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class PrefectureIndex extends ArrayList<Campaign> {
   public final boolean contains(Object element) {
      boolean result;
      if (element instanceof Campaign) {
         result = this.containsItem((Campaign)element);
      } else {
         result = false;
      }

      return result;
   }

   public boolean containsItem(Campaign element) {
      return super.contains(element);
   }

   public int count() {
      return super.size();
   }

   /**
    * Linear scan in list order that returns the first Campaign whose getKey equals key. Equality
    * is null-aware, so a null key matches an entry with a null key. Returns null when nothing
    * matches or the list is empty.
    */
   public final Campaign findByKey(String key) {
      Iterator iterator = (Iterator)this.iterator();

      Object item;
      while(true) {
         if (iterator.hasNext()) {
            item = iterator.next();
            if (!Intrinsics.areEqual(key, ((Campaign)item).getKey())) {
               continue;
            }
         } else {
            item = null;
         }

         return (Campaign)item;
      }
   }

   public final int indexOf(Object element) {
      int result;
      if (element instanceof Campaign) {
         result = this.indexOfItem((Campaign)element);
      } else {
         result = -1;
      }

      return result;
   }

   public int indexOfItem(Campaign element) {
      return super.indexOf(element);
   }

   // True when at least one entry is hit.
   public final boolean isHit() {
      // An empty list skips the loop and returns false. Otherwise the do-while leaves at the first
      // Campaign whose isHit is true and sets hit. If the iterator runs out first, the still-false
      // hit is returned.
      boolean empty = this.isEmpty();
      boolean hit = false;
      if (!empty) {
         Iterator iterator = (Iterator)this.iterator();

         do {
            if (!iterator.hasNext()) {
               return hit;
            }
         } while(!((Campaign)iterator.next()).isHit());

         hit = true;
      }

      return hit;
   }

   public final int lastIndexOf(Object element) {
      int result;
      if (element instanceof Campaign) {
         result = this.lastIndexOfItem((Campaign)element);
      } else {
         result = -1;
      }

      return result;
   }

   public int lastIndexOfItem(Campaign element) {
      return super.lastIndexOf(element);
   }

   public final boolean remove(Object element) {
      boolean result;
      if (element instanceof Campaign) {
         result = this.removeItem((Campaign)element);
      } else {
         result = false;
      }

      return result;
   }

   public boolean removeItem(Campaign element) {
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
