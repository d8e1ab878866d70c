/*
 * Base activity that sets up the app theme, system bars and insets before its content is built. It
 * keeps a predictive-back callback registered only while back should be intercepted. onCreate
 * picks a theme resource from the dynamic-color flag and applies it, then sets up either
 * edge-to-edge layout or cutout handling. It then registers a back-stack listener, so each
 * fragment push or pop re-runs updateBackCallback. onDestroy removes both the listener and the
 * callback.
 */
package com.teltario.themeapp;

import android.os.Bundle;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import display.ThemeColorHelper;

import kotlin.jvm.internal.Intrinsics;

import res.drawable.InsetsHelper;

import app.support.WindowInsetsHelper;

public abstract class ThemedActivity extends AppCompatActivity implements OnBackInvokedCallback {
    private boolean dynamicColor;
    private boolean materialTheme;

    /**
     * Kept in a field so that the same listener object can be removed again in onDestroy.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> onBackStackChanged(this);

    private boolean backHandled;

    private static final void onBackStackChanged(ThemedActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.updateBackCallback();
    }

    private final int resolveThemeRes() {
        return isDynamicColor() ? InsetsHelper.getDynamicThemeRes(this, false) : InsetsHelper.getThemeRes(this);
    }

    private final void unregisterBackCallback() {
        getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this);
    }

    /** Tutorial pages answer true. */
    public boolean isTutorialActivity() {
        return false;
    }

    public boolean isBackHandled() {
        return backHandled;
    }

    public boolean isDynamicColor() {
        return dynamicColor;
    }

    public boolean isMaterialTheme() {
        return materialTheme;
    }

    public boolean isBackStackEmpty() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    // Back is intercepted only while it is handled here or fragments remain on the back stack.
    public final void updateBackCallback() {
        if (isBackHandled() || !isBackStackEmpty()) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, this);
        } else {
            unregisterBackCallback();
        }
    }

    @Override
    public void onBackInvoked() {
        if (!isBackHandled()) {
            // Forwarding to the OnBackPressedDispatcher lets it pop the fragment back stack or run
            // its own callbacks, and otherwise finish the activity.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and its decor are created with it.
        setTheme(resolveThemeRes());
        InsetsHelper.prepare(this);
        WindowInsetsHelper.setSystemBarsAppearance(this);
        super.onCreate(savedInstanceState);
        ThemeColorHelper.applyTheme(this, resolveThemeRes());
        if (isMaterialTheme()) {
            WindowInsetsHelper.INSTANCE.makeEdgeToEdge(this);
        } else {
            WindowInsetsHelper windowInsetsHelper = WindowInsetsHelper.INSTANCE;
            windowInsetsHelper.setCutoutEnabled(this);
            windowInsetsHelper.clearCutoutMode(this);
        }
        // Feature 1 is Window.FEATURE_NO_TITLE, and window features must be requested before any
        // content is set.
        supportRequestWindowFeature(1);
        // Registers the callback for the starting state, because the listener added next fires
        // only on later back-stack changes.
        updateBackCallback();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        unregisterBackCallback();
    }
}
