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
public final class HeaderViewHolder extends RecyclerView.ViewHolder {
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
     * Default constructor
     *
     * @param itemView the container view of the holder
     */
    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        // The title view is found on first use and cached by Lazy for later binds.
        titleView = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public TextView invoke() {
                return itemView.findViewById(R.id.title);
            }
        });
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
     * @param title title text to set
     */
    public void bind(@Nullable String title) {
        // True only for a non-null, non-empty title. The inner conditional turns "" into null, so
        // an empty title is hidden like a missing one. A whitespace-only title still shows.
        if (title != null && (title.length() > 0 ? title : null) != null) {
            getTitle().setVisibility(View.VISIBLE);
            getTitle().setText(title);
        } else {
            // GONE rather than INVISIBLE, so a header without a title takes no space.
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
        public static HeaderViewHolder create(@NonNull ViewGroup viewGroup) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new HeaderViewHolder(
                LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(
                        R.layout.search_big_header_layout,
                        viewGroup,
                        false
                    )
            );
        }
    }
}
