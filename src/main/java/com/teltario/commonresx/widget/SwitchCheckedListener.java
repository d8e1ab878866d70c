/*
 * Callback receiving a switch view and its new checked state.
 */
package com.teltario.commonresx.widget;

import android.widget.Switch;

public interface SwitchCheckedListener {
    void onCheckedChanged(Switch switchView, boolean checked);
}
