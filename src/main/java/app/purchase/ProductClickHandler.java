/*
 * Click callback given to the purchase list adapter. It passes the clicked PurchaseInfo back to
 * the fragment, which starts a single download only when the network is connected.
 */
package app.purchase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ProductClickHandler extends Lambda implements Function1 {
    final PurchaseHistoryFragment2 fragment;

    ProductClickHandler(PurchaseHistoryFragment2 purchaseHistoryFragment) {
        super(1);
        this.fragment = purchaseHistoryFragment;
    }

    public final void onProductClick(PurchaseInfo purchaseInfo) {
        // A null item fails here, before the fragment is reached.
        Intrinsics.checkNotNullParameter(purchaseInfo, "it");
        PurchaseHistoryFragment2.handleProductClick(this.fragment, purchaseInfo);
    }

    @Override
    public Object invoke(Object obj) {
        onProductClick((PurchaseInfo) obj);
        return Unit.INSTANCE;
    }
}
