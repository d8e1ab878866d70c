package com.teltario.themeapp.ipcover.tutorial;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.R;

/**
 * One step of the case tutorial: the text of its entry in case_tutorial_pages.
 */
public class TutorialPageFragment extends Fragment {
    static TutorialPageFragment newInstance(int position) {
        TutorialPageFragment page = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    private String getText() {
        return getResources().getStringArray(R.array.case_tutorial_pages)[requireArguments().getInt("position")];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(getText());
        return text;
    }

    /** Reads the step out for accessibility services when its page comes into view. */
    public void onPageShown() {
        View view = getView();
        if (view != null) {
            view.announceForAccessibility(getText());
        }
    }
}
