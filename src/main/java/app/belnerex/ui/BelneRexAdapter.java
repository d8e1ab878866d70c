/*
 * Binds the channel list to a grid of fixed-size tiles. Each tile shows a cover image, a name and
 * one of two overlays for its subscription state. onCreateViewHolder sizes the cells from the
 * parent's measured size and from row and column counts in resources, and onBindViewHolder sets
 * margins per position. Subscription state is read from a new BelneRexStore on each bind and on
 * each tap, so the store, not the adapter, decides what is shown. loadChannels replaces the list
 * and redraws every tile.
 */
package app.belnerex.ui;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.CatalogChannel;
import app.catalog.ChannelList;
import app.imageloader.ImageLoader;
import app.product.data.ProductRepository;
import app.support.AppLog;
import app.support.ToastUtils;
import app.support.ViewUtils;

import analytics.tracking.EventTracker;

import com.teltario.themeapp.R;
import com.teltario.themeapp.belnerex.BelneRexStore;

import notification.NotificationHelper;

/**
 * Grid of channels from ProductRepository. Tapping an item toggles its subscription in
 * BelneRexStore, and at least one channel always stays subscribed.
 */
class BelneRexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * Null until loadChannels runs, or when the repository returns null; every reader treats null
    * as an empty list.
    */
   private ChannelList channels;
   /**
    * When true, in-range positions report view type 0 instead of 1.
    */
   private boolean loading = false;
   private Context context;
   /**
    * Grid column count, read once from resources; it also decides which positions start a row.
    */
   private final int columnCount;

   BelneRexAdapter(Context context) {
      this.context = context;
      this.columnCount = context.getResources().getInteger(R.integer.my_wallpaper_channel_fragment_gridview_numColumns);
      this.loadChannels();
   }

   private void showSubscribed(@Nullable ChannelViewHolder holder) {
      if (holder != null) {
         // INVISIBLE rather than GONE keeps both overlays in the layout, so toggling does not
         // change the tile's size.
         holder.unsubscribedLayout.setVisibility(View.INVISIBLE);
         holder.subscribedLayout.setVisibility(View.VISIBLE);
      }

   }

   private void showUnsubscribed(@Nullable ChannelViewHolder holder) {
      if (holder != null) {
         holder.unsubscribedLayout.setVisibility(View.VISIBLE);
         holder.subscribedLayout.setVisibility(View.INVISIBLE);
      }

   }

   @NonNull
   @Override
   public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.asus_theme_wallpaper_channel_item, parent, false);
      ChannelViewHolder holder = new ChannelViewHolder(view);
      int rowCount = this.context.getResources().getInteger(R.integer.my_wallpaper_channel_fragment_gridview_numRows);
      int leftSpace;
      int height;
      int width;

      leftSpace = parent.getMeasuredWidth();
      // Height left after one margin per row. For example, a 1000 px parent with a 20 px margin
      // and 4 rows gives 1000 - 80 = 920, and 920 / 4 = 230 per tile.
      height = parent.getMeasuredHeight() - this.context.getResources().getDimensionPixelSize(R.dimen.wallpaper_channel_item_one_side_margin) * rowCount;
      width = height / rowCount;
      // With more than 8 channels, half of an extra row stays visible as a scroll hint
      if (this.channels != null && this.channels.size() > 8) {
         // Dividing by rowCount + 0.5 shrinks the tiles: 920 / 4.5 = 204.4, which is truncated to
         // 204.
         width = (int)((float)height / (rowCount + 0.5F));
      }
      // leftSpace changes here from the parent's measured width to computeItemSize's result for
      // columnCount columns. The setSize calls below receive this value together with the
      // height-based value held in width.
      leftSpace = ViewUtils.computeItemSize(leftSpace, 0, this.columnCount);

      // The item and its cover image get the same two values.
      ViewUtils.setSize(holder.itemView, leftSpace, width);
      ViewUtils.setSize(holder.coverImage, leftSpace, width);
      return holder;
   }

   void loadChannels() {
      // notifyDataSetChanged rebinds every tile, so all subscription overlays are read from the
      // store again.
      this.channels = ProductRepository.instance.getCurrentConfig();
      this.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.channels == null ? 0 : this.channels.size();
   }

   @Override
   public int getItemViewType(int position) {
      // Positions past the end of the list fall back to the default view type.
      return this.channels != null && position < this.channels.size() ? (this.loading ? 0 : 1) : super.getItemViewType(position);
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof ChannelViewHolder) {
         ChannelViewHolder viewHolder = (ChannelViewHolder)holder;
         // The first column gets no left margin. With 3 columns, positions 0, 3 and 6 get 0, and
         // all others get the margin.
         int leftSpace = position % this.columnCount == 0 ? 0 : this.context.getResources().getDimensionPixelSize(R.dimen.wallpaper_channel_item_one_side_margin);
         int topSpace = this.context.getResources().getDimensionPixelSize(R.dimen.wallpaper_channel_item_one_side_margin);
         ViewUtils.setMargins(viewHolder.itemView, leftSpace, 0, 0, topSpace);
         // A null list or null entry returns after the margins are set, before the name, overlay,
         // listener and image.
         CatalogChannel channel = this.channels == null ? null : (CatalogChannel)this.channels.get(position);
         if (channel == null) {
            return;
         }

         // A new store for each bind. The click listener captures it and queries it again on every
         // tap, so each toggle acts on the store's state at tap time.
         final BelneRexStore store = new BelneRexStore(this.context);
         viewHolder.nameText.setText(channel.getName());
         if (store.isSubscribed(channel.getId())) {
            this.showSubscribed(viewHolder);
         } else {
            this.showUnsubscribed(viewHolder);
         }

         final CatalogChannel boundChannel = channel;
         viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               if (store.isSubscribed(boundChannel.getId())) {
                  // The count covers every subscribed id in the store. The last remaining
                  // subscription is therefore refused with a toast instead of being removed.
                  if (store.getSubscribedChannels().size() > 1) {
                     AppLog.debug(AppLog.LogTag.BelneRexPage, "Un-subscribe the channel: " + boundChannel.getId());
                     store.unsubscribe(boundChannel.getId());

                     BelneRexAdapter.this.showUnsubscribed(viewHolder);
                  } else {
                     ToastUtils.show(BelneRexAdapter.this.context, R.string.wallpaper_channel_select_at_lease_one_channel);
                  }
               } else {
                  AppLog.debug(AppLog.LogTag.BelneRexPage, "Subscribe the channel: " + boundChannel.getId());
                  store.subscribe(boundChannel.getId());
                  BelneRexAdapter.this.showSubscribed(viewHolder);
               }

               NotificationHelper notificationHelper = new NotificationHelper(BelneRexAdapter.this.context);
               // Runs after every tap, including a refused unsubscribe.
               notificationHelper.cancelNotification(-7);

               // Logs the state after the tap, so a refused unsubscribe is reported as still
               // subscribed.
               EventTracker.logChannelSubscription(boundChannel.getId(), store.isSubscribed(boundChannel.getId()));
            }
         });
         // The cover size is read through ViewUtils.getLayoutSize from the cover view that
         // onCreateViewHolder sized.
         ImageLoader.getInstance(null).displayUrlNamed(channel.getUrl(), viewHolder.coverImage, viewHolder.getCoverSize(), channel.getFileName());
      }

   }

   /**
    * Looks up the tile's views once per inflated item, so binding does not search the hierarchy
    * again.
    */
   private class ChannelViewHolder extends RecyclerView.ViewHolder {
      private ImageView coverImage;
      private TextView nameText;
      private RelativeLayout unsubscribedLayout;
      private RelativeLayout subscribedLayout;

      private ChannelViewHolder(View itemView) {
         super(itemView);
         this.coverImage = (ImageView)itemView.findViewById(R.id.item_cover);
         this.nameText = (TextView)itemView.findViewById(R.id.item_name);
         this.unsubscribedLayout = (RelativeLayout)itemView.findViewById(R.id.unsubscribed_layout);
         this.subscribedLayout = (RelativeLayout)itemView.findViewById(R.id.subscribed_layout);
      }

      Size getCoverSize() {
         return ViewUtils.getLayoutSize(this.coverImage);
      }
   }
}
