package app.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

/**
 * Holds no data and has no bind method; the inflated layout is shown exactly as it is.
 */
public final class ProcessingViewHolder extends RecyclerView.ViewHolder {
    @NonNull
    public static final Companion Companion = new Companion();

    /**
     * Default constructor
     *
     * @param itemView the container view of the holder
     */
    public ProcessingViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Factory for the holder; the private constructor keeps the shared instance the only one.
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
        public static ProcessingViewHolder create(@NonNull ViewGroup viewGroup) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new ProcessingViewHolder(
                LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(
                        R.layout.search_processing_layout,
                        viewGroup,
                        false
                    )
            );
        }
    }
}
