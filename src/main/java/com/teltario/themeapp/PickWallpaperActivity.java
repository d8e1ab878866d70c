/*
 * Shows the wallpaper list and returns a chosen wallpaper to the app that started this activity
 * for a result. There are two paths. pickImage opens the system content picker with request code
 * 0, and onActivityResult passes the returned intent straight back as this activity's result.
 * Otherwise, setSelectedPath reveals the toolbar's apply item. Tapping it runs WallpaperUriTask,
 * which turns the stored path into a FileProvider content URI. PickResultCallback then grants the
 * caller read access to that URI, sets it as the result and finishes.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.analytics.Analytics;
import com.teltario.themeapp.ui.store.ThemeListFragment;
import com.teltario.themeapp.util.ProgressDialogTask;

import app.catalog.Product.ProductType;
import app.support.FileUtils;

public class PickWallpaperActivity extends FragmentActivity {
    private MenuItem applyMenuItem;
    private String selectedPath; // selected wallpaper path

    public static void pickImage(Context context) {
        // Only this activity can receive the picker result in its onActivityResult, so any other
        // context is ignored.
        if (context != null && context instanceof PickWallpaperActivity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                ((PickWallpaperActivity)context).startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                //No intent to handle ACTION_GET_CONTENT.
                e.printStackTrace();
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.fragment_store_page_toolbar);
        toolbar.setTitle(R.string.asus_theme_chooser_my_wallpaper);
        toolbar.inflateMenu(R.menu.wallpaper_picker);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Other menu items are still reported as handled, because the method returns true
                // for every click.
                if (item.getItemId() == R.id.asus_theme_wallpaper_menu_apply) {
                    // With nothing selected, tapping apply does nothing.
                    if (!TextUtils.isEmpty(selectedPath)) {
                        new WallpaperUriTask(PickWallpaperActivity.this, R.string.asus_theme_diy_color_dot_progress_processing, new PickResultCallback()).execute(new String[]{selectedPath});
                    }
                }
                return true;
            }
        });
        toolbar.setNavigationIcon(R.drawable.asus_theme_store_ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The apply item stays hidden until setSelectedPath runs.
        applyMenuItem = toolbar.getMenu().findItem(R.id.asus_theme_wallpaper_menu_apply);
        applyMenuItem.setVisible(false);
    }

    /**
     * Must be called after onCreate has run setupToolbar, because it uses applyMenuItem.
     */
    public void setSelectedPath(String path) {
        selectedPath = path;
        applyMenuItem.setVisible(true);
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result with no data URI, leaves this activity open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if(data != null && data.getData() != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asus_theme_fragment_store_page);

        setupToolbar();

        // setup wallpaper list
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment, which is kept only
        // if it is a wallpaper list; otherwise a new wallpaper list is added.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_store_page_layout);
        if (!(fragment instanceof ThemeListFragment) || ProductType.Wallpaper != ((ThemeListFragment) fragment).getType()) {
            fragment = ThemeListFragment.newInstance(ProductType.Wallpaper);
            fragmentManager.beginTransaction().add(R.id.fragment_store_page_layout, fragment).commit();
        }
        Analytics.onApplicationCreate(getApplicationContext());
    }

    private class PickResultCallback implements ProgressDialogTask.Callback<Uri> {
        @Override
        public void onPostExecute(Uri result, ProgressDialogTask<?, ?, ?> task) {
            Activity activity = task.getActivity();
            if (activity != null) {
                if (activity instanceof PickWallpaperActivity) {
                    if(result != null) {
                        // getCallingPackage is null unless the activity was started for a result;
                        // in that case no result is set, and the activity still finishes with the
                        // default cancelled result.
                        if (getCallingPackage() != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setData(result);
                            //grant the caller read Uri permission
                            activity.grantUriPermission(getCallingPackage(),result, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                        }
                    }
                }
                // Finishes even when the conversion returned null, which ends the flow without a
                // result.
                activity.finish();
            }
        }
    }

    /**
     * Convert File to Uri task
     */
    public static class WallpaperUriTask extends ProgressDialogTask<String, Void, Uri> {
        public WallpaperUriTask(Activity activity, int stringId, Callback<Uri> taskCallback) {
            super(activity, stringId, taskCallback);
        }

        /**
         * Returns null when no usable path is given; otherwise builds the URI for the file that
         * FileUtils resolves for the path. The provider authority is the Java package name of
         * ThemeAppActivity.
         */
        protected Uri toContentUri(String... params) {
            if (params != null && params.length >= 1 && !TextUtils.isEmpty(params[0])) {
                return FileProvider.getUriForFile(getActivity(),
                        ThemeAppActivity.class.getPackage().getName(),
                        FileUtils.INSTANCE.getExistingThemeFile(getActivity(), params[0]));
            } else {
                return null;
            }
        }

        @Override
        protected Uri doInBackground(String... params) {
            // The path arrives as the first element of the array passed to execute.
            return toContentUri(params);
        }
    }
}
