/*
 * Gives the app's user, built from the "id" integer stored in the "user" SharedPreferences,
 * through one shared instance.
 */
package com.example.fanpredit.Web;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, kept in SharedPreferences; sign-in itself is not part of this app. */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "user";
    private static final int DEFAULT_ID = 1;
    private static SharedPrefManager mInstance;
    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Reads the preferences on every call, so a newly stored id is seen at once; with no stored id
     * the user is 1.
     */
    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return new User(sharedPreferences.getInt("id", DEFAULT_ID));
    }
}
