package app.search;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import analytics.tracking.EventTracker;
import app.catalog.Banner;
import app.imageloader.ImageLoader;
import app.support.ViewUtils;

import com.teltario.themeapp.R;
import com.google.android.material.card.MaterialCardView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * View holder implementation for the search banner
 */
public final class BannerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Single shared factory instance; the private constructor of Companion means no other instance
     * can be made.
     */
    @NonNull
    public static final Companion Companion = new Companion();

    /**
     * Banner view
     */
    private final Lazy<ImageView> imageView;

    /**
     * Title view
     */
    private final Lazy<TextView> titleView;

    /**
     * Card view
     */
    private final Lazy<MaterialCardView> cardView;

    /**
     * Default constructor
     *
     * @param itemView the container view of the holder
     */
    public BannerViewHolder(@NonNull View itemView) {
        super(itemView);

        // Each view is looked up only on first use, and Lazy keeps the result, so a recycled
        // holder does not repeat findViewById on every bind.
        titleView = LazyKt.lazy(new Function0<TextView>() {
            @Override
            public TextView invoke() {
                return itemView.findViewById(R.id.title);
            }
        });
        imageView = LazyKt.lazy(new Function0<ImageView>() {
            @Override
            public ImageView invoke() {
                return itemView.findViewById(R.id.banner);
            }
        });
        cardView = LazyKt.lazy(new Function0<MaterialCardView>() {
            @Override
            public MaterialCardView invoke() {
                return itemView.findViewById(R.id.banner_card);
            }
        });
    }

    /**
     * Fetches the image view from the view holder
     *
     * @return image view
     */
    private ImageView getImage() {
        return imageView.getValue();
    }

    /**
     * Fetches the card view from the view holder
     *
     * @return card view
     */
    private MaterialCardView getCard() {
        return cardView.getValue();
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
     * Binds the given banner data
     *
     * @param banner banner data to bind
     * @param index  position of the banner in the list
     */
    public void bind(@NonNull Banner banner, int index) {
        getTitle().setText(banner.getTitle());
        // The size passed along is the image view's layout size, whose height create() has already
        // fixed from the aspect ratio.
        ImageLoader.getInstance(null).displayUrlNamed(
            banner.getImageUrl(),
            getImage(),
            ViewUtils.getLayoutSize(getImage()),
            banner.getCacheKey()
        );

        // A new listener on every bind means a recycled holder reports the banner and position of
        // its latest bind. The same listener goes on both the item view and the card, so a tap on
        // either logs the same event, even where the clickable card takes the touch first.
        BannerClickListener listener = new BannerClickListener(banner, index);
        itemView.setOnClickListener(listener);
        getCard().setOnClickListener(listener);
    }

    /**
     * Click listener for banner view
     */
    private final static class BannerClickListener implements View.OnClickListener {
        /**
         * Banner data
         */
        @Nullable
        private final Banner banner;

        /**
         * Position in list
         */
        private final int position;

        /**
         * Default constructor
         *
         * @param banner banner data
         */
        public BannerClickListener(@Nullable Banner banner, int position) {
            this.banner = banner;
            this.position = position;
        }

        /**
         * Triggered when a banner is clicked
         *
         * @param view view that was clicked
         */
        @Override
        public void onClick(@NonNull View view) {
            // The banner field is nullable, so a listener built without a banner ignores the click
            // instead of failing.
            if (banner != null) {
                EventTracker.INSTANCE.logSearchBanner(
                    banner.getId(),
                    banner.getBannerName(view.getContext()),
                    String.valueOf(position)
                );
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
         * @param width     width of the desired view
         * @return view holder instance
         */
        @NonNull
        public static BannerViewHolder create(@NonNull ViewGroup viewGroup, int width) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            // The parent is still passed so the layout parameters resolve against it.
            BannerViewHolder out = new BannerViewHolder(
                LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(
                        R.layout.search_banner_layout,
                        viewGroup,
                        false
                    )
            );

            Resources resources = viewGroup.getContext().getResources();
            // The ratio integers are read into floats before the height is derived from the
            // requested width.
            float aspectRatioWidth = resources.getInteger(R.integer.search_banner_aspect_ratio_width);
            float aspectRatioHeight = resources.getInteger(R.integer.search_banner_aspect_ratio_height);
            int height = ViewUtils.scaleToInt(width, aspectRatioWidth, aspectRatioHeight);
            // Sizing happens once at creation, not per bind, so every banner this holder shows
            // keeps the same image height.
            ViewUtils.setSize(out.getImage(), null, height);
            return out;
        }
    }
}
