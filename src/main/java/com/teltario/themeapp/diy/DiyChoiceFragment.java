/*
 * Base for the DIY editor's rows of choice buttons. withChoices stores the labels and the selected
 * index in the fragment's arguments. bindButtons rebuilds the row from them when the view is
 * created or select is called, so a selection survives view recreation. Subclasses decide in
 * onChoice what a click does; they receive the Button, whose Integer tag is its index.
 */
package com.teltario.themeapp.diy;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * A row of buttons, one per label; the selected one is marked. A click passes the button, whose
 * tag is its index, to onChoice.
 */
public abstract class DiyChoiceFragment extends Fragment {
    private LinearLayout row;

    /**
     * A selected value of -1, as the presenters pass, leaves every button unmarked.
     */
    protected static <T extends DiyChoiceFragment> T withChoices(T fragment, String[] labels, int selected) {
        Bundle arguments = new Bundle();
        arguments.putStringArray("labels", labels);
        arguments.putInt("selected", selected);
        fragment.setArguments(arguments);
        return fragment;
    }

    protected abstract void onChoice(View button);

    /** Marks the choice at index as selected. */
    public void select(int index) {
        // Writing into the arguments rather than a field means a later onCreateView rebuilds with
        // this selection too.
        requireArguments().putInt("selected", index);
        bindButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        row = new LinearLayout(inflater.getContext());
        row.setGravity(Gravity.CENTER);
        bindButtons();
        return row;
    }

    private void bindButtons() {
        // Before onCreateView there is no row, so select only records the index, and it is applied
        // when the view is built.
        if (row == null) {
            return;
        }
        // The whole row is rebuilt, so tags and marks always match the current labels and
        // selection.
        row.removeAllViews();
        String[] labels = requireArguments().getStringArray("labels");
        int selected = requireArguments().getInt("selected", -1);
        // A null label array gives an empty row; StyleFragment passes null and fills the labels in
        // onCreate before this runs.
        for (int i = 0; labels != null && i < labels.length; i++) {
            Button button = new Button(row.getContext());
            button.setText(labels[i]);
            button.setTag(i);
            button.setSelected(i == selected);
            // Unselected buttons are dimmed to 0.7 alpha as well as unmarked.
            button.setAlpha(i == selected ? 1f : 0.7f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoice(v);
                }
            });
            row.addView(button);
        }
    }
}
