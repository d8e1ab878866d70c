/*
 * Holds a purchase list together with a count of items not yet downloaded, and compares by value
 * over both fields. The list reference is stored as passed, so getPurchaseList returns that same
 * list.
 */
package app.purchase;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseHistory {
    private final java.util.List purchaseList;
    private int notDownloadedCount;

    public PurchaseHistory(java.util.List purchaseList, int notDownloadedCount) {
        super();
        this.purchaseList = purchaseList;
        this.notDownloadedCount = notDownloadedCount;
    }

    // Default-argument constructor: bit 0 of the mask defaults the list, bit 1 the count.
    public PurchaseHistory(java.util.List list, int n, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Example: mask 3 gives a new empty ArrayList and a count of 0, whatever list and n are;
        // mask 2 keeps list but forces the count to 0; mask 0 uses both arguments.
        this(((mask & 1) != 0) ? new ArrayList() : list, ((mask & 2) != 0) ? 0 : n);
    }

    public final java.util.List getPurchaseList() {
        return purchaseList;
    }

    public final int getNotDownloadedCount() {
        return notDownloadedCount;
    }

    @Override
    public String toString() {
        return "PurchaseHistory(purchaseList=" + purchaseList + ", notDownloadedCount=" + notDownloadedCount + ")";
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, as 31 times the list hash plus the count
        // hash, so equal histories hash alike.
        return purchaseList.hashCode() * 31 + Integer.hashCode(notDownloadedCount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof PurchaseHistory)) return false;

        PurchaseHistory purchaseHistory = (PurchaseHistory) o;
        if (!Intrinsics.areEqual(purchaseList, purchaseHistory.purchaseList)) return false;

        if (notDownloadedCount != purchaseHistory.notDownloadedCount) return false;

        return true;
    }
}
