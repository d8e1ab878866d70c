/*
 * Fills a product detail dashboard that is inflated from one layout. Callers push name, version,
 * author, size, description, author info, sounds, tags, a game promotion and similar products
 * through setters, and each setter writes into a child view that is looked up lazily on first use.
 * Sections whose data is missing or empty are set GONE, and the constructor hides the four
 * optional groups first, so none shows before it is filled. Tag and similar-product clicks all go
 * through openList, which logs the tag and asks the hosting activity's fragment controller to open
 * a tag list. The game link, and whether it was opened, live in gameLinkState so that a caller can
 * read and restore them.
 */
package com.teltario.themeapp.ui.detailpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.tracking.EventTracker;

import kotlin.collections.CollectionsKt;

import app.catalog.Product;
import app.catalog.ProductList;

import com.teltario.themeapp.FragmentController;
import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeAppActivity;
import com.teltario.themeapp.ui.TagsView;
import com.teltario.themeapp.ui.detailpage.soundlist.SoundListView;

import app.imageloader.ImageLoader;

import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.support.TextSpans;
import app.support.ThemeIntents;
import app.support.ViewUtils;

import kotlin.text.StringsKt;

public final class ProductDashboard extends FrameLayout {

    /**
     * Field initializers run before the constructor inflates the layout. This works only because
     * lazy defers each findViewById until the first getter call, and after that it returns the
     * cached view.
     */
    private final Lazy name$delegate = LazyKt.lazy(new NameFinder());
    private final Lazy version$delegate = LazyKt.lazy(new VersionFinder());
    private final Lazy author$delegate = LazyKt.lazy(new AuthorFinder());
    private final Lazy size$delegate = LazyKt.lazy(new SizeFinder());
    private final Lazy description$delegate = LazyKt.lazy(new DescriptionFinder());
    private final Lazy soundList$delegate = LazyKt.lazy(new SoundListFinder());
    private final Lazy authorInfoGroup$delegate = LazyKt.lazy(new AuthorInfoGroupFinder());
    private final Lazy authorInfo$delegate = LazyKt.lazy(new AuthorInfoFinder());
    private final Lazy tagGroup$delegate = LazyKt.lazy(new TagGroupFinder());
    private final Lazy tagView$delegate = LazyKt.lazy(new TagViewFinder());
    private final Lazy disclaimer$delegate = LazyKt.lazy(new DisclaimerFinder());
    private final Lazy gamePromotion$delegate = LazyKt.lazy(new GamePromotionFinder());
    private final Lazy gameIcon$delegate = LazyKt.lazy(new GameIconFinder());
    private final Lazy gameTitle$delegate = LazyKt.lazy(new GameTitleFinder());
    private final Lazy gamePlay$delegate = LazyKt.lazy(new GamePlayFinder());
    private final Lazy similarProductsGroup$delegate = LazyKt.lazy(new SimilarProductsGroupFinder());
    private final Lazy similarProductsLayout$delegate = LazyKt.lazy(new SimilarProductsLayoutFinder());
    private final Lazy similarProductsTitle$delegate = LazyKt.lazy(new SimilarProductsTitleFinder());
    private final Lazy similarProductsMore$delegate = LazyKt.lazy(new SimilarProductsMoreFinder());
    private final Lazy similarProductsView$delegate = LazyKt.lazy(new SimilarProductsViewFinder());

    /**
     * first is the game link last stored by setGameInfo or setGameLinkState; second turns true
     * when the play button is tapped and is otherwise carried over.
     */
    private Pair<String, Boolean> gameLinkState;

    public ProductDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with this view as parent, so the finders below search this view's
        // own children.
        inflate(context, R.layout.asus_theme_product_dashboard, this);
        final View gamePromotion;

        if ((gamePromotion = getGamePromotion()) != null) {
            gamePromotion.setVisibility(View.GONE);
        }
        final View authorInfoGroup;

        if ((authorInfoGroup = getAuthorInfoGroup()) != null) {
            authorInfoGroup.setVisibility(View.GONE);
        }
        final View tagGroup;

        if ((tagGroup = getTagGroup()) != null) {
            tagGroup.setVisibility(View.GONE);
        }
        final View similarProductsGroup;

