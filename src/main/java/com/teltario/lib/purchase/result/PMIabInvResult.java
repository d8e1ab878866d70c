/*
 * Pairs an Inventory lookup with the shared success flag, error and SKU list. The shorter
 * constructor leaves the SKU list empty.
 */
package com.teltario.lib.purchase.result;

import com.teltario.lib.purchase.iab.Inventory;
import com.teltario.lib.purchase.utils.PMError;

import java.util.List;

public class PMIabInvResult extends PMResult {

    public Inventory mInventory;

    public PMIabInvResult(boolean result, PMError error, Inventory i) {
        this(result, error, null, i);
    }

    public PMIabInvResult(boolean result, PMError error, List<String> m, Inventory i) {
        super(result, error, m);
        this.mInventory = i;
    }
}
