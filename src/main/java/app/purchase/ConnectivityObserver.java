/*
 * Turns an Integer flag into showing or hiding one loading dialog, which is shown in the given
 * fragment's child fragment manager. The fragment's observeViewModel wraps this in a
 * CallbackObserver and attaches it to the view model's flags LiveData.
 */
package app.purchase;

import app.store.fragment.LoadingIndicator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ConnectivityObserver extends Lambda implements Function1 {

    final LoadingIndicator loadingDialog;
    final PurchaseHistoryFragment2 fragment;

    ConnectivityObserver(LoadingIndicator baseParser, PurchaseHistoryFragment2 purchaseHistoryFragment) {
        super(1);
        this.loadingDialog = baseParser;
        this.fragment = purchaseHistoryFragment;
    }

    /* A value of 0 hides the loading dialog; anything else, null included, shows it. */
    public final void onConnectionChanged(Integer num) {
        if (num != null && num.intValue() == 0) {
            this.loadingDialog.dismiss();
        } else {
            this.loadingDialog.show(this.fragment.getChildFragmentManager());
        }
    }

    @Override
    public Object invoke(Object obj) {
        // The cast accepts an Integer or null. Unit is returned to meet the Function1 contract.
        onConnectionChanged((Integer) obj);
        return Unit.INSTANCE;
    }
}
