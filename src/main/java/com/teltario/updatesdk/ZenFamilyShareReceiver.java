/*
 * Answers a family-wide request for update data. When a REQUEST_MASTER broadcast arrives and this
 * app's package is the one saved as master, it reads its stored versions, JSON file strings,
 * locale and play check time from preferences. It sends them back in a SEND_MASTER broadcast
 * addressed to the package named in the request's slave_package extra. Any other action falls
 * through and does nothing.
 */
package com.teltario.updatesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.updatesdk.utility.PreferenceUtils;

public class ZenFamilyShareReceiver extends BroadcastReceiver {
    private final static String TAG = "ZenFamilyShareReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String currentPackageName = context.getPackageName();
        Log.v(TAG, "onReceive in " + currentPackageName);

        switch (intent.getAction()) {
            case "com.teltario.zenuifamily.action.REQUEST_MASTER":
                // Only the current master package answers with its stored update data
                String masterPackage = PreferenceUtils.getString(context, "ud_sdk_master_package", null);
                if (masterPackage != null && masterPackage.equals(currentPackageName)) {
                    Log.v(TAG, "Send data from " + currentPackageName);
                    Intent sendIntent = new Intent("com.teltario.zenuifamily.action.SEND_MASTER");
                    // Missing numeric entries go out as 0 and missing file strings as null, so the
                    // receiving side gets the same values it would read from an empty store.
                    sendIntent.putExtra("passed_iud_ver", PreferenceUtils.getLong(context, "ud_sdk_iud_version", 0L));
                    sendIntent.putExtra("passed_strings_json_file", PreferenceUtils.getString(context, "ud_sdk_strings_json_file", null));
                    sendIntent.putExtra("passed_iud_json_file", PreferenceUtils.getString(context, "ud_sdk_iud_json_file", null));
                    sendIntent.putExtra("passed_play_json_file", PreferenceUtils.getString(context, "ud_sdk_play_json_file", null));
                    sendIntent.putExtra("passed_strings_ver", PreferenceUtils.getLong(context, "ud_sdk_strings_version", 0L));
                    // The same key was just read non-null, so the value sent normally equals
                    // currentPackageName; the fallback only matters if the entry disappears
                    // between the two reads.
                    sendIntent.putExtra("passed_master", PreferenceUtils.getString(context, "ud_sdk_master_package", masterPackage));
                    sendIntent.putExtra("passed_lang", PreferenceUtils.getString(context, "ud_sdk_language_locale", "en-rUS"));
                    sendIntent.putExtra("passed_play_time", PreferenceUtils.getLong(context, "ud_sdk_play_check_time", 0L));
                    // Restricts delivery to the requesting package, which names itself in the
                    // slave_package extra.
                    sendIntent.setPackage(intent.getStringExtra("slave_package"));
                    context.sendBroadcast(sendIntent);
                }
                break;
            default:
                break;
        }
    }
}
