/*
 * Stand-in for the system theme service (com.teltario.themeservice/.ThemeService), a host service of the
 * device that the app binds to apply a theme's colours. It answers the two transactions the app's proxy
 * (themeservice.IThemeService) sends: the packages it themes, and applyTheme, which it records.
 */
package com.teltario.themeservice;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class ThemeService extends Binder {
    /** Each apply: seed colour, mode (1 day, 2 night), overlay, light accent, dark accent. */
    public final List<int[]> applied = new ArrayList<>();
    private final String[] themedPackages;

    public ThemeService(String... themedPackages) {
        this.themedPackages = themedPackages;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface("com.teltario.themeservice.IThemeService");
        reply.writeNoException();
        if (code == 10) {
            reply.writeStringArray(themedPackages);
        } else if (code == 24) {
            int color = data.readInt();
            data.readString();
            applied.add(new int[]{color, data.readInt(), data.readInt(), data.readInt(), data.readInt()});
            reply.writeInt(1);
        }
        return true;
    }
}
