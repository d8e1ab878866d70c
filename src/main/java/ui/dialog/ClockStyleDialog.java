/*
 * A dialog fragment that lets the user choose between a big and a small clock using two radio
 * buttons. The bigClockSelected field holds the choice. Each button's checked-change listener
 * updates the field and sets the opposite button. The positive button saves the choice to system
 * settings, logs it, and then calls the confirm listener if one was set through
 * setOnConfirmListener.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import analytics.tracking.EventTracker;

import app.store.fragment.SafeDialogFragment;
import app.support.SystemSettings;

import com.teltario.themeapp.R;

public class ClockStyleDialog extends SafeDialogFragment {
    /**
     * Starts true, so the dialog opens with the big clock checked; it is not read back from
     * settings here.
     */
    private boolean bigClockSelected = true;

    private DialogInterface.OnClickListener confirmListener;

    /**
     * Trace: checking big calls small.setChecked(false). That fires small's listener, which sets
     * the field to true and calls big.setChecked(true). Big is already checked, so the chain stops
     * with both the field and the buttons agreeing.
     */
    private static final void onBigClockChecked(ClockStyleDialog clockStyleDialog, RadioButton radioButton, CompoundButton compoundButton, boolean isChecked) {
        radioButton.setChecked(!isChecked);
        clockStyleDialog.bigClockSelected = isChecked;
    }

    private static final void onSmallClockChecked(ClockStyleDialog clockStyleDialog, RadioButton radioButton, CompoundButton compoundButton, boolean isChecked) {
        radioButton.setChecked(!isChecked);
        clockStyleDialog.bigClockSelected = !isChecked;
    }

    /**
     * Saves and logs before notifying, so the confirm listener runs after the setting is stored; a
     * null listener is skipped.
     */
    private static final void onConfirm(ClockStyleDialog clockStyleDialog, Context context, DialogInterface dialogInterface, int which) {
        SystemSettings.setBigClockEnabled(context, clockStyleDialog.bigClockSelected);
        EventTracker.logClockStyle(clockStyleDialog.bigClockSelected);
        DialogInterface.OnClickListener onClickListener = clockStyleDialog.confirmListener;
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, which);
        }
    }

    public static ClockStyleDialog newInstance() {
        return new ClockStyleDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ClockStyleDialog clockStyleDialog = this;
        Context context = getContext();
        View view = View.inflate(context, R.layout.big_clock_choose_dialog, null);
        RadioButton bigClockButton = (RadioButton) view.findViewById(R.id.big_clock_radio_button);
        RadioButton smallClockButton = (RadioButton) view.findViewById(R.id.small_clock_radio_button);
        // Set before the listeners are attached, so these first calls do not trigger the
        // cross-updates.
        bigClockButton.setChecked(clockStyleDialog.bigClockSelected);
        smallClockButton.setChecked(!clockStyleDialog.bigClockSelected);
        // Keep the two radio buttons mutually exclusive.
        bigClockButton.setOnCheckedChangeListener((buttonView, isChecked) -> onBigClockChecked(clockStyleDialog, smallClockButton, buttonView, isChecked));
        smallClockButton.setOnCheckedChangeListener((buttonView, isChecked) -> onSmallClockChecked(clockStyleDialog, bigClockButton, buttonView, isChecked));
        return createBuilder().setTitle(R.string.big_clock_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.asus_mix_theme_tutorial_button_text, (dialogInterface, which) -> onConfirm(clockStyleDialog, context, dialogInterface, which))
                .create();
    }

    public ClockStyleDialog setOnConfirmListener(DialogInterface.OnClickListener onConfirmListener) {
        this.confirmListener = onConfirmListener;
        return this;
    }
}
