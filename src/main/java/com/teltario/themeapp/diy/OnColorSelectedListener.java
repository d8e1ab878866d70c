/*
 * Callback that receives the colour int of a tapped swatch from SingleColorFragment.
 */
package com.teltario.themeapp.diy;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
