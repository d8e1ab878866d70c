/*
 * Shows a two-state preference as a MainSwitchBar found in its layout, and mirrors the title and
 * checked state onto whichever bar is currently bound. Each bind looks up the bar and brings it in
 * step through syncChecked. Only when the bar instance has changed does it register every queued
 * listener. Toggles on the bar return through onCheckedChanged, which stores the state only
 * through the superclass, so the change is not pushed back to the bar.
 */
package com.teltario.commonresx.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Switch;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.R;
import androidx.preference.TwoStatePreference;

import res.Ids;
import res.Layouts;

import java.util.ArrayList;
import java.util.List;

public class MainSwitchPreference extends TwoStatePreference implements SwitchCheckedListener {
    private MainSwitchBar switchBar;
    private CharSequence title;
    /**
     * Listeners queued until a bar exists. They are handed to each newly bound bar, and the list is
     * kept for later binds.
     */
    private final List<SwitchCheckedListener> pendingListeners = new ArrayList<>();

    public MainSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        setLayoutResource(Layouts.asusresx_main_switch_layout);
        // The preference queues itself as the first listener, so every bar it registers on reports
        // user toggles back to onCheckedChanged.
        pendingListeners.add(this);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.Preference,
                    0,
                    0);
            // The title from the android:title attribute goes through setTitle, which only stores
            // it here because no bar is bound yet.
            this.setTitle(array.getText(R.styleable.Preference_android_title));
            array.recycle();
        }
    }

    private void attachPendingListeners() {
        for (SwitchCheckedListener listener : pendingListeners) {
            switchBar.addListener(listener);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (switchBar != null) {
            switchBar.setTitle(title);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The bar is written only when it differs, so a bar already showing the value is left
        // untouched.
        if (switchBar != null && switchBar.isChecked() != checked) {
            switchBar.setChecked(checked);
        }
    }

    public void syncChecked(boolean checked) {
        this.setChecked(checked);
        if (switchBar != null) {
            switchBar.setTitle(title);
            switchBar.refresh();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        MainSwitchBar boundBar = (MainSwitchBar) holder.findViewById(Ids.main_switch_bar);
        // Bars are compared by identity, so rebinding to the same bar skips attachPendingListeners
        // and no listener is added twice to one bar.
        boolean isNewBar = boundBar != switchBar;
        switchBar = boundBar;
        // Runs before the queued listeners are attached, so on a new bar they are not
        // registered while the bar is brought in step.
        syncChecked(isChecked());
        if (isNewBar) {
            attachPendingListeners();
        }
    }

    @Override
    public void onCheckedChanged(Switch switchView, boolean checked) {
        // The superclass is called directly rather than this.setChecked, so a state that came from
        // the bar is not written back to it.
        super.setChecked(checked);
    }
}