        if ((similarProductsGroup = getSimilarProductsGroup()) != null) {
            similarProductsGroup.setVisibility(View.GONE);
        }
        // Starts with no link and not yet opened.
        gameLinkState = new Pair<>(null, false);
    }

    // Lazily looks up the child views of the inflated layout.
    private final class NameFinder extends Lambda implements Function0 {
        NameFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            // The cast result is null if the layout lacks the id, which is why most setters
            // null-check these views before use.
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_name);
        }
    }

    private final class VersionFinder extends Lambda implements Function0 {
        VersionFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_version);
        }
    }

    private final class AuthorFinder extends Lambda implements Function0 {
        AuthorFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_author);
        }
    }

    private final class SizeFinder extends Lambda implements Function0 {
        SizeFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_size);
        }
    }

    private final class DescriptionFinder extends Lambda implements Function0 {
        DescriptionFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_description);
        }
    }

    private final class SoundListFinder extends Lambda implements Function0 {
        SoundListFinder() {
            super(0);
        }

        @Override
        public final SoundListView invoke() {
            return (SoundListView) ProductDashboard.this.findViewById(R.id.product_dashboard_sound_list);
        }
    }

    private final class AuthorInfoGroupFinder extends Lambda implements Function0 {
        AuthorInfoGroupFinder() {
            super(0);
        }

        @Override
        public final View invoke() {
            return ProductDashboard.this.findViewById(R.id.product_dashboard_author_info_group);
        }
    }

    private final class AuthorInfoFinder extends Lambda implements Function0 {
        AuthorInfoFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_author_info);
        }
    }

    private final class TagGroupFinder extends Lambda implements Function0 {
        TagGroupFinder() {
            super(0);
        }

        @Override
        public final View invoke() {
            return ProductDashboard.this.findViewById(R.id.product_dashboard_tag_group);
        }
    }

    private final class TagViewFinder extends Lambda implements Function0 {
        TagViewFinder() {
            super(0);
        }

        @Override
        public final TagsView invoke() {
            return (TagsView) ProductDashboard.this.findViewById(R.id.product_dashboard_tag_view);
        }
    }

    private final class DisclaimerFinder extends Lambda implements Function0 {
        DisclaimerFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_disclaimer);
        }
    }

    private final class GamePromotionFinder extends Lambda implements Function0 {
        GamePromotionFinder() {
            super(0);
        }

        @Override
        public final View invoke() {
            return ProductDashboard.this.findViewById(R.id.product_dashboard_game_promotion);
        }
    }

    private final class GameIconFinder extends Lambda implements Function0 {
        GameIconFinder() {
            super(0);
        }

        @Override
        public final ImageView invoke() {
            return (ImageView) ProductDashboard.this.findViewById(R.id.product_dashboard_game_icon);
        }
    }

    private final class GameTitleFinder extends Lambda implements Function0 {
        GameTitleFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.product_dashboard_game_title);
        }
    }

    private final class GamePlayFinder extends Lambda implements Function0 {
        GamePlayFinder() {
            super(0);
        }

        @Override
        public final Button invoke() {
            return (Button) ProductDashboard.this.findViewById(R.id.product_dashboard_game_button);
        }
    }

    private final class SimilarProductsGroupFinder extends Lambda implements Function0 {
        SimilarProductsGroupFinder() {
            super(0);
        }

        @Override
        public final View invoke() {
            return ProductDashboard.this.findViewById(R.id.product_dashboard_similar_products_group);
        }
    }

    private final class SimilarProductsLayoutFinder extends Lambda implements Function0 {
        SimilarProductsLayoutFinder() {
            super(0);
        }

        @Override
        public final View invoke() {
            return ProductDashboard.this.findViewById(R.id.product_dashboard_similar_products_layout);
        }
    }

    private final class SimilarProductsTitleFinder extends Lambda implements Function0 {
        SimilarProductsTitleFinder() {
            super(0);
        }

        @Override
        public final TextView invoke() {
            return (TextView) ProductDashboard.this.findViewById(R.id.similar_products_headline_title);
        }
    }

    private final class SimilarProductsMoreFinder extends Lambda implements Function0 {
        SimilarProductsMoreFinder() {
            super(0);
        }

        @Override
        public final View invoke() {
            return ProductDashboard.this.findViewById(R.id.similar_products_headline_more_icon);
        }
    }

    private final class SimilarProductsViewFinder extends Lambda implements Function0 {
        SimilarProductsViewFinder() {
            super(0);
        }

        @Override
        public final RecyclerView invoke() {
            return (RecyclerView) ProductDashboard.this.findViewById(R.id.similar_products_previews);
        }
    }

    public final void resetSoundList() {
        final SoundListView soundList;

        if ((soundList = getSoundList()) != null) {
            // Stops playback in the sound list, but only when the view exists.
            SoundListView.stopAll(soundList, null, 1, null);
        }
    }

    // Each bit set in the mask replaces the matching argument with null.
    public static void setGameInfo$default(final ProductDashboard productDashboard, String productId, String title, String link, int mask, final Object marker) {
        // For example, mask 0x5 calls setGameInfo(null, title, null), and any null argument makes
        // setGameInfo hide the promotion.
        productDashboard.setGameInfo((mask & 0x1) != 0x0 ? null : productId,
                (mask & 0x2) != 0x0 ? null : title,
                (mask & 0x4) != 0x0 ? null : link);
    }

    /**
     * The promotion shows only when all three strings are non-null and non-empty. Otherwise it is
     * set GONE, and the title, icon and click listener from an earlier call are left as they were.
     */
    public final void setGameInfo(String productId, String title, String link) {
        final View gamePromotion = getGamePromotion();

        if (gamePromotion != null) {
            int visibility = View.GONE;

            if (productId != null && productId.length() > 0 && title != null && title.length() > 0
                    && link != null && link.length() > 0) {
                final TextView gameTitle;

                if ((gameTitle = this.getGameTitle()) != null) {
                    gameTitle.setText(title);
                }
                final Resources resources;

                if ((resources = this.getResources()) != null) {
                    final int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.product_detail_info_game_icon_size);
                    // The icon is requested by product id as a square whose side is the icon-size
                    // dimension; a 48 px dimension gives a 48 x 48 request. The step is skipped
                    // when resources are null.
                    ImageLoader.getInstance(null).displayUrlNamed(productId, this.getGameIcon(), new Size(dimensionPixelSize, dimensionPixelSize), null);
                }
                // Replaces only the link, so the tapped flag from earlier survives a rebind.
                this.gameLinkState = new Pair<>(link, this.gameLinkState.second);
                final View gamePlay;

                if ((gamePlay = this.getGamePlay()) != null) {
                    // The listener captures this call's link; each successful call sets a new
                    // listener, so a tap always opens the latest link.
                    gamePlay.setOnClickListener(view -> onGamePlayClicked(this, link, view));
                }
                visibility = View.VISIBLE;
            }
            gamePromotion.setVisibility(visibility);
        }
    }

    private static final void onGamePlayClicked(final ProductDashboard productDashboard, final String link, final View view) {
        // The link is marked as opened before the URL is launched, so getGameLinkState reports
        // (link, true) from then on.
        productDashboard.gameLinkState = new Pair<>(link, true);
        ThemeIntents.INSTANCE.openUrl(productDashboard.getContext(), link);
    }

    public final Pair<String, Boolean> getGameLinkState() {
        return gameLinkState;
    }

    // Each bit set in the mask replaces the matching argument with null.
    public static void setSimilarProducts$default(final ProductDashboard productDashboard, String tag, Product.ProductType type, final ProductList products, int mask, final Object marker) {
        // For example, mask 0x4 passes a null list, which hides the similar-products group and
        // removes the list's adapter.
        productDashboard.setSimilarProducts((mask & 0x1) != 0x0 ? null : tag,
                (mask & 0x2) != 0x0 ? null : type,
                (mask & 0x4) != 0x0 ? null : products);
    }

    /**
     * The group shows only for a non-empty tag, a non-null type and a non-empty list; otherwise
     * the adapter is removed and the group hidden. At most columnSpan products are shown, and the
     * heading and more icon open the full tag list only when the list holds more than that.
     */
    public final void setSimilarProducts(final String tag, final Product.ProductType productType, final ProductList products) {
        final View similarProductsGroup = getSimilarProductsGroup();

        if (similarProductsGroup != null) {
            int visibility = View.GONE;

            if (tag != null && tag.length() > 0 && productType != null && products != null && !products.isEmpty()) {
                // Wallpaper gets the wallpaper heading; any other type gets the themes heading.
                final String title = this.getResources().getString((productType == Product.ProductType.Wallpaper) ? R.string.detail_page_similar_wallpapers : R.string.detail_page_similar_themes);
                final TextView similarProductsTitle;

                if ((similarProductsTitle = this.getSimilarProductsTitle()) != null) {
                    similarProductsTitle.setText(title);
                }
                final int columnSpan = this.getResources().getInteger(R.integer.similar_item_column_span);

                // With a span of 3, five products show the more icon and make the heading and icon
                // clickable, while exactly three hide the icon.
                if (products.size() > columnSpan) {
                    final View similarProductsMore;
                    if ((similarProductsMore = this.getSimilarProductsMore()) != null) {
                        similarProductsMore.setVisibility(View.VISIBLE);
                    }
                    final View similarProductsTitle2;

                    if ((similarProductsTitle2 = this.getSimilarProductsTitle()) != null) {
                        similarProductsTitle2.setOnClickListener(view -> onSimilarTitleClicked(this, productType, tag, title, view));
                    }
                    final View similarProductsMore2;

                    if ((similarProductsMore2 = this.getSimilarProductsMore()) != null) {
                        similarProductsMore2.setOnClickListener(view -> onSimilarMoreClicked(this, productType, tag, title, view));
                    }
                }
                else {
                    final View similarProductsMore3;
                    if ((similarProductsMore3 = this.getSimilarProductsMore()) != null) {
                        similarProductsMore3.setVisibility(View.GONE);
                    }
                    final View similarProductsTitle3;
                    if ((similarProductsTitle3 = this.getSimilarProductsTitle()) != null) {
                        // Clearing is needed because an earlier call with a longer list may have
                        // left listeners attached.
                        similarProductsTitle3.setOnClickListener(null);
                    }
                    final View similarProductsMore4;

                    if ((similarProductsMore4 = this.getSimilarProductsMore()) != null) {
                        similarProductsMore4.setOnClickListener(null);
                    }
                }
                final RecyclerView similarProductsView;

                if ((similarProductsView = this.getSimilarProductsView()) != null) {
                    // A fresh horizontal layout manager is set on every call.
                    similarProductsView.setLayoutManager(new LinearLayoutManager(similarProductsView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                    final Activity activity;
                    int availableWidth;
                    // The available width is the display width minus the start and end gaps, and
                    // in landscape also minus the status bar height and one more gap. For example,
                    // 2340 wide with a 48 gap and an 80 bar gives 2340 - 96 - 128 = 2116. Without
                    // an Activity context the width is 0.
                    if ((activity = this.getActivity()) != null) {
                        final int gapStartEnd = similarProductsView.getResources().getDimensionPixelSize(R.dimen.product_detail_info_gap_start_end);
                        availableWidth = ViewUtils.getDisplayMetricsSize(activity).getWidth() - 2 * gapStartEnd
                                - (ViewUtils.isPortrait(activity) ? 0 : ViewUtils.instance.getStatusBarHeight(activity) + gapStartEnd);
                    }
                    else {
                        availableWidth = 0;
                    }
                    final int itemGap = similarProductsView.getResources().getDimensionPixelSize(R.dimen.product_item_gap);
                    // Two item gaps are added back before sizing, so with 2116 and a gap of 16,
                    // computeItemSize receives 2148 along with the gap and the span.
                    final int itemSize = ViewUtils.computeItemSize(availableWidth + itemGap * 2, itemGap, columnSpan);
                    final ProductList shownProducts = new ProductList();
                    // Only the first columnSpan products are copied into a new list for the
                    // adapter; take returns all of them when the list is shorter.
                    shownProducts.addAll(CollectionsKt.take(products, columnSpan));
                    similarProductsView.setAdapter(new DetailPageAdapter(productType, shownProducts, itemSize));
                    similarProductsView.setOverScrollMode(OVER_SCROLL_NEVER);
                }
                visibility = View.VISIBLE;
            }
            else {
                final RecyclerView similarProductsView;
                if ((similarProductsView = this.getSimilarProductsView()) != null) {
                    // With no adapter, refresh does nothing and getClickedSimilarProduct returns
                    // -1 until products are set again.
                    similarProductsView.setAdapter(null);
                }
            }
            similarProductsGroup.setVisibility(visibility);
        }
    }

    private static final void onTagClicked(final ProductDashboard productDashboard, final Product.ProductType productType, final List tags, final List titles, final View view, int position) {
        // The clicked position indexes both lists, which setTags accepts only when they have equal
        // size; the tag opens the list and the matching title becomes its heading.
        productDashboard.openList(productType, (String) tags.get(position), (String) titles.get(position));
    }

    private static final void onSimilarTitleClicked(final ProductDashboard productDashboard, final Product.ProductType productType, final String tag, final String title, final View view) {
        // The heading and the more icon lead to the same tag list, with the section heading passed
        // as its title.
        productDashboard.openList(productType, tag, title);
    }

    private static final void onSimilarMoreClicked(final ProductDashboard productDashboard, final Product.ProductType productType, final String tag, final String title, final View view) {
        productDashboard.openList(productType, tag, title);
    }

    /** Binds the similar products again, so their applied border and prices show the current state. */
    public final void refresh() {
        final RecyclerView similarProductsView = getSimilarProductsView();
        // Does nothing when no adapter is set, as after an empty setSimilarProducts.
        if (similarProductsView != null && similarProductsView.getAdapter() != null) {
            similarProductsView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's selected position, or -1 when the list view or its adapter is missing
     * or the adapter is not a DetailPageAdapter.
     */
    public final int getClickedSimilarProduct() {
        final RecyclerView similarProductsView;
        if ((similarProductsView = getSimilarProductsView()) != null) {
            final RecyclerView.Adapter adapter;
            if ((adapter = similarProductsView.getAdapter()) != null) {
                final DetailPageAdapter detailPageAdapter;
                if ((adapter instanceof DetailPageAdapter) && (detailPageAdapter = (DetailPageAdapter) adapter) != null) {
                    return detailPageAdapter.getSelectedPosition();
                }
            }
        }
        return -1;
    }

    /**
     * Gives the layout's measured height only while its group is VISIBLE, and 0 when the group is
     * hidden or a view is missing. The value comes from the last measure pass, so it is 0 before
     * any layout.
     */
    public final int getSimilarProductsLayoutHeight() {
        View view;
        if ((view = getSimilarProductsLayout()) != null) {
            final View group = this.getSimilarProductsGroup();
            if (group == null || group.getVisibility() != View.VISIBLE) {
                view = null;
            }
            if (view != null) {
                return view.getMeasuredHeight();
            }
        }
        return 0;
    }

    // Each bit set in the mask replaces the matching argument with null.
    public static void setTags$default(final ProductDashboard productDashboard, Product.ProductType type, List tags, final List titles, int mask, final Object marker) {
        // For example, mask 0x6 gives setTags(type, null, null), which hides the tag group.
        productDashboard.setTags((mask & 0x1) != 0x0 ? null : type,
                (mask & 0x2) != 0x0 ? null : tags,
                (mask & 0x4) != 0x0 ? null : titles);
    }

    /**
     * Tags show only when both lists are non-empty, equal in size and the context is an Activity;
     * otherwise the group stays GONE. titles are what is displayed, and tags are what a click
     * opens.
     */
    public final void setTags(final Product.ProductType productType, final List tags, final List titles) {
        final View tagGroup = getTagGroup();

        if (tagGroup != null) {
            int visibility = View.GONE;

            if (tags != null && !tags.isEmpty() && titles != null && tags.size() == titles.size()) {
                final Activity activity;

                if ((activity = this.getActivity()) != null) {
                    final TagsView tagView;
                    if ((tagView = this.getTagView()) != null) {
                        // The width removes both side gaps and, in landscape, only the status bar
                        // height; a 1080 portrait display with a 48 gap gives 984.
                        tagView.setTags(titles, ViewUtils.getDisplayMetricsSize(activity).getWidth()
                                - 2 * tagView.getResources().getDimensionPixelSize(R.dimen.product_detail_info_gap_start_end)
                                - (ViewUtils.isPortrait(activity) ? 0 : ViewUtils.instance.getStatusBarHeight(activity)));
                        // The listener keeps the passed lists by reference, so later changes to
                        // them change what a click opens.
                        tagView.setTagOnClickListener((view, position) -> onTagClicked(this, productType, tags, titles, view, position));
                    }
                    visibility = View.VISIBLE;
                }
            }
            tagGroup.setVisibility(visibility);
        }
    }

    public final void setAuthor(final CharSequence text) {
        final TextView author;

        if ((author = this.getAuthor()) != null) {
            // Null clears the text; the author view itself is never hidden here.
            if (text == null) {
                author.setText((CharSequence) "");
            } else {
                author.setText(text);
            }
        }
    }

    /**
     * A String argument resolves to this overload rather than the CharSequence one, so the
     * clickable spans are built here. Null or empty text hides the group without clearing the old
     * text.
     */
    public final void setAuthorInfo(final String info) {
        final View authorInfoGroup = getAuthorInfoGroup();
        if (authorInfoGroup != null) {
            int visibility = View.GONE;

            if (info != null && info.length() > 0) {
                final TextView authorInfo;
                if ((authorInfo = this.getAuthorInfo()) != null) {
                    authorInfo.setText((CharSequence) TextSpans.INSTANCE.toClickableText(authorInfo.getContext(), info));
                    // Link clicks need this movement method; without it the spans would show but
                    // not respond.
                    authorInfo.setMovementMethod(LinkMovementMethod.getInstance());
                }
                visibility = View.VISIBLE;
            }
            authorInfoGroup.setVisibility(visibility);
        }
    }

    /** Text already turned into spans by the caller (the old detail page's links). */
    public final void setDescription(final CharSequence text) {
        final TextView description;
        if ((description = this.getDescription()) != null) {
            // Unlike the String overload, the text is set even when empty, so the old text is
            // cleared before the view is hidden.
            description.setText(text);
            description.setMovementMethod(LinkMovementMethod.getInstance());
            description.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Text already turned into spans by the caller; empty text hides the group. */
    public final void setAuthorInfo(final CharSequence info) {
        final View authorInfoGroup = getAuthorInfoGroup();
        final TextView authorInfo;
        // Nothing changes, not even visibility, unless both the group and its text view exist.
        if (authorInfoGroup != null && (authorInfo = this.getAuthorInfo()) != null) {
            authorInfo.setText(info);
            authorInfo.setMovementMethod(LinkMovementMethod.getInstance());
            authorInfoGroup.setVisibility(info != null && info.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null or empty text only hides the view, leaving the old text in place.
     */
    public final void setDescription(final String text) {
        final TextView description;

        if ((description = this.getDescription()) != null) {
            int visibility = View.GONE;

            if (text != null && text.length() > 0) {
                visibility = View.VISIBLE;
                description.setText((CharSequence) TextSpans.INSTANCE.toClickableText(description.getContext(), text));
                description.setMovementMethod(LinkMovementMethod.getInstance());
            }
            description.setVisibility(visibility);
        }
    }

    public final void setGameLinkState(final Pair<String, Boolean> gameLinkState) {
        // The whole pair is replaced, for example to restore a saved (link, true); a later
        // setGameInfo keeps that flag.
        this.gameLinkState = gameLinkState;
    }

    public final void setName(final CharSequence text) {
        final TextView name;

        if ((name = this.getName()) != null) {
            if (text == null) {
                name.setText((CharSequence) "");
            } else {
                name.setText(text);
            }
        }
    }

    public final void setSize(final CharSequence text) {
        final TextView size;

        if ((size = this.getSize()) != null) {
            if (text == null) {
                size.setText((CharSequence) "");
            } else {
                size.setText(text);
            }
        }
    }

    /**
     * Playback is stopped before the sounds are swapped. The list shows only for a non-empty map,
     * though showSounds still gets the map when it is empty. The given expand state is applied,
     * and onExpand is wrapped so that expand changes reach the caller.
     */
    public final void setSounds(final String productId, final Map sounds, final boolean expand, final Function1 onExpand) {
        final SoundListView soundList = this.getSoundList();
        SoundListView.stopAll(soundList, null, 1, null);
        this.getSoundList().setVisibility(sounds.isEmpty() ? View.GONE : View.VISIBLE);
        this.getSoundList().showSounds(productId, sounds);
        this.getSoundList().setExpand(expand);
        // A new wrapper is set on each call; a null onExpand is accepted because the wrapper skips
        // it.
        this.getSoundList().setOnExpandListener(new ExpandStateListener(onExpand));
    }

    /**
     * Stops playback, makes the list visible and empties it; setSounds later fills it again.
     */
    public final void showSoundLoading() {
        final SoundListView soundList = this.getSoundList();
        SoundListView.stopAll(soundList, null, 1, null);
        this.getSoundList().setVisibility(View.VISIBLE);
        this.getSoundList().clearSounds();
    }

    public final void setThemeReminderView(final boolean show) {
        final TextView disclaimer;
        if ((disclaimer = this.getDisclaimer()) != null) {
            int visibility = View.GONE;

            if (show) {
                visibility = View.VISIBLE;
                final Resources resources = disclaimer.getResources();
                // For single-line strings, trimIndent drops the blank first and last lines and the
                // shared indent, which leaves the two disclaimer strings joined by one newline.
                disclaimer.setText((CharSequence) StringsKt.trimIndent("\n                    " + resources.getString(R.string.asus_theme_chooser_theme_disclaimer_2) + "\n                    " + resources.getString(R.string.asus_theme_chooser_theme_disclaimer_3) + "\n                    "));
            }
            disclaimer.setVisibility(visibility);
        }
    }

    public final void setVersion(CharSequence text) {
        final TextView version;

        if ((version = this.getVersion()) != null) {
            // Prefixes "V " so 1.2 shows as V 1.2. The concatenation is never null, so only a null
            // input gives empty text.
            if (text == null || (text = "V " + (Object) text) == null) {
                text = "";
            }
            version.setText(text);
        }
    }

    /**
     * Needs a type and a tag, or nothing is logged or opened; the title may be null and is passed
     * on as it is. The tag is logged before the context check, so it is logged even when
     * navigation cannot happen.
     */
    private final void openList(final Product.ProductType productType, final String tag, final String title) {
        if (productType == null) {
            return;
        }
        if (tag == null) {
            return;
        }
        EventTracker.logTags(tag, productType);
        final Context context;
        FragmentController fragmentController;
        if ((context = this.getContext()) != null) {
            ThemeAppActivity activity;
            // Navigation needs the context to be a ThemeAppActivity that has a fragment
            // controller; any other context does nothing after the log.
            if ((context instanceof ThemeAppActivity) && (activity = (ThemeAppActivity) context) != null && (fragmentController = activity.getFragmentController()) != null) {
                fragmentController.openTagProductList(productType, tag, title);
            }
        }
    }

    /**
     * Each getter reads its lazy delegate; the first call runs the finder and later calls return
     * the cached view.
     */
    private final View getAuthorInfoGroup() {
        return (View) authorInfoGroup$delegate.getValue();
    }

    private final TextView getDescription() {
        return (TextView) description$delegate.getValue();
    }

    private final TextView getAuthor() {
        return (TextView) author$delegate.getValue();
    }

    private final TextView getName() {
        return (TextView) name$delegate.getValue();
    }

    private final TextView getVersion() {
        return (TextView) version$delegate.getValue();
    }

    private final TextView getAuthorInfo() {
        return (TextView) authorInfo$delegate.getValue();
    }

    private final TextView getSize() {
        return (TextView) size$delegate.getValue();
    }

    private final View getTagGroup() {
        return (View) tagGroup$delegate.getValue();
    }

    private final TagsView getTagView() {
        return (TagsView) tagView$delegate.getValue();
    }

    private final TextView getDisclaimer() {
        return (TextView) disclaimer$delegate.getValue();
    }

    private final SoundListView getSoundList() {
        return (SoundListView) soundList$delegate.getValue();
    }

    private final View getGamePromotion() {
        return (View) gamePromotion$delegate.getValue();
    }

    private final ImageView getGameIcon() {
        return (ImageView) gameIcon$delegate.getValue();
    }

    private final TextView getGameTitle() {
        return (TextView) gameTitle$delegate.getValue();
    }

    private final Button getGamePlay() {
        return (Button) gamePlay$delegate.getValue();
    }

    private final View getSimilarProductsGroup() {
        return (View) similarProductsGroup$delegate.getValue();
    }

    private final View getSimilarProductsLayout() {
        return (View) similarProductsLayout$delegate.getValue();
    }

    private final View getSimilarProductsMore() {
        return (View) similarProductsMore$delegate.getValue();
    }

    private final TextView getSimilarProductsTitle() {
        return (TextView) similarProductsTitle$delegate.getValue();
    }

    private final RecyclerView getSimilarProductsView() {
        return (RecyclerView) similarProductsView$delegate.getValue();
    }

    private final Activity getActivity() {
        final Context context;
        // Only a context that is itself an Activity is returned; a wrapping context gives null,
        // which keeps tags hidden and sets the similar-product width to 0.
        return (Activity) (((context = this.getContext()) instanceof Activity) ? context : null);
    }
}
