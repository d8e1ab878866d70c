/*
 * Base fragment that owns an optional ToolbarProcessor and forwards lifecycle callbacks to it
 * while the toolbar is enabled. Subclasses either call disableToolbar before initToolbar to hide
 * the toolbar, or let initToolbar build the processor. The enabled flag and the processor's popup
 * state are written to the saved bundle; when initToolbar runs after onCreate, the bundle kept
 * from recreation is replayed into the new processor.
 */
package com.teltario.themeapp.util.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ToolbarFragment extends Fragment{
    private static final String KEY_IS_TOOLBAR_ENABLE = "is_toolbar_enable";

    private boolean mIsToolbarEnable = true;
    private ToolbarProcessor mToolbarProcessor;
    /**
     * Held from recreation until initToolbar passes it to a new processor, then cleared so it is
     * replayed only once.
     */
    private Bundle mSavedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) { //recreate it
            mSavedInstanceState = savedInstanceState;
            // The flag still holds its field value here, since it is restored from the bundle only
            // after this call.
            if (mIsToolbarEnable && mToolbarProcessor != null) {
                mToolbarProcessor.onCreate(savedInstanceState);
            }
            // getBoolean yields false if the key is absent.
            mIsToolbarEnable = savedInstanceState.getBoolean(KEY_IS_TOOLBAR_ENABLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mIsToolbarEnable && mToolbarProcessor != null) {
            mToolbarProcessor.onSaveInstanceState(outState);
        }
        // Saved whether or not a processor exists, so a disabled toolbar stays disabled after
        // recreation.
        outState.putBoolean(KEY_IS_TOOLBAR_ENABLE, mIsToolbarEnable);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (mIsToolbarEnable && mToolbarProcessor != null) {
            mToolbarProcessor.onDestroyView();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsToolbarEnable && mToolbarProcessor != null) {
            mToolbarProcessor.onResume();
        }
    }

    /**
     * Each call builds a fresh processor, replacing any earlier one.
     */
    public void initToolbar(Toolbar toolbar) {
        if (mIsToolbarEnable) {
            mToolbarProcessor = new ToolbarProcessor(this);
            if (mSavedInstanceState != null) {
                mToolbarProcessor.onCreate(mSavedInstanceState);
                mSavedInstanceState = null;
            }
            mToolbarProcessor.initToolbar(toolbar);
        } else {
            // With no processor created, every lifecycle forward is skipped.
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Affects later initToolbar calls and also stops forwarding to a processor already built.
     */
    public void disableToolbar() {
        mIsToolbarEnable = false;
    }

    public boolean isToolbarEnable() {
        return mIsToolbarEnable;
    }
}
