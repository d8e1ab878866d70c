package com.teltario.themeapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.MyThemeChooserGridAdapter.Item;
import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeItem;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.ThemePackNetInfo;
import com.teltario.themeapp.downloader.ContentDownloader;
import com.teltario.themeapp.downloader.ContentPreferences;

/**
 * One row of MyThemeGridViewAdapter: a section header, a theme, a download or the theme pack row,
 * all from the one grid item layout. Every bind picks which of its views show.
 */
class ThemeViewHolder2 extends RecyclerView.ViewHolder {
    private final MyThemeGridViewAdapter adapter;
    private final View separator;
    final TextView headerTitle;
    final ImageView imageView;
    final TextView nameView;
    private final ImageView defaultBadge;
    private final ImageView badge;
    final Button actionButton;
    final Button packButton;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final ImageView deleteView;
    /**
     * As in the older My Themes list, rows show download progress in place of the action button,
     * so a downloaded theme gets no button; nothing turns this off.
     */
    boolean showsProgress = true;

    ThemeViewHolder2(MyThemeGridViewAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        separator = view.findViewById(R.id.asus_theme_chooser_my_theme_section_separator);
        headerTitle = view.findViewById(R.id.asus_theme_chooser_my_theme_section_title);
        imageView = view.findViewById(R.id.asus_theme_chooser_my_grid_view_image);
        nameView = view.findViewById(R.id.asus_theme_chooser_grid_view_theme_name);
        defaultBadge = view.findViewById(R.id.asus_theme_chooser_my_tilt_image_view);
        badge = view.findViewById(R.id.asus_theme_chooser_grid_view_check_mask);
        actionButton = view.findViewById(R.id.asus_theme_chooser_my_grid_view_theme_button);
        packButton = view.findViewById(R.id.asus_theme_chooser_my_grid_view_pack_button);
        progressBar = view.findViewById(R.id.asus_theme_chooser_my_grid_view_progress_bar);
        progressText = view.findViewById(R.id.asus_theme_chooser_my_grid_view_progress_bar_text);
        deleteView = view.findViewById(R.id.asus_theme_chooser_my_delete_image_view);
    }

    /** An empty header or a hidden item: nothing of the row shows. */
    void hideContent() {
        setVisible(View.GONE, separator, headerTitle, imageView, nameView, defaultBadge, badge, actionButton,
                packButton, progressBar, progressText, deleteView);
    }

    /** A section header: its separator and title. */
    void showContent() {
        hideContent();
        setVisible(View.VISIBLE, separator, headerTitle);
    }

    /** The first section shown, with no section above it: no separator, as the older list does. */
    void showEmptyMessage() {
        separator.setVisibility(View.GONE);
    }

    /** The theme pack row, empty until its theme's name and image are bound. */
    void showLoading() {
        hideContent();
        nameView.setText(null);
        imageView.setImageBitmap(null);
        setVisible(View.VISIBLE, imageView, nameView, packButton);
    }

    /**
     * A theme or download row with its progress off and no badge; the button shows unless progress
     * takes its place.
     */
    void showProgressBarOff() {
        hideContent();
        setVisible(View.VISIBLE, imageView, nameView);
        if (!showsProgress) {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /** Progress off and the action button shown, enabled, with no listener of an earlier bind. */
    void resetState() {
        setVisible(View.GONE, progressBar, progressText);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        actionButton.setOnClickListener(null);
    }

    void showProgressMessage(int max, int progress, boolean indeterminate, int textId) {
        showProgress(max, progress, indeterminate, progressText.getContext().getString(textId));
    }

    /** The button gives its place to the progress bar and its text, and can't be pressed. */
    void showProgress(int max, int progress, boolean indeterminate, String text) {
        setVisible(View.VISIBLE, progressBar, progressText);
        actionButton.setVisibility(showsProgress ? View.GONE : View.INVISIBLE);
        actionButton.setEnabled(false);
        progressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
        }
        progressText.setText(text);
    }

    /**
     * A waiting or failed download of this version: its delete button drops the row and the
     * download, as the older My Themes list does. A package the row hid is shown again first, so
     * removeItem does not count it twice. The position is the one of this bind.
     */
    void bindVersion(final int position, final String version) {
        deleteView.setVisibility(View.VISIBLE);
        deleteView.setEnabled(true);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String downloadUrl = null;
                final Item item = adapter.items.get(position);
                if (item instanceof MyThemeItem) {
                    final ThemePackInfo theme = ((MyThemeItem) item).getThemePackInfo();
                    if (!TextUtils.isEmpty(theme.getPackageName())) {
                        adapter.removePackage(theme.getPackageName());
                    }
                    if (theme instanceof ThemePackNetInfo) {
                        downloadUrl = ((ThemePackNetInfo) theme).getDownloadUrl();
                    }
                }
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();

                final Context context = v.getContext();
                if (downloadUrl != null) {
                    ContentDownloader.getInstance().removeDownload(downloadUrl);
                    final SharedPreferences sp = ContentPreferences.getRetryPref(context);
                    if (sp.contains(downloadUrl)) {
                        sp.edit().remove(downloadUrl).apply();
                    }
                }
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.teltario.themeapp.CONTENT_DOWNLOAD_STATUS_CHANGED"));
            }
        });
    }

    /** The applied theme's check mark; it replaces the default theme's badge. */
    void showBadge() {
        badge.setVisibility(View.VISIBLE);
        setDefaultBadge(false);
    }

    void setDefaultBadge(boolean shown) {
        defaultBadge.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    private static void setVisible(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
