/*
 * Shows local themes in a grid. onCreateView inflates the layout, sets up the toolbar and decides
 * whether it is visible, applies window insets to the RecyclerView, and attaches a
 * LocalThemesAdapter and a vertical GridLayoutManager. The grid's column count comes from a
 * resource. The adapter is created on first use through adapterLazy, so the RecyclerView and the
 * span lookup share one instance. updateToolbarVisibility lets callers show or hide the toolbar
 * later; it does nothing while the fragment has no view.
 */
package app.themes.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import app.product.data.RemoteThemeData;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.support.ViewUtils;
import app.support.WindowInsetsHelper;
import app.toolbarmenu.ToolbarFragment;

import com.teltario.themeapp.R;

public final class LocalThemesFragment extends ToolbarFragment {
    /**
     * Holds the adapter factory; the adapter is built on the first getValue and reused after that.
     */
    private final Lazy adapterLazy;

    public LocalThemesFragment() {
        final class AdapterInitializer extends Lambda<LocalThemesAdapter> implements Function0<LocalThemesAdapter> {
            AdapterInitializer() {
                super(0);
            }

            @Override
            public final LocalThemesAdapter invoke() {
                // The adapter receives this fragment.
                return new LocalThemesAdapter(LocalThemesFragment.this);
            }
        }

        this.adapterLazy = LazyKt.lazy(new AdapterInitializer());
    }

    /**
     * Static accessor that gives the span lookup's anonymous class a path to the private
     * getAdapter.
     */
    public static final LocalThemesAdapter adapterOf(LocalThemesFragment fragment) {
        return fragment.getAdapter();
    }

    private final LocalThemesAdapter getAdapter() {
        return (LocalThemesAdapter) this.adapterLazy.getValue();
    }

    /**
     * Changes the toolbar and its bottom line together, and only when the toolbar's current state
     * differs from the one asked for.
     */
    private final void setToolbarVisible(View view, boolean visibility) {
        if (view != null) {
            View toolbarLayout = view.findViewById(R.id.asus_theme_me_tool_bar_layout);
            View toolbarBottomLine = view.findViewById(R.id.asus_theme_me_tool_bar_bottom_line);
            if (!visibility) {
                // 8 is View.GONE, so the views are hidden only if the toolbar is not already gone.
                if (8 != toolbarLayout.getVisibility()) {
                    toolbarLayout.setVisibility(View.GONE);
                    toolbarBottomLine.setVisibility(View.GONE);
                }
            } else if (toolbarLayout.getVisibility() != View.VISIBLE) {
                toolbarLayout.setVisibility(View.VISIBLE);
                toolbarBottomLine.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        final View view = inflater.inflate(R.layout.asus_theme_fragment_image_gridview_list, container, false);
        this.setupToolbar((Toolbar) view.findViewById(R.id.asus_theme_me_tool_bar), R.drawable.asus_theme_store_ic_menu);

        // The toolbar shows only in landscape with a network connection; in portrait it is hidden
        // whatever the connectivity.
        boolean isUserOnline = !ViewUtils.isPortrait(this.getContext()) && RemoteThemeData.isNetworkConnected(this.getContext());
        this.setToolbarVisible(view, isUserOnline);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.asus_theme_chooser_gridview);
        // cutout and bottom keep their defaults (true, false); margin false means padding.
        WindowInsetsHelper.INSTANCE.applyInsetsToView(recyclerView, true, false, true, !RemoteThemeData.isNetworkConnected(this.getContext()), true, false);

        recyclerView.setAdapter(this.getAdapter());

        Context roamContext;
        // The layout manager gets the application context when the fragment has a context, and
        // null otherwise.
        final GridLayoutManager layoutManager = new GridLayoutManager((roamContext = this.getContext()) != null ? roamContext.getApplicationContext() : null, this.getResources().getInteger(R.integer.local_themes_fragment_numColumns));

        // 1 is RecyclerView.VERTICAL, so the rows stack downward.
        layoutManager.setOrientation(1);
        // Items of view type 0 span the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a 3-column grid, a type-0 item gets span 3 and every other item gets span
                // 1.
                return LocalThemesFragment.adapterOf(LocalThemesFragment.this).getItemViewType(position) == 0 ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Kotlin null-check on the inflated view; the message string is used only if the check
        // fails.
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026          }\n            }");
        return view;
    }

    public final void updateToolbarVisibility(boolean enabled) {
        // getView is null before onCreateView or after the view is destroyed, and
        // setToolbarVisible then changes nothing.
        this.setToolbarVisible(this.getView(), enabled);
    }
}
