/*
 * Shows a theme's preview pictures full screen in a ViewPager, opening at the picture chosen by
 * the caller. The intent extras supply the package, the picture list, the start position and the
 * content type, which are handed to ThemeFullScreenAdapter. On memory trim it detaches the adapter
 * and remembers the page. onResume rebuilds the adapter on that page if it was dropped. onPause
 * clears the pending URL and asset tasks in the shared FileManager.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Size;

import com.teltario.analytics.AsusGoogleTracker;
import com.teltario.themeapp.util.ImageUtils;

/**
 * Full screen activity.
 */
public class FullScreenActivity extends Activity {

    private static final String TAG = FullScreenActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private ThemeFullScreenAdapter mAdapter;
    private String mPackageName;
    private String[] mPreviewList;
    private int mPosition;
    private boolean mIsMyTheme = false;
    private int mThemePackContentType;

    /**
     * Called when the activity is first created.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asus_theme_chooser_fullscreen_view);

        // The extras are kept in fields so that onResume can rebuild the adapter after
        // onTrimMemory drops it.
        Bundle bundle = getIntent().getExtras();
        mIsMyTheme = bundle.getBoolean("themeStatus");
        mPackageName = bundle.getString("packageName");
        mPosition = bundle.getInt("previewPicturePosition");
        mPreviewList = bundle.getStringArray("networkPictureList");
        mThemePackContentType = bundle.getInt("themePackContentType");
        // The same target size is computed again in onResume, so a rebuilt adapter decodes at the
        // same size.
        Size size = ImageUtils.getTargetSize(this, 5);
         mAdapter = new ThemeFullScreenAdapter(mPackageName, getApplication(), mPreviewList, mIsMyTheme,
                mThemePackContentType, size);
        mViewPager = (ViewPager) findViewById(R.id.asus_themechooser_pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);
    }

    /**
     * Clean all task queue
     */
    @Override
    public void onPause() {
        super.onPause();
        // Both task maps live in the FileManager singleton for the application, so leaving this
        // screen drops its queued loads.
        FileManager.getInstance(getApplication()).clearUrlTaskMap();
        FileManager.getInstance(getApplication()).clearAssetTaskMap();
    }

    /**
     * Recreate the adapter if it was released on trim memory
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // The adapter survived, so the existing pages are only redrawn.
            mViewPager.invalidate();
        } else {
            Size size = ImageUtils.getTargetSize(this, 5);
             mAdapter = new ThemeFullScreenAdapter(mPackageName, getApplication(), mPreviewList, mIsMyTheme,
                    mThemePackContentType, size);
            mViewPager.setAdapter(mAdapter);
            // Restores the page saved in onTrimMemory, or the original start position if no trim
            // happened.
            mViewPager.setCurrentItem(mPosition);
        }
    }

    /**
     * Release resources on leave
     * @param level
     */
    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN and every higher level release the adapter. The page is saved
        // first, because it can no longer be read from the pager after the adapter is removed.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && mAdapter != null) {
            mPosition = mViewPager.getCurrentItem();
            mViewPager.setAdapter(null);
            mAdapter = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking starts here and is matched by activityStop in onStop.
        AsusGoogleTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AsusGoogleTracker.activityStop(this);
    }
}
