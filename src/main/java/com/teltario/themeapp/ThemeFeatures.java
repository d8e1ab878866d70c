package com.teltario.themeapp;

import android.content.Context;

/**
 * The pages of the DIY editor as feature flags, in the order they are shown: 32 home screen
 * (icon shape), 64 colour style, 128 keyboard colour, 256 quick-settings colours.
 */
public final class ThemeFeatures {
    private static ThemeFeatures instance;

    private final int flags;

    private ThemeFeatures(int flags) {
        this.flags = flags;
    }

    /** Every page is on; the context is not needed for that. */
    public static synchronized ThemeFeatures getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeFeatures(getDefaultConfig());
        }
        return instance;
    }

    public static int getDefaultConfig() {
        return 32 | 64 | 128 | 256;
    }

    public int getPageCount() {
        return Integer.bitCount(flags);
    }

    /** The flag of the index-th page, lowest flag first; 0 past the last page. */
    public int getPageFlag(int index) {
        int remaining = flags;
        for (int i = 0; remaining != 0; i++) {
            int flag = Integer.lowestOneBit(remaining);
            if (i == index) {
                return flag;
            }
            remaining &= ~flag;
        }
        return 0;
    }
}
