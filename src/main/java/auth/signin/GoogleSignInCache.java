/*
 * Reads the saved default sign-in account from a process-wide, lazily created cache backed by
 * shared preferences. getSavedSignInAccount looks up the stored default id, builds a second key
 * from it, reads the account string stored under that key and hands it to GoogleSignInAccount.R; a
 * missing value or a JSONException ends in null. Reads take an instance lock, and instance
 * creation a class lock.
 */
package auth.signin;

import checks.Checks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInCache {
    private static final Lock instanceLock = new ReentrantLock();
    private static GoogleSignInCache instance;

    private final Lock lock = new ReentrantLock();
    private final SharedPreferences preferences;

    public static GoogleSignInCache getInstance(Context paramContext) {
        Checks.checkNotNull(paramContext);
        Lock classLock = instanceLock;
        classLock.lock();
        try {
            if (instance == null) {
                // The application context is kept so the singleton does not hold on to the
                // caller's activity.
                instance = new GoogleSignInCache(paramContext.getApplicationContext());
            }
            return instance;
        } finally {
            classLock.unlock();
        }
    }

    GoogleSignInCache(Context paramContext) {
        preferences = paramContext.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    private static final String buildAccountKey(String paramString1, String paramString2) {
        // Joins prefix and id with a colon; for example prefix googleSignInAccount and id abc give
        // googleSignInAccount:abc.
        return paramString1 + ":" + paramString2;
    }

    public GoogleSignInAccount getSavedSignInAccount() {
        Object object = getString("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty((CharSequence) object)) {
            object = getString(buildAccountKey("googleSignInAccount", (String) object));
            if (object != null) {
                try {
                    object = GoogleSignInAccount.R((String) object);
                    return (GoogleSignInAccount) object;
                } catch (JSONException jsonException) {

                }
            }
        }
        return null;
    }

    protected final String getString(String paramString) {
        this.lock.lock();
        try {
            paramString = this.preferences.getString(paramString, null);
            return paramString;
        } finally {
            this.lock.unlock();
        }
    }
}
