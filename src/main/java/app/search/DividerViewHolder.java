package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * View holder implementation for the section header view
 */
public final class DividerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Single shared factory instance; its private constructor allows no other instance.
     */
    @NonNull
    public static final Companion Companion = new Companion();

    /**
     * Title view
     */
    private final Lazy<TextView> titleView;

    /**
     * Divider view
     */
    private final Lazy<View> dividerView;

    /**
     * Default constructor
     *
     * @param itemView the container view of the holder
     */
    public DividerViewHolder(@NonNull View itemView) {
        super(itemView);

        titleView = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public TextView invoke() {
                return itemView.findViewById(R.id.title);
            }
        });
        // Both views are found on first use and cached by Lazy for later binds.
        dividerView = LazyKt.lazy(new Function0<View>() {
            @Override
            public View invoke() {
                return itemView.findViewById(R.id.divider);
            }
        });
    }

    /**
     * Fetches the divider view from the view holder
     *
     * @return divider
     */
    private View getDivider() {
        return dividerView.getValue();
    }

    /**
     * Fetches the title text view from the view holder
     *
     * @return text view
     */
    private TextView getTitle() {
        return titleView.getValue();
    }

    /**
     * Sets the section title
     *
     * @param title   title text to set
     * @param divider <code>true</code> to present the divider
     */
    public void bind(@Nullable String title, boolean divider) {
        // Visibility is set on every bind because holders are recycled. Without this, a divider
        // shown by an earlier bind would stay visible.
        getDivider().setVisibility(divider ? View.VISIBLE : View.GONE);
        // Only a non-null, non-empty title is shown. "" becomes null in the inner conditional and
        // is hidden like a missing title.
        if (title != null && (title.length() > 0 ? title : null) != null) {
            getTitle().setVisibility(View.VISIBLE);
            getTitle().setText(title);
        } else {
            getTitle().setVisibility(View.GONE);
        }
    }

    /**
     * Companion
     */
    public static final class Companion {
        /**
         * Private constructor
         */
        private Companion() {
        }

        /**
         * Creates a new instance with the given view group
         *
         * @param viewGroup target view group
         * @return view holder instance
         */
        @NonNull
        public static DividerViewHolder create(@NonNull ViewGroup viewGroup) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new DividerViewHolder(
                LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(
                        R.layout.search_header_layout,
                        viewGroup,
                        false
                    )
            );
        }
    }
}
