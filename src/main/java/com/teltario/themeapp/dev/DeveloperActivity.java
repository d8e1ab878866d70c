/*
 * Shows a developer tool screen only when the activity was opened with a referrer host listed in
 * allowedPackages. Three lazy values work together: hostLazy strips the referrer extras from the
 * intent and reads the referrer host, developerAllowedLazy compares that host with the list, and
 * modeExtraLazy reads the developer_mode extra. onCreate finishes at once for callers that are not
 * allowed. Otherwise mode 1 shows RingtoneToolFragment, and any other mode finishes after
 * committing an empty fragment.
 */
package com.teltario.themeapp.dev;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemedActivity;

import app.ringtone.RingtoneToolFragment;

public final class DeveloperActivity extends ThemedActivity {
    public static final Companion companion = new Companion(null);

    // Only callers whose referrer host is in allowedPackages may open this screen.
    private final Lazy developerAllowedLazy = LazyKt.lazy(new Function0() {
        @Override
        public Boolean invoke() {
            String host = getHost();
            String[] allowed = allowedPackages;
            String valid = null;
            if (host != null) {
                int i = 0;
                for (int length = allowed.length; i < length; ++i) {
                    String it = allowed[i];
                    if (Intrinsics.areEqual(it, host)) {
                        valid = it;
                        break;
                    }
                }
            }
            // A null host, or a host that matches no entry, gives false.
            return valid != null;
        }
    });

    private final Lazy hostLazy = LazyKt.lazy(new Function0() {
        @Override
        public String invoke() {
            final Intent intent = getIntent();
            if (intent != null) {
                // With both referrer extras removed, ActivityCompat.getReferrer falls back to the
                // referrer the system recorded instead of one placed in the intent by the sender.
                intent.removeExtra(Intent.EXTRA_REFERRER);
                intent.removeExtra(Intent.EXTRA_REFERRER_NAME);
            }
            final Uri referrer = ActivityCompat.getReferrer(DeveloperActivity.this);
            // For an android-app referrer, the host is the calling package name, which is why it
            // is compared with package names.
            return (referrer != null ? referrer.getHost() : null);
        }
    });
    private final Lazy modeExtraLazy = LazyKt.lazy(new Function0() {
        @Override
        public Integer invoke() {
            final Intent intent = getIntent();
            // Gives -1 when the extra is absent, which leads to the default branch.
            return intent.getIntExtra("developer_mode", -1);
        }
    });

    private boolean isDeveloperAllowed() {
        return (Boolean) this.developerAllowedLazy.getValue();
    }

    private String getHost() {
        return (String) this.hostLazy.getValue();
    }

    private int getModeExtra() {
        return ((Number) this.modeExtraLazy.getValue()).intValue();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        // In both branches super.onCreate runs before finish, as an Activity requires.
        if (!this.isDeveloperAllowed()) {
            super.onCreate(savedState);
            this.finish();
            return;
        }
        super.onCreate(savedState);
        this.setContentView(R.layout.developer_activity_layout);
        final Fragment fragment;
        switch (getModeExtra()) {
            case 1: {
                fragment = new RingtoneToolFragment();
                break;
            }
            default: {
                fragment = new Fragment();
                // finish only marks the activity to close; the transaction below still commits the
                // empty fragment.
                finish();
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private static final String[] allowedPackages = new String[] { "com.teltario.calculator" };

    public static final class Companion {

        private Companion() {
        }

        public Companion(final DefaultConstructorMarker constructorMarker) {
            this();
        }

    }
}
