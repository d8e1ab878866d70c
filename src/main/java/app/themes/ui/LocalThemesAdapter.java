/*
 * A RecyclerView adapter for a fixed list: a header row at position 0, then one entry row for each
 * label in ENTRY_LABELS. An entry row's click passes the code at the same index of ENTRY_ACTIONS
 * to the host activity's onAction. Both view types share one holder class, and neither array
 * changes at run time.
 */
package app.themes.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

import common.NavigationHost;

/**
 * Content of the Me tab: a full-span header (view type 0) followed by one entry per local page,
 * each opening that page through the host activity's actions (1 my themes, 8 my wallpapers,
 * 6 purchase history).
 */
public final class LocalThemesAdapter extends RecyclerView.Adapter<LocalThemesAdapter.EntryHolder> {
    static final int TYPE_HEADER = 0;
    static final int TYPE_ENTRY = 1;

    /**
     * ENTRY_LABELS and ENTRY_ACTIONS are read with the same index, so they must keep the same
     * length and order.
     */
    private static final int[] ENTRY_LABELS = {
            R.string.asus_theme_my_theme, R.string.asus_theme_my_wallpaper, R.string.asus_theme_purchase_history};
    private static final int[] ENTRY_ACTIONS = {1, 8, 6};

    private final LocalThemesFragment fragment;

    public LocalThemesAdapter(LocalThemesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so three labels give four items.
        return ENTRY_LABELS.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ENTRY;
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == TYPE_HEADER ? R.layout.local_themes_header : R.layout.local_themes_entry;
        return new EntryHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        if (position == 0) {
            holder.label.setText(R.string.asus_theme_me);
            // The header does nothing when tapped, so any listener on it is removed.
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Skips the header, so position 2 gives index 1: the wallpaper label and action 8.
        final int index = position - 1;
        holder.label.setText(ENTRY_LABELS[index]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pages are opened by the activity, which routes them through its FragmentController.
                FragmentActivity activity = fragment.getActivity();
                // getActivity() is null once the fragment is detached, and instanceof is false for
                // null, so the click then does nothing.
                if (activity instanceof NavigationHost) {
                    ((NavigationHost) activity).onAction(ENTRY_ACTIONS[index]);
                }
            }
        });
    }

    static final class EntryHolder extends RecyclerView.ViewHolder {
        final TextView label;

        EntryHolder(View itemView) {
            super(itemView);
            // Both layouts must hold a view with this id; otherwise label is null and
            // onBindViewHolder throws on setText.
            label = (TextView) itemView.findViewById(R.id.local_themes_label);
        }
    }
}
