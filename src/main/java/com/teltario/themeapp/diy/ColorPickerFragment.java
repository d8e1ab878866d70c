package com.teltario.themeapp.diy;

import android.os.Bundle;

/**
 * A DIY page of colour swatches that sets one of the editor's colours (ThemeDiyActivity.applyAdjustment
 * type) to the colour picked.
 */
public class ColorPickerFragment extends SingleColorFragment {

    /** showDefault adds a first swatch for colour 0, which keeps the target's own colour. */
    public static ColorPickerFragment newInstance(int type, int titleRes, int[] colors, boolean showTitle, boolean showDefault) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle arguments = new Bundle();
        arguments.putIntArray("colors", colors);
        arguments.putInt("type", type);
        arguments.putInt("title", showTitle ? titleRes : 0);
        arguments.putBoolean("show_default", showDefault);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getTitle() {
        int title = requireArguments().getInt("title");
        return title == 0 ? null : getString(title);
    }

    @Override
    protected int[] getExtraColors() {
        return requireArguments().getBoolean("show_default") ? new int[]{0} : new int[0];
    }

    @Override
    protected void onColorSelected(int color) {
        if (getActivity() instanceof ThemeDiyActivity) {
            ((ThemeDiyActivity) getActivity()).applyAdjustment(requireArguments().getInt("type"), color);
        }
    }
}
