package com.teltario.themeapp;

import java.util.Comparator;

/**
 * Orders SKUs as plain strings, for sorting and searching the server's purchased list.
 */
class SkuComparator implements Comparator<String> {
    SkuComparator(ThemePurchaseManager manager) {
    }

    @Override
    public int compare(String a, String b) {
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
