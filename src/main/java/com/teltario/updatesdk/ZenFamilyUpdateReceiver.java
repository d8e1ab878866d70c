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

        String masterPackage = intent.getStringExtra("master_package");

        // Store the master's shared data unless this package is the master itself
        if (!masterPackage.equals(context.getPackageName())) {
            String languageLocale = intent.getStringExtra("language_local");
            long writeIudVersion = intent.getLongExtra("iud_version", 0L);
            long writeStringVersion = intent.getLongExtra("strings_version", 0L);
            long checkTime = intent.getLongExtra("play_check_time", 0L);
            String playJson = intent.getStringExtra("play_json_file");
            String iudJson = intent.getStringExtra("iud_json_file");
            String stringsJson = intent.getStringExtra("strings_json_file");

            PreferenceUtils.putLong(context, "ud_sdk_iud_version", writeIudVersion);
            PreferenceUtils.putLong(context, "ud_sdk_strings_version", writeStringVersion);
            PreferenceUtils.putLong(context, "ud_sdk_play_check_time", checkTime);
            PreferenceUtils.putString(context, "ud_sdk_master_package", masterPackage);
            PreferenceUtils.putString(context, "ud_sdk_language_locale", languageLocale);
            PreferenceUtils.putString(context, "ud_sdk_play_json_file", playJson);
            PreferenceUtils.putString(context, "ud_sdk_iud_json_file", iudJson);
            PreferenceUtils.putString(context, "ud_sdk_strings_json_file", stringsJson);
        }
    }
}
