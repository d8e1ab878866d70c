/*
 * Describes one theme or wallpaper item: identity (sku, package name), authorship, version, media
 * paths, pricing, timing flags and game links. The constructor null-checks only some of its
 * arguments and stores every one. It then works out two flags from the two price strings: free and
 * valuable. isHot and isNewProduct read the system clock on each call, so their answers can change
 * over the object's life while every field stays fixed. equals, hashCode and toString cover every
 * constructor argument. The derived flags follow from the prices, so equality stays consistent
 * with them.
 */
package app.catalog;

import android.util.Size;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Product {
   public static final Product.Companion Companion = new Product.Companion((DefaultConstructorMarker)null);
   private final List alias;
   private final String author;
   private final String authorEmail;
   private final String authorWebsite;
   private final List tag;
   private final ProductType type;
   private final String coverColor;
   private final String coverPath;
   private final String defaultPrice;
   private final String desc;
   private final String downloadPath;
   /**
    * Not a constructor argument; set from the two price strings in the constructor.
    */
   private final boolean free;
   private final String gameIcon;
   private final String gameLink;
   private final String gameName;
   /**
    * May be null; a null range makes isHot return false.
    */
   private final HotRange hotTime;
   private final boolean isNew;
   private final List tagLabel;
   /**
    * Only stored, compared and returned; nothing here checks it against the clock.
    */
   private final long limitedTimeOfferExp;
   private final String name;
   /**
    * Compared directly with System.currentTimeMillis() in isNewProduct.
    */
   private final long newExpiryTime;
   private final String originalPrice;
   private final String packageName;
   /**
    * Each element is itself a List, read by getPreviewPath.
    */
   private final List previewPath;
   private final Size previewRatio;
   private final long publishTime;
   private final String resVendor;
   private final double score;
   /**
    * The product's own size field, not a list length.
    */
   private final long size;
   private final String sku;
   private final Map soundPath;
   private final List supportApps;
   private final int templateId;
   /**
    * Derived in the constructor; with the current rules it is true exactly when originalPrice is
    * non-empty.
    */
   private final boolean valuable;
   private final int versionCode;
   private final String versionName;

   /**
    * Only sku, packageName, previewPath, soundPath, defaultPrice, originalPrice, supportApps, tag,
    * tagLabel and alias are rejected when null. The other reference arguments may be null, and
    * equals, hashCode and getters pass null through.
    */
   public Product(ProductType type, String sku, String packageName, String name, String desc, String author, String authorEmail, String authorWebsite, int versionCode, String versionName, long size, long publishTime, String coverPath, String coverColor, Size previewRatio, List previewPath, Map soundPath, String downloadPath, String defaultPrice, String originalPrice, boolean isNew, long newExpiryTime, HotRange hotTime, long limitedTimeOfferExp, int templateId, List supportApps, String resVendor, List tag, List tagLabel, List alias, String gameIcon, String gameName, String gameLink, double score) {
      Intrinsics.checkNotNullParameter(sku, "sku");
      Intrinsics.checkNotNullParameter(packageName, "packageName");
      Intrinsics.checkNotNullParameter(previewPath, "previewPath");
      Intrinsics.checkNotNullParameter(soundPath, "soundPath");
      Intrinsics.checkNotNullParameter(defaultPrice, "defaultPrice");
      Intrinsics.checkNotNullParameter(originalPrice, "originalPrice");
      Intrinsics.checkNotNullParameter(supportApps, "supportApps");
      Intrinsics.checkNotNullParameter(tag, "tag");
      Intrinsics.checkNotNullParameter(tagLabel, "tagLabel");
      Intrinsics.checkNotNullParameter(alias, "alias");
      this.type = type;
      this.sku = sku;
      this.packageName = packageName;
      this.name = name;
      this.desc = desc;
      this.author = author;
      this.authorEmail = authorEmail;
      this.authorWebsite = authorWebsite;
      this.versionCode = versionCode;
      this.versionName = versionName;
      this.size = size;
      this.publishTime = publishTime;
      this.coverPath = coverPath;
      this.coverColor = coverColor;
      this.previewRatio = previewRatio;
      this.previewPath = previewPath;
      this.soundPath = soundPath;
      this.downloadPath = downloadPath;
      this.defaultPrice = defaultPrice;
      this.originalPrice = originalPrice;
      this.isNew = isNew;
      this.newExpiryTime = newExpiryTime;
      this.hotTime = hotTime;
      this.limitedTimeOfferExp = limitedTimeOfferExp;
      this.templateId = templateId;
      this.supportApps = supportApps;
      this.resVendor = resVendor;
      this.tag = tag;
      this.tagLabel = tagLabel;
      this.alias = alias;
      this.gameIcon = gameIcon;
      this.gameName = gameName;
      this.gameLink = gameLink;
      this.score = score;
      // Free when there is no original price and the default price is empty, "free" or "0".
      boolean isFreeProduct;
      // The third argument of StringsKt.equals makes the match ignore case. Example: originalPrice
      // "" and defaultPrice "FREE" gives free. originalPrice "" and defaultPrice "0.00" does not,
      // because only the exact text "0" matches. Any non-empty originalPrice rules out free,
      // whatever defaultPrice holds.
      if (originalPrice.length() == 0 && (defaultPrice.length() == 0 || StringsKt.equals(defaultPrice, "free", true) || StringsKt.equals(defaultPrice, "0", true))) {
         isFreeProduct = true;
      } else {
         isFreeProduct = false;
      }

      this.free = isFreeProduct;
      boolean isValuableProduct;
      // free already requires an empty originalPrice, so this reduces to originalPrice being
      // non-empty. Example: defaultPrice "1.99" with originalPrice "2.99" gives valuable true and
      // free false. defaultPrice "1.99" with originalPrice "" gives both false.
      if (!this.free && originalPrice.length() > 0) {
         isValuableProduct = true;
      } else {
         isValuableProduct = false;
      }

      this.valuable = isValuableProduct;
   }

   public final int getVersionCode() {
      return this.versionCode;
   }

   public final String getVersionName() {
      return this.versionName;
   }

   public final boolean isFree() {
      return this.free;
   }

   // Hot while the current time lies within the hot time range.
   public final boolean isHot() {
      // Both bounds are inclusive. Example: start 1000 and end 2000 give hot at now 2000 but not
      // at now 2001.
      HotRange range = this.hotTime;
      boolean hot = false;
      if (range != null) {
         long start = range.getStartTime();
         long end = range.getEndTime();
         long now = System.currentTimeMillis();
         if (start <= now && now <= end) {
            hot = true;
         } else {
            hot = false;
         }
      }

      return hot;
   }

   public final boolean isNewProduct() {
      boolean result;
      // Needs the isNew flag and a clock reading no later than newExpiryTime; the expiry moment
      // itself still counts as new. With isNew false, the expiry time is never considered.
      if (this.isNew && System.currentTimeMillis() <= this.newExpiryTime) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isValuable() {
      return this.valuable;
   }

   public final List getAlias() {
      return this.alias;
   }

   public final String getAuthor() {
      return this.author;
   }

   public final String getAuthorEmail() {
      return this.authorEmail;
   }

   public final String getAuthorWebsite() {
      return this.authorWebsite;
   }

   public final List getTag() {
      return this.tag;
   }

   public final ProductType getType() {
      return this.type;
   }

   public final String getCoverColor() {
      return this.coverColor;
   }

   public final String getCoverPath() {
      return this.coverPath;
   }

   public final String getDefaultPrice() {
      return this.defaultPrice;
   }

   public final String getDesc() {
      return this.desc;
   }

   public final String getDownloadPath() {
      return this.downloadPath;
   }

   public final String getGameIcon() {
      return this.gameIcon;
   }

   public final String getGameLink() {
      return this.gameLink;
   }

   public final String getGameName() {
      return this.gameName;
   }

   public final List getTagLabel() {
      return this.tagLabel;
   }

   public final long getLimitedTimeOfferExp() {
      return this.limitedTimeOfferExp;
   }

   public final String getName() {
      return this.name;
   }

   public final String getOriginalPrice() {
      return this.originalPrice;
   }

   public final String getPackageName() {
      return this.packageName;
   }

   /**
    * Any index outside 0 until previewPath.size(), or a null element, gives an empty list.
    * Example: with two entries, index 2 or -1 returns empty and index 1 returns the second entry.
    * A non-List element would throw ClassCastException at the cast.
    */
   public final List getPreviewPath(int index) {
      Integer position = index;
      List paths;
      if (position >= 0 && position < this.previewPath.size()) {
         position = position;
      } else {
         position = null;
      }

      if (position != null) {
         paths = (List)this.previewPath.get(position.intValue());
         if (paths != null) {
            return paths;
         }
      }

      // CollectionsKt.emptyList() returns an immutable list, so callers must not add to the result
      // in this case.
      paths = CollectionsKt.emptyList();
      return paths;
   }

   public final Size getPreviewRatio() {
      return this.previewRatio;
   }

   public final long getSize() {
      return this.size;
   }

   public final String getSku() {
      return this.sku;
   }

   public final Map getSoundPath() {
      return this.soundPath;
   }

   public final List getSupportApps() {
      return this.supportApps;
   }

   public final int getTemplateId() {
      return this.templateId;
   }

   @Override
   public boolean equals(Object obj) {
      // Compares every constructor field in declaration order. score uses Double.compare, so NaN
      // equals NaN while 0.0 and -0.0 differ; this matches Double.hashCode in hashCode.
      if (this == obj) {
         return true;
      } else if (!(obj instanceof Product)) {
         return false;
      } else {
         Product other = (Product)obj;
         // The enum constants are singletons, so reference comparison is enough; both may be null.
         if (this.type != other.type) {
            return false;
         } else if (!Intrinsics.areEqual(this.sku, other.sku)) {
            return false;
         } else if (!Intrinsics.areEqual(this.packageName, other.packageName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
         } else if (!Intrinsics.areEqual(this.desc, other.desc)) {
            return false;
         } else if (!Intrinsics.areEqual(this.author, other.author)) {
            return false;
         } else if (!Intrinsics.areEqual(this.authorEmail, other.authorEmail)) {
            return false;
         } else if (!Intrinsics.areEqual(this.authorWebsite, other.authorWebsite)) {
            return false;
         } else if (this.versionCode != other.versionCode) {
            return false;
         } else if (!Intrinsics.areEqual(this.versionName, other.versionName)) {
            return false;
         } else if (this.size != other.size) {
            return false;
         } else if (this.publishTime != other.publishTime) {
            return false;
         } else if (!Intrinsics.areEqual(this.coverPath, other.coverPath)) {
            return false;
         } else if (!Intrinsics.areEqual(this.coverColor, other.coverColor)) {
            return false;
         } else if (!Intrinsics.areEqual(this.previewRatio, other.previewRatio)) {
            return false;
         } else if (!Intrinsics.areEqual(this.previewPath, other.previewPath)) {
            return false;
         } else if (!Intrinsics.areEqual(this.soundPath, other.soundPath)) {
            return false;
         } else if (!Intrinsics.areEqual(this.downloadPath, other.downloadPath)) {
            return false;
         } else if (!Intrinsics.areEqual(this.defaultPrice, other.defaultPrice)) {
            return false;
         } else if (!Intrinsics.areEqual(this.originalPrice, other.originalPrice)) {
            return false;
         } else if (this.isNew != other.isNew) {
            return false;
         } else if (this.newExpiryTime != other.newExpiryTime) {
            return false;
         } else if (!Intrinsics.areEqual(this.hotTime, other.hotTime)) {
            return false;
         } else if (this.limitedTimeOfferExp != other.limitedTimeOfferExp) {
            return false;
         } else if (this.templateId != other.templateId) {
            return false;
         } else if (!Intrinsics.areEqual(this.supportApps, other.supportApps)) {
            return false;
         } else if (!Intrinsics.areEqual(this.resVendor, other.resVendor)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tag, other.tag)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tagLabel, other.tagLabel)) {
            return false;
         } else if (!Intrinsics.areEqual(this.alias, other.alias)) {
            return false;
         } else if (!Intrinsics.areEqual(this.gameIcon, other.gameIcon)) {
            return false;
         } else if (!Intrinsics.areEqual(this.gameName, other.gameName)) {
            return false;
         } else if (!Intrinsics.areEqual(this.gameLink, other.gameLink)) {
            return false;
         } else {
            // Reached only when every other field matched.
            return Double.compare(this.score, other.score) == 0;
         }
      }
   }

   public int hashCode() {
      int result = this.type == null ? 0 : this.type.hashCode();
      result = result * 31 + this.sku.hashCode();
      result = result * 31 + this.packageName.hashCode();
      result = result * 31 + (this.name == null ? 0 : this.name.hashCode());
      result = result * 31 + (this.desc == null ? 0 : this.desc.hashCode());
      result = result * 31 + (this.author == null ? 0 : this.author.hashCode());
      result = result * 31 + (this.authorEmail == null ? 0 : this.authorEmail.hashCode());
      result = result * 31 + (this.authorWebsite == null ? 0 : this.authorWebsite.hashCode());
      result = result * 31 + Integer.hashCode(this.versionCode);
      result = result * 31 + (this.versionName == null ? 0 : this.versionName.hashCode());
      result = result * 31 + Long.hashCode(this.size);
      result = result * 31 + Long.hashCode(this.publishTime);
      result = result * 31 + (this.coverPath == null ? 0 : this.coverPath.hashCode());
      result = result * 31 + (this.coverColor == null ? 0 : this.coverColor.hashCode());
      result = result * 31 + (this.previewRatio == null ? 0 : this.previewRatio.hashCode());
      result = result * 31 + this.previewPath.hashCode();
      result = result * 31 + this.soundPath.hashCode();
      result = result * 31 + (this.downloadPath == null ? 0 : this.downloadPath.hashCode());
      result = result * 31 + this.defaultPrice.hashCode();
      result = result * 31 + this.originalPrice.hashCode();
      // A boolean adds 1 for true and 0 for false.
      result = result * 31 + (this.isNew ? 1 : 0);
      result = result * 31 + Long.hashCode(this.newExpiryTime);
      result = result * 31 + (this.hotTime == null ? 0 : this.hotTime.hashCode());
      result = result * 31 + Long.hashCode(this.limitedTimeOfferExp);
      result = result * 31 + Integer.hashCode(this.templateId);
      result = result * 31 + this.supportApps.hashCode();
      result = result * 31 + (this.resVendor == null ? 0 : this.resVendor.hashCode());
      result = result * 31 + this.tag.hashCode();
      result = result * 31 + this.tagLabel.hashCode();
      result = result * 31 + this.alias.hashCode();
      result = result * 31 + (this.gameIcon == null ? 0 : this.gameIcon.hashCode());
      result = result * 31 + (this.gameName == null ? 0 : this.gameName.hashCode());
      result = result * 31 + (this.gameLink == null ? 0 : this.gameLink.hashCode());
      return result * 31 + Double.hashCode(this.score);
   }

   @Override
   public String toString() {
      // The isNew field is printed under the label "new", and the derived free and valuable flags
      // are not printed.
      return "Product(type=" + this.type + ", sku=" + this.sku + ", packageName=" + this.packageName + ", name=" + this.name + ", desc=" + this.desc + ", author=" + this.author + ", authorEmail=" + this.authorEmail + ", authorWebsite=" + this.authorWebsite + ", versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", size=" + this.size + ", publishTime=" + this.publishTime + ", coverPath=" + this.coverPath + ", coverColor=" + this.coverColor + ", previewRatio=" + this.previewRatio + ", previewPath=" + this.previewPath + ", soundPath=" + this.soundPath + ", downloadPath=" + this.downloadPath + ", defaultPrice=" + this.defaultPrice + ", originalPrice=" + this.originalPrice + ", new=" + this.isNew + ", newExpiryTime=" + this.newExpiryTime + ", hotTime=" + this.hotTime + ", limitedTimeOfferExp=" + this.limitedTimeOfferExp + ", templateId=" + this.templateId + ", supportApps=" + this.supportApps + ", resVendor=" + this.resVendor + ", tag=" + this.tag + ", tagLabel=" + this.tagLabel + ", alias=" + this.alias + ", gameIcon=" + this.gameIcon + ", gameName=" + this.gameName + ", gameLink=" + this.gameLink + ", score=" + this.score + ")";
   }

   /**
    * Holds no state or methods. The marker constructor only delegates to the private no-argument
    * one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * value is set to the ordinal, so Theme is 0 and Wallpaper is 1. Reordering or inserting
    * constants changes these numbers.
    */
   public static enum ProductType {
      Theme,
      Wallpaper;

      private final int value;

      private ProductType() {
         this.value = this.ordinal();
      }

      public final int getValue() {
         return this.value;
      }
   }
}
