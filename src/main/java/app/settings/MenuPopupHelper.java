/*
 * Shows the overflow menu as a modal ListPopupWindow anchored to a view and ties it to that
 * anchor's lifecycle. show builds a fresh popup on each call, measures the widest row once and
 * caches it, and registers global layout and attach-state callbacks on the anchor. Each global
 * layout re-shows the popup so it follows the anchor, or dismisses it once the anchor is no longer
 * shown. Releasing the menu key also dismisses it, and onDismiss clears the popup and removes both
 * listeners so the helper can be shown again.
 */
package app.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

import com.teltario.themeapp.R;

import java.util.ArrayList;

public class MenuPopupHelper implements View.OnKeyListener, PopupWindow.OnDismissListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {

    private static final String TAG = "j";

    private final MenuAdapter adapter;
    private final Context context;

    /**
     * Upper bound on the popup width: half the screen width or the dialog width dimension,
     * whichever is larger; on a 1080-pixel-wide screen with a 400-pixel dimension this is 540.
     */
    private final int maxWidth;

    private View anchorView;

    private ViewTreeObserver treeObserver;

    private int gravity = Gravity.NO_GRAVITY;

    private AdapterView.OnItemClickListener itemClickListener;

    private ListPopupWindow popup;

    /**
     * Set after the first measurement; contentWidth is then reused by every later show, so rows
     * are not measured again.
     */
    private boolean measured;
    private int contentWidth;

    public MenuPopupHelper(Context context, View anchor, ArrayList<MenuItem2> menus) {
        this.context = context;
        this.adapter = new MenuAdapter(menus);

        final Resources res = context.getResources();
        maxWidth = Math.max(res.getDisplayMetrics().widthPixels / 2, res.getDimensionPixelSize(R.dimen.menu_popup_window_dialog_width));

        anchorView = anchor;
    }

    /**
     * Measures every row with unconstrained specs and returns the widest, stopping early with
     * maxWidth as soon as one row reaches it; an empty adapter yields 0.
     */
    private int measureContentWidth() {
        final Adapter adapter = this.adapter;
        int width = 0;

        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();

        FrameLayout measureParent = null;

        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A row view is passed back for reuse only while the view type stays the same, as the
            // adapter contract expects.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (measureParent == null) {
                measureParent = new FrameLayout(context);
            }

            itemView = adapter.getView(i, itemView, measureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth >= maxWidth) {
                return maxWidth;
            } else if (itemWidth > width) {
                width = itemWidth;
            }
        }

        return width;
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public boolean show() {
        // Applies the overflow popup style to the context's theme before the popup is created, so
        // the ListPopupWindow picks up those attributes.
        context.getTheme().applyStyle(R.style.Widget_AsusResx_PopupMenu_Overflow, true);

        popup = new ListPopupWindow(context);
        popup.setOnDismissListener(this);
        popup.setOnItemClickListener(itemClickListener);
        popup.setAdapter(adapter);
        popup.setModal(true);

        View anchor = anchorView;
        if (anchor != null) {
            // The global layout listener is added only when no observer is held; onDismiss sets
            // treeObserver back to null, so the next show registers again.
            boolean addGlobalListener = treeObserver == null;
            treeObserver = anchor.getViewTreeObserver();

            if (addGlobalListener) {
                treeObserver.addOnGlobalLayoutListener(this);
            }

            anchor.addOnAttachStateChangeListener(this);

            // position the popup window
            popup.setAnchorView(anchor);
            popup.setDropDownGravity(gravity);

            if (!measured) {
                contentWidth = measureContentWidth();
                measured = true;
            }

            popup.setContentWidth(contentWidth);
            // The menu takes no text input, so the popup may sit over the soft keyboard instead of
            // making room for it.
            popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.show();

            // The list view exists only after show, so the key listener is attached afterwards.
            View listView = popup.getListView();
            if (listView != null) {
                listView.setOnKeyListener(this);
            }

            return true;

        } else {
            Log.e(TAG, "MenuPopupHelper cannot be used without an anchor");
            return false;
        }
    }

    @Override
    public void onDismiss() {
        popup = null;

        if (treeObserver != null) {
            // An observer taken earlier stops being alive when the view tree changes, so a fresh
            // one is fetched from the anchor before removing the listener.
            if (!treeObserver.isAlive()) {
                treeObserver = anchorView.getViewTreeObserver();
            }

            treeObserver.removeOnGlobalLayoutListener(this);
            treeObserver = null;
        }

        anchorView.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (!isShowing()) {
            return;
        }

        final View anchor = anchorView;
        if (anchor != null && anchor.isShown()) {
            if (isShowing()) {
                // Calling show on a ListPopupWindow that is already showing updates its position
                // and size against the anchor's new layout.
                popup.show();   //recompute and show this time.
            }
        } else {
            dismiss();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of the menu key dismisses; returning true consumes it so it goes no
        // further.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }

        return false;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Do nothing.
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Stops layout callbacks once the anchor leaves its window; treeObserver itself stays set
        // here, so a later show does not add the listener again.
        if (treeObserver != null) {
            if (!treeObserver.isAlive()) {
                treeObserver = v.getViewTreeObserver();
            }

            treeObserver.removeOnGlobalLayoutListener(this);
        }

        v.removeOnAttachStateChangeListener(this);
    }

}
