/*
 * Callback handed to the theme service query. When invoked, it casts its argument to a String
 * array and replaces PackageHelper's supported set with those names, collapsing duplicates.
 */
package app.theme;

import java.util.HashSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SetAppsAction extends Lambda implements Function1 {
    public static final SetAppsAction INSTANCE = new SetAppsAction();

    SetAppsAction() {
        super(1);
    }

    /**
     * Builds a new set on each call, so names missing from apps are no longer supported.
     */
    public final void setSupportedApps(String[] apps) {
        Intrinsics.checkNotNullParameter(apps, "apps");
        PackageHelper packageHelper = PackageHelper.INSTANCE;
        PackageHelper.setSupportedPackages(new HashSet(kotlin.collections.ArraysKt.toList(apps)));
    }

    @Override
    public Object invoke(Object obj) {
        setSupportedApps((String[]) obj);
        return Unit.INSTANCE;
    }
}
