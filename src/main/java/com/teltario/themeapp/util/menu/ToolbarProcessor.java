/*
 * Sets up a fragment's toolbar with an overflow button that opens a ThemePopupMenu of OverflowMenu
 * entries, plus a badge shown while any tracked entry is flagged new in NewFeaturePreferenceUtils.
 * The owning fragment forwards onCreate, onSaveInstanceState, onDestroyView and onResume to it.
 * initToolbar must run before the popup can show, because it builds the sorted entry list and
 * finds the badge view. Popup visibility is saved with the fragment state and, after recreation,
 * the popup reopens on the next resume. Clicking an entry clears its new flag, refreshes the
 * badge, launches the matching screen and dismisses the popup.
 */
package com.teltario.themeapp.util.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.themeapp.AboutActivity;
import com.teltario.themeapp.R;
import com.teltario.themeapp.util.ThemeUtils;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

public class ToolbarProcessor {
    private static final String KEY_IS_SHOWING_OVERFLOW_POPUP = "is_showing_overflow_popup";

    /**
     * Set only from restored state and consumed by onResume.
     */
    private boolean mIsShowingOverflowPopup = false;

    private Fragment mFragment;
    /**
     * Captured at construction; getActivity returns null if the fragment is not attached then.
     */
    private Activity mActivity;

    private ThemePopupMenu mThemePopupMenu;
    /**
     * The click listener maps a popup position straight into this list, so it must keep the order
     * handed to ThemePopupMenu.
     */
    protected ArrayList<OverflowMenu> mOverflowMenus = new ArrayList<>();

    private View mOptionBadgeView;

    public ToolbarProcessor(Fragment fragment) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
    }

    public void onCreate(Bundle savedInstanceState) {
        mIsShowingOverflowPopup = savedInstanceState.getBoolean(KEY_IS_SHOWING_OVERFLOW_POPUP);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written if the popup was never built, so the restore reads false.
        if (mThemePopupMenu != null) {
            outState.putBoolean(KEY_IS_SHOWING_OVERFLOW_POPUP, mThemePopupMenu.isShowing());
        }
    }

    public void onDestroyView() {
        if (mThemePopupMenu != null) {
            // The popup instance is kept and re-anchored on the next show.
            mThemePopupMenu.dismiss();
        }
    }

    public void onResume() {
        if (mIsShowingOverflowPopup) {
            mIsShowingOverflowPopup = false;

            // Posting to the current thread's looper runs the show after onResume returns rather
            // than inside it.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onShowOverflowMenu();
                    handler.removeCallbacks(this);
                }
            });
        }
    }

    public void initToolbar(Toolbar toolbar) {
        // The menu must hold menu_more_option with an action view containing the badge view;
        // otherwise the lookups below return null and this throws.
        toolbar.inflateMenu(R.menu.main);

        MenuItem optionMenu = toolbar.getMenu().findItem(R.id.menu_more_option);
        View optionMenuItemView = optionMenu.getActionView();
        mOptionBadgeView = optionMenuItemView.findViewById(R.id.asus_ic_menu_badge);

        optionMenuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu_more_option:
                        mFragment.getActivity().supportInvalidateOptionsMenu();

                        onShowOverflowMenu();
                        break;
                }
            }
        });

        //initialize overflow menu and then check whether remove or not
        initOverflowMenu();

        // With no entries the button is removed, though the badge view was already looked up;
        // sorting follows enum declaration order.
        if (mOverflowMenus.isEmpty()) {
            toolbar.getMenu().removeItem(R.id.menu_more_option);
        } else {
            Collections.sort(mOverflowMenus);
        }

        refreshOptionMenuBadge();
    }

    private void onShowOverflowMenu() {
        // The anchor is looked up from the fragment's current view on each show, so a recreated
        // view is picked up through setAnchorView.
        View anchorView = mFragment.getView().findViewById(R.id.menu_more_option);

        if (mThemePopupMenu == null) {
            mThemePopupMenu = new ThemePopupMenu(mActivity, anchorView, mOverflowMenus);
            mThemePopupMenu.setGravity(Gravity.END);
            mThemePopupMenu.setItemClickListener(mOverflowItemClickListener);
        } else {
            mThemePopupMenu.setAnchorView(anchorView);
        }

        mThemePopupMenu.show();
    }

    /**
     * Starts from every constant, then drops ENCOURAGE, ZENFAMILY and SHARE_CREATION. This leaves
     * FEEDBACK and ABOUT.
     */
    private void initOverflowMenu() {
        mOverflowMenus.clear();
        mOverflowMenus.addAll(EnumSet.allOf(OverflowMenu.class));
        mOverflowMenus.remove(OverflowMenu.ENCOURAGE);
        mOverflowMenus.remove(OverflowMenu.ZENFAMILY);
        // This version of the app holds no share-creation screen.
        mOverflowMenus.remove(OverflowMenu.SHARE_CREATION);

        if (ThemeUtils.isChinaSku()) {
            mOverflowMenus.remove(OverflowMenu.ZENFAMILY);
        }
    }

    AdapterView.OnItemClickListener mOverflowItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // pos indexes mOverflowMenus, the same list the popup was built from.
            OverflowMenu item = mOverflowMenus.get(pos);
            // Clears the entry's new flag before the badge is recomputed from the stored flags.
            NewFeaturePreferenceUtils.getInstance(mActivity).setNewFeaturePreference(item.getName(), false);
            refreshOptionMenuBadge();

            if (item == OverflowMenu.ZENFAMILY) {
                jumpToGooglePlay();
            } else if (item == OverflowMenu.ENCOURAGE) {
                jumpToGooglePlay();
            } else if (item == OverflowMenu.FEEDBACK) {
                UserVoice.launchUserVoice(mActivity);
            } else if (item == OverflowMenu.ABOUT) {
                mFragment.startActivity(new Intent(mActivity, AboutActivity.class));
            }

            // Dismissed after the launch call for every entry.
            mThemePopupMenu.dismiss();
        }
    };

    /**
     * Static so screens without a processor can use it; back acts only when the view's context is
     * itself an Activity, and a wrapped context does nothing.
     */
    public static void initBackOnlyToolbar(final Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.asus_theme_store_ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getContext() instanceof Activity) {
                    ((Activity) view.getContext()).onBackPressed();
                }

            }

        });
    }

    private void refreshOptionMenuBadge() {
        if (mOptionBadgeView != null) {
            // Uses the live stored flags rather than the singleton's cached value.
            mOptionBadgeView.setVisibility(NewFeaturePreferenceUtils.getInstance(mActivity).refreshNewFeatureStatus()
                    ? View.VISIBLE : View.GONE);
        }
    }

    private void jumpToGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market scheme opens this app's own store listing.
        intent.setData(Uri.parse("market://details?id=com.teltario.themeapp"));
        mFragment.startActivity(intent);
    }
}
