/*
 * Static helpers that ask the system about the device and its current window: keyboard state,
 * camera presence, network connectivity and screen density. Each takes a Context and keeps no
 * state between calls.
 */
package com.renvoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class DssDeviceUtils {

    /**
     * Keeps the keyboard hidden when a screen opens, and hides it from the focused field.
     */
    public static void hideSoftKeyboard(Context context) {
        // Because of the cast, the context must be an Activity; any other Context fails here with
        // a ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, so both that case and a known but unconnected network
        // count as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Turns a size in dp into pixels on this screen.
     */
    public static int dpToPx(Context context, int dp) {
        // For example, 16 dp at density 1.5 gives 24 px, and 15 dp gives 22.5, which Math.round
        // turns into 23 rather than truncating it to 22.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
