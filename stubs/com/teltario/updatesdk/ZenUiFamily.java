/*
 * Stand-in for the vendor update SDK's ZenUiFamily (com.teltario.updatesdk.ZenUiFamily), which is
 * not available. The old overflow menu asks it for the string id of the maker's app family entry;
 * the SDK's own string is replaced by one in the app's resources.
 */
package com.teltario.updatesdk;

import com.teltario.themeapp.R;

public final class ZenUiFamily {

    private ZenUiFamily() {
    }

    public static int getZenUiFamilyTitle() {
        return R.string.update_sdk_family_title;
    }
}
