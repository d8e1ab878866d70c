/*
 * Hosts a three-tab screen on TabbedFragment. The Theme and Wallpaper pages are built by the
 * ThemeStatusHostFragment factory, and the Me page is a LocalThemesFragment. Each tab gets a
 * custom view whose dot starts hidden; updateRedDotVisibility later shows it for Theme or
 * Wallpaper when ProductRepository reports that product type installed and the tab is not the
 * current one. Selecting a tab hides its dot, logs a screen view and clears that product type's
 * new flag. setupTabViews moves the TabLayout to the bottom of the parent ThemeAppFragment's
 * banner container.
 */
package app.store.fragment

import analytics.tracking.EventTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.catalog.Product
import app.listing.StoreListFragment
import app.listing.ThemeStatusHostFragment
import app.product.data.ProductRepository
import app.support.WindowInsetsHelper
import app.theme.ThemeUtils
import app.themes.ui.LocalThemesFragment
import com.google.android.material.tabs.TabLayout

class AppThemeTabsFragment : TabbedFragment<AppThemeTabsFragment.TabPage>() {

    /**
     * These constants are the page ids. createPageIds lists them in declaration order, so
     * positions 0, 1 and 2 are Theme, Wallpaper and Me.
     */
    enum class TabPage {
        Theme, Wallpaper, Me
    }

    override fun createPageIds(): Array<TabPage> {
        // This order sets the tab positions that getPageIdAt maps back to ids.
        return arrayOf(TabPage.Theme, TabPage.Wallpaper, TabPage.Me)
    }

    /**
     * The when covers every enum constant, so it needs no else. Theme and Wallpaper share one host
     * class and differ only by product type.
     */
    override fun createFragment(pageId: TabPage): Fragment {
        return when (pageId) {
            TabPage.Theme -> ThemeStatusHostFragment.factory.newInstance(Product.ProductType.Theme)
            TabPage.Wallpaper -> ThemeStatusHostFragment.factory.newInstance(Product.ProductType.Wallpaper)
            TabPage.Me -> LocalThemesFragment()
        }
    }

    /**
     * The view is inflated with a null parent, so layout_ attributes on the layout's root are not
     * applied. A null pageId falls to the else branch, which sets no icon or label.
     */
    override fun createTabView(inflater: LayoutInflater, pageId: TabPage?): View {
        val root = inflater.inflate(com.teltario.themeapp.R.layout.asus_theme_tab_theme_app, null)

        val title = root.findViewById<TextView?>(com.teltario.themeapp.R.id.asus_theme_tab_theme_app_text)
        val icon = root.findViewById<ImageView?>(com.teltario.themeapp.R.id.asus_theme_tab_theme_app_icon)

        // The dot is hidden on creation. updateRedDotVisibility and onPageSelected decide later
        // whether it shows.
        val redDot = root.findViewById<View?>(com.teltario.themeapp.R.id.asus_theme_tab_theme_app_red_dot)
        if (redDot != null) {
            redDot.visibility = View.GONE
        }

        // Icon and label resources for each tab
        val res = when (pageId) {
            TabPage.Theme -> com.teltario.themeapp.R.drawable.asus_theme_store_ic_theme to com.teltario.themeapp.R.string.app_name
            TabPage.Wallpaper -> com.teltario.themeapp.R.drawable.asus_theme_store_ic_wallpaper to com.teltario.themeapp.R.string.asus_theme_chooser_wallpaper
            TabPage.Me -> com.teltario.themeapp.R.drawable.asus_theme_store_ic_me to com.teltario.themeapp.R.string.asus_theme_me
            else -> null
        }
        if (res != null) {
            icon?.setImageResource(res.first)
            title?.setText(res.second)
        }

        return root
    }

    override fun setupTabViews(page: TabLayout, actionBar: View?, bottomBar: View?) {
        page.setSelectedTabIndicator(null)
        // The TabLayout must leave its current parent before banner.addView, because Android
        // refuses to add a view that already has a parent.
        val parent = page.parent as ViewGroup
        parent.removeView(page)

        // Move the tab layout to the bottom of the host fragment's container
        val banner = (parentFragment as? ThemeAppFragment)?.bannerContainer
        if (banner != null) {
            WindowInsetsHelper.applyInsetsToView(page, false, false, false, false, false, true)
            val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            banner.addView(page, lp)
        }

        // The navigation bar is recoloured whether or not a banner container was found.
        WindowInsetsHelper.setNavigationBarColor(activity, ThemeUtils.bottomNavigationColor(context), ThemeUtils.backgroundColor(context))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Dots are computed once the activity exists, and again on every refreshPages.
        updateRedDotVisibility()
    }

