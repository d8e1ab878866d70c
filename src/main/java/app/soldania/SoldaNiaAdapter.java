/*
 * Expandable list adapter that shows one group whose children are the given sounds. The group
 * header shows a title, an optional loading suffix and an up or down arrow. Each child row shows a
 * sound name with a sound icon on the side set by layout direction. Clicking a row tints its icon
 * with the accent color and calls onPlay with the sound and a PlayFinishedCallback, which tints
 * the icon back through setPlaying. The sounds list and the loading flag are fixed at
 * construction, so every view is built from the same state.
 */
package app.soldania;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.support.ViewUtils;
import app.theme.ThemeUtils;

import kotlin.collections.CollectionsKt;

import com.teltario.themeapp.R;

import java.util.List;

import app.function.Transform2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SoldaNiaAdapter extends BaseExpandableListAdapter {
    private final List sounds;
    private final boolean loading;
    private final Transform2 onPlay;

    /**
     * Rows cast each entry of sounds to SoundItem, and loading both disables the header and keeps
     * the group visible when the list is empty.
     */
    public SoldaNiaAdapter(List sounds, boolean loading, Transform2 onPlay) {
        this.sounds = sounds;
        this.loading = loading;
        this.onPlay = onPlay;
    }

    /**
     * Static bridge so PlayFinishedCallback can reach the private applyPlayingIcon; passing false
     * gives the primary text color and true gives the accent color.
     */
    public static Drawable setPlaying(SoldaNiaAdapter adapter, TextView view, boolean z) {
        return adapter.applyPlayingIcon(view, z);
    }

    /**
     * The icon is tinted before onPlay runs, so if onPlay invokes the callback at once, the row
     * ends in the not-playing color.
     */
    private static void onItemClick(SoldaNiaAdapter adapter, TextView view, int index, View clickedView) {
        adapter.applyPlayingIcon(view, true);
        adapter.onPlay.invoke(adapter.sounds.get(index), new PlayFinishedCallback(adapter, view));
    }

    private View createItemView(ViewGroup viewGroup) {
        LayoutInflater inflater;
        Context context;
        // Returns null when the parent or its context is missing, and the get*View methods then
        // return a null view.
        if (viewGroup != null && (context = viewGroup.getContext()) != null && (inflater = LayoutInflater.from(context)) != null) {
            return inflater.inflate(R.layout.sound_preview_item_layout, viewGroup, false);
        }
        return null;
    }

    private Drawable applyPlayingIcon(TextView view, boolean playing) {
        // Takes the left compound drawable as the icon, or the right one when only that side is
        // set, and the calls below clear the other three sides.
        Drawable[] drawables = view.getCompoundDrawables();
        // For example, a right-to-left row set up by getChildView holds only the right drawable,
        // giving [null, null, icon, null], so onRight is true and the tinted icon stays on the
        // right.
        boolean onRight = drawables[0] == null && drawables[2] != null;
        Drawable drawable = ThemeUtils.tintDrawable(onRight ? drawables[2] : drawables[0], playing ? ThemeUtils.accentColor(view.getContext()) : ThemeUtils.primaryTextColor(view.getContext()));
        if (onRight) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        return drawable;
    }

    @Override
    public Object getChild(int groupPosition, int position) {
        // groupPosition is ignored because there is only ever one group.
        return this.sounds.get(position);
    }

    @Override
    public long getChildId(int groupPosition, int position) {
        // The ID is the position itself, so it matches the same sound only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The inflated root or recycled view is cast to TextView, so a layout whose root is not a
        // TextView throws ClassCastException.
        View inflatedView = convertView == null ? this.createItemView(parent) : convertView;
        TextView textView = null;
        if (inflatedView != null) {
            textView = (TextView) inflatedView;
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // Every entry in sounds must be a SoundItem, or this cast throws
            // ClassCastException.
            textView.setText(((SoundItem) this.sounds.get(childPosition)).getName());
            // The icon is set again on every bind, so a recycled row shows the sound icon on the
            // side that matches the current layout direction.
            if (ViewUtils.isRtl(parent)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sound, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sound, 0, 0, 0);
            }
            // The listener is replaced on each bind, so a recycled view plays the sound at its
            // current childPosition.
            TextView itemView = textView;
            textView.setOnClickListener(v -> onItemClick(this, itemView, childPosition, v));
        }
        return textView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.sounds.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the whole sounds list.
        return this.sounds;
    }

    // The single group is hidden only when there are no sounds and nothing is loading.
    @Override
    public int getGroupCount() {
        return !this.sounds.isEmpty() || this.loading ? 1 : 0;
    }

    @Override
    public long getGroupId(int groupPos) {
        return (long) groupPos;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View viewFresh = convertView == null ? this.createItemView(parent) : convertView;
        TextView textView = null;
        if (viewFresh != null) {
            textView = (TextView) viewFresh;
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // While loading, the header is shown disabled.
            textView.setEnabled(!this.loading);
            Context ctx = parent == null ? null : parent.getContext();
            // For example, with loading true the text is the title string, a space and the loading
            // string in parentheses; with no context the text is null.
            textView.setText(ctx == null ? null : new StringBuilder()
                    .append(ctx.getString(R.string.sound_previews_title))
                    .append(this.loading ? " (" + ctx.getString(R.string.sound_previews_loading) + ")" : "")
                    .toString());
            // The arrow points up only when the group is expanded and has children, so an expanded
            // but empty group still shows the down arrow.
            int arrowIcon = (!isExpanded || this.getChildrenCount(groupPosition) <= 0)
                    ? R.drawable.ic_arrow_down
                    : R.drawable.ic_arrow_up;
            if (ViewUtils.isRtl(parent)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowIcon, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(arrowIcon, 0, 0, 0);
            }
        }
        return textView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Default-arguments constructor: bit 1 of the mask selects an empty list, bit 2 selects "not loading".
    public SoldaNiaAdapter(List sounds, boolean loading, Transform2 onPlay, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 ignores both arguments and uses the list from CollectionsKt.emptyList() with loading
        // false.
        this((mask & 1) != 0 ? CollectionsKt.emptyList() : sounds, (mask & 2) != 0 ? false : loading, onPlay);
    }
}
