/*
 * Shows the offline screen, whose retry button checks connectivity again on each click. When a
 * connection is found, it reports code 1 to the host activity through IFragmentCallbackListener;
 * otherwise it shows a no-network toast and stays. The host is bound in onAttach, which must run
 * before the button can report.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.themeapp.util.ThemeUtils;

public class OfflineFragment extends Fragment implements IThemeStoreFragment{

    private static final String TAG = OfflineFragment.class.getSimpleName();

    private IFragmentCallbackListener mCallback;

    @Override
    public View onCreateView(LayoutInflater iInflater, ViewGroup iContainer, Bundle iSavedInstanceState){
        View v = iInflater.inflate(R.layout.asus_theme_chooser_fragment_offline, null);
        Button button = (Button) v.findViewById(R.id.all_theme_fragment_no_network_button);
        button.setOnClickListener(new NetworkRetryListener());

        return v;
    }

    @Override
    public void onAttach(Activity iActivity){
        super.onAttach(iActivity);

        try {
            // The host activity must implement IFragmentCallbackListener, or attaching fails with
            // a new ClassCastException that carries the activity's description.
            mCallback = (IFragmentCallbackListener) iActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(iActivity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    private class NetworkRetryListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Connectivity is checked again on every click rather than remembered from an earlier
            // check.
            boolean isInternetConnection = ThemeAppActivity.isConnectingToInternet(getActivity());

            if (isInternetConnection) {
                mCallback.handleCallback(1);
            } else {
                ThemeUtils.showToast(getActivity(), R.string.asus_theme_chooser_no_network_warning);
            }
        }
    }
}
