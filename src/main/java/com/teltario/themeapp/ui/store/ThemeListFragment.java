/*
 * Builds a grid of the downloaded theme packs of one product type, with a jump card in front. The
 * type goes into the fragment arguments in newInstance and is read back by getType. onCreateView
 * returns the RecyclerView at once. A background thread then lists the packs through
 * ThemePackManager and posts the items back to the view, where they are added to the adapter under
 * a single category.
 */
package com.teltario.themeapp.ui.store;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.MyThemeChooserGridAdapter.MyThemeItem;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.ui.MyWallpaperAdapter;

import app.catalog.Product.ProductType;
import app.theme.ThemePack;
import app.theme.ThemePackManager;

import java.util.ArrayList;

/**
 * The wallpaper picker's list: the jump card, then the downloaded packs of one type (as the My
 * wallpapers Downloaded tab lists them) in MyWallpaperAdapter.
 */
public class ThemeListFragment extends Fragment {
    private static final String ARG_TYPE = "type";

    /**
     * The type is kept as a Serializable argument, so the framework restores it when it recreates
     * the fragment.
     */
    public static ThemeListFragment newInstance(ProductType type) {
        final ThemeListFragment fragment = new ThemeListFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws when the fragment has no arguments, so a fragment built without
     * newInstance fails here.
     */
    public ProductType getType() {
        return (ProductType) requireArguments().getSerializable(ARG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One span count sizes both the adapter and the grid, so a header that spans all of them
        // fills exactly one row.
        final int spans = getResources().getInteger(R.integer.product_fragment_column_span);
        final MyWallpaperAdapter adapter = new MyWallpaperAdapter(requireActivity(), spans);
        final RecyclerView list = new RecyclerView(requireContext());
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), spans);
        // Headers (view type 0) take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? spans : 1;
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        final Context context = requireContext().getApplicationContext();
        final ProductType type = getType();
        // The context and type are read before the thread starts, because requireContext and
        // requireArguments throw if the fragment is no longer attached when the thread runs.
        new Thread(() -> {
            final ArrayList<MyThemeItem> items = new ArrayList<>();
            // The newest time keeps the jump card first once the category is sorted.
            final ThemePackInfo jumpButton = new ThemePackInfo("com.teltario.wallpaper.jumpbutton");
            jumpButton.setInstalledTime(Long.MAX_VALUE);
            items.add(new MyThemeItem(jumpButton));
            for (ThemePack pack : ThemePackManager.listPacks(context, type)) {
                final ThemePackInfo info = new ThemePackInfo(pack.getName(), pack.getThumbnail(),
                        pack.getPackageName(), ThemePackInfo.THEME_CONTENT_TYPE_ZIP);
                info.setInstalledTime(pack.getInstalledTime());
                items.add(new MyThemeItem(info));
            }
            // Adapter changes are posted to the UI thread through the list, and
            // notifyDataSetChanged follows addItems so the grid redraws with the new rows.
            list.post(() -> {
                adapter.addItems(MyWallpaperAdapter.Category.UP_TO_DATE, items);
                adapter.notifyDataSetChanged();
            });
        }).start();
        return list;
    }
}
