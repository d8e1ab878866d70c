/*
 * Wraps the private "online_data_preference" SharedPreferences file, which holds the last device
 * info, a server timestamp per CacheType, and new-product flags and counts per product type. Each
 * instance opens the file in its constructor; values are read on each call except the device-info
 * timestamp, which is read once. Keys are built from the toString of a CacheType or product type,
 * so renaming a CacheType constant leaves its stored values unreachable.
 */
package app.product.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.catalog.Product;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PreferenceStore {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Read once in the constructor; later calls to setLastDeviceInfo on this instance do not
     * refresh it.
     */
    private final long lastDeviceInfoTimestamp;
    private final SharedPreferences prefs;

    /**
     * A null context leaves prefs null; every getter then returns its default (null, false, 0 or
     * -1) and every setter does nothing.
     */
    public PreferenceStore(Context context) {
        this.prefs = context != null ? context.getSharedPreferences("online_data_preference", Context.MODE_PRIVATE) : null;
        SharedPreferences sharedPreferences = this.prefs;
        this.lastDeviceInfoTimestamp = sharedPreferences != null ? sharedPreferences.getLong("last_device_info_timestamp", 0) : 0;
    }

    /**
     * Returns null when nothing was stored; after setLastDeviceInfo(null) the stored value is "",
     * which still goes to fromJson.
     */
    public final DeviceInfo getLastDeviceInfo() {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences != null) {
            String string = sharedPreferences.getString("last_device_info", (String) null);
            if (string != null) {
                return DeviceInfo.Companion.fromJson(string);
            }
        }
        return null;
    }

    /**
     * The key is the type's toString plus "_has_new_products"; a null type or an absent key gives
     * false.
     */
    public final boolean hasNewProducts(Product.ProductType type) {
        String key;
        Boolean stored;
        boolean value;
        boolean defaultValue = false;
        if (!(type == null || (key = type + "_has_new_products") == null)) {
            SharedPreferences sharedPreferences = this.prefs;
            if (sharedPreferences != null) {
                stored = Boolean.valueOf(sharedPreferences.getBoolean(key, false));
            } else {
                stored = null;
            }
            if (stored != null) {
                value = stored.booleanValue();
            } else {
                value = defaultValue;
            }
            return value;
        }
        return defaultValue;
    }

    /**
     * The key differs from hasNewProducts only by "_in_all", so the two flags are stored and read
     * independently.
     */
    public final boolean hasNewProductsInAll(Product.ProductType type) {
        String key;
        Boolean stored;
        boolean value;
        boolean defaultValue = false;
        if (!(type == null || (key = type + "_has_new_products_in_all") == null)) {
            SharedPreferences sharedPreferences = this.prefs;
            if (sharedPreferences != null) {
                stored = Boolean.valueOf(sharedPreferences.getBoolean(key, false));
            } else {
                stored = null;
            }
            if (stored != null) {
                value = stored.booleanValue();
            } else {
                value = defaultValue;
            }
            return value;
        }
        return defaultValue;
    }

    /**
     * One key per CacheType, e.g. "last_server_timestamp_Theme", shared by all endpoints of that
     * type; 0 when never stored.
     */
    public final long getLastServerTimestamp(CacheType cache) {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences != null ? sharedPreferences.getLong("last_server_timestamp_" + cache, 0) : 0;
    }

    /**
     * Gives -1, not 0, when the type is null or nothing was stored, which keeps a stored zero
     * distinct from unknown.
     */
    public final int getNewProductCount(Product.ProductType type) {
        String key;
        Integer stored;
        int intValue;
        int defaultValue = -1;
        if (!(type == null || (key = type + "_new_product_count") == null)) {
            SharedPreferences sharedPreferences = this.prefs;
            if (sharedPreferences != null) {
                stored = Integer.valueOf(sharedPreferences.getInt(key, -1));
            } else {
                stored = null;
            }
            if (stored != null) {
                intValue = stored.intValue();
            } else {
                intValue = defaultValue;
            }
            return intValue;
        }
        return -1;
    }

    /**
     * Writes the JSON and its timestamp in one editor so a single apply persists both; a null info
     * stores "" and 0. apply updates memory at once and writes to disk in the background.
     */
    public final void setLastDeviceInfo(DeviceInfo info) {
        String json;
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                SharedPreferences.Editor putString = edit.putString("last_device_info", (info == null || (json = info.toJson()) == null) ? "" : json);
                if (putString != null) {
                    SharedPreferences.Editor putLong = putString.putLong("last_device_info_timestamp", info != null ? info.getTimestamp() : 0);
                    if (putLong != null) {
                        putLong.apply();
                    }
                }
            }
        }
    }

    /**
     * A null type writes nothing.
     */
    public final void setHasNewProducts(Product.ProductType type, boolean value) {
        String key;
        if (type != null && (key = type + "_has_new_products") != null) {
            SharedPreferences sharedPreferences = this.prefs;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    SharedPreferences.Editor putBoolean = edit.putBoolean(key, value);
                    if (putBoolean != null) {
                        putBoolean.apply();
                    }
                }
            }
        }
    }

    public final void setHasNewProductsInAll(Product.ProductType type, boolean value) {
        String key;
        if (type != null && (key = type + "_has_new_products_in_all") != null) {
            SharedPreferences sharedPreferences = this.prefs;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    SharedPreferences.Editor putBoolean = edit.putBoolean(key, value);
                    if (putBoolean != null) {
                        putBoolean.apply();
                    }
                }
            }
        }
    }

    /**
     * A stored count of -1 cannot later be told apart from an unset count.
     */
    public final void setNewProductCount(Product.ProductType type, int count) {
        String key;
        if (type != null && (key = type + "_new_product_count") != null) {
            SharedPreferences sharedPreferences = this.prefs;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null) {
                    SharedPreferences.Editor putInt = edit.putInt(key, count);
                    if (putInt != null) {
                        putInt.apply();
                    }
                }
            }
        }
    }

    /**
     * OnlineData.isModified calls this only when the server value differs or is 0.
     */
    public final void setLastServerTimestamp(CacheType cache, long timestamp) {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                SharedPreferences.Editor putLong = edit.putLong("last_server_timestamp_" + cache, timestamp);
                if (putLong != null) {
                    putLong.apply();
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
