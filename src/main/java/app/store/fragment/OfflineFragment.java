/*
 * Shows an offline page with a retry button and, for theme or wallpaper product types, a second
 * button that leads to downloaded items. The product type travels in the arguments bundle under
 * "arg_product_type". newInstance writes it, and getProductType reads it for both the layout
 * choice in onCreateView and the click handling. Both buttons report to the hosting activity
 * through the NavigationHost captured in onAttach. A successful retry also asks a
 * StorePageFragment parent to reload.
 */
package app.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import common.NavigationHost;

import com.teltario.themeapp.R;

import analytics.tracking.EventTracker;
import app.catalog.Product;
import app.product.data.RemoteThemeData;
import app.support.ToastUtils;

public class OfflineFragment extends Fragment {
    private NavigationHost callback;

    private Button myThemeButton;
    private Button noNetworkButton;

    /**
     * Sends action 0 to the host and reloads the parent page only when getActivity() reports a
     * connection. Otherwise it shows a no-network toast and leaves the page as it is.
     */
    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View button) {
            if (RemoteThemeData.isNetworkConnected(getActivity())) {
                callback.onAction(0);
                // The reload happens only when the parent fragment is a StorePageFragment; any other result skips
                // it.
                Fragment fragment = getParentFragment();
                if (fragment instanceof StorePageFragment) {
                    ((StorePageFragment) fragment).reload();
                }
            } else {
                ToastUtils.show(getActivity(), R.string.asus_theme_chooser_no_network_warning);
            }
            // Logged on every click, whether or not the network check passed.
            EventTracker.logButton("Offline Retry");
        }
    }

    /**
     * Maps the stored product type to a host action: Theme sends 1 and Wallpaper sends 8. A null
     * type or any other type sends nothing and logs nothing.
     */
    private class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View button) {
            Product.ProductType product = getProductType();
            if (product != null) {
                switch (product) {
                    case Theme:
                        EventTracker.logButton("Offline Go Downloaded " + product);
                        callback.onAction(1);
                        break;
                    case Wallpaper:
                        EventTracker.logButton("Offline Go Downloaded " + product);
                        callback.onAction(8);
                        break;
                }
            }
        }
    }

    /**
     * A null type is stored as given, so getProductType returns null and onCreateView hides the
     * second button.
     */
    public static OfflineFragment newInstance(Product.ProductType productType) {
        OfflineFragment instance = new OfflineFragment();
        Bundle args = instance.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable("arg_product_type", productType);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Leaves "arg_product_type" unset, so getProductType returns null and only the retry button
     * stays visible.
     */
    public static OfflineFragment newDefaultInstance() {
        OfflineFragment instance = new OfflineFragment();
        Bundle args = instance.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both click listeners use callback, so an activity that is not a NavigationHost
            // fails here with ClassCastException.
            callback = (NavigationHost) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.asus_theme_chooser_fragment_offline, container, false);

        noNetworkButton = fragmentView.findViewById(R.id.no_network_button);
        myThemeButton = fragmentView.findViewById(R.id.my_theme_button);

        noNetworkButton.setOnClickListener(new RetryClickListener());

        // Theme and Wallpaper each get their own label plus the DownloadClickListener. A null type
        // and every other type hide the button, so its listener exists only for the two types that
        // listener handles.
        Product.ProductType product = getProductType();
        if (product == null) {
            myThemeButton.setVisibility(View.GONE);
        } else {
            switch (product) {
                case Theme:
                    myThemeButton.setText(R.string.asus_theme_offline_page_switch_to_my_theme);
                    myThemeButton.setOnClickListener(new DownloadClickListener());
                    break;
                case Wallpaper:
                    myThemeButton.setText(R.string.asus_theme_offline_page_switch_to_my_wallpaper);
                    myThemeButton.setOnClickListener(new DownloadClickListener());
                    break;
                default:
                    myThemeButton.setVisibility(View.GONE);
                    break;
            }
        }

        return fragmentView;
    }


    /**
     * Null when there are no arguments or no value is stored under "arg_product_type".
     */
    private Product.ProductType getProductType() {
        Bundle args = getArguments();
        return args == null ? null : (Product.ProductType) args.getSerializable("arg_product_type");
    }
}
