/*
 * Runs the purchase history store page by choosing a child fragment from a page status and
 * managing a bottom bar that holds a download button. StatusProvider picks the first status from
 * network and account state, and createFragment maps each status to an offline page, a login
 * prompt, the purchase list or a placeholder. onResume sets the status from resolveStatus on every
 * resume. After a status is applied, a PurchaseHistoryFragment2 child is asked to load purchases.
 * The bottom bar is inflated in onViewCreated and hidden, and applyStatus hides it again for any
 * status other than the purchase list.
 */
package app.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.window.OnBackInvokedCallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.themeapp.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import analytics.tracking.EventTracker;
import app.product.data.RemoteThemeData;
import app.store.fragment.OfflineFragment;
import store.PlaceholderFragment;
import app.store.fragment.StorePageFragment;
import app.support.AccountUtils;
import app.support.WindowInsetsHelper;
import app.theme.ThemeUtils;

public final class PurchaseHistoryFragment extends StorePageFragment {
    private final Lazy title;
    private final ToolbarMode contentType;

    /**
     * Page states passed to the base page logic; getKey returns each state's string key.
     */
    private enum PurchaseStatus implements PageStatus {
        Retry(0, "retry"),
        NoAccount(1, "no_account"),
        PurchaseList(2, "purchase_list");
        private final int code;
        private final String key;
        PurchaseStatus(int code, String key) {
            this.code = code;
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }
    }

    public PurchaseHistoryFragment() {
        // Lazy, so getString runs on first use of getContent, when the fragment has a context, not
        // while the constructor runs.
        title = LazyKt.lazy(new Function0() {
            @Override
            public final String invoke() {
                return getString(R.string.asus_theme_chooser_purchase_history);
            }
        });
        contentType = ToolbarMode.PURCHASE_HISTORY;
    }

    @Override
    protected ToolbarMode getToolbarMode() {
        return contentType;
    }

    @Override
    protected void applyStatus(PageStatus newStatus, int prevEvent, int status) {
        super.applyStatus(newStatus, prevEvent, status);
        // Only hides: for Retry, NoAccount or any other status the bar goes GONE, and nothing here
        // makes it visible for PurchaseList.
        if (PurchaseStatus.PurchaseList != newStatus) {
            View it = getContainer();
            if (null != it) {
                it.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStatusApplied() {
        Fragment fragment = getCurrentFragment();
        // Other child fragments, or no current child, get no load call.
        if (null != fragment && fragment instanceof PurchaseHistoryFragment2) ((PurchaseHistoryFragment2) fragment).loadPurchases(false);
    }

    public final Button getDownloadButton() {
        View container = getContainer();
        // Null until onViewCreated has a container, or when the bottom layout is absent.
        return (null != container) ? container.findViewById(R.id.purchase_download_button) : null;
    }

    @Override
    protected String getContent() {
        return (String) title.getValue();
    }

    @Override
    public StatusProvider createProvider(Activity activity) {
        return new StatusProvider();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowInsetsHelper.INSTANCE.setNavigationBarColor(getActivity(), ThemeUtils.backgroundColor(getContext()), null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (android.R.id.home == item.getItemId()) {
            // Home acts as back when the activity handles back invocation itself.
            FragmentActivity it = getActivity();
            // If the activity does not implement OnBackInvokedCallback, nothing happens, yet the
            // method still returns true, so the home item counts as handled.
            if (null != it) {
                if (!(it instanceof OnBackInvokedCallback)) it = null;
                if (null != it) ((OnBackInvokedCallback) it).onBackInvoked();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.logScreenView(this, "Purchase History");
        // The status is recomputed on each resume rather than once, so network and account changes
        // are picked up when the page returns.
        setStatus(resolveStatus());
    }

    public final class StatusProvider implements PageProvider {
        @Override
        public PageStatus getInitialStatus() {
            // Network is checked first, so being offline yields Retry even when an account exists.
            if (!RemoteThemeData.isNetworkConnected(PurchaseHistoryFragment.this.getContext())) return PurchaseStatus.Retry;

            return AccountUtils.Instance.hasGoogleAccount(PurchaseHistoryFragment.this.getContext()) ? PurchaseStatus.PurchaseList : PurchaseStatus.NoAccount;
        }

        @Override
        public Fragment createFragment(PageStatus status) {
            // Any status other than the three known ones falls back to PlaceholderFragment.
            return (status == PurchaseStatus.NoAccount) ? (Fragment) new PurchaseLoginFragment() : (status == PurchaseStatus.Retry) ? (Fragment) new OfflineFragment() : (status == PurchaseStatus.PurchaseList) ? (Fragment) new PurchaseHistoryFragment2() : (Fragment) new PlaceholderFragment();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup it = getContainer();
        if (null != it) {
            // The button layout is added once per view creation and starts GONE, so the bar stays
            // hidden until other code shows it.
            View content = View.inflate(it.getContext(), R.layout.purchase_history_bottom_button, null);
            WindowInsetsHelper.INSTANCE.applyInsetsToView(content, true, false, true, false, true, true);
            it.addView(content);
            it.setVisibility(View.GONE);
        }
    }

    public final ViewGroup getContainer() {
        return getBottomLayout();
    }
}
