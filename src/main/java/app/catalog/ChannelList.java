package app.catalog;

import java.util.ArrayList;

/**
 * The wallpaper channels of the catalog, in catalog order.
 */
public final class ChannelList extends ArrayList<CatalogChannel> {
   /** The channel with the given id, or null. */
   public final CatalogChannel getChannel(String id) {
      if (id == null) {
         return null;
      }
      for (CatalogChannel channel : this) {
         if (id.equals(channel.getId())) {
            return channel;
         }
      }
      return null;
   }

   /** True when at least one channel is listed. */
   public final boolean hasContent() {
      return !this.isEmpty();
   }
}
