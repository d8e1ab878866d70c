/*
 * Wraps AccountManager lookups: it checks whether an account of a given type exists, reads the
 * first Google account's name, builds a system picker intent limited to Google accounts, and adds
 * or removes a listener for account changes. Every method that takes a Context tolerates null and
 * then returns null or false, or does nothing.
 */
package app.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;

public final class AccountUtils {

    public static final AccountUtils Instance = new AccountUtils();

    private AccountUtils() {
    }

    /**
     * Returns the first account of accountType, or null when context is null or no account of that
     * type exists; if there are several, only index 0 is used, in the order AccountManager returns
     * them.
     */
    private final Account findAccount(Context context, String accountType) {
        Account account = null;
        if (context != null) {
            Account[] accountsByType = AccountManager.get(context).getAccountsByType(accountType);
            if (accountsByType != null) {
                Account[] nonEmptyAccounts;
                if (accountsByType.length != 0) {
                    nonEmptyAccounts = accountsByType;
                } else {
                    nonEmptyAccounts = null;
                }
                if (nonEmptyAccounts != null) {
                    account = nonEmptyAccounts[0];
                }
            }
        }
        return account;
    }

    private final Account findGoogleAccount(Context context) {
        return findAccount(context, "com.google");
    }

    public final Account[] getAccounts(Context context) {
        return context != null ? AccountManager.get(context).getAccounts() : null;
    }

    public final Intent newChooseGoogleAccountIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
    }

    public final String getGoogleAccountName(Context context) {
        Account account = findGoogleAccount(context);
        return account != null ? account.name : null;
    }

    public final boolean hasAsusAccount(Context context) {
        // Same lookup as the Google checks, using a different account type string.
        return findAccount(context, "com.teltario.asusaccount") != null;
    }

    public final boolean hasGoogleAccount(Context context) {
        return findGoogleAccount(context) != null;
    }

    public final void registerAccountsListener(Context context, OnAccountsUpdateListener listener) {
        if (context != null) {
            try {
                // A null handler delivers callbacks on the main thread, and false skips an
                // immediate callback with the current accounts; a failure is logged instead of
                // being thrown.
                AccountManager.get(context).addOnAccountsUpdatedListener(listener, null, false);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.AccountUtils, "Fail to register accounts listener. " + e.getMessage(), e);
            }
        }
    }

    public final void unregisterAccountsListener(Context context, OnAccountsUpdateListener listener) {
        if (context != null) {
            try {
                // Pass the same listener instance that was registered for the removal to take
                // effect; errors are logged instead of being propagated.
                AccountManager.get(context).removeOnAccountsUpdatedListener(listener);
            } catch (Exception e) {
                AppLog.errorWithThrowable(AppLog.LogTag.AccountUtils, "Fail to unregister accounts listener. " + e.getMessage(), e);
            }
        }
    }
}
