/*
 * Provides a settings entry that opens a supported-devices web address, read from a string
 * resource, in any activity that can view it. When no app can handle the link, it shows a short
 * toast instead. The two shorter constructors chain to the three-argument one, which uses the
 * platform preference style.
 */
package com.teltario.themeapp.util.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.teltario.themeapp.R;

public class SupportedDevicesPreference extends Preference {
    public SupportedDevicesPreference(Context context) {
        this(context, null);
    }

    public SupportedDevicesPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public SupportedDevicesPreference(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public void connect() {
        Context c = getContext();
        String url = c.getResources().getString(R.string.asus_theme_supported_devices_url);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // If the target activity is already in the task, it is brought to the front instead of
        // starting a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(c, c.getString(R.string.asus_commonui_no_url_handler), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onClick() {
        // The link opens before the base Preference click handling runs.
        connect();
        super.onClick();
    }
}
