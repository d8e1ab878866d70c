/*
 * Shows a dialog for choosing the auto-update mode, with three radio buttons. The pending choice
 * is kept in the fragment's arguments bundle. It is filled from
 * WallpaperOptionUtils.getAutoUpdateSetting when empty, overwritten with the tapped radio's tag on
 * each change, and read back when OK is pressed. Only the OK path hands the choice on, to the
 * parent BelneRexSettingsFragment. newInstance creates the bundle; without it, changes have
 * nowhere to be kept.
 */
package app.belnerex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.store.fragment.SafeDialogFragment;

import com.teltario.themeapp.R;
import com.teltario.themeapp.slideshow.WallpaperOptionUtils;

public class AutoUpdateDialogFragment extends SafeDialogFragment {
   /**
    * Tag that BelneRexSettingsFragment uses when it shows this dialog through its child fragment
    * manager.
    */
   public static String TAG = "MyBelneRexAutoUpdateFragment";
   /**
    * Arguments key that holds the pending choice, which is not yet committed.
    */
   public static String SELECTED_KEY = "selected";

   public AutoUpdateDialogFragment() {
   }

   private String getSelectedChannel() {
      String selected = null;
      Bundle bundle = this.getArguments();
      if (bundle != null) {
         selected = bundle.getString(SELECTED_KEY, (String)null);
         // A missing or empty entry is filled from the stored setting and written back into the
         // bundle, so later reads return the pending choice rather than the stored one.
         if (TextUtils.isEmpty(selected)) {
            selected = WallpaperOptionUtils.getAutoUpdateSetting(this.getActivity());
            bundle.putString(SELECTED_KEY, selected);
         }
      } else {
         // Without arguments nothing is cached, so each call reads the stored setting again.
         selected = WallpaperOptionUtils.getAutoUpdateSetting(this.getActivity());
      }

      return selected;
   }

   private View buildView(Context context) {
      View view = View.inflate(context, R.layout.asus_theme_channel_auto_update_dialog, null);
      RadioGroup group = (RadioGroup)view.findViewById(R.id.auto_update_radio_group);
      RadioButton radioWifi = (RadioButton)view.findViewById(R.id.wifi_only_radio_button);
      RadioButton radioAlways = (RadioButton)view.findViewById(R.id.always_radio_button);
      RadioButton radioOff = (RadioButton)view.findViewById(R.id.off_radio_button);
      String checked = this.getSelectedChannel();
      // Null or any string other than the three compared here leaves every radio unchecked.
      if (TextUtils.equals(checked, "wifi_only")) {
         radioWifi.setChecked(true);
      } else if (TextUtils.equals(checked, "always")) {
         radioAlways.setChecked(true);
      } else if (TextUtils.equals(checked, "off")) {
         radioOff.setChecked(true);
      }

      // The listener is attached after the initial setChecked call, so restoring the choice does
      // not save it again through onRadioChanged.
      if (group != null) {
         group.setOnCheckedChangeListener((g, i) -> {
            this.onRadioChanged(view, g, i);
         });
      }

      return view;
   }

   private void onRadioChanged(View view, RadioGroup group, int checkedId) {
      // The checked radio's tag becomes the pending value. For the choice to show again when the
      // view is rebuilt, the tag has to equal one of the strings buildView compares.
      RadioButton radio = (RadioButton)view.findViewById(checkedId);
      this.saveSelection(radio.getTag().toString());
   }

   private void onPositiveClicked(DialogInterface dialog, int whichButton) {
      // The choice is saved only when e0 is a BelneRexSettingsFragment; otherwise it is
      // dropped.
      if (this.getParentFragment() instanceof BelneRexSettingsFragment) {
         ((BelneRexSettingsFragment)this.getParentFragment()).saveAutoUpdate(this.getSelectedChannel());
      }

   }

   /**
    * Ensures an arguments bundle exists, so getSelectedChannel can cache into it and saveSelection
    * can write to it.
    */
   public static AutoUpdateDialogFragment newInstance() {
      AutoUpdateDialogFragment fragment = new AutoUpdateDialogFragment();
      Bundle bundle = fragment.getArguments();
      if (bundle == null) {
         fragment.setArguments(new Bundle());
      }

      return fragment;
   }

   private void saveSelection(String key) {
      Bundle bundle = this.getArguments();
      if (bundle != null) {
         bundle.putString(SELECTED_KEY, key);
      }

   }

   @NonNull
   @Override
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      // With no host activity, the base dialog is returned instead of the chooser.
      if (this.getActivity() != null) {
         Context context = this.getContext();
         String title = this.getString(R.string.wallpaper_channel_settings_auto_update_title);
         String text = this.getString(android.R.string.ok);
         return this.createBuilder().setView(this.buildView(context)).setTitle(title).setPositiveButton(text, (dialog, whichButton) -> {
            this.onPositiveClicked(dialog, whichButton);
         }).create();
      } else {
         return super.onCreateDialog(savedInstanceState);
      }
   }
}
