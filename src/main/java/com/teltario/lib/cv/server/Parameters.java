/*
 * Holds the form field names for the purchase list request: the package name and the account
 * email.
 */
package com.teltario.lib.cv.server;

public class Parameters {
    public static final String PACKAGE = "packageName";
    public static final String MAIL = "email";
}
