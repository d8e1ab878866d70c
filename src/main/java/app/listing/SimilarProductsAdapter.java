/*
 * Builds the vertical list of sections from a PrefectureIndex, with one SectionViewHolder for each
 * Campaign entry. Each bind sets the title, wires both the title and the more icon to open the
 * campaign's full list by key, and passes the campaign's products and position to the holder's
 * horizontal row. Attach and detach events go to the listener with the adapter position;
 * SimilarProductsFragment uses them to restore and save each row's scroll. setProducts stores the
 * index without notifying.
 */
package app.listing;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;

import app.catalog.Campaign;
import app.catalog.PrefectureIndex;
import app.catalog.Product;
import app.support.ViewUtils;

class SimilarProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both callbacks receive holder.getAdapterPosition(), which RecyclerView reports as
     * NO_POSITION (-1) while the holder's position is not known.
     */
    interface ItemVisibilityListener {
        void onItemAttached(int position);
        void onItemDetached(int position);
    }

    private final Product.ProductType type;
    private PrefectureIndex products;
    private ItemVisibilityListener listener;

    SimilarProductsAdapter(Product.ProductType type) {
        this.type = type;
    }

    void setListener(ItemVisibilityListener listener) {
        this.listener = listener;
    }

    void setProducts(PrefectureIndex products) {
        this.products = products;
    }

    @Override
    public int getItemCount() {
        // A non-null index that reports isHit() false still counts as empty, whatever size()
        // returns.
        return (products == null || !products.isHit()) ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Entries are expected to be Campaign objects; a null index or a null entry leaves the
        // holder unbound.
        final Campaign campaign = products == null ? null : (Campaign) products.get(position);

        if (campaign != null) {

            // onCreateViewHolder only ever returns SectionViewHolder, so this cast holds.
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            MoreClickListener onMoreClick = new MoreClickListener(campaign.getKey());

            if (sectionViewHolder.title != null) {
                sectionViewHolder.title.setText(campaign.getTitle());
                sectionViewHolder.title.setOnClickListener(onMoreClick);
            }

            if (sectionViewHolder.moreIcon != null) {
                sectionViewHolder.moreIcon.setOnClickListener(onMoreClick);
            }

            // The row position also serves as the section number in the preview click labels.
            sectionViewHolder.bindProducts(campaign.getProducts(), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The width is read at creation time and is 0 if the parent has not been measured yet.
        int parentWidth = parent.getMeasuredWidth();
        View view = inflater.inflate(R.layout.similar_products_horizontal_layout, parent, false);

        SectionViewHolder sectionViewHolder = new SectionViewHolder(type, view);

        Resources res = parent.getResources();
        int paddingCorrect = res.getDimensionPixelSize(R.dimen.product_list_gap_side) / 2;
        // For example, a 32 px side gap gives paddingCorrect 16, so the preview row is parentWidth
        // + 16 px wide.
        ViewUtils.setSize(sectionViewHolder.previews, parentWidth + paddingCorrect, null);

        int right = res.getDimensionPixelSize(R.dimen.product_list_gap_side);
        // The more icon's margin uses the full side gap, which is twice paddingCorrect.
        ViewUtils.setMargins(sectionViewHolder.moreIcon, null, right, null, null);

        return sectionViewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (listener != null) {
            // The listener runs before super, with the position from holder.getAdapterPosition().
            listener.onItemAttached(holder.getAdapterPosition());
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (listener != null) {
            listener.onItemDetached(holder.getAdapterPosition());
        }
        super.onViewDetachedFromWindow(holder);
    }

    private class MoreClickListener implements View.OnClickListener {

        private final String sectionKey;

        MoreClickListener(String sectionKey) {
            this.sectionKey = sectionKey;
        }

        @Override
        public void onClick(View view) {
            if (view != null
                    && view.getContext() instanceof ThemeAppActivity
                    && !TextUtils.isEmpty(sectionKey))
            {
                ThemeAppActivity activity = (ThemeAppActivity) view.getContext();
                // Opens the list for this section's key under the adapter's product type; a null
                // or empty key makes the click do nothing.
                activity.getFragmentController().openPrefectureList(type, sectionKey);
            }
        }
    }
}
