package app.store.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tab-page fragments of the home page while it is hidden: they are detached when the
 * page goes out of sight and attached again when it comes back.
 */
public final class TabPageState {
    private FragmentManager manager;
    private final List<Fragment> detached = new ArrayList<>();

    public void restoreFragments(FragmentManager fragmentManager) {
        this.manager = fragmentManager;
        if (fragmentManager == null || detached.isEmpty() || fragmentManager.isStateSaved()) {
            return;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : detached) {
            if (fragment.isDetached()) {
                transaction.attach(fragment);
            }
        }
        detached.clear();
        transaction.commitAllowingStateLoss();
    }

    public void detachFragments() {
        final FragmentManager fragmentManager = this.manager;
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (!fragment.isDetached()) {
                transaction.detach(fragment);
                detached.add(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
