/*
 * Adapter for the overflow menu list: each MenuItem2 becomes a row showing its title string, with
 * a new-dot drawable at the end while MenuNewDotStore still flags that item as new. Rows are
 * reused when the list hands one back, and positions double as item ids.
 */
package app.settings;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.themeapp.R;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

/**
 * Overflow menu.
 */
public final class MenuAdapter extends BaseAdapter {

    private final ArrayList<MenuItem2> menus;

    public MenuAdapter(ArrayList<MenuItem2> menus) {
        super();

        this.menus = menus;
    }

    @Override
    public MenuItem2 getItem(int position) {
        MenuItem2 item = menus.get(position);

        return item;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated without attaching to the parent, since the list attaches the returned row
            // itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.asus_theme_chooser_menu_item_layout, parent, false);
        }

        MenuItem2 item = getItem(position);

        TextView title = view.findViewById(R.id.title);
        if (title != null) {
            title.setText(item.getTitleRes());

            Drawable dot = null;
            // A store is created for every bound row; its constructor also seeds the new flags for
            // first-time entries, so the dot shows until markSeen clears it.
            MenuNewDotStore newDots = new MenuNewDotStore(title.getContext());
            if (newDots.isNew(item)) {
                dot = AppCompatResources.getDrawable(title.getContext(), R.drawable.menu_new_dot);

                if (dot != null) {
                    // Bounds must be set here because setCompoundDrawables, unlike the
                    // intrinsic-bounds variant, draws nothing without them.
                    dot.setBounds(0, 0, dot.getIntrinsicWidth(), dot.getIntrinsicHeight());
                }
            }
            // Passing a null dot clears any dot left on a recycled row.
            title.setCompoundDrawables(null, null, dot, null);
        }

        return view;
    }
}
