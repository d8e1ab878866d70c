/*
 * Shows the page used when no Google account is present: the empty-products layout with a no-login
 * message and a login button. Tapping the button opens the platform's Google account chooser and
 * logs a button event.
 */
package app.purchase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

import analytics.tracking.EventTracker;
import app.support.AccountUtils;

public final class PurchaseLoginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PurchaseLoginFragment it = this;
        final View view = inflater.inflate(R.layout.asus_theme_empty_products, container, false);
        TextView explore = view.findViewById(R.id.empty_product_text_explore);
        if (explore != null) {
            explore.setText(it.getString(R.string.asus_theme_chooser_no_login));
        }
        Button content = view.findViewById(R.id.empty_product_explore_button);
        content.setText(it.getString(R.string.asus_theme_chooser_login));
        content.setOnClickListener(clicked -> onLoginClicked(it, clicked));
        return view;
    }

    private static final void onLoginClicked(PurchaseLoginFragment fragment, View view) {
        Context me = fragment.getActivity();
        // A fragment detached from its activity gives null here; then no chooser opens and no
        // event is logged.
        if (null != me) {
            me.startActivity(AccountUtils.Instance.newChooseGoogleAccountIntent());
            EventTracker.logButton("Purchase History Login");
        }
    }
}
