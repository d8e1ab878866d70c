package app.catalog;

/**
 * A wallpaper channel ("BelneRex"): a named cover with its own wallpapers. Built by
 * ChannelParser.Channel.toChannel; held in ChannelList.
 */
public final class CatalogChannel {
   private final String id;
   private final String name;
   private final String host;
   private final String coverPath;
   private final String coverColor;
   private final HotRange timeRange;
   private final boolean isDefault;

   public CatalogChannel(String id, String name, String host, String coverPath, String coverColor, HotRange timeRange, boolean isDefault) {
      this.id = id == null ? "" : id;
      this.name = name == null ? "" : name;
      this.host = host == null ? "" : host;
      this.coverPath = coverPath;
      this.coverColor = coverColor == null ? "" : coverColor;
      this.timeRange = timeRange;
      this.isDefault = isDefault;
   }

   public final String getId() {
      return this.id;
   }

   public final String getName() {
      return this.name;
   }

   /** Channels marked default are the ones subscribed on first launch. */
   public final boolean isRecommended() {
      return this.isDefault;
   }

   /** Host and cover path joined as categories join theirs; null when the channel has no cover. */
   public final String getUrl() {
      if (this.coverPath == null || this.coverPath.length() == 0) {
         return null;
      }
      return this.host + this.coverPath;
   }

   /** File name the image loader caches the cover under. */
   public final String getFileName() {
      return "channel_" + this.id;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof CatalogChannel)) {
         return false;
      }
      CatalogChannel channel = (CatalogChannel)other;
      return this.id.equals(channel.id) && this.name.equals(channel.name) && this.host.equals(channel.host)
            && java.util.Objects.equals(this.coverPath, channel.coverPath) && this.coverColor.equals(channel.coverColor)
            && java.util.Objects.equals(this.timeRange, channel.timeRange) && this.isDefault == channel.isDefault;
   }

   public int hashCode() {
      return java.util.Objects.hash(this.id, this.name, this.host, this.coverPath, this.coverColor, this.timeRange, this.isDefault);
   }

   public String toString() {
      return "CatalogChannel(id=" + this.id + ", name=" + this.name + ", isDefault=" + this.isDefault + ")";
   }
}
