package app.search;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;

import app.catalog.Product;
import app.theme.ThemeUtils;
import app.support.TextSpans;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * View holder implementation for the keyword row view
 */
public final class KeywordViewHolder extends RecyclerView.ViewHolder {
    /**
     * Single shared factory instance; its private constructor allows no other instance.
     */
    @NonNull
    public static final Companion Companion = new Companion();

    /**
     * Keyword view
     */
    private final Lazy<TextView> keywordView;

    /**
     * Deletion view
     */
    private final Lazy<ImageView> deleteView;

    /**
     * Default constructor
     *
     * @param itemView the container view of the holder
     */
    public KeywordViewHolder(@NonNull View itemView) {
        super(itemView);

        // Both views are found on first use and cached by Lazy across rebinds.
        keywordView = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public TextView invoke() {
                return itemView.<TextView>findViewById(R.id.keyword);
            }
        });
        deleteView = LazyKt.lazy(new Function0<ImageView>() {
            @Override
            public ImageView invoke() {
                return itemView.<ImageView>findViewById(R.id.delete);
            }
        });
    }

    /**
     * Fetches the delete button from the view
     *
     * @return image view
     */
    private ImageView getDeleteButton() {
        return deleteView.getValue();
    }

    /**
     * Fetches the keyword text view from the view
     *
     * @return text view
     */
    private TextView getKeyword() {
        return keywordView.getValue();
    }

    /**
     * Binds the given data to the view holder
     *
     * @param keyword       keyword data
     * @param searchListener listener interface
     */
    public void bind(@Nullable String keyword, @Nullable SearchAdapter.SearchListener searchListener) {
        getKeyword().setText(keyword);
        getKeyword().setOnClickListener(new KeywordClickListener(keyword, searchListener));
        // Must be set back to VISIBLE here because the same recycled holder may last have been
        // bound by bindTheme, which hides the button.
        getDeleteButton().setVisibility(View.VISIBLE);
        getDeleteButton().setOnClickListener(new DeleteClickListener(keyword, searchListener));
    }

    /**
     * Binds the given data to the theme suggestion view holder
     *
     * @param theme          theme data
     * @param keyword        keyword data to highlight
     * @param searchListener listener interface
     */
    public void bindTheme(@NonNull Product theme, @Nullable String keyword, @Nullable SearchAdapter.SearchListener searchListener) {
        Context context = itemView.getContext();
        int color = ThemeUtils.accentColor(context);
        // The keyword is highlighted inside the theme name in the current accent colour.
        SpannableString builder = TextSpans.INSTANCE.highlight(
            theme.getName(),
            keyword,
            color
        );
        getKeyword().setText(builder);
        // Tapping a suggestion searches for the full theme name, not the partial keyword the user
        // typed.
        getKeyword().setOnClickListener(new KeywordClickListener(theme.getName(), searchListener));
        // The button is hidden for suggestions. Any delete listener from an earlier bind stays
        // attached, but a GONE view cannot be tapped.
        getDeleteButton().setVisibility(View.GONE);
    }

    /**
     * Click listener for delete button
     */
    private final static class DeleteClickListener implements View.OnClickListener {
        /**
         * Keyword data
         */
        @Nullable
        private final String keyword;

        /**
         * Search listener interface
         */
        @Nullable
        private final SearchAdapter.SearchListener listener;

        /**
         * Default constructor
         *
         * @param keyword       keyword data
         * @param listener      listener interface
         */
        public DeleteClickListener(@Nullable String keyword, @Nullable SearchAdapter.SearchListener listener) {
            this.keyword = keyword;
            this.listener = listener;
        }

        /**
         * Triggered when the delete button is clicked
         *
         * @param v view that was clicked
         */
        @Override
        public void onClick(@NonNull View v) {
            // With no listener the tap does nothing. A null keyword is passed on unchanged.
            if (listener != null) {
                listener.onKeywordDelete(keyword);
            }
        }
    }

    /**
     * Click listener for keyword view
     */
    private final static class KeywordClickListener implements View.OnClickListener {
        /**
         * Keyword data
         */
        @Nullable
        private final String keyword;

        /**
         * Search listener interface
         */
        @Nullable
        private final SearchAdapter.SearchListener listener;

        /**
         * Default constructor
         *
         * @param keyword       keyword data
         * @param listener      listener interface
         */
        public KeywordClickListener(@Nullable String keyword, @Nullable SearchAdapter.SearchListener listener) {
            this.keyword = keyword;
            this.listener = listener;
        }

        /**
         * The desired implementation when the keyword is clicked
         *
         * @param view view that was clicked
         */
        @Override
        public void onClick(@NonNull View view) {
            // Order matters: the query field is filled first, then a results-page search runs for
            // the same keyword. Without a listener nothing happens.
            if (listener != null) {
                listener.onKeywordSelected(keyword);
                listener.onSearch(keyword, true);
            }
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
        public static KeywordViewHolder create(@NonNull ViewGroup viewGroup) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new KeywordViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(
                    R.layout.search_keyword_layout,
                    viewGroup,
                    false
                )
            );
        }
    }
}
