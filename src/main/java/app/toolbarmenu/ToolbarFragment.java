package app.toolbarmenu;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.support.WindowInsetsHelper;

import o6.l_2;

/**
 * Every lifecycle hook skips the controller until setupToolbar has created one.
 */
public class ToolbarFragment extends Fragment {
    private ToolbarMenuController toolbarMenu;

    @Override // androidx.fragment.app.Fragment
    public void T0(Bundle bundle) {
        super.T0(bundle);
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.restoreState(bundle);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void a1() {
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.dismissOverflowMenu();
        }
        super.a1();
    }

    @Override // androidx.fragment.app.Fragment
    public void o1() {
        super.o1();
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.restoreOverflowAfterResume();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void p1(Bundle bundle) {
        l_2.e(bundle, "outState");
        ToolbarMenuController toolbarMenuController = this.toolbarMenu;
        if (toolbarMenuController != null) {
            toolbarMenuController.saveState(bundle);
        }
        super.p1(bundle);
    }

    /**
     * Each call replaces the controller, and no popup state carries over from the previous one.
     */
    public void setupToolbar(Toolbar toolbar, int i) {
        ToolbarMenuController toolbarMenuController = new ToolbarMenuController(this);
        toolbarMenuController.setupMainToolbar(toolbar, i);
        toolbarMenu = toolbarMenuController;
        WindowInsetsHelper.applyInsets(WindowInsetsHelper.instance, toolbar, false, false, true, true, true, false, 70, null);
    }
}
