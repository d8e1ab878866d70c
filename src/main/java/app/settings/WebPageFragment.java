/*
 * Base for fragments that show one web page in a WebView: a subclass gives the title resource and
 * address, the view loads that address when created, and the activity title is set on each resume.
 * Every link followed inside the page is intercepted: mailto and tel links go to a mail or dialer
 * app, links that match the page's own address load in place, and the rest open in an external
 * viewer.
 */
package app.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

abstract class WebPageFragment extends Fragment {
    private WebView webView;

    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity activity = getActivity();
            if (activity != null) {

                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));

                    startExternalActivity(intent);
                    view.reload();
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));

                    startExternalActivity(intent);
                } else if (getUrl().toLowerCase().contains(url.toLowerCase().replace("https://", ""))) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    startExternalActivity(intent);
                }
            }
            // Returning true for every link stops the WebView from loading it by itself; the
            // branches above decide where it goes.
            return true;
        }
    };

    protected abstract int getTitleRes();

    protected abstract String getUrl();

    private void updateTitle() {
        Activity activity = getActivity();
        if (activity != null && getTitleRes() != 0) {
            activity.setTitle(getTitleRes());
        }
    }

    private void loadPageUrl() {
        if (webView != null) {
            webView.loadUrl(getUrl());
        }
    }

    /**
     * A link that no installed app can handle is dropped quietly instead of crashing the fragment.
     */
    private void startExternalActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this link; the page stays as it is.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.asus_theme_webview_fragment, container, false);
        webView = root.findViewById(R.id.web_view_fragment_webview);
        webView.setVerticalScrollBarEnabled(false);

        // Enable JavaScript:
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A cached copy is used whenever present, even if stale, and the network only when there
        // is none.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // The first load starts before the client is set; links followed after that go through
        // webViewClient.
        loadPageUrl();

        webView.setWebViewClient(webViewClient);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }
}
