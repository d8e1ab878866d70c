/*
 * Shows theme pack names in a one-line-per-item list. setItems copies each pack's name into one
 * shared names list, and the adapter reads that same list. The adapter is built in setItems when a
 * context exists, or else in onStart; once it exists, later calls only notify it.
 */
package com.teltario.themeapp.ui;

import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import com.teltario.themeapp.ThemePackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of theme names, filled by its container.
 */
public class ThemeListFragment extends ListFragment {
    /**
     * The adapter wraps this very list, so it is cleared and refilled in place and never replaced.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setItems(List<ThemePackInfo> items) {
        names.clear();
        if (items != null) {
            for (ThemePackInfo item : items) {
                names.add(item.getName());
            }
        }
        // Before the fragment is attached there is no context, so only the names are kept and
        // onStart builds the adapter from them.
        if (adapter == null && getContext() != null) {
            adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
            setListAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter == null) {
            adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names);
            setListAdapter(adapter);
        }
    }
}
