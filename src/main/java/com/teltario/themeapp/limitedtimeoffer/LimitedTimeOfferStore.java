package com.teltario.themeapp.limitedtimeoffer;

import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.catalog.Product;
import app.catalog.ProductList;

import app.product.data.ProductRepository;

import app.theme.ThemePack;
import app.theme.ThemePackManager;

/**
 * Each package has one preference entry: an Integer state code while offered, or a String display
 * name once Expired.
 */
abstract class LimitedTimeOfferStore {
    // There are two use cases for this function
    // 1. to get all packages which are about to expire. (Pass AboutToExpire as state).
    // 2. to get all expired packages.                   (Pass Expired as state).
    //
    // For #1 functionality,
    // This selection will contain items which are about to expire but haven't
    // been warned.
    //
    // Note:
    // This function will return an empty set when the context is null.
    static Set getPackagesInState(Context ctx, int state){
        Map<String, ?> offered =
            (ctx == null)
                ? null
                : ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getAll();
        Set keyset = new HashSet();
        if ( (offered != null) && (! offered.isEmpty())) {
            Set<? extends Map.Entry<String, ?> > entries = offered.entrySet();
            for (Map.Entry<String, ?> e : entries) {
                // Read as (Integer and matching code) or (String and asking for Expired), since &&
                // binds tighter than ||. Unknown integers count as Offered.
                if(
                    (  e.getValue() instanceof Integer )
                    && ( toStateCode((Integer)e.getValue()) == state )

                    || (  e.getValue() instanceof String)
                    && ( Expired == state )
                ) {
                    keyset.add(e.getKey());
                }
            }
        }
        return keyset;
    }

    /**
     * After removal, getOfferState reports Expired for this package, because a missing entry reads
     * as Expired.
     */
    static void clearOfferState(Context ctx, String packageName){
        if (ctx != null) {
            ctx
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(packageName)
                .apply();
        }
    }

    // Returns the display names recorded for expired packages.
    // Note:
    // This function will return an empty set when the context is null.
    static Set getOfferedPackages(Context ctx){
        Map<String, ?> offered =
            (ctx == null)
                ? null
                : ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getAll();
        // Holds display names, not package names, from every String (expired) entry.
        Set s = new HashSet();
        if ( (offered != null) && (! offered.isEmpty())) {
            Set<? extends Map.Entry<String, ?> > entries = offered.entrySet();
            for (Map.Entry<String, ?> e : entries) {
                // Expired pack entry
                if(e.getValue() instanceof String) {
                    s.add((String)e.getValue());
                }
            }
        }
        return s;
    }

    /**
     *  Returns
     *   Offered(0),
     *   AboutToExpire(1),
     *   ExpireNotified(2),
     *   Expired(3),
     *   When the context is null, the function returns Offered; when no
     *   numeric state is stored, it returns Expired.
     */
    static int getOfferState(Context ctx, String packageName){
        int r = 0;
        if (ctx != null) {
            Map<String, ?> offered =
            ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getAll();
            Object v = offered.get(packageName);
            r =
            (v instanceof Integer)
                ? toStateCode((Integer)v)
                : Expired;
        }
        return r;
    }

    /**
     * Any stored value outside 1..3 maps to Offered (0).
     */
    private static int toStateCode(int v) {
        switch(v){
            case 1:
            case 2:
            case 3: return v;

            default: return 0;
        }
    }

    static void saveOfferState(Context ctx, String packageName, int offerState){
        if (ctx != null) {
            // Expired is stored as a display name so the expired dialog can still name the pack
            // after its files are deleted. The name comes from the featured product, then the
            // installed pack, then packageName itself.
            if (Expired == offerState) {
                ProductList l = ProductRepository.getFeatured(Product.ProductType.Theme);
                Product p = (l == null) ? null : l.findByPackageName(packageName);
                String displayName;
                if ( p == null ) {
                    ThemePack t = ThemePackManager.queryPack(ctx, packageName);
                    displayName = (t == null) ? packageName : t.getName();
                } else {
                    displayName = p.getName();
                }
                ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(packageName, displayName)
                    .apply();
            } else {
                ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putInt(packageName, offerState)
                    .apply();
            }
        }
    }

    private static final String PREFERENCE_NAME = "limited_time_offer_preference";

    static final int Offered = 0;
    static final int AboutToExpire = 1;
    static final int ExpireNotified = 2;
    static final int Expired = 3;
}
