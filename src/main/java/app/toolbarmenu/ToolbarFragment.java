/*
 * A fragment base class that owns a ToolbarMenuController and forwards lifecycle events to it.
 * Through these events the overflow popup is dismissed with the view, its showing flag is saved,
 * and the popup reopens on resume. The controller only exists after setupToolbar, so onCreate
 * keeps the saved bundle in pendingState and setupToolbar applies it once.
 */
package app.toolbarmenu;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.support.WindowInsetsHelper;

import kotlin.jvm.internal.Intrinsics;

public class ToolbarFragment extends Fragment {
    private ToolbarMenuController toolbarMenu;
    private Bundle pendingState;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If no controller exists yet, this copy is what setupToolbar later restores from.
        this.pendingState = bundle;
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.restoreState(bundle);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.dismissOverflowMenu();
        }
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.restoreOverflowAfterResume();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "outState");
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.saveState(bundle);
        }
        super.onSaveInstanceState(bundle);
    }

    public void setupToolbar(Toolbar toolbar, int i) {
        // Each call builds a new controller, replacing any earlier one along with its popup.
        ToolbarMenuController toolbarMenuController = new ToolbarMenuController(this);
        toolbarMenuController.setupMainToolbar(toolbar, i);
        toolbarMenu = toolbarMenuController;
        if (pendingState != null) {
            toolbarMenuController.restoreState(pendingState);
            // Cleared so that a later setupToolbar call does not restore the same state again.
            pendingState = null;
        }
        WindowInsetsHelper.INSTANCE.applyInsetsToView(toolbar, true, false, true, true, true, false);
    }
}
