/*
 * Asks for network consent and acts on the answer. A positive click records the consent through
 * CtaManager and recreates the host activity; any other click finishes the activity only when the
 * dialog is forced. The caller sets the forced flag before showing. It survives recreation through
 * the saved state and also makes the dialog impossible to cancel.
 */
package store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.cta.CtaDialogFragment;
import app.cta.CtaManager;

/**
 * The network consent (CTA) asked before a theme is applied from outside the store. Agreeing
 * stores the consent and restarts the activity so it carries on; declining a forced dialog closes
 * the activity.
 */
public class ConfirmDialogFragment extends CtaDialogFragment {
    public static final String TAG = "ConfirmDialogFragment";
    private boolean forced;

    public static boolean needsConfirmation(Context context) {
        return !CtaManager.isNetworkPermitted(context);
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads the flag; it returns
     * this so it can be chained straight into showIn.
     */
    public ConfirmDialogFragment setForced(boolean forced) {
        this.forced = forced;
        return this;
    }

    /**
     * A second call while a fragment with TAG is still attached does nothing, so repeated requests
     * never stack two consent dialogs.
     */
    public void showIn(FragmentManager manager) {
        if (manager.findFragmentByTag(TAG) == null) {
            show(manager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment starts with forced false, so the value written by
        // onSaveInstanceState under the same key is restored before setCancelable uses it.
        if (savedInstanceState != null) {
            forced = savedInstanceState.getBoolean("forced", forced);
        }
        setCancelable(!forced);
        setClickListener((dialog, which) -> {
            final FragmentActivity activity = getActivity();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                CtaManager.allowNetwork(activity);
                if (activity != null) {
                    activity.recreate();
                }
            } else if (forced && activity != null) {
                activity.finish();
            }
        });
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("forced", forced);
    }
}
