/*
 * Configures a fragment's toolbar menus and runs an overflow popup that lists MenuItem2 entries.
 * setupMainToolbar inflates the main menu, keeps the more-options action view as the popup anchor
 * along with its badge view, and fills menuItems. Clicking that view builds or reuses the
 * MenuPopupHelper. A click inside the popup opens the chosen screen, marks the entry seen and
 * refreshes the badge. saveState, restoreState and restoreOverflowAfterResume carry whether the
 * popup was showing across recreation, and every activity access goes through getActivity, which
 * yields null once the fragment is not added.
 */
package app.toolbarmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.settings.MenuItem2;
import app.settings.MenuNewDotStore;
import app.settings.MenuPopupHelper;

import common.NavigationHost;

import app.support.DeviceInfo;
import app.support.ThemeIntents;
import app.support.ViewUtils;

import app.theme.ThemeUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import androidx.appcompat.content.res.AppCompatResources;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;

import java.util.ArrayList;
import java.util.EnumSet;

import java.util.Collections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ToolbarMenuController {
    public static final Companion companion = new Companion(null);
    /**
     * anchorView and badgeView are set by setupMainToolbar and stay null until then;
     * showOverflowMenu and updateBadgeVisibility rely on them.
     */
    private View anchorView;
    private View badgeView;
    /**
     * The popup is created on the first showOverflowMenu call and reused after that; saveState
     * writes nothing while it is null.
     */
    private MenuPopupHelper overflowPopup;
    private final Fragment fragment;
    /**
     * Set from the saved bundle by restoreState, and cleared by restoreOverflowAfterResume before
     * the popup is reopened.
     */
    private boolean overflowShowing;
    /**
     * Entries shown in the popup, in popup order; positions from the popup's click listener index
     * into this list.
     */
    private final ArrayList menuItems = new ArrayList();
    /**
     * Both listeners are built on first use, and the same instance is returned afterwards.
     */
    private final Lazy overflowItemClickListener = LazyKt.lazy(new ItemClickProvider());
    private final Lazy menuItemClickListener = LazyKt.lazy(new MenuClickProvider());

    private final class ItemClickProvider extends Lambda implements Function0 {
        ItemClickProvider() {
            super(0);
        }

        @Override
        public final AdapterView.OnItemClickListener invoke() {
            ToolbarMenuController toolbarMenuController = ToolbarMenuController.this;
            return (adapterView, view, i, j) -> onOverflowItemClick(toolbarMenuController, adapterView, view, i, j);
        }
    }

    private final class MenuClickProvider extends Lambda implements Function0 {
        MenuClickProvider() {
            super(0);
        }

        @Override
        public final Toolbar.OnMenuItemClickListener invoke() {
            ToolbarMenuController toolbarMenuController = ToolbarMenuController.this;
            return menuItem -> onAccountMenuItemClick(toolbarMenuController, menuItem);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public ToolbarMenuController(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
    }

    /**
     * Position i picks the entry from menuItems, the same list handed to the popup, so popup rows
     * and list positions line up. The entry is marked seen before the badge is refreshed, so the
     * badge hides once no unseen entry remains. Entries outside the three cases open nothing but
     * still close the popup.
     */
    private static final void onOverflowItemClick(ToolbarMenuController toolbarMenuController, AdapterView adapterView, View view, int i, long j) {
        MenuItem2 menuItem2 = (MenuItem2) toolbarMenuController.menuItems.get(i);
        MenuNewDotStore store = new MenuNewDotStore(toolbarMenuController.getActivity());
        Intrinsics.checkNotNullExpressionValue(menuItem2, "item");
        store.markSeen(menuItem2);
        toolbarMenuController.updateBadgeVisibility();
        switch (menuItem2) {
            case Settings:
                ThemeIntents.INSTANCE.openThemeSettings(toolbarMenuController.getActivity());
                break;
            case FAQ:
                ThemeIntents.INSTANCE.openThemeArticle(toolbarMenuController.getActivity());
                break;
            case LanguagePlugin:
                ThemeIntents.INSTANCE.openMlKitManager(toolbarMenuController.getActivity());
                break;
        }
        MenuPopupHelper menuPopupHelper = toolbarMenuController.overflowPopup;
        if (menuPopupHelper != null) {
            menuPopupHelper.dismiss();
        }
    }

    /**
     * Opens sync settings for the account item; every item, including unknown ones, is reported as
     * handled by returning true.
     */
    private static final boolean onAccountMenuItemClick(ToolbarMenuController toolbarMenuController, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_account_setting) {
            ThemeIntents.INSTANCE.openSyncSettings(toolbarMenuController.getActivity());
            return true;
        }
        return true;
    }

    private final void notifyHostActivity(NavigationHost hostCallback) {
        if (hostCallback != null) {
            hostCallback.onAction(9);
        }
    }

    /**
     * Returns null whenever the fragment is not added, even if it has an activity.
     */
    private final Activity getActivity() {
        androidx.fragment.app.FragmentActivity activity = this.fragment.getActivity();
        if (!this.fragment.isAdded()) {
            return null;
        }
        return activity;
    }

    /**
     * Returns null when there is no activity; callers then fall back to the resource-id setter,
     * which resolves the drawable through the view's own context.
     */
    private final Drawable loadIcon(int i) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return AppCompatResources.getDrawable(activity, i);
    }

    private final Toolbar.OnMenuItemClickListener getMenuItemClickListener() {
        return (Toolbar.OnMenuItemClickListener) this.menuItemClickListener.getValue();
    }

    private final AdapterView.OnItemClickListener getOverflowItemClickListener() {
        return (AdapterView.OnItemClickListener) this.overflowItemClickListener.getValue();
    }

    /**
     * Rebuilt from scratch on each call. EnumSet.allOf yields every constant in declaration order,
     * and FAQ is dropped when user feedback is disabled for the activity.
     */
    private final void populateMenuItems() {
        this.menuItems.clear();
        EnumSet allItems = EnumSet.allOf(MenuItem2.class);
        this.menuItems.addAll(allItems);
        if (!DeviceInfo.INSTANCE.isUserFeedbackEnabled(getActivity())) {
            this.menuItems.remove(MenuItem2.FAQ);
        }
    }

    private static final void onMoreOptionClick(ToolbarMenuController toolbarMenuController, View view) {
        Intrinsics.checkNotNullParameter(toolbarMenuController, "this$0");
        // The listener sits on the more-options action view, and clicks reporting any other id are
        // ignored.
        if (R.id.menu_more_option != view.getId()) {
            return;
        }
        Activity activity = toolbarMenuController.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        toolbarMenuController.showOverflowMenu();
    }

    private static final void onSearchClick(ToolbarMenuController toolbarMenuController, View view) {
        Intrinsics.checkNotNullParameter(toolbarMenuController, "this$0");
        Activity activity = toolbarMenuController.getActivity();
        // Only an activity implementing NavigationHost is told about the search click; other
        // activities, or no activity, get nothing.
        if (activity != null && (activity instanceof NavigationHost)) {
            toolbarMenuController.notifyHostActivity((NavigationHost) activity);
        }
    }

    private final void showOverflowMenu() {
        // A reused popup is re-anchored to the current anchorView, which a later setupMainToolbar
        // call may have replaced. A new popup shows menuItems aligned to the end edge and routes
        // clicks to onOverflowItemClick.
        MenuPopupHelper menuPopupHelper = this.overflowPopup;
        if (menuPopupHelper != null) {
            menuPopupHelper.setAnchorView(this.anchorView);
        } else {
            menuPopupHelper = new MenuPopupHelper(getActivity(), this.anchorView, this.menuItems);
            menuPopupHelper.setGravity(Gravity.END);
            menuPopupHelper.setOnItemClickListener(getOverflowItemClickListener());
            this.overflowPopup = menuPopupHelper;
        }
        menuPopupHelper.show();
    }

    private final void updateBadgeVisibility() {
        View view = this.badgeView;
        if (view == null) {
            return;
        }
        // 0 is View.VISIBLE and 8 is View.GONE, so the badge takes no space when no menu entry is
        // new.
        view.setVisibility(new MenuNewDotStore(getActivity()).hasNewMenus() ? 0 : 8);
    }

    private final void installNavigation(Toolbar toolbar) {
        // A loaded drawable is preferred; without an activity the resource-id overload is used
        // instead, so the icon is set either way.
        Drawable drawableLoadIcon = loadIcon(R.drawable.asusresx_ic_ab_back_material);
        if (drawableLoadIcon != null) {
            toolbar.setNavigationIcon(drawableLoadIcon);
        } else {
            toolbar.setNavigationIcon(R.drawable.asusresx_ic_ab_back_material);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ToolbarMenuController.onNavigationClick(ToolbarMenuController.this, view);
            }
        });
    }

    private static final void onNavigationClick(ToolbarMenuController toolbarMenuController, View view) {
        Intrinsics.checkNotNullParameter(toolbarMenuController, "this$0");
        Context context = view.getContext();
        Activity activity = toolbarMenuController.getActivity();
        // The clicked view's context is tried first and the fragment's activity second; when
        // neither implements OnBackInvokedCallback, the click does nothing.
        OnBackInvokedCallback contextCallback = context instanceof OnBackInvokedCallback ? (OnBackInvokedCallback) context : null;
        if (contextCallback == null) {
            OnBackInvokedCallback activityCallback = activity instanceof OnBackInvokedCallback ? (OnBackInvokedCallback) activity : null;
            if (activityCallback != null) {
                activityCallback.onBackInvoked();
                return;
            }
            return;
        }
        contextCallback.onBackInvoked();
    }

    public final void restoreState(Bundle bundle) {
        // A null bundle and a missing key both give false, so the popup only reopens when
        // saveState wrote true.
        this.overflowShowing = bundle != null && bundle.getBoolean("is_showing_overflow_popup");
    }

    public final void dismissOverflowMenu() {
        MenuPopupHelper menuPopupHelper = this.overflowPopup;
        if (menuPopupHelper != null) {
            menuPopupHelper.dismiss();
        }
    }

    public final void restoreOverflowAfterResume() {
        if (this.overflowShowing) {
            // Cleared first so that each saved state reopens the popup at most once.
            this.overflowShowing = false;
            // The no-argument Handler uses the current thread's looper, so posting runs
            // showOverflowMenu after onResume has returned rather than during it.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ToolbarMenuController.this.showOverflowMenu();
                    handler.removeCallbacks(this);
                }
            };
            handler.post(runnable);
        }
    }

    public final void saveState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        MenuPopupHelper menuPopupHelper = this.overflowPopup;
        if (menuPopupHelper != null) {
            // Records isShowing only if the popup exists; if it was never opened, nothing is
            // written and restoreState later reads false.
            bundle.putBoolean("is_showing_overflow_popup", menuPopupHelper.isShowing());
        }
    }

    public final void setupNavigation(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        installNavigation(toolbar);
    }

    public final void setupAccountToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        toolbar.inflateMenu(R.menu.purchase_history);
        MenuItem itemFindItem = toolbar.getMenu().findItem(R.id.menu_account_setting);
        if (itemFindItem != null) {
            View actionView = itemFindItem.getActionView();
            if (actionView != null) {
                // The action view gets the item's title as its content description, so
                // accessibility services can announce an icon-only item.
                actionView.setContentDescription(itemFindItem.getTitle());
            }
            Drawable drawableLoadIcon = loadIcon(R.drawable.asus_theme_store_ic_me);
            if (drawableLoadIcon != null) {
                itemFindItem.setIcon(drawableLoadIcon);
            }
        }
        // The listener is the lazily created one, so repeated setup calls reuse the same instance.
        toolbar.setOnMenuItemClickListener(getMenuItemClickListener());
        installNavigation(toolbar);
    }

    /**
     * Swaps the more-options icon that setupMainToolbar set; i is a drawable resource.
     */
    public final void setMenuIcon(Toolbar toolbar, int i) {
        // Nothing changes if the toolbar, the more-options item, its action view or the icon view
        // is missing.
        MenuItem item = toolbar == null ? null : toolbar.getMenu().findItem(R.id.menu_more_option);
        View moreIconView = item == null || item.getActionView() == null ? null
                : item.getActionView().findViewById(R.id.asus_ic_menu_more);
        if (moreIconView != null) {
            Drawable drawableLoadIcon = loadIcon(i);
            if (drawableLoadIcon != null) {
                moreIconView.setBackground(drawableLoadIcon);
            } else {
                moreIconView.setBackgroundResource(i);
            }
        }
    }

    public final void setupMainToolbar(Toolbar toolbar, int i) {
        if (toolbar == null) {
            return;
        }
        // Must run before any more-options click or badge refresh, because it stores anchorView
        // and badgeView and fills menuItems; i is the drawable resource for the more-options icon.
        toolbar.inflateMenu(R.menu.main);
        MenuItem itemFindItem = toolbar.getMenu().findItem(R.id.menu_search);
        if (itemFindItem != null) {
            View actionView = itemFindItem.getActionView();
            if (actionView != null) {
                actionView.setContentDescription(itemFindItem.getTitle());
                ViewUtils.instance.tintRecursively(actionView, ThemeUtils.primaryTextColor(getActivity()));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public final void onClick(View view) {
                        ToolbarMenuController.onSearchClick(ToolbarMenuController.this, view);
                    }
                });
                Activity activity = getActivity();
                // The search view is VISIBLE (0) only when the host is a ThemeAppActivity whose
                // fragment controller reports search as visible. Otherwise it is INVISIBLE (4),
                // which keeps its space in the toolbar.
                actionView.setVisibility(Integer.valueOf(activity instanceof ThemeAppActivity
                        && ((ThemeAppActivity) activity).getFragmentController().isSearchVisible() ? 0 : 4).intValue());
            }
        }
        MenuItem itemFindItem2 = toolbar.getMenu().findItem(R.id.menu_more_option);
        if (itemFindItem2 != null) {
            View actionView2 = itemFindItem2.getActionView();
            if (actionView2 != null) {
                actionView2.setContentDescription(itemFindItem2.getTitle());
                // This view becomes the popup anchor, and its badge child is the view that
                // updateBadgeVisibility toggles.
                this.anchorView = actionView2;
                this.badgeView = actionView2.findViewById(R.id.asus_ic_menu_badge);
                View moreIconView = actionView2.findViewById(R.id.asus_ic_menu_more);
                Drawable drawableLoadIcon = loadIcon(i);
                if (drawableLoadIcon != null) {
                    moreIconView.setBackground(drawableLoadIcon);
                } else {
                    moreIconView.setBackgroundResource(i);
                }
                actionView2.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public final void onClick(View view) {
                        ToolbarMenuController.onMoreOptionClick(ToolbarMenuController.this, view);
                    }
                });
            }
        }
        populateMenuItems();
        ArrayList items = this.menuItems;
        Unit result = null;
        // items becomes null when the list is empty, so result stays null and the more-options
        // item is removed below. Otherwise the list is sorted, and because enum constants compare
        // by ordinal, the sort keeps declaration order.
        if (!(!items.isEmpty())) {
            items = null;
        }
        if (items != null) {
            Collections.sort(items);
            result = Unit.INSTANCE;
        }
        // No overflow entries left: drop the more-options item
        if (result == null) {
            toolbar.getMenu().removeItem(R.id.menu_more_option);
        }
        // Runs last so that the badge reflects the stored seen state as soon as the menu is built.
        updateBadgeVisibility();
    }
}
