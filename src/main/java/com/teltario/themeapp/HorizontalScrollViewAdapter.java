/*
 * Shows one theme pack's preview images in a RecyclerView, one ImageView per path in
 * mPreviewPathList. Subclasses decide how each image is loaded in preparePreviewImage, with
 * mTargetSize available to them. The base class inflates the item layout, sizes the list from the
 * paths given to setPictureList, and makes each image open FullScreenActivity at its position.
 * Until setPictureList is called, the adapter reports no items.
 */
package com.teltario.themeapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.themeapp.util.ThemeUtils;

public abstract class HorizontalScrollViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = HorizontalScrollViewAdapter.class.getSimpleName();
    protected Application mApplication;
    private Activity mActivity;
    /**
     * Set only through setPictureList; RecyclerView sees a replaced array only after the adapter
     * is notified.
     */
    protected String[] mPreviewPathList;
    protected String mPackageName;
    protected boolean mIsMyTheme;
    /**
     * Passed on to the full-screen view; the second constructor derives it from the package name.
     */
    protected int mThemePackContentType;
    protected Size mTargetSize;

    public HorizontalScrollViewAdapter(Activity activity, String packageName,
                                       boolean isMyTheme, int themePackContentType, Size targetSize) {
        mActivity = activity;
        mApplication = activity.getApplication();
        mPackageName = packageName;
        mIsMyTheme = isMyTheme;
        mThemePackContentType = themePackContentType;
        mTargetSize = targetSize;
    }

    public HorizontalScrollViewAdapter(Activity activity, String packageName,
                                       boolean isMyTheme, Size targetSize) {
        mActivity = activity;
        mApplication = activity.getApplication();
        mPackageName = packageName;
        mIsMyTheme = isMyTheme;
        // Here the content type comes from the package name instead of being passed in.
        mThemePackContentType = ThemeUtils.getThemePackContentType(packageName);
        mTargetSize = targetSize;
    }

    @Override
    public int getItemCount() {
        return mPreviewPathList == null ? 0 : mPreviewPathList.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches item views itself.
        LayoutInflater inflater = (LayoutInflater) mApplication
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.asus_theme_chooser_theme_item_layout_item,
                viewGroup, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        preparePreviewImage(position,((ItemViewHolder) viewHolder).mPreview);
        // The listener keeps the array held at bind time, so a later setPictureList reaches only
        // items that are bound again.
        holder.mPreview.setOnClickListener(new ImageViewOnClickListener(position, mPreviewPathList));
    }

    public void setPictureList(String[] mPictureList) {
        mPreviewPathList = mPictureList;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Affects only images prepared after the call.
     */
    public void setTargetSize(Size size) {
        mTargetSize = size;
    }

    protected abstract void preparePreviewImage(int position, ImageView preview);

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mPreview;

        public ItemViewHolder(View view) {
            super(view);
            mPreview = (ImageView) view
                    .findViewById(R.id.asus_theme_chooser_scrollView_item);
        }
    }

    /**
     * Opens FullScreenActivity with these extras: the theme status, the package, all preview
     * paths, the tapped position and the content type.
     */
    protected class ImageViewOnClickListener implements View.OnClickListener {

        private int mPosition;
        private String[] mPreviewsPaths;

        public ImageViewOnClickListener(int position, String[] previewsPaths) {
            mPosition = position;
            mPreviewsPaths = previewsPaths;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, FullScreenActivity.class);

            Bundle bundle = new Bundle();
            bundle.putBoolean("themeStatus", mIsMyTheme);
            bundle.putString("packageName", mPackageName);
            bundle.putStringArray("networkPictureList", mPreviewsPaths);
            bundle.putInt("previewPicturePosition", mPosition);
            bundle.putInt("themePackContentType", mThemePackContentType);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }
}
