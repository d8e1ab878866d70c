/*
 * States of the billing setup kept by ThemePurchaseManager.
 */
package com.teltario.themeapp;

public enum ThemePurchaseManager$SetupStatus {
    INITIAL,
    NOT_SUPPORTED,
    SETUP_IN_PORGRESS,
    SETUP_DONE,
    SETUP_FAIL
}
