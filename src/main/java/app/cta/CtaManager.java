/*
 * Gates network use behind a consent flag that matters only when ENABLED is true. Consent is kept
 * in two places: an in-process AtomicBoolean and a boolean in the "preferences_cta"
 * SharedPreferences file. Reading a stored true also sets the in-process flag. Allowing network
 * sets the flag and then calls every registered callback under a lock on the callback set.
 */
package app.cta;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.support.DeviceInfo;

public abstract class CtaManager {
    /**
     * Evaluated once at class load; when false, both checks return true without touching
     * preferences.
     */
    public static final boolean ENABLED = DeviceInfo.isChinaCarrier();
    /**
     * Raw set guarded by synchronizing on itself; no method here removes entries, and a callback
     * that is already present is not added twice.
     */
    private static final Set callbacks = new HashSet();
    private static AtomicBoolean networkAllowed = new AtomicBoolean(false);

    /**
     * Checks the in-process flag before the preference, so after allowNetwork or notifyCallbacks
     * no preference read is needed.
     */
    public static boolean canUseNetwork(Context context) {
        return !ENABLED || networkAllowed.get() || readAllowedPreference(context);
    }

    /**
     * Ignores the in-process flag, so after notifyCallbacks alone, which stores nothing, this
     * returns false while canUseNetwork returns true.
     */
    public static boolean isNetworkPermitted(Context context) {
        return !ENABLED || readAllowedPreference(context);
    }

    /**
     * A null context yields false; a stored true also sets the in-process flag as a side effect.
     */
    private static boolean readAllowedPreference(Context context) {
        boolean allowed = false;
        if (null != context) {
            SharedPreferences pref = context.getSharedPreferences("preferences_cta", Context.MODE_PRIVATE);

            allowed = pref.getBoolean("preference_cta_allow_network_permission", false);
        }

        if (allowed) {
            networkAllowed.set(true);
        }

        return allowed;
    }

    /**
     * With a null context only the in-process flag is set, and no callbacks run. apply() writes
     * the preference in the background.
     */
    public static void allowNetwork(Context context) {
        networkAllowed.set(true);
        if (null != context) {
            SharedPreferences pref = context.getSharedPreferences("preferences_cta", Context.MODE_PRIVATE);
            pref.edit().putBoolean("preference_cta_allow_network_permission", true).apply();
            // Callbacks run on the caller's thread while the lock is held, so registerCallback on
            // another thread waits until they all return.
            synchronized (callbacks) {
                Iterator iterator = callbacks.iterator();

                while (iterator.hasNext()) {
                    CtaCallback callback = (CtaCallback) iterator.next();
                    callback.onAllow(context);
                }

            }
        }
    }

    /**
     * Same as allowNetwork but nothing is stored, so the permission lasts only for this process;
     * the context may be null.
     */
    public static void notifyCallbacks(Context context) {
        networkAllowed.set(true);
        synchronized (callbacks) {
            Iterator iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                CtaCallback callback = (CtaCallback) iterator.next();
                callback.onAllow(context);
            }

        }
    }

    /**
     * A null callback is ignored.
     */
    public static void registerCallback(CtaCallback callback) {
        if (null != callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
    }

    public interface CtaCallback {
        void onAllow(Context context);
    }
}
