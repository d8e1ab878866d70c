/*
 * Copies update data shared by the family's master into this app's preferences. It reads the
 * passed_ extras that the share receiver writes and stores each one under the matching ud_sdk_
 * key. Later reads in this package then see the master's versions, JSON file strings, locale and
 * play check time.
 */
package com.teltario.updatesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.updatesdk.utility.PreferenceUtils;

public class ZenFamilyUpdateReceiver extends BroadcastReceiver {
    private final static String TAG = "ZenFamilyUpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(TAG, "onReceive");

        String masterPackage = intent.getStringExtra("passed_master");

        // Store the master's shared data unless this package is the master itself
        if (!masterPackage.equals(context.getPackageName())) {
            String languageLocale = intent.getStringExtra("passed_lang");
            // Absent long extras become 0, the same defaults the master uses when its own
            // preferences lack a value.
            long writeIudVersion = intent.getLongExtra("passed_iud_ver", 0L);
            long writeStringVersion = intent.getLongExtra("passed_strings_ver", 0L);
            long checkTime = intent.getLongExtra("passed_play_time", 0L);
            String playJson = intent.getStringExtra("passed_play_json_file");
            String iudJson = intent.getStringExtra("passed_iud_json_file");
            String stringsJson = intent.getStringExtra("passed_strings_json_file");

            PreferenceUtils.putLong(context, "ud_sdk_iud_version", writeIudVersion);
            PreferenceUtils.putLong(context, "ud_sdk_strings_version", writeStringVersion);
            PreferenceUtils.putLong(context, "ud_sdk_play_check_time", checkTime);
            // After this write the stored master differs from this package's name, so its own
            // share receiver will not answer later REQUEST_MASTER broadcasts.
            PreferenceUtils.putString(context, "ud_sdk_master_package", masterPackage);
            PreferenceUtils.putString(context, "ud_sdk_language_locale", languageLocale);
            PreferenceUtils.putString(context, "ud_sdk_play_json_file", playJson);
            PreferenceUtils.putString(context, "ud_sdk_iud_json_file", iudJson);
            PreferenceUtils.putString(context, "ud_sdk_strings_json_file", stringsJson);
        }
    }
}
