/*
 * The style choice row. newInstance records only the selected style id, and onCreate fills in the
 * labels from the style-names array before the base class builds the buttons. A click marks the
 * style and passes its index to ThemeDiyActivity.setSelectedTheme when that activity is the host.
 */
package com.teltario.themeapp.diy;

import android.os.Bundle;
import android.view.View;

import com.teltario.themeapp.R;

/** The DIY page that picks the colour style (R.array.asus_theme_diy_style_names). */
public class StyleFragment extends DiyChoiceFragment {

    public static StyleFragment newInstance(int styleId) {
        return withChoices(new StyleFragment(), null, styleId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Labels must be in the arguments before onCreateView. Resources need an attached context,
        // so they are filled here rather than in newInstance.
        requireArguments().putStringArray("labels", getResources().getStringArray(R.array.asus_theme_diy_style_names));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onChoice(View button) {
        // The button index is the style id, so the names array must list styles in the same order
        // as the values SaveDialogFragment indexes.
        int style = (Integer) button.getTag();
        select(style);
        if (getActivity() instanceof ThemeDiyActivity) {
            ((ThemeDiyActivity) getActivity()).setSelectedTheme(style);
        }
    }
}
