/*
 * Binds a list of ThemeNetData entries to grid cells. Each cell shows the theme's name, a price
 * (with the original price struck through when there is a sale), a cover image, and either a badge
 * or an applied check mark. Prices come from a static purchase item list shared by every adapter
 * instance and replaced through setItemPrice; when that list has no matching SKU, the entry's
 * default price is used. Tapping the preview starts AllThemeItemActivity with the package name and
 * the displayed price. Each holder stores itself as its view's tag, so cancelPotentialUrlTask can
 * get from an item view back to its preview.
 */
package com.teltario.themeapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.themeapp.downloader.ThemeNetData;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AllThemeChooserGridAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AllThemeChooserGridAdapter.class
            .getSimpleName();
    /**
     * Owned by the caller. setThemeDataList stores the reference as given and ignores null, so an
     * earlier list stays in place.
     */
    private List<ThemeNetData> mThemeDataList;
    /**
     * Static, so a price list set through setItemPrice applies to every adapter and outlives any
     * one adapter. It starts empty, so lookups before the first call fall back to default prices.
     */
    private static PurchaseManager.IabThemeItemList sIabThemeItemList = new PurchaseManager.IabThemeItemList();
    /**
     * Handed to FileManager.loadBitmap with each preview request; stays null until setTargetSize
     * is called.
     */
    private Size mTargetSize;

    public AllThemeChooserGridAdapter() {
    }

    @Override
    public int getItemCount() {
        return mThemeDataList != null ? mThemeDataList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is reordered or replaced.
        return position;
    }

    public List<ThemeNetData> getThemeDataList() {
        return mThemeDataList;
    }

    public void setThemeDataList(List<ThemeNetData> themeDataList) {
        if (themeDataList == null) {
            return;
        }
        mThemeDataList = themeDataList;
    }

    public void setTargetSize(Size size) {
        mTargetSize = size;
    }

    /**
     * Wraps the argument in a new IabThemeItemList, and a null argument resets the field to an
     * empty list. The field is therefore never null after this call.
     */
    public static void setItemPrice(PurchaseManager.IabThemeItemList iabThemeItemList) {
        if (iabThemeItemList != null) {
            sIabThemeItemList = new PurchaseManager.IabThemeItemList(iabThemeItemList);
        } else {
            sIabThemeItemList = new PurchaseManager.IabThemeItemList();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast below assumes every holder came from onCreateViewHolder, which only creates
        // ItemViewHolder.
        final ThemeNetData themeNetData = mThemeDataList.get(position);

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        final String pkgName = themeNetData.getPkgName();
        final String name = themeNetData.getThemeName();
        final String skuID = ThemeUtils.getIABSkuFromPkgName(pkgName);
        String priceWithDollarSign = "";

        itemViewHolder.mName.setText(name);

        // Read once into a local, so the SKU check and the lookup below use the same list.
        final PurchaseManager.IabThemeItemList iabThemeItemList = sIabThemeItemList;
        // Price source order: free entries show the free label; priced entries use the store price
        // when the SKU is in the list, and the entry's default price otherwise.
        if (!themeNetData.isPriced()) {
            itemViewHolder.mOnSale.setVisibility((View.INVISIBLE));
            itemViewHolder.mPrice.setText(R.string.asus_theme_chooser_btn_free);
        } else if (iabThemeItemList != null && iabThemeItemList.containsKey(skuID)) {
            priceWithDollarSign = iabThemeItemList.get(skuID).getPrice();
            // An empty result from getOriginalPrice shows the current price alone. A non-empty
            // result is shown struck through in mPrice, with the current price in mOnSale.
            String originPriceWithDollarSign = ThemeUtils.getOriginalPrice(
                    priceWithDollarSign, themeNetData.getOriginalPrice());
            if (TextUtils.isEmpty(originPriceWithDollarSign)) {
                itemViewHolder.mOnSale.setVisibility((View.INVISIBLE));
                itemViewHolder.mPrice.setText(priceWithDollarSign);
            } else {
                SpannableString spannableString = new SpannableString(originPriceWithDollarSign);
                spannableString.setSpan(new StrikethroughSpan(), 0, originPriceWithDollarSign.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemViewHolder.mPrice.setText(spannableString);
                itemViewHolder.mOnSale.setVisibility((View.VISIBLE));
                itemViewHolder.mOnSale.setText(priceWithDollarSign);
            }
        } else {
            // There is no store price for this SKU, so the entry's default price is shown with the
            // same sale handling.
            priceWithDollarSign = themeNetData.getDefaultPrice();
            String originPriceWithDollarSign = ThemeUtils.getOriginalPrice(
                    priceWithDollarSign, themeNetData.getOriginalPrice());
            if (TextUtils.isEmpty(originPriceWithDollarSign)) {
                itemViewHolder.mOnSale.setVisibility((View.INVISIBLE));
                itemViewHolder.mPrice.setText(priceWithDollarSign);
            } else {
                SpannableString spannableString = new SpannableString(originPriceWithDollarSign);
                spannableString.setSpan(new StrikethroughSpan(), 0, originPriceWithDollarSign.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemViewHolder.mPrice.setText(spannableString);
                itemViewHolder.mOnSale.setVisibility((View.VISIBLE));
                itemViewHolder.mOnSale.setText(priceWithDollarSign);
            }
        }

        FileManager.getInstance(null).loadBitmap(
                getPreviewPath(themeNetData),
                itemViewHolder.mPreview,
                mTargetSize);

        // Captured in a final local for the click listener; for free entries it stays the empty
        // string.
        final String sendPrice = priceWithDollarSign;
        itemViewHolder.mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent nextActIntent = new Intent();
                nextActIntent.setClass(context, AllThemeItemActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("packageName", pkgName);
                bundle.putString("packagePrice", sendPrice);
                nextActIntent.putExtras(bundle);
                context.startActivity(nextActIntent);
            }
        });

        // Counts the entries in the original price JSON array. A parse failure leaves the count at
        // zero, which rules out the sale badge.
        int originPriceSize = 0;
        try {
            originPriceSize = new JSONArray(themeNetData.getOriginalPrice()).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ThemeManager tm = ThemeManager.getInstance(null);
        ThemeStorageManager tsm = ThemeStorageManager.getInstance(null);

        boolean isApplied = false;
        // Uses the same applied check as AllThemeButtonStatus: the storage manager decides when it
        // reports an applied theme, and ThemeManager decides otherwise.
        if (tsm.isThemeApplied()) {
            isApplied = tsm.isThemeApplying(pkgName);
        } else {
            isApplied = tm.isThemeApplying(pkgName);
        }

        if (isApplied) {
            itemViewHolder.mCheckMask.setVisibility(View.VISIBLE);
            itemViewHolder.mNewTag.setVisibility(View.INVISIBLE);
        } else {
            itemViewHolder.mCheckMask.setVisibility(View.INVISIBLE);
            itemViewHolder.mNewTag.setVisibility(View.VISIBLE);
            // Badge priority for themes that are not applied: free period, then sale, then new,
            // then hot; with none of these the badge is hidden. An applied theme shows the check
            // mask and no badge.
            if(isInLimitFreePeriod(themeNetData.getFreePeriod())){
                itemViewHolder.mNewTag.setBackgroundResource(R.drawable.asus_badge_free);
            } else if (originPriceSize > 0) {
                itemViewHolder.mNewTag.setBackgroundResource(R.drawable.asus_badge_sale);
            } else if (themeNetData.isNew()) {
                itemViewHolder.mNewTag.setBackgroundResource(R.drawable.asus_badge_new);
            } else if(themeNetData.isHot()) {
                itemViewHolder.mNewTag.setBackgroundResource(R.drawable.asus_badge_hot);
            } else {
                itemViewHolder.mNewTag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Prefers the cover path. With no cover it uses the first preview, and with neither it returns
     * the empty string.
     */
    private String getPreviewPath(ThemeNetData themeNetData) {
        String previewPath = "";
        if (themeNetData != null) {
            if (TextUtils.isEmpty(themeNetData.getCover())) {
                if (themeNetData.getPreviews() != null
                        && themeNetData.getPreviews().length > 0) {
                    previewPath = themeNetData.getPreviews()[0];
                }
            } else {
                previewPath = themeNetData.getCover();
            }
        }
        return previewPath;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.asus_theme_chooser_all_grid_item, parent,
                        false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the preview so a recycled cell does not keep showing or holding the previous
        // theme's bitmap.
        recycleBitmapOfImageView(holder);
    }

    public static void recycleBitmapOfImageView(RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (itemViewHolder.mPreview != null) {
                itemViewHolder.mPreview.setImageBitmap(null);
            }
        }
    }

    /**
     * Relies on ItemViewHolder tagging its item view with itself; views carrying any other tag are
     * ignored.
     */
    public static void cancelPotentialUrlTask(View view) {
        if (view.getTag() instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
            if (itemViewHolder.mPreview != null) {
                FileManager.getInstance(null).cancelPotentialUrlTask(
                        itemViewHolder.mPreview);
            }
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView mName, mPrice, mOnSale;
        protected ImageView mPreview;
        protected ImageView mNewTag;
        protected ImageView mCheckMask;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // This tag is what cancelPotentialUrlTask reads to get from a view back to its holder.
            itemView.setTag(this);
            mName = (TextView) itemView
                    .findViewById(R.id.asus_theme_chooser_grid_view_theme_name);
            mPrice = (TextView) itemView
                    .findViewById(R.id.asus_theme_chooser_grid_view_theme_price);
            mOnSale = (TextView) itemView
                    .findViewById(R.id.asus_theme_chooser_grid_view_theme_onsale);
            mPreview = (ImageView) itemView
                    .findViewById(R.id.asus_theme_chooser_all_grid_view_image);
            mPreview.setScaleType(ImageView.ScaleType.FIT_XY);
            mNewTag = (ImageView) itemView
                    .findViewById(R.id.asus_theme_chooser_all_grid_view_new_tag);
            mCheckMask = (ImageView) itemView
                    .findViewById(R.id.asus_theme_chooser_grid_view_check_mask);
        }
    }

    private boolean isInLimitFreePeriod(ThemeNetData.FreePeriod freePeriod) {
        long curTime = System.currentTimeMillis();
        // Both ends are inclusive: with start 1000 and end 2000, the times 1000 through 2000 all
        // count as free.
        return curTime >= freePeriod.mStartTime && curTime <= freePeriod.mEndTime;
    }
}
