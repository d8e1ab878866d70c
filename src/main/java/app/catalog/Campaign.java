/*
 * Holds one campaign section: its id, name, preview layout, product list and optional time window.
 * The constructor turns a null id or name into an empty string, a null layout into Horizontal and
 * null products into an empty ProductList, so afterwards only timeRange can be null. isHit defers
 * to that window, and the nested PreviewLayout maps the catalog's layout number to an enum through
 * its Companion.
 */
package app.catalog;

/**
 * A campaign ("prefecture"): a titled list of products shown as a section, with a time window.
 * Built by CampaignParser.Result.toCampaign; held in PrefectureIndex.
 */
public final class Campaign {
   private final String id;
   private final String name;
   private final PreviewLayout previewLayout;
   private final ProductList products;
   private final HotRange timeRange;

   public Campaign(String id, String name, PreviewLayout previewLayout, ProductList previewProducts, HotRange timeRange) {
      this.id = id == null ? "" : id;
      this.name = name == null ? "" : name;
      // Defaulting here lets equals compare layouts with == and lets hashCode call hashCode on the
      // layout without a null check.
      this.previewLayout = previewLayout == null ? PreviewLayout.Horizontal : previewLayout;
      this.products = previewProducts == null ? new ProductList() : previewProducts;
      // Left nullable; isHit, equals and hashCode each test it for null before using it.
      this.timeRange = timeRange;
   }

   public final String getId() {
      return this.id;
   }

   public final String getKey() {
      return this.id;
   }

   public final String getName() {
      return this.name;
   }

   public final String getTitle() {
      return this.name;
   }

   /** The preview products, in the campaign's preview order. */
   public final ProductList getProducts() {
      return this.products;
   }

   /** True while the wall clock lies inside the campaign's window. */
   public final boolean isHit() {
      // A campaign with no window is never live, so a null timeRange gives false.
      return this.timeRange != null && this.timeRange.isHit();
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Campaign)) {
         return false;
      }
      Campaign campaign = (Campaign)other;
      return this.id.equals(campaign.id) && this.name.equals(campaign.name) && this.previewLayout == campaign.previewLayout
            && this.products.equals(campaign.products)
            && (this.timeRange == null ? campaign.timeRange == null : this.timeRange.equals(campaign.timeRange));
   }

   public int hashCode() {
      // Products are left out of the hash; equal campaigns still hash alike, since every field
      // hashed here is also compared in equals.
      return ((this.id.hashCode() * 31 + this.name.hashCode()) * 31 + this.previewLayout.hashCode()) * 31
            + (this.timeRange == null ? 0 : this.timeRange.hashCode());
   }

   public String toString() {
      return "Campaign(id=" + this.id + ", name=" + this.name + ", previewLayout=" + this.previewLayout + ", products=" + this.products.size() + ")";
   }

   /** How the section previews its products; the catalog's "layout" number. */
   public static enum PreviewLayout {
      Horizontal(0),
      Grid(1);

      public static final Companion Companion = new Companion();
      private final int value;

      private PreviewLayout(int value) {
         this.value = value;
      }

      public final int getValue() {
         return this.value;
      }

      public static final class Companion {
         private Companion() {
         }

         /** Null for an unknown value. */
         public final PreviewLayout fromValue(int value) {
            // Scans both constants in declaration order: fromValue(1) returns Grid, while an
            // unknown number such as 5 falls through to null.
            for (PreviewLayout layout : PreviewLayout.values()) {
               if (layout.value == value) {
                  return layout;
               }
            }
            return null;
         }
      }
   }
}
