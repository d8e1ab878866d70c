/*
 * Hosts the channel grid. On activity creation it builds a BelneRexAdapter once, attaches it to
 * the base RecyclerView with a vertical GridLayoutManager, and clears the background of the list's
 * parent. refreshChannels reloads the grid from the repository after the channel list changes.
 */
package app.belnerex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.store.fragment.RecyclerFragment;
import app.support.Refreshable;

import com.teltario.themeapp.R;

public class BelneRexFragment extends RecyclerFragment implements Refreshable {
   private BelneRexAdapter adapter;

   public BelneRexFragment() {
   }

   private void setupRecyclerView() {
      // Uses the same integer resource as the adapter's columnCount, so spans and the adapter's
      // first-column margins line up.
      final GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity().getApplicationContext(), this.getResources().getInteger(R.integer.my_wallpaper_channel_fragment_gridview_numColumns));
      layoutManager.setOrientation(1);
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         // Every position takes one span, whatever its view type.
         public int getSpanSize(int position) {
            BelneRexFragment.this.adapter.getItemViewType(position);
            return 1;
         }
      });
      RecyclerView recyclerView = this.getRecyclerView();
      if (recyclerView != null) {
         recyclerView.setLayoutManager(layoutManager);
         recyclerView.setAdapter(this.adapter);
      }

   }

   public void refreshChannels() {
      // Before onActivityCreated there is no adapter, and the call does nothing.
      if (this.adapter != null) {
         this.adapter.loadChannels();
      }

   }

   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Context context = this.getContext();
      // Kept across repeated calls so the adapter is not rebuilt. With no context the adapter
      // stays null, and setAdapter then receives null.
      if (this.adapter == null && context != null) {
         this.adapter = new BelneRexAdapter(context);
      }

      this.setupRecyclerView();
      View parentContainer;
      if (this.getRecyclerView().getParent() == null) {
         parentContainer = null;
      } else {
         parentContainer = (View)this.getRecyclerView().getParent();
      }

      if (parentContainer != null) {
         // 0 is a fully transparent color.
         parentContainer.setBackgroundColor(0);
      }
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
}
