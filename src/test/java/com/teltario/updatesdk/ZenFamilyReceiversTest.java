/*
 * Checks the broadcast exchange between sibling apps. An app stored as master answers a request
 * with its stored update data, and a sibling stores a reply it receives. request() sends one
 * request naming a slave package and returns only the replies, so each call shows how the app
 * answers under the preferences stored at that moment.
 */
package com.teltario.updatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.teltario.updatesdk.utility.PreferenceUtils;

/** Update-SDK data sharing between sibling apps (request, reply, store). */
@RunWith(RobolectricTestRunner.class)
public class ZenFamilyReceiversTest {
    private static final String REQUEST = "com.teltario.zenuifamily.action.REQUEST_MASTER";
    private static final String REPLY = "com.teltario.zenuifamily.action.SEND_MASTER";

    private final Application app = RuntimeEnvironment.getApplication();

    private List<Intent> request() {
        // Clearing the recorded broadcasts first keeps replies from earlier calls out of the
        // result.
        Shadows.shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(REQUEST).putExtra("slave_package", "com.example.slave"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records every broadcast the app sends, the request included, so the list is
        // filtered to the reply action.
        return Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> REPLY.equals(i.getAction())).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void masterAnswersAndSiblingStoresTheReply() {
        // With no master package stored, the request goes unanswered.
        assertTrue(request().isEmpty());
        // Storing this app's own package as master makes it answer requests with the version and
        // file name stored next.
        PreferenceUtils.putString(app, "ud_sdk_master_package", app.getPackageName());
        PreferenceUtils.putLong(app, "ud_sdk_iud_version", 42L);
        PreferenceUtils.putString(app, "ud_sdk_strings_json_file", "strings.json");

        final List<Intent> replies = request();
        assertEquals(1, replies.size());
        final Intent reply = replies.get(0);
        assertEquals("com.example.slave", reply.getPackage());
        // The language is sent in resource-qualifier form, en-rUS here under Robolectric's default
        // locale.
        assertEquals("en-rUS", reply.getStringExtra("passed_lang"));

        // The reply reaching a sibling: it stores the master's data.
        reply.putExtra("passed_master", "com.example.master").setPackage(app.getPackageName());
        // The received reply already carries the master's version and file name. Targeting this
        // app and naming another master makes it take the sibling's side and store them, which
        // also ends its role as master.
        app.sendBroadcast(reply);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.master", PreferenceUtils.getString(app, "ud_sdk_master_package", null));
        assertEquals(42L, PreferenceUtils.getLong(app, "ud_sdk_iud_version", 0L));
        assertEquals("strings.json", PreferenceUtils.getString(app, "ud_sdk_strings_json_file", null));
        // No longer the master: requests go unanswered.
        assertTrue(request().isEmpty());
    }

    @Test
    public void replyNamingThisAppAsMasterIsIgnored() {
        PreferenceUtils.putLong(app, "ud_sdk_iud_version", 7L);
        // A reply naming this app itself as master is dropped, so the stored version stays at 7
        // rather than taking 9.
        app.sendBroadcast(new Intent(REPLY).setPackage(app.getPackageName())
                .putExtra("passed_master", app.getPackageName()).putExtra("passed_iud_ver", 9L));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7L, PreferenceUtils.getLong(app, "ud_sdk_iud_version", 0L));
    }
}