    /**
     * This returns early when the fragment is detached. For example, if Theme is installed and the
     * current page is Wallpaper, the Theme dot shows and the Wallpaper dot is hidden. The Me tab
     * never gets a dot from here.
     */
    private fun updateRedDotVisibility() {
        val context = context ?: return

        val visibilityTheme = if (ProductRepository.isInstalled(context, Product.ProductType.Theme) && TabPage.Theme != currentPageId) View.VISIBLE else View.GONE
        setRedDotVisibility(TabPage.Theme, visibilityTheme)

        val visibilityWallpaper = if (ProductRepository.isInstalled(context, Product.ProductType.Wallpaper) && TabPage.Wallpaper != currentPageId) View.VISIBLE else View.GONE
        setRedDotVisibility(TabPage.Wallpaper, visibilityWallpaper)
    }

    override fun refreshPages() {
        // The dots are updated before the base class refreshes the pages.
        updateRedDotVisibility()
        super.refreshPages()
    }

    override fun getDefaultPageId(): TabPage {
        return TabPage.Theme
    }

    /**
     * selectPage runs before the lookup so the Theme page is the visible one. The list refreshes
     * only when the host's current child is a StoreListFragment; otherwise nothing else happens.
     */
    fun refreshThemeTab() {
        selectPage(TabPage.Theme)
        val pageFragment = getFragment(TabPage.Theme)
        if (pageFragment is ThemeStatusHostFragment) {
            val currentFragment = pageFragment.currentFragment
            if (currentFragment is StoreListFragment) {
                currentFragment.refresh()
            }
        }
    }

    /**
     * This works like refreshThemeTab, but for the Wallpaper page.
     */
    fun refreshWallpaperTab() {
        selectPage(TabPage.Wallpaper)
        val pageFragment = getFragment(TabPage.Wallpaper)
        if (pageFragment is ThemeStatusHostFragment) {
            val currentFragment = pageFragment.currentFragment
            if (currentFragment is StoreListFragment) {
                currentFragment.refresh()
            }
        }
    }

    /**
     * Swiping is off, so tabs change only through selection. The two scroll callbacks below
     * deliberately do nothing.
     */
    override fun isSwipeEnabled(): Boolean = false

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // A position with no page id skips all of the steps below.
        val pageId = getPageIdAt(position)
        if (pageId != null) {
            setRedDotVisibility(pageId, View.GONE)

            reportTabSelected(pageId)

            when (pageId) {
                // The Me tab clears no flag.
                TabPage.Theme -> ProductRepository.clearNewFlag(context, Product.ProductType.Theme)
                TabPage.Wallpaper -> ProductRepository.clearNewFlag(context, Product.ProductType.Wallpaper)
                else -> {}
            }
        }
    }

    /**
     * Each step is null-safe, so this does nothing when the tab view or its dot is missing.
     */
    private fun setRedDotVisibility(pageId: TabPage?, visibility: Int) {
        val view = getTabView(pageId)
        val dot = view?.findViewById<View?>(com.teltario.themeapp.R.id.asus_theme_tab_theme_app_red_dot)
        dot?.setVisibility(visibility)
    }

    private fun reportTabSelected(pageId: TabPage?) {
        // The Me page is always logged.
        if (TabPage.Me == pageId) {
            EventTracker.logScreenView(this, "Me Page")
        } else {
            // The other pages are logged only when their fragment is already added.
            val subPageFragment = getFragment(pageId)?.takeIf { it.isAdded }
            if (subPageFragment != null) {
                val prefix =  if (TabPage.Theme == pageId) {
                    "Theme Tab"
                } else {
                    "Wallpaper Tab"
                }
                // The section label is appended to the prefix. For example, Wallpaper with
                // Featured logs "Wallpaper Tab Featured". A host with any other status, or a
                // fragment that is not a ThemeStatusHostFragment, logs nothing.
                if (subPageFragment is ThemeStatusHostFragment) {
                    when (subPageFragment.onlineStatus) {
                        StoreListFragment.StoreListSection.Category -> EventTracker.logScreenView(this, "$prefix Category")
                        StoreListFragment.StoreListSection.Featured -> EventTracker.logScreenView(this, "$prefix Featured")
                        StoreListFragment.StoreListSection.All -> EventTracker.logScreenView(this, "$prefix ALL")
                        else -> {}
                    }
                }
            }
        }
    }


}
