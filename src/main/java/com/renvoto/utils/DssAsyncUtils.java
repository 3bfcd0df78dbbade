/*
 * Runs one HTTP POST off the main thread: doInBackground sends the stored JSON to the first URL
 * passed to execute and reduces the outcome to a Boolean, which AsyncTask hands to onPostExecute
 * to pick the listener callback.
 */
package com.renvoto.utils;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a report's JSON to the gateway in the background; the listener hears on the main thread,
 * onSuccess for a 2xx answer and onFailed for any other answer or error.
 */
public class DssAsyncUtils extends AsyncTask<String, Void, Boolean> {

    private JSONObject json;
    private DssJsonUtils.EmailSendListener listener;

    public DssAsyncUtils(JSONObject json, DssJsonUtils.EmailSendListener listener) {
        this.json = json;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // Only urls[0] is used; any further URLs given to execute are ignored.
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream output = connection.getOutputStream();
            // The body is the JSON text encoded as UTF-8, matching the charset declared in the
            // header.
            output.write(json.toString().getBytes("UTF-8"));
            output.close();
            // Reading the response code waits for the server's answer; a 404, for example, returns
            // false here rather than throwing.
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            Log.e("DssAsyncUtils", "Failed to post the report to " + urls[0], e);
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (sent)
            listener.onSuccess();
        else listener.onFailed();
    }
}
