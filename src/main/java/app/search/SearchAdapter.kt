/*
 * Feeds the search screen's RecyclerView from five pieces of state: a loading flag, hot keywords,
 * search history, suggestion banners and product results. Each non-empty section becomes a header
 * row followed by its rows, always in that order, and getItemCount, getItemViewType and getItemAt
 * each walk the same order with a running offset, so they must change together. setSearchResults
 * empties the other three lists, while the other setters empty the results, so products never
 * share the list with keywords, history or banners. No setter notifies the RecyclerView itself.
 */
package app.search

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.catalog.Banner
import app.catalog.Product
import app.support.ViewUtils
import com.teltario.themeapp.R
import java.util.concurrent.atomic.AtomicBoolean

class SearchAdapter(private val listener: SearchListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receiver for row actions, handed to the keyword and tag holders when they are bound.
     */
    interface SearchListener {
        fun onKeywordSelected(keyword: String)
        fun onKeywordDelete(keyword: String)
        fun onSearch(keyword: String, fromKeyword: Boolean)
    }

    companion object {

        private const val ITEM_VIEW_TYPE_DIVIDER = 0
        private const val ITEM_VIEW_TYPE_RECOMMENDED_KEYWORDS = 1
        private const val ITEM_VIEW_TYPE_HISTORY = 2
        private const val ITEM_VIEW_TYPE_SEARCH_RESULTS = 3
        private const val ITEM_VIEW_TYPE_SUGGESTION = 4
        private const val ITEM_VIEW_TYPE_HEADER = 5
        private const val ITEM_VIEW_TYPE_PROCESSING = 6

    }
    private var query: String? = null
    private val hotKeywordsTitleRes = R.string.asus_theme_hot_keywords_title
    private val searchResultTitleRes = R.string.asus_theme_search_result_title
    private val hotKeywords = ArrayList<String>()
    private val historyList = ArrayList<String>()
    private val searchList = ArrayList<Product>()
    private val suggestionList = ArrayList<Banner>()
    /**
     * While true, a single processing row sits at position 0 and every later section shifts down
     * by one; every setter except showLoading resets it to false.
     */
    private val loading = AtomicBoolean(false)

    /**
     * Returns the data a row shows: a title string resource for some header rows, and the whole
     * keyword list for the hot keyword row. Item rows get a String, Banner or Product, while the
     * loading row, the suggestion header and positions past the end get null. Example with hot
     * keywords and three history entries: positions 0 and 1 are the hot header and list, 2 is the
     * history header, and position 3 gives historyList[3 - 2 - 1], the first entry.
     */
    private fun getItemAt(position: Int): Any? {
        var previousOffset = 0
        if (loading.get()) {
            if (position == 0) {
                return null
            }
            previousOffset++
        }
        if (hotKeywords.isNotEmpty()) {
            if (position <= previousOffset + 1) {
                return if (previousOffset == position) hotKeywordsTitleRes else hotKeywords
            } else {
                previousOffset += 2 // header + keyword list
            }
        }
        if (historyList.isNotEmpty()) {
            // History shows at most two entries however many are stored, so three stored entries
            // take three rows, header included.
            val historyLength = historyList.size.coerceAtMost(2)
            if (position <= previousOffset + historyLength) {
                return if (previousOffset == position) searchResultTitleRes else historyList[position - previousOffset - 1]
            } else {
                previousOffset += historyLength + 1
            }
        }
        if (suggestionList.isNotEmpty()) {
            if (position <= previousOffset + suggestionList.size) {
                return if (previousOffset == position) null else suggestionList[position - previousOffset - 1]
            } else {
                previousOffset += suggestionList.size + 1
            }
        }
        if (searchList.isNotEmpty()) {
            if (position <= previousOffset + searchList.size) {
                return if (previousOffset == position) searchResultTitleRes else searchList[position - previousOffset - 1]
            }
        }
        return null
    }

    fun removeHistoryItem(keyword: String?) {
        historyList.remove(keyword)
    }

    fun setSuggestions(list: List<Banner>?) {
        suggestionList.clear()
        if(!list.isNullOrEmpty()) { suggestionList.addAll(list) }
        loading.set(false)
        searchList.clear()
    }

    fun setHistory(list: List<String>?) {
        historyList.clear()
        if(!list.isNullOrEmpty()) { historyList.addAll(list) }
        loading.set(false)
        searchList.clear()
    }

    /**
     * Empties every section so only the processing row remains and getItemCount returns 1.
     */
    fun showLoading() {
        loading.set(true)
        hotKeywords.clear()
        historyList.clear()
        suggestionList.clear()
        searchList.clear()
    }

    fun setHotKeywords(list: List<String>?) {
        hotKeywords.clear()
        if (!list.isNullOrEmpty()) {
            hotKeywords.addAll(list)
        }
        loading.set(false)
        searchList.clear()
    }

    /**
     * Keeps the query, which onBindViewHolder passes to each product row, and clears the keyword,
     * history and banner sections.
     */
    fun setSearchResults(list: List<Product>?, query: String?) {
        this.query = query
        searchList.clear()
        if(!list.isNullOrEmpty()) { searchList.addAll(list) }
        loading.set(false)
        hotKeywords.clear()
        historyList.clear()
        suggestionList.clear()
    }

    override fun getItemCount(): Int {
        // Sums each section's rows: one for loading and two for hot keywords. History adds a
        // header plus up to two rows, and suggestions and results each add a header plus every
        // item, so four products alone give 5.
        return (if(loading.get()) 1 else 0) + (if(hotKeywords.isEmpty()) 0 else 2) + (if(historyList.isEmpty()) 0 else (1 + historyList.size.coerceAtMost(2))) + (if(suggestionList.isEmpty()) 0 else suggestionList.size + 1) + (if(searchList.isEmpty()) 0 else (searchList.size + 1))
    }

    /**
     * Header positions map to the divider type except for results, whose header has its own type;
     * positions no section covers fall through to the default of 0, the divider type.
     */
    override fun getItemViewType(position: Int): Int {
        var previousOffset = 0
        if(loading.get()) {
            if(position == 0) {
                return ITEM_VIEW_TYPE_PROCESSING
            }
            previousOffset++
        }
        if(hotKeywords.isNotEmpty()) {
            if(position <= previousOffset + 1) {
                return if(previousOffset != position) ITEM_VIEW_TYPE_RECOMMENDED_KEYWORDS else ITEM_VIEW_TYPE_DIVIDER
            } else {
                previousOffset += 2       // header + hot keywords
            }
        }
        if(historyList.isNotEmpty()) {
            val historyLength = historyList.size.coerceAtMost(2)
            if(position <= previousOffset + historyLength) {
                return if(previousOffset != position) ITEM_VIEW_TYPE_HISTORY else ITEM_VIEW_TYPE_DIVIDER
            } else {
                previousOffset += historyLength + 1 // header + history
            }
        }
        if(suggestionList.isNotEmpty()) {
            if(position <= previousOffset + suggestionList.size) {
                return if(previousOffset != position) ITEM_VIEW_TYPE_SUGGESTION else ITEM_VIEW_TYPE_DIVIDER
            } else {
                previousOffset += historyList.size + 1
            }
        }
        if(searchList.isNotEmpty()) {
            if(position <= previousOffset + searchList.size) {
                return if(previousOffset != position) ITEM_VIEW_TYPE_SEARCH_RESULTS else ITEM_VIEW_TYPE_HEADER
            }
        }
        return super.getItemViewType(position)
    }

    /**
     * The processing row has nothing to bind; divider, header and banner rows check the item's
     * type first and skip binding when it does not match.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemAt(position)
        if(holder !is ProcessingViewHolder) {
            when(holder) {
                is HeaderViewHolder -> if (item is Int) {
                    holder.bind(holder.itemView.context?.getString(item))
                }
                is DividerViewHolder -> if (item == null || item is Int) {
                    // Suggestion headers arrive here with a null item and get no title, and the
                    // second argument is false only for the first row.
                    holder.bind(if (item == null) null else holder.itemView.context?.getString(item as Int), position != 0)
                }
                is RecommendedKeywordsHolder -> holder.bindKeywords(item as List<String>, listener)
                is BannerViewHolder -> if(item is Banner) { holder.bind(item, suggestionList.indexOf(item)) }
                is KeywordViewHolder -> {
                    if(item is Product) { holder.bindTheme(item, query, listener) }
                    else if(item is String) { holder.bind(item, listener) }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            ITEM_VIEW_TYPE_DIVIDER -> DividerViewHolder.Companion.create(parent)
            ITEM_VIEW_TYPE_SEARCH_RESULTS -> KeywordViewHolder.Companion.create(parent)
            ITEM_VIEW_TYPE_RECOMMENDED_KEYWORDS -> RecommendedKeywordsHolder.create(parent)
            ITEM_VIEW_TYPE_HISTORY -> KeywordViewHolder.Companion.create(parent)
            // Banners are sized to the display width less the side gap on each side.
            ITEM_VIEW_TYPE_SUGGESTION -> BannerViewHolder.Companion.create(parent, parent.context.resources.let {
                ViewUtils.getDisplayMetricsSize(parent.context as Activity).width - (2 * it.getDimensionPixelSize(R.dimen.search_list_side_gap))
            })
            ITEM_VIEW_TYPE_HEADER -> HeaderViewHolder.Companion.create(parent)
            ITEM_VIEW_TYPE_PROCESSING -> ProcessingViewHolder.Companion.create(parent)
            else -> DividerViewHolder.Companion.create(parent)
        }
    }
}
