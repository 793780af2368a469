/*
 * Reads and writes the "session" preferences file. Login stores the logged-in flag, the email and
 * the token; logout clears everything and opens the login screen; three last-change integers are
 * saved and read back as a map keyed by their preference names.
 */
package com.mellarel.grdandroid.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mellarel.grdandroid.LoginActivity;

import java.util.HashMap;

/**
 * Keeps the login session and the service's last-change timestamps in shared preferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String DATA_LAST_UPDATE = "dataLastUpdate";
    private static final String FILES_LAST_UPDATE = "filesLastUpdate";
    private static final String FILES_LAST_DELETION = "filesLastDeletion";

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The password argument is never saved; this call removes any password stored under
     * KEY_PASSWORD, so only the flag, email and token remain.
     */
    public void createLoginSession(String email, String password, String token) {
        pref.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(KEY_EMAIL, email)
                .remove(KEY_PASSWORD)
                .putString(KEY_TOKEN, token)
                .apply();
    }

    /**
     * False when the file has no flag, as on first start or after logoutUser.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Clears the session and brings the login screen up in a new task; the login screen then
     * deletes the local database.
     */
    public void logoutUser() {
        // commit writes synchronously, so the cleared session is on disk before the login screen
        // starts; apply would write it later.
        pref.edit().clear().commit();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed when the context is not an Activity; CLEAR_TASK drops the old
        // screens, so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void setLastChangesTimestamp(int dataLastUpdate, int filesLastUpdate, int filesLastDeletion) {
        pref.edit()
                .putInt(DATA_LAST_UPDATE, dataLastUpdate)
                .putInt(FILES_LAST_UPDATE, filesLastUpdate)
                .putInt(FILES_LAST_DELETION, filesLastDeletion)
                .apply();
    }

    /**
     * The keys are the preference names, such as "dataLastUpdate"; a value that was never stored
     * reads as 0, so a first run reports all three as 0.
     */
    public HashMap<String, Integer> getLastChangesTimestamp() {
        HashMap<String, Integer> map = new HashMap<>();
        map.put(DATA_LAST_UPDATE, pref.getInt(DATA_LAST_UPDATE, 0));
        map.put(FILES_LAST_UPDATE, pref.getInt(FILES_LAST_UPDATE, 0));
        map.put(FILES_LAST_DELETION, pref.getInt(FILES_LAST_DELETION, 0));
        return map;
    }
}
