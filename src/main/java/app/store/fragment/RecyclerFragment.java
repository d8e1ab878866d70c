/*
 * Gives list pages one RecyclerView, found by id in the layout from createContentView, plus a
 * scroll listener that reacts at the list's edges. saveScrollPosition runs from saveState,
 * onDestroyView, onConfigurationChanged and onSaveInstanceState, so the bundle holds a recent
 * position whenever the view is torn down. hideAndRestoreScroll hides the list, then a posted task
 * applies the stored position and shows it again. If the layout lacks the expected id, the field
 * stays null and every scroll helper does nothing.
 */
package app.store.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.teltario.themeapp.R;

import app.support.Refreshable;
import app.support.WindowInsetsHelper;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import res.drawable.InsetsHelper;

/**
 * Base for pages built around one RecyclerView. It keeps the first visible item's adapter position
 * and pixel offset in the arguments bundle under "save_instance_position" and "save_instance_offset",
 * and restores them later.
 */
public abstract class RecyclerFragment extends Fragment implements Refreshable {
    public static final Companion Companion = new Companion(null);

    /**
     * Always true here. Subclasses change the effect by overriding isScrollRestoreEnabled, which
     * decides whether onCreateView applies window insets to the list.
     */
    private final boolean scrollRestoreEnabled = true;

    private RecyclerView recyclerView;

    private static final class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
            super.onScrolled(recyclerView, dx, dy);
            // Vertical scroll that reached the top or bottom edge of the list
            if (dy != 0) {
                // canScrollVertically(1) is false at the bottom and canScrollVertically(-1) is
                // false at the top. A list too short to scroll fails both checks, so every
                // vertical step triggers the callback.
                if (!recyclerView.canScrollVertically(1) || !recyclerView.canScrollVertically(-1)) {
                    InsetsHelper.onListEdgeReached(recyclerView.getContext());
                }
            }
        }
    }

    public RecyclerFragment() {
        // The save and restore helpers skip their work when getArguments() returns null.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /**
     * Missing keys default to 0, the top of the list. A layout manager that is neither linear nor
     * staggered gets only the position, so the stored offset is dropped. Making the list visible
     * undoes the INVISIBLE set by hideAndRestoreScroll.
     */
    private static void restoreScrollPosition(RecyclerView recyclerView, Bundle bundle) {
        int position = bundle.getInt("save_instance_position", 0);
        int offset = bundle.getInt("save_instance_offset", 0);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(position, offset);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager)layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void restoreScrollPositionPost(RecyclerView recyclerView, Bundle bundle) {
        if (bundle != null && recyclerView != null) {
            // Posting defers the scroll to a later main-loop turn, after layout work already
            // queued on the view.
            recyclerView.post(() -> {
                restoreScrollPosition((RecyclerView) recyclerView, (Bundle) bundle);
            });
        }
    }

    /**
     * The list stays invisible until the posted restore runs, so the jump to the saved spot is not
     * seen. With null arguments the list stays hidden, because restoreScrollPositionPost then does
     * nothing.
     */
    protected void hideAndRestoreScroll() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
            restoreScrollPositionPost(recyclerView, getArguments());
        }
    }

    protected void saveScrollPosition() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                // save the scroll position only when the list has laid out children
                recyclerView = recyclerView.getChildCount() > 0 ? recyclerView : null;
                if (recyclerView != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // A missing layout manager is treated as vertical.
                    writeScrollPosition(bundle, recyclerView, layoutManager != null ? layoutManager.canScrollVertically() : true);
                }
            }

        }
    }

    protected final void restoreLinearScroll(RecyclerView recyclerView, Bundle bundle) {
        if (bundle != null && recyclerView != null) {
            int position = bundle.getInt("save_instance_position", 0);
            int offset = bundle.getInt("save_instance_offset", 0);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * Records the first child's adapter position and its start edge minus its margin. Example: a
     * child at position 5 with top -40 and topMargin 8 stores position 5 and offset -48.
     * restoreScrollPosition later passes these to scrollToPositionWithOffset. The horizontal case
     * uses left and leftMargin instead. With no child, both values are stored as 0.
     */
    protected final void writeScrollPosition(Bundle bundle, RecyclerView recyclerView, boolean vertical) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        View firstChild = recyclerView.getChildAt(0);
        Pair pair;
        Pair position;
        if (firstChild != null) {
            Integer childPosition = recyclerView.getChildAdapterPosition(firstChild);
            ViewGroup.LayoutParams params = firstChild.getLayoutParams();
            int offset = vertical ? firstChild.getTop() : firstChild.getLeft();
            Integer zero = 0;
            int margin = 0;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)params;
                margin = vertical ? mlp.topMargin : mlp.leftMargin;
            }

            pair = TuplesKt.to(childPosition, offset - margin);
            if (pair == null) {
                pair = TuplesKt.to(zero, zero);
            }
        } else {
             pair = TuplesKt.to(0, 0);
        }

        position = pair;
        Number number = (Number)position.getFirst();
        int positionValue = number.intValue();
        number = (Number)position.getSecond();
        int offsetValue = number.intValue();
        bundle.putInt("save_instance_position", positionValue);
        bundle.putInt("save_instance_offset", offsetValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        View contentView = createContentView(inflater, container);
        RecyclerView result = contentView.findViewById(R.id.recycler_view_fragment_recycler_view);
        if (result != null) {
            RecyclerView it = result;
            // The listener and the insets are attached only when the layout has the list id;
            // otherwise recyclerView stays null.
            it.addOnScrollListener((RecyclerView.OnScrollListener)(new RecyclerFragment.ScrollListener()));
            if (isScrollRestoreEnabled()) {
                WindowInsetsHelper.INSTANCE.applyInsetsToView(it, true, false, false, false, false, true);
            }
        } else {
            result = null;
        }

        recyclerView = result;
        return contentView;
    }

    @Override
    public void saveState() {
        saveScrollPosition();
    }

    @Override
    public void onDestroyView() {
        // Must run before the adapter is detached and the field cleared, because it reads the
        // list's children.
        saveScrollPosition();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Rebinds visible items each time the page resumes, so changes made while paused are
        // shown.
        if (this.recyclerView != null) {
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        saveScrollPosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // The position goes into the arguments bundle, not outState. The framework keeps a
        // fragment's arguments when it recreates it, so the values travel with the fragment.
        saveScrollPosition();
        super.onSaveInstanceState(outState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        View contentView = inflater.inflate(R.layout.asus_theme_recycler_view_fragment, container, false);
        Intrinsics.checkNotNullExpressionValue(contentView, "inflater.inflate(R.layou\u2026agment, container, false)");
        return contentView;
    }

    protected final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected boolean isScrollRestoreEnabled() {
        return scrollRestoreEnabled;
    }

    /**
     * Jumps to the first item without an offset. The stored position changes only at the next
     * save.
     */
    public final void scrollToTop() {
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(0);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
