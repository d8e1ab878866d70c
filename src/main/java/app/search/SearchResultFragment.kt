/*
 * Shows one tab page of search results as a grid of product cards, with theme cards on the theme
 * page and wallpaper cards otherwise. The page id comes from the arguments set by newInstance, and
 * the products come from the parent SearchTabsFragment filtered by that page. The query comes from
 * the SearchFragment two levels up. loadResults builds a fresh adapter each time it runs,
 * saveState drops it, and a tap on a card opens the store detail and logs the card's 1-based
 * position.
 */
package app.search

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.catalog.Product
import app.store.fragment.RecyclerFragment
import app.support.Refreshable
import app.support.ViewUtils
import analytics.tracking.EventTracker
import com.teltario.themeapp.R
import com.teltario.themeapp.ThemeAppActivity
import com.teltario.themeapp.ui.WallpaperViewHolder
import com.teltario.themeapp.ui.ThemeViewHolder
import com.teltario.themeapp.ui.search.SearchFragment

class SearchResultFragment: RecyclerFragment(), Refreshable {
    private val pageIdLazy = lazy { arguments?.getSerializable("page_id", SearchTabsFragment.TabPage::class.java) }
    private val pageId: SearchTabsFragment.TabPage? get() = pageIdLazy.value
    /**
     * Read only once, on first use: the query is the grandparent's searchKey when that fragment is
     * a SearchFragment and an empty string otherwise, so later changes to searchKey do not reach
     * this fragment.
     */
    private val queryLazy = lazy {
        ((parentFragment as? Fragment)?.parentFragment as? Fragment)?.let { grantGrandParentFragment -> (grantGrandParentFragment as? SearchFragment)?.let { it.searchKey } ?: "" } ?: ""
    }
    private val query: String get() = queryLazy.value

    fun loadResults() {
        recyclerView?.apply {
            // Without a SearchTabsFragment parent or a page id, the grid gets an empty list.
            adapter = ResultsAdapter(
                    (parentFragment as? SearchTabsFragment)?.run { pageId?.let { this.filterResultsByPage(it) } } ?: emptyList()
            )
            hideAndRestoreScroll()
        }
    }

    override fun saveState() {
        recyclerView?.apply { adapter = null }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView?.apply {
            val columnSpan = resources.getInteger(R.integer.search_result_fragment_column_span)
            val gap = resources.getDimensionPixelSize(R.dimen.product_list_gap_side)
            setPadding(0, resources.getDimensionPixelSize(R.dimen.product_list_gap_top), 0, 0)
            ViewUtils.setMargins(
                this,
                gap,
                gap,
                null,
                null
            )
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(context, columnSpan)
        }
        loadResults()
    }

    private inner class ResultsAdapter(private val results: List<Product>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = results.size
        /**
         * Every position has its own view type, so the RecyclerView never hands a holder made for
         * one position to another; onCreateViewHolder ignores the type and picks the card kind
         * from pageId.
         */
        override fun getItemViewType(position: Int): Int = position

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            results[position].apply product@{
                // Products without a type get a null click listener.
                val clickListener = this@product.type?.let { ProductClickListener(it, this@product.sku, position) }
                when (viewHolder) {
                    is ThemeViewHolder -> viewHolder.apply {
                        bindProductWithPrefix(this@product, query)
                        setItemClickListener(clickListener)
                    }
                    is WallpaperViewHolder -> viewHolder.apply {
                        bindWallpaperWithPrefix(this@product, query)
                        setItemClickListener(clickListener)
                    }
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Card size comes from the display width less the side gap on each side, passed with
            // the item gap and the grid's column span to ViewUtils.computeItemSize.
            val productSize = viewGroup.context.resources.let { resources ->
                ViewUtils.computeItemSize(
                        ViewUtils.getDisplayMetricsSize(viewGroup.context as Activity).width - (2 * resources.getDimensionPixelSize(R.dimen.product_list_gap_side)),
                        resources.getDimensionPixelSize(R.dimen.product_item_gap),
                        resources.getInteger(R.integer.search_result_fragment_column_span)
                )
            }
            // A null pageId, like any page other than Theme, yields wallpaper cards.
            return if(pageId == SearchTabsFragment.TabPage.Theme) {
                ThemeViewHolder.create(
                        viewGroup,
                        ThemeViewHolder.ItemStyle.Online,
                        productSize,
                        true
                )
            } else WallpaperViewHolder.create(
                    viewGroup,
                    WallpaperViewHolder.ItemStyle.Online,
                    productSize
            )
        }

        private inner class ProductClickListener(
                private val productType: Product.ProductType,
                private val sku: String,
                private val position: Int
        ): View.OnClickListener {
            /**
             * Nothing happens unless the view's context is a ThemeAppActivity, and the tracker
             * gets the position counted from 1, so the first card logs "1".
             */
            override fun onClick(view: View?) {
                (view?.context as? ThemeAppActivity)?.apply {
                    fragmentController.openStoreDetail(productType, sku)
                    EventTracker.INSTANCE.logSearchStore(productType, sku, (position + 1).toString())
                }
            }
        }
    }

    companion object {
        fun newInstance(pageId: SearchTabsFragment.TabPage): SearchResultFragment =
            SearchResultFragment().apply {
                // Reuses any existing arguments bundle and stores the page under the same key that
                // pageIdLazy reads.
                arguments = (arguments ?: Bundle()).apply {
                    putSerializable("page_id", pageId)
                }
            }
    }
}
