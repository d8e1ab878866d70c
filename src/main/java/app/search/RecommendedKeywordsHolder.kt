/*
 * Binds a list of keyword strings into the TagsView that fills a RecyclerView row, sizing the tag
 * area from the window width. A tap on a tag becomes a keyword selection followed by a search
 * through the adapter's listener.
 */
package app.search

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.support.ViewUtils
import com.teltario.themeapp.R
import com.teltario.themeapp.ui.TagsView

class RecommendedKeywordsHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val tagsView: TagsView by lazy { itemView as TagsView }
    fun bindKeywords(keywords: List<String>?, listener: SearchAdapter.SearchListener) {
        val activity = tagsView.context as? Activity
        if(!keywords.isNullOrEmpty()) {
            val paddingEnd = tagsView.resources.getDimensionPixelSize(R.dimen.search_list_side_gap)
            // The tag area is the window width minus the side gap on both sides, and in landscape
            // it also loses the status bar height; for example, a 1080 window with a 48 gap gives
            // 984 in portrait.
            tagsView.setTags(keywords, (ViewUtils.getWindowSize(activity).width - (2 * paddingEnd)).let { windowWidth ->
                    //subtract the statusBarHeight if landscape
                if(!ViewUtils.isPortrait(activity)) windowWidth - ViewUtils.instance.getStatusBarHeight(activity) else windowWidth
            })
            tagsView.setTagOnClickListener(TagClickListener(keywords, listener))
        }
    }

    private class TagClickListener(private val keywords: List<String>, private val listener: SearchAdapter.SearchListener): TagsView.OnTagClickListener {
        override fun onTagClick(view: View, index: Int) {
            // The tapped index picks the keyword, and onKeywordSelected runs before onSearch,
            // which gets true to mark the search as started from a keyword.
            keywords[index].apply {
                listener.onKeywordSelected(this)
                listener.onSearch(this, true)
            }
        }
    }

    companion object {
        fun create(viewGroup: ViewGroup): RecommendedKeywordsHolder {
            return RecommendedKeywordsHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.search_recommended_keywords_layout, viewGroup, false))
        }
    }
}
