/*
 * Supplies a ViewPager with one full-screen preview image per entry in the path array. Each page
 * is inflated on demand and its bitmap is loaded through FileManager at the current target size.
 * For installed themes the bitmap comes from the package described by a ThemePackInfo; otherwise
 * it is loaded straight from the path. destroyItem removes the page from the pager again.
 */
package com.teltario.themeapp;

import android.app.Application;
import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ThemeFullScreenAdapter extends PagerAdapter {
    private static final String TAG = ThemeFullScreenAdapter.class.getSimpleName();

    private Application mApplication;

    private String mPackageName;
    private String[] mPreviewPathList;

    private boolean mMyTheme = true;

    private int mThemePackContentType;

    private Size mTargetSize;

    public ThemeFullScreenAdapter(String packageName, Application application, String[] previewPathList,
                                  boolean myTheme, int themePackContentType, Size size) {
        mPackageName = packageName;
        mApplication = application;
        mPreviewPathList = previewPathList;
        mMyTheme = myTheme;
        mThemePackContentType = themePackContentType;
        mTargetSize = size;
    }

    @Override
    public int getCount() {
        // The path array must not be null; its length is the page count.
        return mPreviewPathList.length;
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        // The page object is the inflated root, which must be a LinearLayout or the cast throws.
        return container == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates with the application context, so the page does not pick up an activity theme.
        LayoutInflater inflater = (LayoutInflater) mApplication.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.asus_theme_chooser_fullscreen_image, container, false);

        ImageView imageView = (ImageView) viewLayout.findViewById(R.id.asus_themechooser_fullscreen_imageview);

        ThemePackInfo themePackItem = new ThemePackInfo(mPackageName, mPreviewPathList[position]);
        themePackItem.setContentType(mThemePackContentType);

        // mMyTheme decides the load route: through the theme package info when true, by raw path
        // when false.
        if (mMyTheme) {
            FileManager.getInstance(mApplication).loadBitmap(themePackItem, imageView, mTargetSize);
        } else {
            FileManager.getInstance(mApplication).loadBitmap(mPreviewPathList[position], imageView, mTargetSize);
        }

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * Takes effect only for pages instantiated afterwards; pages already built keep the size they
     * were loaded at.
     */
    public void setSize(Size size) {
        mTargetSize = size;
    }
}
