/*
 * Builds the JSON payload for one stored report and posts it through DssAsyncUtils, passing on the
 * EmailSendListener. send maps form entries to JSON keys by position according to the report type.
 * It embeds each image as Base64 read through its path as a URL and adds the device language.
 * getServerToken turns localized labels from string resources into fixed tokens that do not depend
 * on the UI language.
 */
package com.renvoto.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.models.DssImageModel;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.dssmelder.models.DssMyReportModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DssJsonUtils {

    public static void send(final Context context, DssMyReportModel report, EmailSendListener listener) {
        JSONObject jsonObjSend = new JSONObject();
        try {
            jsonObjSend.put("project_number", report.getProjectNumber());

            // The type is matched against the current language's resource strings; a type matching
            // none of the three branches sends only project_number, any photos and language.
            if (report.getReportType().equals(context.getString(R.string.report_type_2))) {
                jsonObjSend.put("app", "ACME_HSE_APP");
                jsonObjSend.put("type", getServerToken(context, report.getReportType()));
                // Form entries are positional: index 1 is the name, 2 the e-mail and 3 the message
                // here, and index 0 is never read. A shorter list throws
                // IndexOutOfBoundsException, which propagates out of send because only
                // JSONException is caught.
                jsonObjSend.put("name", report.getFormProperties().get(1).getValue());
                jsonObjSend.put("message", report.getFormProperties().get(3).getValue());
                // Localized labels are converted to fixed API tokens by getServerToken, so the
                // server does not depend on the UI language.
                jsonObjSend.put("risk", getServerToken(context, report.getFormProperties().get(4).getValue()));
                jsonObjSend.put("measures", report.getFormProperties().get(5).getValue());
                jsonObjSend.put("reported", getServerToken(context, report.getFormProperties().get(6).getValue()));
                jsonObjSend.put("location_city", report.getFormProperties().get(7).getValue());
                jsonObjSend.put("email", report.getFormProperties().get(2).getValue());
            } else if (report.getReportType().equals(context.getString(R.string.report_type_3))) {
                jsonObjSend.put("app", "ACME_HSE_APP");
                jsonObjSend.put("type", getServerToken(context, report.getReportType()));
                jsonObjSend.put("name", report.getFormProperties().get(1).getValue());
                // In this type index 3 holds the risk label rather than a message, and indexes 4
                // and 5 hold problem and solution.
                jsonObjSend.put("risk", getServerToken(context, report.getFormProperties().get(3).getValue()));
                jsonObjSend.put("problem", report.getFormProperties().get(4).getValue());
                jsonObjSend.put("solution", report.getFormProperties().get(5).getValue());
                jsonObjSend.put("email", report.getFormProperties().get(2).getValue());
            } else if (report.getReportType().equals(context.getString(R.string.report_type_4))) {
                jsonObjSend.put("app", "ACME_HSE_APP");
                jsonObjSend.put("type", getServerToken(context, report.getReportType()));
                jsonObjSend.put("name", report.getFormProperties().get(1).getValue());
                jsonObjSend.put("message", report.getFormProperties().get(3).getValue());
                jsonObjSend.put("measures", report.getFormProperties().get(4).getValue());
                jsonObjSend.put("email", report.getFormProperties().get(2).getValue());
            }

            if (report.getImages().size() != 0) {
                JSONArray jsonPhotos = new JSONArray();
                for (int i = 0; i < report.getImages().size(); i++) {
                    // A failed read yields an empty string, so the array still has one entry per
                    // image, in list order.
                    jsonPhotos.put(loadAsBase64(report.getImages().get(i).getPath()));
                }
                jsonObjSend.put("photo", jsonPhotos);
            }

            // Two-letter language code, such as en, taken from the device default locale rather
            // than from the report.
            jsonObjSend.put("language", Locale.getDefault().getLanguage().toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DssAsyncUtils asyncTask = new DssAsyncUtils(jsonObjSend, listener);
        // The system property dss.gateway points the app at another gateway, such as the stand-in
        asyncTask.execute(System.getProperty("dss.gateway", "https://reports.example/gateway/post_results.php"));
    }

    /**
     * Reads the whole resource at the URL string into memory and encodes it with Base64.DEFAULT,
     * which breaks the output into lines. Any failure, including a malformed URL, is logged and
     * returns an empty string.
     */
    private static String loadAsBase64(String urlString) {
        try {
            URL url  = new URL(urlString);
            InputStream inputReader = url.openConnection().getInputStream();
            ByteArrayOutputStream outputStream  = new ByteArrayOutputStream();

            int bytesRead = 0;
            byte[] buffer = new byte[4096];
            while ((bytesRead = inputReader.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputReader.close();
            outputStream.flush();
            byte[] bytes = outputStream.toByteArray();
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("LoadAsBase64", "Failed to read file " + urlString, e);
            return "";
        }
    }

    /**
     * Compares value with each localized label in turn and returns the token of the first match. A
     * value matching none, including null, gives an empty string. Example: the current-language
     * text of risk_high gives high.
     */
    public static String getServerToken(Context context, String value) {
        String param = "";
        if (context.getString(R.string.report_type_2).equals(value)) {
            param = "dangeroussituation";
        } else if (context.getString(R.string.report_type_3).equals(value)) {
            param = "safetyidea";
        } else if (context.getString(R.string.report_type_4).equals(value)) {
            param = "positiveaction";
        } else if (context.getString(R.string.risk_low).equals(value)) {
            param = "low";
        } else if (context.getString(R.string.risk_medium).equals(value)) {
            param = "medium";
        } else if (context.getString(R.string.risk_high).equals(value)) {
            param = "high";
        } else if (context.getString(R.string.yes).equals(value)) {
            param = "yes";
        } else if (context.getString(R.string.no).equals(value)) {
            param = "no";
        } else if (context.getString(R.string.not_applicable).equals(value)) {
            param = "nvt";
        }
        return param;
    }

    /**
     * Callback handed to DssAsyncUtils to report the result of the post.
     */
    public interface EmailSendListener {
        void onSuccess();

        void onFailed();
    }
}
