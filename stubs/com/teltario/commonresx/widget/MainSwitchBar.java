/*
 * Stand-in for the vendor settings library's MainSwitchBar, which is not served: a bar with a title
 * and a switch. Tapping the bar toggles the switch, and each change of the switch goes to the
 * listeners added. Only the members MainSwitchPreference calls are here.
 */
package com.teltario.commonresx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainSwitchBar extends LinearLayout {
    private final TextView mTitle;
    private final Switch mSwitch;
    private final List<SwitchCheckedListener> mListeners = new ArrayList<>();

    public MainSwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSwitch = new Switch(context);
        addView(mSwitch);
        mSwitch.setOnCheckedChangeListener((view, checked) -> {
            refresh();
            for (SwitchCheckedListener listener : new ArrayList<>(mListeners)) {
                listener.onCheckedChanged(mSwitch, checked);
            }
        });
        setOnClickListener(v -> mSwitch.toggle());
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    /** Shows the switch's state on the bar itself. */
    public void refresh() {
        setActivated(mSwitch.isChecked());
    }

    public void addListener(SwitchCheckedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
