/*
 * Runs DssJsonUtils.send end to end: report() stores a report in Dss.realm, send() posts it and
 * waits for the listener, and posted() reads back the JSON that the gateway started through the
 * rule saved as report-N.json. The tests check the field names and tokens for each report type,
 * and photos as base64 in list order. They also check that the built-in gateway address is used,
 * with a failing connection, when dss.gateway is unset, and the text-to-token mapping of
 * getServerToken.
 */
package com.renvoto.utils;

import android.content.Context;
import android.util.Base64;

import com.renvoto.dssmelder.Dss;
import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.models.DssImageModel;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.dssmelder.models.DssMyReportModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.RealmList;
import reportsgateway.GatewayRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DssJsonUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per finished send, in arrival order, and is kept across sends within a test,
     * so the first test compares all three outcomes at once.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Clears dss.gateway after every test and stops the gateway only if the test started it, so a
     * test that never calls start() posts to the app's own address.
     */
    @Rule
    public final GatewayRule gateway = new GatewayRule();

    /**
     * A report as the form builds it: the properties in the form's order, stored in the Realm.
     */
    private DssMyReportModel report(int type, String... values) {
        DssMyReportModel report = new DssMyReportModel();
        report.setReportType(app.getString(type));
        report.setProjectNumber(values[0]);
        RealmList<DssKeyValueModel> properties = new RealmList<>();
        // Every property has the same key, so the expected JSON can only come out if the values
        // are read by their place in the list.
        for (String value : values)
            properties.add(new DssKeyValueModel("label", value));
        report.setFormProperties(properties);
        report.setImages(new RealmList<DssImageModel>());
        // The managed copy is returned so a test can add images to it later inside its own
        // transaction.
        Dss.realm.beginTransaction();
        DssMyReportModel stored = Dss.realm.copyToRealm(report);
        Dss.realm.commitTransaction();
        return stored;
    }

    private void send(DssMyReportModel report) throws InterruptedException {
        int before = results.size();
        DssJsonUtils.send(app, report, new DssJsonUtils.EmailSendListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }
        });
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // time so callbacks posted to it run; exactly one new outcome must arrive.
        for (int i = 0; i < 500 && results.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(before + 1, results.size());
    }

    private JSONObject posted(Path folder, int number) throws Exception {
        // The gateway numbers reports from 1 in the order it receives them, so N is the Nth send
        // since start().
        return new JSONObject(new String(Files.readAllBytes(folder.resolve("report-" + number + ".json")), "UTF-8"));
    }

    @Test
    public void eachReportTypeIsPostedWithItsOwnFieldsAndTokens() throws Exception {
        Path folder = gateway.start();

        // For this type the values go by place: name, then email, message, risk, measures,
        // reported and location_city. The risk and yes values are the localized texts that become
        // tokens.
        send(report(R.string.report_type_2, "P-1", "worker@site.nl", "boss@site.nl", "Open pit", app.getString(R.string.risk_high), "Fenced off", app.getString(R.string.yes), "Delft"));
        send(report(R.string.report_type_3, "P-2", "worker@site.nl", "", app.getString(R.string.risk_medium), "Loose rail", "Weld it"));
        send(report(R.string.report_type_4, "P-3", "worker@site.nl", "", "Clean site", "Daily sweep"));
        assertEquals(Collections.nCopies(3, "success"), results);

        JSONObject dangerous = posted(folder, 1);
        // Comparing the whole string also checks the key order, since the JSONObject parsed here
        // keeps keys in the order they arrived.
        assertEquals("{\"project_number\":\"P-1\",\"app\":\"ACME_HSE_APP\",\"type\":\"dangeroussituation\",\"name\":\"worker@site.nl\","
                + "\"message\":\"Open pit\",\"risk\":\"high\",\"measures\":\"Fenced off\",\"reported\":\"yes\",\"location_city\":\"Delft\","
                + "\"email\":\"boss@site.nl\",\"language\":\"en\"}", dangerous.toString());
        JSONObject idea = posted(folder, 2);
        assertEquals("safetyidea", idea.getString("type"));
        assertEquals("medium", idea.getString("risk"));
        assertEquals("Loose rail", idea.getString("problem"));
        assertEquals("Weld it", idea.getString("solution"));
        JSONObject positive = posted(folder, 3);
        assertEquals("positiveaction", positive.getString("type"));
        assertEquals("Clean site", positive.getString("message"));
        assertEquals("Daily sweep", positive.getString("measures"));
        assertFalse(positive.has("photo"));
    }

    @Test
    public void photosArePostedAsBase64InTheirOrder() throws Exception {
        Path folder = gateway.start();
        // The bytes run 0, 1, 2 and so on, wrapping at 256, so they are not an image and the
        // decoded result shows the file is sent byte for byte.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) i;
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), bytes);

        DssMyReportModel report = report(R.string.report_type_4, "P-3", "worker@site.nl", "", "Clean site", "Daily sweep");
        Dss.realm.beginTransaction();
        report.getImages().add(Dss.realm.copyToRealm(new DssImageModel("file://" + photo.getAbsolutePath())));
        // The unreadable second photo keeps its slot as an empty string, so photo indexes still
        // match the image list.
        report.getImages().add(Dss.realm.copyToRealm(new DssImageModel("file:///missing.jpg")));
        Dss.realm.commitTransaction();
        send(report);

        JSONArray photos = posted(folder, 1).getJSONArray("photo");
        assertEquals(2, photos.length());
        assertArrayEquals(bytes, Base64.decode(photos.getString(0), Base64.DEFAULT));
        assertEquals("", photos.getString(1));
    }

    @Test
    public void withoutTheSettingReportsGoToTheAppsOwnGatewayAndAFailureIsHeard() throws Exception {
        // A port bound and released at once, so nothing is likely to listen on it when the proxy
        // is used.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final List<URI> asked = new CopyOnWriteArrayList<>();
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        // Restored in finally so later tests get the default selector back even if send fails its
        // assertion.
        ProxySelector original = ProxySelector.getDefault();
        // Every connection is sent to a closed port on this machine, so nothing leaves it
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            send(report(R.string.report_type_4, "P-3", "worker@site.nl", "", "Clean site", "Daily sweep"));
        } finally {
            ProxySelector.setDefault(original);
        }
        // The first URI asked for is where the app tried to post, and the refused proxy connection
        // then ends in onFailed.
        assertEquals(URI.create("https://reports.example/gateway/post_results.php"), asked.get(0));
        assertEquals(Collections.singletonList("failed"), results);
    }

    @Test
    public void getServerTokenTurnsTheShownTextsIntoTheGatewaysTokens() {
        int[] texts = {R.string.report_type_2, R.string.report_type_3, R.string.report_type_4, R.string.risk_low,
                R.string.risk_medium, R.string.risk_high, R.string.yes, R.string.no, R.string.not_applicable};
        String[] tokens = {"dangeroussituation", "safetyidea", "positiveaction", "low", "medium", "high", "yes", "no", "nvt"};
        // texts and tokens are paired by index.
        for (int i = 0; i < texts.length; i++)
            assertEquals(tokens[i], DssJsonUtils.getServerToken(app, app.getString(texts[i])));
        // Unknown text and null both map to an empty string.
        assertEquals("", DssJsonUtils.getServerToken(app, "Something else"));
        assertEquals("", DssJsonUtils.getServerToken(app, null));
    }
}
