/*
 * Reacts to each value of the view model's loading flag. True shows the loading indicator through
 * the fragment's parent fragment manager, and false dismisses the same indicator.
 */
package app.product;

import app.store.fragment.LoadingIndicator;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shows or dismisses the loading indicator dialog according to the query result.
 */
final class DownloadedQueryCallback extends Lambda implements Function1 {
    final LoadingIndicator indicator;

    final DownloadedListFragment fragment;

    DownloadedQueryCallback(LoadingIndicator indicator, DownloadedListFragment fragment) {
        super(1);

        this.indicator = indicator;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object p1) {
        onQueryResult((Boolean) p1);
        return Unit.INSTANCE;
    }

    public void onQueryResult(Boolean query) {
        // A null value fails this check, so the observed flag must carry a boolean.
        Intrinsics.checkNotNullExpressionValue(query, "query");

        if (query.booleanValue()) {
            indicator.show(fragment.getParentFragmentManager());
        } else {
            indicator.dismiss();
        }
    }
}
