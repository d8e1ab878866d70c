/*
 * Holds a pair of epoch-millisecond bounds and checks the current wall clock against them; equals
 * and hashCode use both bounds.
 */
package app.catalog;

/**
 * A time window in epoch milliseconds; both ends are inclusive (see Product.isHot).
 */
public final class HotRange {
   private final long startTime;
   private final long endTime;

   public HotRange(long startTime, long endTime) {
      this.startTime = startTime;
      this.endTime = endTime;
   }

   public final long getStartTime() {
      return this.startTime;
   }

   public final long getEndTime() {
      return this.endTime;
   }

   /** True while the wall clock lies inside the window. */
   public final boolean isHit() {
      long now = System.currentTimeMillis();
      // Both comparisons are inclusive: with bounds 1000 and 2000, a now of 2000 hits and 2001
      // misses; a start later than the end never hits.
      return this.startTime <= now && now <= this.endTime;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof HotRange)) {
         return false;
      }
      HotRange range = (HotRange)other;
      return this.startTime == range.startTime && this.endTime == range.endTime;
   }

   public int hashCode() {
      // Mixes both bounds, so ranges that share one end still tend to hash differently.
      return Long.hashCode(this.startTime) * 31 + Long.hashCode(this.endTime);
   }

   public String toString() {
      return "HotRange(startTime=" + this.startTime + ", endTime=" + this.endTime + ")";
   }
}
