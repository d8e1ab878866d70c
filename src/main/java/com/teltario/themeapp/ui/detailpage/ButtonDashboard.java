package com.teltario.themeapp.ui.detailpage;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.TextProgressBar;

/**
 * The button bar at the bottom of the detail page. It shows the buttons of one ButtonState at a
 * time; a null state means the state is still being worked out and shows the loading indicator.
 */
public class ButtonDashboard extends LinearLayout {

    /**
     * The states of the dashboard, as worked out by DetailViewModel.refreshButton.
     */
    public enum ButtonState {
        Illegal, Downloading, Apply, Update, Free, Buy, LimitFree, Purchased
    }

    private ButtonState state = null;

    private String price = null;
    private String originalPrice = null;
    private String downloadUrl = null;
    private boolean supportMixedTheme = false;
    private boolean deletable = false;

    private View loadingView;
    private TextProgressBar progressBar;
    private Button cancelButton;
    private Button deleteButton;
    private Button mixedThemeButton;
    private Button applyButton;
    private Button updateButton;
    private Button freeButton;
    private Button buyButton;
    private Button limitFreeButton;
    private Button purchasedButton;
    private TextView originalPriceView;
    private TextView illegalView;

    public ButtonDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.button_dashboard_content, this);
        loadingView = findViewById(R.id.button_dashboard_loading);
        progressBar = (TextProgressBar) findViewById(R.id.button_dashboard_progress);
        cancelButton = (Button) findViewById(R.id.button_dashboard_cancel);
        deleteButton = (Button) findViewById(R.id.button_dashboard_delete);
        mixedThemeButton = (Button) findViewById(R.id.button_dashboard_mixed_theme);
        applyButton = (Button) findViewById(R.id.button_dashboard_apply);
        updateButton = (Button) findViewById(R.id.button_dashboard_update);
        freeButton = (Button) findViewById(R.id.button_dashboard_free);
        buyButton = (Button) findViewById(R.id.button_dashboard_buy);
        limitFreeButton = (Button) findViewById(R.id.button_dashboard_limit_free);
        purchasedButton = (Button) findViewById(R.id.button_dashboard_purchased);
        originalPriceView = (TextView) findViewById(R.id.button_dashboard_original_price);
        illegalView = (TextView) findViewById(R.id.button_dashboard_illegal);
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        applyState(null);
    }

    public void setApplyAllOnClickListener(View.OnClickListener listener) {
        applyButton.setOnClickListener(listener);
    }

    /** Buy and LimitFree both go through the purchase flow. */
    public void setPurchaseOnClickListener(View.OnClickListener listener) {
        buyButton.setOnClickListener(listener);
        limitFreeButton.setOnClickListener(listener);
    }

    /** Free, Update and Purchased all start a download. */
    public void setDownloadOnClickListener(View.OnClickListener listener) {
        freeButton.setOnClickListener(listener);
        updateButton.setOnClickListener(listener);
        purchasedButton.setOnClickListener(listener);
    }

    public void setMixedThemeOnClickListener(View.OnClickListener listener) {
        mixedThemeButton.setOnClickListener(listener);
    }

    public void setDownloadCancelOnClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setDeleteOnClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setDownloadProgressBarListener(TextProgressBar.ProgressStateListener listener) {
        progressBar.setProgressStateListener(listener);
    }

    public ButtonState getState() {
        return state;
    }

    /** True while no state has been applied yet (null state). */
    public boolean isLoading() {
        return state == null;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        progressBar.setDownloadUrl(downloadUrl);
    }

    public void setSupportMixedTheme(boolean supportMixedTheme) {
        this.supportMixedTheme = supportMixedTheme;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /**
     * The old detail page's binding: price and download of the product, the state its status
     * handler worked out (null while it is still worked out), mixing for installed theme packs,
     * and deletion unless the product is a system theme.
     */
    public void bindState(ProductStatusHandler.Status status, String price, String downloadUrl,
                          boolean installed, boolean supportMixedTheme, boolean deletable) {
        setPrice(price);
        setDownloadUrl(downloadUrl);
        setSupportMixedTheme(supportMixedTheme);
        setDeletable(installed && deletable);
        applyState(status == null ? null : ButtonState.valueOf(status.name()));
    }

    /**
     * Shows the buttons of the given state and hides the rest. Entering Downloading attaches the
     * progress bar to the download of the current URL; leaving it detaches the bar.
     */
    public void applyState(ButtonState newState) {
        final ButtonState oldState = state;
        state = newState;

        loadingView.setVisibility(newState == null ? VISIBLE : GONE);

        final boolean downloading = newState == ButtonState.Downloading;
        progressBar.setVisibility(downloading ? VISIBLE : GONE);
        cancelButton.setVisibility(downloading ? VISIBLE : GONE);
        if (downloading && oldState != ButtonState.Downloading && downloadUrl != null && !downloadUrl.isEmpty()) {
            progressBar.startDownload();
        } else if (!downloading && oldState == ButtonState.Downloading) {
            progressBar.stopDownload();
        }

        final boolean installed = newState == ButtonState.Apply || newState == ButtonState.Update;
        applyButton.setVisibility(installed ? VISIBLE : GONE);
        updateButton.setVisibility(newState == ButtonState.Update ? VISIBLE : GONE);
        mixedThemeButton.setVisibility(installed && supportMixedTheme ? VISIBLE : GONE);
        deleteButton.setVisibility(installed && deletable ? VISIBLE : GONE);

        freeButton.setVisibility(newState == ButtonState.Free ? VISIBLE : GONE);

        final String priceText = price == null ? "" : price;
        buyButton.setVisibility(newState == ButtonState.Buy ? VISIBLE : GONE);
        buyButton.setText(getContext().getString(R.string.button_dashboard_buy, priceText));

        final boolean limitFree = newState == ButtonState.LimitFree;
        limitFreeButton.setVisibility(limitFree ? VISIBLE : GONE);
        final boolean showOriginal = (limitFree || newState == ButtonState.Buy)
                && originalPrice != null && !originalPrice.isEmpty() && !originalPrice.equals(price);
        originalPriceView.setVisibility(showOriginal ? VISIBLE : GONE);
        originalPriceView.setText(originalPrice);

        purchasedButton.setVisibility(newState == ButtonState.Purchased ? VISIBLE : GONE);
        illegalView.setVisibility(newState == ButtonState.Illegal ? VISIBLE : GONE);
    }
}
