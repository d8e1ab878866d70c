/*
 * Supplies banner pages to a looping pager. With two or more banners it reports two extra pages:
 * position 0 repeats the last banner and the final position repeats the first, so the pager can
 * wrap around. Each page is a new FIT_XY ImageView that the image loader fills at the fixed banner
 * size, and destroyItem detaches the view and clears its bitmap. The constructor also builds an
 * indicator adapter from the real banner count, which the view reads through getIndicatorAdapter.
 */
package com.teltario.themeapp.ui.store;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.catalog.Banner;
import app.imageloader.ImageLoader;
import com.teltario.themeapp.ui.detailpage.gallery.IndicatorAdapter;

/** PagerAdapter for MarketBannerView. */
public class BannerPagerAdapter extends PagerAdapter {

    private Size bannerSize;
    private List banners;
    private IndicatorAdapter indicatorAdapter;

    public BannerPagerAdapter(List banners, Size size) {
        this.bannerSize = size;
        this.banners = banners;

        indicatorAdapter = new IndicatorAdapter(this.banners.size());
    }

    private ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView view = (ImageView) object;
        container.removeView(view);
        view.setImageBitmap(null);
    }

    @Override
    public int getCount() {
        int size = banners == null ? 0 : banners.size();
        // For example, 3 banners give 5 pages and 1 banner gives 1 page, because a single banner
        // gets no wrap copies.
        int offset = size > 1 ? 2 : 0;
        return size + offset;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Banner bannerItem = getBannerItem(position);
        ImageView imageView = createImageView(container.getContext());
        if (bannerItem != null) {
            String imageUrl = bannerItem.getImageUrl();
            ImageLoader.getInstance(null).displayUrlNamed(imageUrl, imageView, bannerSize, bannerItem.getImageName());
        }
        // The adapter returns the view itself as the page key, which is why isViewFromObject
        // compares by identity.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    IndicatorAdapter getIndicatorAdapter() {
        return indicatorAdapter;
    }

    Banner getBannerItem(int position) {
        // When there is at most one page, the position indexes the list directly because no wrap
        // copies exist.
        if (getCount() <= 1 && banners != null) {
            return (Banner) banners.get(position);
        }
        int last = getCount() - 1;
        if (banners == null || position < 0 || position > last) {
            return null;
        }

        // With 3 banners (5 pages), position 0 maps to banners[2], position 4 maps to banners[0],
        // and positions 1 to 3 map to banners[0] through banners[2].
        if (position == 0) {
            return (Banner) banners.get(banners.size() - 1);
        } else if (position == last) {
            return (Banner) banners.get(0);
        } else {
            return (Banner) banners.get(position - 1);
        }
    }
}
