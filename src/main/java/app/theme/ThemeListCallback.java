package app.theme;

import b6.u_2;

import themeservice.IThemeService;

// Hands the service's theme names to the callback, an empty array when there are none
final class ThemeListCallback extends o6.m_2 implements n6.l_2 {
    final n6.l_2 callback;

    ThemeListCallback(n6.l_2 transform1) {
        super(1);
        this.callback = transform1;
    }

    /**
     * A null service and a null result both become an empty array, so the callback never receives
     * null.
     */
    public final void handleThemeList(IThemeService service) {
        n6.l_2 callback = this.callback;
        String[] names;
        if (service != null) {
            names = service.getThemeNames();
        } else {
            names = null;
        }

        callback.i(names == null ? new String[0] : names);
    }

    @Override
    public Object i(Object service) {
        this.handleThemeList((IThemeService) service);
        return u_2.a;
    }
}
