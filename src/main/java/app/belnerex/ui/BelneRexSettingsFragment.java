/*
 * Shows two settings entries. One opens AutoUpdateDialogFragment to pick the auto-update mode. The
 * other opens DownloadDialogFragment, unless a download is running or nothing is subscribed. The
 * dialog calls back into saveAutoUpdate, which writes the choice to the default shared
 * preferences, reschedules the channel job, refreshes the summary and logs the change. Both
 * preferences are looked up lazily, so onCreate has to load the XML before anything reads them.
 */
package app.belnerex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import analytics.tracking.EventTracker;

import app.store.fragment.SafeDialogFragment;
import app.support.ToastUtils;

import com.teltario.themeapp.R;
import com.teltario.themeapp.slideshow.WallpaperOptionUtils;
import com.teltario.themeapp.belnerex.BelneRexJobService;
import com.teltario.themeapp.belnerex.BelneRexStore;
import com.teltario.themeapp.belnerex.online.DownloadWallpapersService;

import notification.NotificationHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import res.drawable.InsetsHelper;

public final class BelneRexSettingsFragment extends PreferenceFragmentCompat {
   /**
    * Resolved on the first getValue and cached, a null result included. Reading it before
    * addPreferencesFromResource would leave it null for good.
    */
   private final Lazy autoUpdatePreference = LazyKt.lazy(new Function0<Preference>() {
      public final Preference invoke() {
         return BelneRexSettingsFragment.this.findPreference(BelneRexSettingsFragment.this.getString(R.string.key_auto_update));
      }
   });
   private final Lazy checkUpdatePreference = LazyKt.lazy(new Function0<Preference>() {
      public final Preference invoke() {
         return BelneRexSettingsFragment.this.findPreference(BelneRexSettingsFragment.this.getString(R.string.key_check_update));
      }
   });

   private final Preference getAutoUpdatePreference() {
      return (Preference)this.autoUpdatePreference.getValue();
   }

   private final Preference getCheckUpdatePreference() {
      return (Preference)this.checkUpdatePreference.getValue();
   }

   /**
    * Shown on the child manager so the dialog's getParentFragment returns this fragment; that is
    * how its OK button reaches saveAutoUpdate.
    */
   private static final boolean onAutoUpdateClicked(BelneRexSettingsFragment this$0, Preference it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      SafeDialogFragment dialogFragment = AutoUpdateDialogFragment.newInstance();
      FragmentManager manager = this$0.getChildFragmentManager();
      Intrinsics.checkNotNullExpressionValue(manager, "childFragmentManager");
      dialogFragment.show(manager, AutoUpdateDialogFragment.TAG);
      // false leaves the click unconsumed, so the Preference's default click handling still runs.
      return false;
   }

   private static final boolean onCheckUpdateClicked(BelneRexSettingsFragment this$0, Preference it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      // A running download is checked first, then an empty subscription set; the dialog appears
      // only when neither applies.
      if (DownloadWallpapersService.isDownloading()) {
         ToastUtils.show(this$0.getContext(), R.string.wallpaper_channel_downloading);
      } else if ((new BelneRexStore(this$0.getActivity())).getSubscribedChannels().isEmpty()) {
         ToastUtils.show(this$0.getActivity(), R.string.wallpaper_channel_download_no_subscribed);
      } else {
         SafeDialogFragment dialogFragment = DownloadDialogFragment.newInstance();
         FragmentManager manager = this$0.getChildFragmentManager();
         Intrinsics.checkNotNullExpressionValue(manager, "childFragmentManager");
         dialogFragment.show(manager, DownloadDialogFragment.TAG);
      }

      // The notification is cancelled on all three paths, including both toast paths.
      Context context = this$0.getContext();
      if (context != null) {
         (new NotificationHelper(context)).cancelNotification(-7);
      }

      return false;
   }

   private final void updateAutoUpdateSummary() {
      String setting = WallpaperOptionUtils.getAutoUpdateSetting(this.getActivity());
      if (setting != null) {
         // The switch on hashCode narrows the case, and equals confirms it. Unknown strings match
         // no case and, like null, leave the summary unchanged.
         switch(setting.hashCode()) {
         case -1414557169:
            if (setting.equals("always")) {
               Preference preference = this.getAutoUpdatePreference();
               if (preference != null) {
                  preference.setSummary(this.getString(R.string.wallpaper_channel_settings_option_always));
               }
            }
            break;
         case 109935:
            if (setting.equals("off")) {
               Preference preference = this.getAutoUpdatePreference();
               if (preference != null) {
                  preference.setSummary(this.getString(R.string.wallpaper_channel_settings_option_off));
               }
            }
            break;
         case 1401048726:
            if (setting.equals("wifi_only")) {
               Preference preference = this.getAutoUpdatePreference();
               if (preference != null) {
                  preference.setSummary(this.getString(R.string.wallpaper_channel_settings_option_wifi_only));
               }
            }
         }
      }

   }

   /**
    * Left empty; the XML is loaded in onCreate instead, together with the lookups that depend on
    * it.
    */
   @Override
   public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
   }

   /**
    * Called by AutoUpdateDialogFragment with the selected value.
    */
   public final void saveAutoUpdate(String key) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit();
      editor.putString(this.getString(R.string.key_auto_update), key);
      // apply writes to disk in the background, but the in-memory preferences hold the new value
      // as soon as it returns.
      editor.apply();
      BelneRexJobService.Companion.scheduleChannelJob(this.getActivity(), true, false, true);
      this.updateAutoUpdateSummary();
      EventTracker.INSTANCE.logChannelUpdate(this.getActivity());
   }

   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must run before the summary updates and listener setup, because each of them triggers the
      // lazy lookups.
      this.addPreferencesFromResource(R.xml.wallpaper_channel_settings_preference);
      this.updateAutoUpdateSummary();
      this.updateCheckUpdateSummary();
      Preference preference = this.getAutoUpdatePreference();
      if (preference != null) {
         preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference it) {
               return BelneRexSettingsFragment.onAutoUpdateClicked(BelneRexSettingsFragment.this, it);
            }
         });
      }

      Preference preference1 = this.getCheckUpdatePreference();
      if (preference1 != null) {
         preference1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference it) {
               return BelneRexSettingsFragment.onCheckUpdateClicked(BelneRexSettingsFragment.this, it);
            }
         });
      }

   }

   public final void updateCheckUpdateSummary() {
      CharSequence lastCheckUpdate = (new BelneRexStore(this.getActivity())).getLastUpdateDate();
      Preference preference = this.getCheckUpdatePreference();
      if (preference != null) {
         String summary;
         // An empty date shows the never-updated text; otherwise the date is formatted into the
         // summary string.
         if (lastCheckUpdate.length() == 0) {
            summary = this.getString(R.string.wallpaper_channel_never_be_updated);
         } else {
            summary = this.getString(R.string.wallpaper_channel_settings_check_update_summary, new Object[]{lastCheckUpdate});
         }

         preference.setSummary(summary);
      }

   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = super.onCreateView(inflater, container, savedInstanceState);
      if (view != null) {
         // Insets are applied only to a non-null view; null is returned unchanged.
         InsetsHelper.applyInsets(this, view);
      } else {
         view = null;
      }

      return view;
   }
}
