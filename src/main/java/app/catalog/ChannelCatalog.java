/*
 * Bundles a version string, a wallpaper ProductList, a ChannelList and a map of named
 * ProductLists, each checked non-null at construction and stored as given. isContentEmpty counts
 * the catalog as empty unless both the wallpapers and the channel list have content.
 */
package app.catalog;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelCatalog {
   private final ChannelList channelList;
   private final Map classifiedLists;
   private final String version;
   private final ProductList wallpaperList;

   public ChannelCatalog(String version, ProductList wallpaperList, ChannelList channelList, Map classifiedLists) {
      Intrinsics.checkNotNullParameter(version, "version");
      Intrinsics.checkNotNullParameter(wallpaperList, "wallpaperList");
      Intrinsics.checkNotNullParameter(channelList, "channelList");
      Intrinsics.checkNotNullParameter(classifiedLists, "classifiedLists");
      this.version = version;
      this.wallpaperList = wallpaperList;
      this.channelList = channelList;
      this.classifiedLists = classifiedLists;
   }

   public final ChannelList getChannelList() {
      return this.channelList;
   }

   /**
    * The key is not null-checked, so how a null key behaves depends on the map passed in. A key
    * with no entry gives null.
    */
   public final ProductList getClassifiedList(String key) {
      return (ProductList)this.classifiedLists.get(key);
   }

   public final String getVersion() {
      return this.version;
   }

   public final ProductList getWallpaperList() {
      return this.wallpaperList;
   }

   /**
    * Example: three wallpapers and a channel list whose hasContent is false give true. Only a
    * non-empty wallpaper list together with hasContent true gives false.
    */
   public final boolean isContentEmpty() {
      boolean empty;
      if (!this.wallpaperList.isEmpty() && this.channelList.hasContent()) {
         empty = false;
      } else {
         empty = true;
      }

      return empty;
   }
}
