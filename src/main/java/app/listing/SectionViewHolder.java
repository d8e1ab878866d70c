/*
 * Holds the headline title, the more icon and the nested horizontal preview list of one section
 * row, each found by view id. bindProducts works out the card width from the preview list's layout
 * width plus four item gaps, the gap itself and a column-span integer resource. It then installs a
 * new horizontal layout manager and a new PreviewAdapter on every bind, so nothing from an earlier
 * bind is reused.
 */
package app.listing;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

import app.catalog.Product.ProductType;
import app.catalog.ProductList;
import app.support.ViewUtils;

class SectionViewHolder extends RecyclerView.ViewHolder {
    ProductType type;
    TextView    title;
    View        moreIcon;
    View        previews;

    SectionViewHolder(ProductType type, View view) {
        super(view);

        this.type = type;
        this.title = view.findViewById(R.id.similar_products_headline_title);
        this.moreIcon = view.findViewById(R.id.similar_products_headline_more_icon);
        this.previews = view.findViewById(R.id.similar_products_previews);
    }

    void bindProducts(ProductList products, int sectionNumber) {
        Resources res = previews == null ? null : previews.getResources();
        ViewGroup.MarginLayoutParams params = previews == null ? null
                : (ViewGroup.MarginLayoutParams) previews.getLayoutParams();

        // A missing preview view gives a span and gap of 0; the layout manager setup further down
        // still needs previews.
        int span = res == null ? 0 : res.getInteger(R.integer.similar_item_column_span);
        int gap = res == null ? 0 : res.getDimensionPixelSize(R.dimen.product_item_gap);
        int padding = gap * 4;
        int widthGap = (params == null ? 0 : params.width) + padding;

        // For example, a 1000 px layout width with an 8 px gap gives padding 32 and widthGap 1032,
        // which is passed with the gap and span to computeItemSize.
        int itemWidth = ViewUtils.computeItemSize(widthGap, gap, span);
        PreviewAdapter adapter = new PreviewAdapter(type, sectionNumber, products, itemWidth);

        // Unlike the guarded reads above, every line from here on needs previews to be non-null
        // and a RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                previews.getContext(), LinearLayoutManager.HORIZONTAL, false);

        ((RecyclerView) previews).setLayoutManager(layoutManager);
        ((RecyclerView) previews).setHasFixedSize(true);
        ((RecyclerView) previews).setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Nested scrolling is off, so the row does not hand its scrolls to nested-scrolling
        // parents.
        previews.setNestedScrollingEnabled(false);
        ((RecyclerView) previews).setAdapter(adapter);
    }
}
