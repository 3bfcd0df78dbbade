/*
 * Reads and writes single string settings in a private SharedPreferences file named after the
 * app_name string of the imported R class. The constants are the keys callers use.
 */
package com.renvoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.andexert.library.R;

public class DssStorageUtils {
    public static final String PROJECT_NUMBER = "PROJECT_NUMBER";

    public static final String VERIFY_CODE = "VERIFY_CODE";
    public static final String EMAIL_TAG = "reporter_e-mail";
    public static final String OPTIONAL_EMAIL_TAG = "optional_e-mail";

    public static String getStringFromPrefs(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing key returns an empty string, so an unset key cannot be told apart from a saved
        // empty value.
        return prefs.getString(key, "");
    }

    public static void addStringToPrefs(Context context, String key, String s) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // apply writes to disk in the background, but the new value can be read in this process at
        // once.
        prefs.edit().putString(key, s).apply();
    }
}
