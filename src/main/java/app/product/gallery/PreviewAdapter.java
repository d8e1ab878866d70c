/*
 * Feeds a RecyclerView gallery of theme previews, where each item is an image or an MP4 video
 * shown in a card that can drop its rounding and stroke. submitPreviews replaces the shared
 * previews list, puts the first non-video entry at the front and notifies the view.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then pick a holder type, size it from
 * previewSize and load content through loadPreview. A placeholder entry keeps the list non-empty
 * and is shown invisible. playVideoAt relies on the LinearLayoutManager captured in
 * onAttachedToRecyclerView to start one visible video and pause the rest.
 */
package app.product.gallery;

import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ui.VideoView;
import com.teltario.themeapp.ui.detailpage.gallery.ThemeImageView;
import com.google.android.material.card.MaterialCardView;

import app.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.support.FileUtils;
import app.support.ViewUtils;

import app.theme.ThemePack;

public final class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final Companion Companion = new Companion(null);
    /**
     * Placeholder compared by value wherever the adapter must tell it apart; it fills the only
     * slot whenever no previews are loaded, so the item count never drops to zero.
     */
    private static final PreviewInfo EMPTY_PREVIEW = new PreviewInfo("", "", "", null);
    /**
     * Receives the adapter position of a tapped item; it may be null, in which case taps do
     * nothing.
     */
    private final Function1<Integer, Unit> listener;
    /**
     * Null until attached, or when the RecyclerView uses a manager that is not linear; playVideoAt
     * then does nothing.
     */
    private LinearLayoutManager layoutManager;
    private final ArrayList previews;
    private boolean isRounded = true;
    /**
     * Compared with each holder's selected flag during binding to decide whether to flip that
     * card's style.
     */
    private boolean isSelectionActive;
    /**
     * When true, loadPreview builds a ThemePack request from the preview instead of loading its
     * path directly.
     */
    private boolean isVideoPreview;
    /**
     * Width and height applied to new holders in onCreateViewHolder; holders created before a
     * later submitPreviews keep the old size.
     */
    private Size previewSize = new Size(0, 0);

    public static final class Companion {
        /**
         * The marker argument is unused; it only routes to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public PreviewAdapter(Function1<Integer, Unit> listener) {
        ArrayList arrayList = new ArrayList();
        this.listener = listener;
        arrayList.add(EMPTY_PREVIEW);
        this.previews = arrayList;
    }

    /**
     * position is captured when the item is bound, so the click reports the bind-time position.
     */
    private static final void onPreviewClicked(PreviewAdapter this$0, int position, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Function1<Integer, Unit> listener = this$0.listener;
        if (listener != null) {
            listener.invoke(position);
        }
    }

    public final void loadPreview(View view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        ImageLoader imageLoader = ImageLoader.getInstance(null);
        Object obj = this.previews.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "previews[position]");
        PreviewInfo previewInfo = (PreviewInfo) obj;
        // VideoView is tested first, so a view matching both types takes the video branch; any
        // other kind of view loads nothing.
        if (view instanceof VideoView) {
            if (this.isVideoPreview) {
                imageLoader.displayVideoSource(previewInfo.toDetailRequest(), (VideoView) view, previewInfo.getColor());
            } else {
                imageLoader.displayVideoUrl(previewInfo.getPath(), (VideoView) view, previewInfo.getColor());
            }
        } else if (view instanceof ImageView) {
            // Images are requested at the display size, not at the holder's previewSize.
            Size displaySize = ViewUtils.getDisplaySize(((ImageView) view).getContext());
            if (this.isVideoPreview) {
                imageLoader.displaySourceNamed(previewInfo.toDetailRequest(), (ImageView) view, displaySize, previewInfo.getColor());
            } else {
                imageLoader.displayUrlNamed(previewInfo.getPath(), (ImageView) view, displaySize, previewInfo.getColor());
            }
        }
    }

    /**
     * Walks only the visible range: the item at position is started and any other playing video is
     * paused, so at most one visible video plays afterwards, while off-screen items are left
     * alone.
     */
    public final void playVideoAt(int position) {
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        if (linearLayoutManager != null) {
            int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
            for (int itemPosition = linearLayoutManager.findFirstVisibleItemPosition(); itemPosition <= lastPosition; itemPosition++) {
                View itemView = linearLayoutManager.findViewByPosition(itemPosition);
                if (itemView != null) {
                    // Items without a video view, such as image holders, are skipped.
                    VideoView videoView = (VideoView) itemView.findViewById(R.id.product_detail_gallery_video);
                    if (videoView != null) {
                        if (itemPosition == position) {
                            videoView.start();
                        } else if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                    }
                }
            }
        }
    }

    public final void setDisplayOptions(boolean isRounded, boolean isVideoPreview) {
        this.isRounded = isRounded;
        this.isVideoPreview = isVideoPreview;
    }

    public final void setSelectionActive(boolean isActive) {
        this.isSelectionActive = isActive;
    }

    public final void submitPreviews(List list, Size previewSize, String packageName, String version, String color) {
        Intrinsics.checkNotNullParameter(previewSize, "previewSize");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intrinsics.checkNotNullParameter(version, "version");
        // previewSize is stored before notifyDataSetChanged so holders created for the new data
        // pick it up.
        this.previewSize = previewSize;
        ArrayList arrayList = this.previews;
        // The list is cleared in place because previews is final and is the same list every read
        // path uses.
        arrayList.clear();
        if (list != null) {
            Collection newPreviews = new ArrayList(list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                newPreviews.add(new PreviewInfo((String) it.next(), packageName, version, color));
            }
            arrayList.addAll(newPreviews);
        }
        if (!arrayList.isEmpty()) {
            // Move the first non-video preview to the front.
            Iterator it2 = arrayList.iterator();
            // index ends as the position of the first path isMp4File rejects, or -1 when every
            // entry is an MP4.
            int index = 0;
            while (true) {
                if (!it2.hasNext()) {
                    index = -1;
                    break;
                }
                if (!FileUtils.INSTANCE.isMp4File(((PreviewInfo) it2.next()).getPath())) {
                    break;
                } else {
                    index++;
                }
            }
            Integer foundIndex = Integer.valueOf(index);
            // Zero means the front is already a non-video and -1 means there is none, so only a
            // positive index moves; for example [a.mp4, b.mp4, c.jpg] gives 2 and becomes [c.jpg,
            // a.mp4, b.mp4], keeping the videos in their order.
            Integer moveIndex = foundIndex.intValue() > 0 ? foundIndex : null;
            if (moveIndex != null) {
                int moveIndexValue = moveIndex.intValue();
                Object obj = arrayList.get(moveIndexValue);
                Intrinsics.checkNotNullExpressionValue(obj, "this[it]");
                PreviewInfo previewInfo = (PreviewInfo) obj;
                arrayList.remove(moveIndexValue);
                arrayList.add(0, previewInfo);
            }
        } else {
            // A null or empty list leaves the placeholder as the single item.
            arrayList.add(EMPTY_PREVIEW);
        }
        // A full refresh rebinds every item, so positions captured by click listeners are renewed
        // as well.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.previews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the placeholder, 1 an MP4 path and 0 anything else; onCreateViewHolder maps
        // these codes to holder classes.
        return Intrinsics.areEqual(EMPTY_PREVIEW, this.previews.get(position)) ? -1 : FileUtils.INSTANCE.isMp4File(((PreviewInfo) this.previews.get(position)).getPath()) ? 1 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        // Only a LinearLayoutManager is kept, since playVideoAt needs its visible-range queries.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager = null;
        if (layoutManager != null) {
            if (!(layoutManager instanceof LinearLayoutManager)) {
                layoutManager = null;
            }
            if (layoutManager != null) {
                linearLayoutManager = (LinearLayoutManager) layoutManager;
            }
        }
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        boolean isEmptyPreview = Intrinsics.areEqual(EMPTY_PREVIEW, this.previews.get(position));
        boolean shouldToggleSelection = false;
        if (isEmptyPreview) {
            // INVISIBLE keeps the placeholder's space in the layout while hiding it, and clearing
            // the listener stops taps on it.
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(view -> onPreviewClicked(this, position, view));
            if (holder instanceof ImagePreviewViewHolder) {
                AppCompatImageView imageView = ((ImagePreviewViewHolder) holder).getImageView();
                if (imageView != null) {
                    // Clearing the bitmap first keeps a recycled holder from showing the previous
                    // item's image while the new one loads.
                    imageView.setImageBitmap(null);
                    loadPreview(imageView, position);
                }
            } else if (holder instanceof VideoPreviewViewHolder) {
                VideoPreviewViewHolder videoPreviewViewHolder = (VideoPreviewViewHolder) holder;
                // Rebind only when the holder moved or its video is not playing.
                VideoPreviewViewHolder holderToBind = null;
                // A fresh holder reports bound position 0, so its first bind at position 0 still
                // goes through the not-playing check.
                if (videoPreviewViewHolder.getBoundPosition() == position) {
                    VideoView currentVideoView = videoPreviewViewHolder.getVideoView();
                    // A holder with no video view that is bound again at its own position is not
                    // rebound.
                    if (currentVideoView != null && !currentVideoView.isPlaying()) {
                        holderToBind = videoPreviewViewHolder;
                    }
                } else {
                    holderToBind = videoPreviewViewHolder;
                }
                if (holderToBind != null) {
                    holderToBind.setBoundPosition(position);
                    VideoView videoView = holderToBind.getVideoView();
                    if (videoView != null) {
                        loadPreview(videoView, position);
                    }
                }
            }
            // The card ends with the inverse of isSelectionActive: the flag is flipped only when
            // it currently equals isSelectionActive, so a card already in the target style is left
            // untouched.
            if ((holder instanceof BasePreviewViewHolder) && this.isSelectionActive == ((BasePreviewViewHolder) holder).isSelectedState()) {
                shouldToggleSelection = true;
            }
            if (shouldToggleSelection) {
                ((BasePreviewViewHolder) holder).setSelectedState(!this.isSelectionActive);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context context = parent.getContext();
        // A context that is not an Activity is replaced by null before inflating.
        if (!(context instanceof Activity)) {
            context = null;
        }
        Activity activity = (Activity) context;
        View viewInflate = LayoutInflater.from(activity).inflate(R.layout.product_detail_gallery_preview_layout, parent, false);
        BasePreviewViewHolder previewViewHolder;
        Intrinsics.checkNotNullExpressionValue(viewInflate, "view");
        // Types -1 and 0 and any unknown type get an image holder; only 1 gets a video holder.
        if (viewType != -1 && viewType != 0) {
            previewViewHolder = viewType != 1 ? new ImagePreviewViewHolder(viewInflate) : new VideoPreviewViewHolder(viewInflate);
        } else {
            previewViewHolder = new ImagePreviewViewHolder(viewInflate);
        }
        if (previewViewHolder instanceof ImagePreviewViewHolder) {
            ThemeImageView imageView = ((ImagePreviewViewHolder) previewViewHolder).getImageView();
            if (imageView != null) {
                // Sizing happens once per holder here, not on every bind.
                imageView.setScaleAndSize(this.isRounded, this.previewSize.getWidth(), this.previewSize.getHeight());
            }
        } else if (previewViewHolder instanceof VideoPreviewViewHolder) {
            ViewUtils.setSize(((VideoPreviewViewHolder) previewViewHolder).getVideoView(), this.previewSize.getWidth(), this.previewSize.getHeight());
        }
        return previewViewHolder;
    }

    /**
     * Holder base that tracks the selection styling of the preview card and the position last
     * bound, which video reuse checks.
     */
    private static abstract class BasePreviewViewHolder extends RecyclerView.ViewHolder {
        private final MaterialCardView card;
        private final float radius;
        private boolean selected;
        private final int strokeWidth;
        private int position;

        public BasePreviewViewHolder(View view, int position) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.position = position;
            MaterialCardView materialCardView = (MaterialCardView) view.findViewById(R.id.product_detail_gallery_preview_card);
            this.card = materialCardView;
            // Radius and stroke width are read once from the inflated card so that
            // setSelectedState(true) can restore them after false zeroed them.
            this.radius = materialCardView.getRadius();
            this.strokeWidth = materialCardView.getStrokeWidth();
            // Holders start selected, matching the card's inflated style.
            this.selected = true;
        }

        public final int getBoundPosition() {
            return this.position;
        }

        public final boolean isSelectedState() {
            return this.selected;
        }

        public final void setBoundPosition(int position) {
            this.position = position;
        }

        public final void setSelectedState(boolean selected) {
            this.selected = selected;
            this.card.setRadius(selected ? this.radius : 0.0f);
            this.card.setStrokeWidth(this.selected ? this.strokeWidth : 0);
        }

        public BasePreviewViewHolder(View view, int position, int mask, DefaultConstructorMarker marker) {
            // Bit 2 in mask replaces position with 0; both subclasses pass 2, so every holder
            // starts with bound position 0.
            this(view, (mask & 2) != 0 ? 0 : position);
        }
    }

    private static final class ImagePreviewViewHolder extends BasePreviewViewHolder {
        private final ThemeImageView imageView;

        public ImagePreviewViewHolder(View view) {
            super(view, 0, 2, null);
            Intrinsics.checkNotNullParameter(view, "view");
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.product_detail_gallery_preview_stub);
            // The stub is inflated at construction, so the image view exists only if the layout
            // still holds the stub; otherwise the getter returns null.
            this.imageView = viewStub != null ? (ThemeImageView) viewStub.inflate().findViewById(R.id.product_detail_gallery_preview) : null;
        }

        public final ThemeImageView getImageView() {
            return this.imageView;
        }
    }

    private static final class VideoPreviewViewHolder extends BasePreviewViewHolder {
        private final VideoView videoView;

        public VideoPreviewViewHolder(View view) {
            super(view, 0, 2, null);
            Intrinsics.checkNotNullParameter(view, "view");
            ViewStub viewStub = (ViewStub) view.findViewById(R.id.product_detail_gallery_video_stub);
            VideoView videoView = null;
            if (viewStub != null) {
                View viewInflate = viewStub.inflate();
                if (viewInflate != null) {
                    VideoView videoView2 = (VideoView) viewInflate.findViewById(R.id.product_detail_gallery_video);
                    if (videoView2 != null) {
                        Intrinsics.checkNotNullExpressionValue(videoView2, "findViewById<VideoView>(\u2026uct_detail_gallery_video)");
                        // The inflated stub root is stored on the video view itself, so it stays
                        // reachable from the VideoView without a reference to this holder.
                        videoView2.setTag(R.id.product_detail_gallery_video_background, viewInflate);
                        videoView = videoView2;
                    }
                }
            }
            this.videoView = videoView;
        }

        public final VideoView getVideoView() {
            return this.videoView;
        }
    }

    /**
     * Value object for one preview: a path plus the package, version and optional color that are
     * passed on to ImageLoader.
     */
    private static final class PreviewInfo {
        private final String path;
        private final String packageName;
        private final String version;
        private final String color;

        public PreviewInfo(String path, String packageName, String version, String color) {
            Intrinsics.checkNotNullParameter(path, "path");
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            Intrinsics.checkNotNullParameter(version, "version");
            this.path = path;
            this.packageName = packageName;
            this.version = version;
            this.color = color;
        }

        public final String getColor() {
            return this.color;
        }

        public final String getPath() {
            return this.path;
        }

        public final ThemePack toDetailRequest() {
            String packageName = this.packageName;
            String path = this.path;
            String version = this.version;
            // Only package name, version and path carry data; every other slot is passed null or
            // zero.
            return new ThemePack(packageName, null, null, null, null, null, null, null, 0, 0L, version, 0L, path, 0, null, null, 60414, null);
        }

        /**
         * Equality covers all four fields, so the placeholder is recognized by value, and color
         * may be null on either side.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PreviewInfo)) {
                return false;
            }
            PreviewInfo previewInfo = (PreviewInfo) other;
            if (!Intrinsics.areEqual(this.path, previewInfo.path)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.packageName, previewInfo.packageName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.version, previewInfo.version)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.color, previewInfo.color)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Fields are folded with multiplier 31 in declaration order, and a null color adds 0,
            // which keeps the hash consistent with equals.
            int hash = ((((this.path.hashCode() * 31) + this.packageName.hashCode()) * 31) + this.version.hashCode()) * 31;
            String str = this.color;
            return hash + (str == null ? 0 : str.hashCode());
        }

        @Override
        public String toString() {
            return "PreviewInfo(path=" + this.path + ", packageName=" + this.packageName + ", version=" + this.version + ", color=" + this.color + ")";
        }
    }
}
