/*
 * Reads the default Google Sign-In account back from a private SharedPreferences file, through one
 * process-wide instance. getInstance creates that instance lazily under a static lock, and
 * preference reads go through readString under a per-instance lock. The lookup takes two steps:
 * first a stored user id, then that user's account JSON.
 */
package signin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInCache {

    private static final Lock instanceLock = new ReentrantLock();
    private static GoogleSignInCache instance;
    private final Lock prefsLock = new ReentrantLock();
    private final SharedPreferences prefs;

    /**
     * Package-private, so code outside this package must obtain the cache through getInstance.
     */
    GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // Built from the application context, so the context passed on later calls is only
                // null-checked.
                instance = new GoogleSignInCache(context.getApplicationContext());
            }

            return instance;

        } finally {
            instanceLock.unlock();
        }
    }

    private static final String buildKey(String prefix, String userId) {
        // For example, ("googleSignInAccount", "42") gives "googleSignInAccount:42".
        return prefix + ":" + userId;
    }

    public GoogleSignInAccount getSignInAccount() {
        String userId = readString("defaultGoogleSignInAccount");

        // Null is returned when no default id is stored or it is empty, when no JSON is stored for
        // that id, or when the JSON fails to parse.
        if (!TextUtils.isEmpty(userId)) {
            String accountJson;
            accountJson = readString(buildKey("googleSignInAccount", userId));
            if (accountJson != null) {
                GoogleSignInAccount googleSignInAccount = null;

                try {
                    googleSignInAccount = GoogleSignInAccount.zab(accountJson);
                } catch (JSONException e) {
                    return null;
                }
                return googleSignInAccount;
            } else {
                return null;
            }
        }

        return null;
    }

    protected final String readString(String key) {
        prefsLock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            prefsLock.unlock();
        }
    }
}
