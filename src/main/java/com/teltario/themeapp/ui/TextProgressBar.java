/*
 * Shows a download's progress as a bar with percentage text, fed by Downloader: after
 * setDownloadUrl, startDownload registers an inner listener for that URL, and stopDownload,
 * detaching from the window or a final result unregisters it. The inner listener moves the bar
 * directly or with a short animation depending on each update's state and direction, updates the
 * text, and forwards every event first to the ProgressStateListener and then to the optional
 * Downloader.DownloadListener.
 */
package com.teltario.themeapp.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.downloader.Downloader;

public class TextProgressBar extends FrameLayout {

    public interface ProgressStateListener {
        /**
         * Called when the download is finished, even if failure
         * @param isSuccessful true if the download is successful
         */
        void onDownloadFinished(boolean isSuccessful, int state);

        /**
         * Called when download status is waiting
         */
        void onNetworkWaiting();

        /**
         * Called when download is ongoing
         */
        void onDownloading();
    }

    private ProgressBar progressBar;
    private TextView textView;

    private String downloadUrl = null;
    private int textOnFinished = 0;

    private final InternalProgressListener internalListener = new InternalProgressListener();
    private ProgressStateListener progressStateListener;
    private Downloader.DownloadListener progressListener;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /* Inflates the internal progress bar */
    protected void initViews(Context context, AttributeSet attrs) {
        String type = null;
        // The first attribute of the TextProgressBar styleable picks the layout: "0" inflates the
        // small one, and "1", also used when nothing is set, the large one; any other value
        // inflates no layout.
        if (attrs != null) {
            TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
            type = style.getString(0);
            style.recycle();
        }
        if (type == null) {
            type = "1";
        }
        switch(type) {
            case "0":
                inflate(context, R.layout.asus_theme_text_progress_bar_small, this);
                break;
            case "1":
                inflate(context, R.layout.asus_theme_text_progress_bar_large, this);
                break;
        }

        progressBar = (ProgressBar) findViewById(R.id.text_progress_bar_progress_bar);
        textView = (TextView) findViewById(R.id.text_progress_bar_text);
    }

    /* Start to download task */
    public boolean startDownload() {
        // The URL must be set first, since it is the key both here and in stopDownload; the result
        // is always true.
        Downloader.observe(getContext(), downloadUrl, internalListener);
        return true;
    }

    /* Cancel download task */
    public void stopDownload() {
        Downloader.unregisterListener(downloadUrl, internalListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDownload();
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    public void setProgressListener(Downloader.DownloadListener listener) {
        progressListener = listener;
    }

    public void setProgressStateListener(ProgressStateListener listener) {
        progressStateListener = listener;
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setTextOnFinished(int textId) {
        this.textOnFinished = textId;
    }

    /* This method turns on a progress on the TextProgressBar with animation and values */
    private void animateProgress(final int progress, final int max) {
        // The max applies at once while progress animates from the bar's current value over 300
        // ms.
        progressBar.setMax(max);
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(300); // 0.3 second
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animProgress = (Integer)animation.getAnimatedValue();
                // The text follows the animated value, not the target: value 50 of max 200 shows
                // "25 %", and at 100 a nonzero textOnFinished resource replaces the percentage.
                int percentage = (int)((double)animProgress / (double)max * 100);
                if (percentage == 100 && textOnFinished != 0) {
                    textView.setText(textOnFinished);
                } else {
                    textView.setText(String.valueOf(percentage).concat(" %"));
                }
            }
        });
        animation.start();
    }

    /* This method turns on a progress on the TextProgressBar without animation */
    private void setProgressDirect(int progress, int max) {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    /**
     * The method to repeatedly update progress to progress-related text/progressbar/other UI from the downloader
     */
    private class InternalProgressListener implements Downloader.DownloadListener {
        /**
         * Set to false on the first update and never reset, so only the first update this view
         * ever receives jumps without animation, even if the download is stopped and observed
         * again.
         */
        private boolean firstUpdate = true;

        @Override
        public void onProgress(final int progress, final int max, int state) {
            // The first update and any backwards update are set directly, so a later animation
            // starts from the new value; a bar at 80 receiving 30 jumps straight to 30.
            if (firstUpdate || progressBar.getProgress() > progress) {
                setProgressDirect(progress, max);
                firstUpdate = false;
            }

            // States 1 and 4 set the value directly and show the network-waiting text, state 2
            // animates and reports downloading; any other state is only forwarded.
            switch (state) {
                case 1:
                case 4: {
                    setProgressDirect(progress, max);
                    textView.setText(R.string.asus_theme_chooser_my_theme_waiting_for_network);
                    if (progressStateListener!=null){
                        progressStateListener.onNetworkWaiting();
                    }
                    break;
                }
                case 2: {
                    animateProgress(progress, max);
                    if (progressStateListener != null) {
                        progressStateListener.onDownloading();
                    }
                    break;
                }
            }

            if (progressListener != null) {
                progressListener.onProgress(progress, max, state);
            }
        }

        @Override
        public void onResult(final boolean isSuccessful, final int state) {
            // Whether it succeeded or not, the bar animates to its full max, so the text ends at
            // "100 %" or textOnFinished, and the listener is unregistered before the callbacks
            // run.
            animateProgress(progressBar.getMax(), progressBar.getMax());
            stopDownload();
            if (progressStateListener!=null){
                progressStateListener.onDownloadFinished(isSuccessful, state);
            }
            if (progressListener != null) {
                progressListener.onResult(isSuccessful, state);
            }
        }
    }
}
