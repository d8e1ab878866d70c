/*
 * Holds the settings for a client connection, usually made through Builder. The constructor
 * replaces null inputs with empty or default values, wraps the requested scopes read-only, and
 * merges them with the scopes carried by each per-API option into a second read-only set. Only
 * sessionId can change after construction.
 */
package app.gms;

import android.accounts.Account;
import android.view.View;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import androidx.collection.ArraySet;

import com.google.android.gms.common.internal.zab;
import com.google.android.gms.signin.SignInOptions;

public final class ClientSettings {
    private final Account account;
    private final Set scopes;
    private final Set allowedScopes;
    private final Map optionsByApi;
    private final View view;
    private final int popupGravity;
    private final String callingPackage;
    private final String realClientPackage;
    private final SignInOptions signInOptions;
    private Integer sessionId;

    public ClientSettings(Account account, Set set, Map optionsByApi, int popupGravity, View view, String callingPackage, String realClientPackage, SignInOptions signInOptions, boolean flag) {
        this.account = account;
        // A null scope set becomes an empty set; otherwise the caller's set is wrapped as a view,
        // so later changes to it still show through.
        this.scopes = set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
        // Replaced before the loop below so that iterating its values never meets null.
        if (optionsByApi == null) {
            optionsByApi = Collections.emptyMap();
        }

        this.optionsByApi = optionsByApi;
        this.view = view;
        this.popupGravity = popupGravity;
        this.callingPackage = callingPackage;
        this.realClientPackage = realClientPackage;
        // Null sign-in options fall back to the default SignInOptions.
        this.signInOptions = signInOptions == null ? SignInOptions.zaa : signInOptions;

        // Allowed scopes start as a copy of the requested scopes, then gain each option's zaa
        // collection; for example, scopes {a} and one option holding {b} give {a, b}.
        HashSet scopeSet = new HashSet<>(this.scopes);

        Iterator iterator = optionsByApi.values().iterator();
        while (iterator.hasNext()) {
            // Every map value must be a zab, or this cast throws ClassCastException.
            scopeSet.addAll(((zab) iterator.next()).zaa);
        }

        this.allowedScopes = Collections.unmodifiableSet(scopeSet);
    }

    public Account getAccount() {
        return account;
    }

    public String getPackageName() {
        return callingPackage;
    }

    /**
     * Without a set account, a placeholder of type com.google is returned, and a new Account is
     * built on each call.
     */
    public Account getDefaultAccount() {
        return account != null ? account : new Account("<<default account>>", "com.google");
    }

    public Set getAllowedScopes() {
        return allowedScopes;
    }

    public Set getScopes() {
        return scopes;
    }

    public final SignInOptions getSignInOptions() {
        return signInOptions;
    }

    public final Integer getSessionId() {
        return sessionId;
    }

    public final void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public final String getRealClientPackage() {
        return realClientPackage;
    }

    public static final class Builder {
        private Account account;
        private ArraySet scopes;
        private String authToken;
        private String callingPackage;
        /**
         * Always the default options, because the builder has no setter for them.
         */
        private final SignInOptions signInOptions = SignInOptions.zaa;

        public final ClientSettings.Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public final ClientSettings.Builder addScopes(Collection scopes) {
            // Created only on first use, so build passes null when addScopes was never called and
            // the constructor substitutes an empty set.
            if (this.scopes == null) {
                this.scopes = new ArraySet();
            }

            this.scopes.addAll(scopes);
            return this;
        }

        public final ClientSettings.Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public ClientSettings.Builder setCallingPackage(String callingPackage) {
            this.callingPackage = callingPackage;
            return this;
        }

        public ClientSettings build() {
            // The value given to setAuthToken is passed as the realClientPackage argument, so
            // getRealClientPackage returns it; with no per-API options, allowed scopes equal the
            // added scopes.
            return new ClientSettings(account, scopes, null, 0, null, callingPackage, authToken, signInOptions, false);
        }
    }
}
