package com.teltario.themeapp.util.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * The overflow popup of ToolbarProcessor: one row per entry, titled by its string id, in list order,
 * so a click position indexes the same list.
 */
public class ThemePopupMenu extends ListPopupWindow {

    public ThemePopupMenu(Context context, View anchorView, ArrayList<OverflowMenu> menus) {
        super(context);
        ArrayList<String> titles = new ArrayList<>();
        for (OverflowMenu menu : menus) {
            titles.add(context.getString(menu.getTitleResId()));
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        setAnchorView(anchorView);
        setModal(true);
    }

    public void setGravity(int gravity) {
        setDropDownGravity(gravity);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
