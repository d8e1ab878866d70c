package com.teltario.themeapp;

/**
 * Holds custom permission name strings, arranged like Android's generated Manifest class.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows an application to apply theme
         */
        public static final String APPLY_THEME = "com.teltario.permission.APPLY_THEME";
    }
}
