/*
 * Pages banner images in a ViewPager with one extra page at each end, so the page count is the
 * banner count plus two. The outer pages repeat the opposite ends of the list, which allows
 * wrap-around scrolling. Each page is a full-size ImageView, and FileManager loads its bitmap from
 * the banner's sample URL at mTargetSize.
 */
package com.teltario.themeapp;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.themeapp.downloader.MarketBannerData;

import java.util.List;

public class MarketBannerAdapter extends PagerAdapter {

    private List<MarketBannerData> mDataList;
    private BottomIndicatorAdapter mIndicatorAdapter;
    private Size mTargetSize;

    private ImageView createBannerImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    /**
     * dataList must be non-null; the indicator gets the real banner count, without the two extra
     * pages.
     */
    public MarketBannerAdapter(List<MarketBannerData> dataList, Size size) {
        super();
        mTargetSize = size;
        mDataList = dataList;
        mIndicatorAdapter = new BottomIndicatorAdapter(mDataList.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);
        // Clearing the bitmap releases the image of a page that has left the pager.
        imageView.setImageBitmap(null);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        MarketBannerData entity = getMarketBannerData(position);
        ImageView imageView = createBannerImageView(container.getContext());

        if(entity != null) {

            String bannerUrl = entity.getSample();
            // With no banner data, the page stays a blank ImageView.
            FileManager.getInstance(null).loadBitmap(bannerUrl, imageView, mTargetSize);
        }

        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public int getCount() {
        return mDataList.size() + 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Each page's key object is its ImageView itself.
        return view == obj;
    }

    /**
     * Only pages instantiated after the call use the new size.
     */
    public void setTargetSize(Size size) {
        mTargetSize = size;
    }

    public BottomIndicatorAdapter getIndicatorAdapter() {
        return mIndicatorAdapter;
    }

    /**
     * Example with three banners (count 5): page 0 gives the third banner, pages 1 to 3 give
     * banners one to three, and page 4 gives the first. Returns null for an empty list or an
     * out-of-range position.
     */
    public MarketBannerData getMarketBannerData(int position) {

        final int lastViewPos = getCount() - 1;
        MarketBannerData data = null;

        do {
            if(mDataList == null || mDataList.isEmpty()) {
                break;
            } else if((position < 0) || (position > lastViewPos)) {
                break;
            }

            // first and last pages wrap around to the opposite end of the list
            if(position == 0) {
                data = mDataList.get(mDataList.size() - 1);
            } else if(position == lastViewPos) {
                data = mDataList.get(0);
            } else {
                data = mDataList.get(position - 1);
            }

        } while(false);

        return data;
    }
}
