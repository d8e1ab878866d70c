/*
 * A Kotlin two-argument function that orders ThemeInfo2 entries, boxing its int result so it can
 * be called through Function2.
 */
package com.teltario.themeapp.beiji;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import app.system.SystemTheme;

final class ThemeInfoComparator extends Lambda implements Function2 {
    public static final ThemeInfoComparator instance = new ThemeInfoComparator();

    ThemeInfoComparator() {
        super(2);
    }

    // Bumper themes are placed first; the rest are ordered by package name.
    public final Integer compare(ThemeInfo2 t1, ThemeInfo2 t2) {
        boolean b1 = SystemTheme.isBumper(t1.getPackageName());
        boolean b2 = SystemTheme.isBumper(t2.getPackageName());
        // For example, a bumper and a non-bumper give -1 or 1 whatever their names are, and two of
        // the same kind fall back to String.compareTo.
        return b1 != b2 ? (b1 ? -1 : 1) : t1.getPackageName().compareTo(t2.getPackageName());
    }

    @Override
    public Object invoke(Object first, Object second) {
        return compare((ThemeInfo2) first, (ThemeInfo2) second);
    }
}
