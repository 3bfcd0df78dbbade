/*
 * Robolectric tests for the main reporter activity. They cover its tabs and prefilled values, the
 * section shown per report type, the order of validation errors, sending with a working, stopped
 * or absent network, the location button with its permission and 15-second fallback, the photo
 * dialog for gallery and camera, and the My reports list with its send-all icon. Each test calls
 * start first, then drives views by id through type, click and selectType, which drain the main
 * looper after acting. Dialog text is read from the newest dialog, and asynchronous sends are
 * awaited by polling with waitFor. FixedGeocoder replaces Geocoder, so any address lookup returns
 * the list a test put in its static field.
 */
package com.renvoto.dssmelder.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvoto.dssmelder.Dss;
import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.dssmelder.models.DssMyReportModel;
import com.renvoto.utils.DssDateUtils;
import com.renvoto.utils.DssStorageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import io.realm.RealmList;
import io.realm.RealmResults;
import reportsgateway.GatewayRule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DssActReporterTest.FixedGeocoder.class)
public class DssActReporterTest {

    /**
     * The geocoder of this test's phone: it answers every location with the addresses given here.
     */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * This field is static so a test can set it before the activity exists. It starts as an
         * empty list, so a lookup finds no address unless a test fills it.
         */
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the same list for every lookup.
            return addresses;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start. Every view helper below reads from it, so start must run before any of them.
     */
    private Activity activity;
    @Rule
    public final GatewayRule gateway = new GatewayRule();

    private Activity start() {
        // setup() runs create, start and resume, so the form is on screen when the test types into
        // it.
        activity = Robolectric.buildActivity(DssActReporter.class).setup().get();
        return activity;
    }

    /**
     * This is an unchecked cast to whatever view type the caller assigns the result to. A wrong
     * type fails at that assignment, not here.
     */
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Runs work posted during the click, such as showing a dialog or switching a section,
        // before the test checks the result.
        shadowOf(getMainLooper()).idle();
    }

    private void selectType(int position) {
        ((Spinner) view(R.id.accident_form_type)).setSelection(position);
        // Idling lets the spinner's selection callback run, so the shown section has already
        // changed when the caller checks it.
        shadowOf(getMainLooper()).idle();
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the newest one is closed, so a test can tell "no
        // error" apart from a wrong message.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // round so callbacks posted by background work can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // The final assert makes a timeout fail the test rather than pass silently.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Fills every field the dangerous-situation form checks, including the verify code from
     * password_main and the "no" answer for the executor question, so a send passes validation.
     */
    private void fillDangerousSituation() {
        type(R.id.project_number, "P-17");
        type(R.id.form_email, "worker@site.nl");
        type(R.id.accident_form_report, "Open pit");
        type(R.id.accident_form_measures_taken, "Fenced off");
        click(R.id.reported_executor_no);
        type(R.id.accident_form_location, "Main St 1, Delft");
        type(R.id.form_verify, app.getString(R.string.password_main));
    }

    private static RealmResults<DssMyReportModel> reports() {
        return Dss.realm.where(DssMyReportModel.class).findAll();
    }

    /**
     * Saves a report directly in Realm, bypassing the form. The return value is the managed copy
     * from copyToRealm.
     */
    private static DssMyReportModel storeReport(String projectNumber, long timestamp, boolean sent) {
        DssMyReportModel report = new DssMyReportModel();
        report.setReportType(RuntimeEnvironment.getApplication().getString(R.string.report_type_4));
        report.setProjectNumber(projectNumber);
        RealmList<DssKeyValueModel> properties = new RealmList<>();
        for (String value : new String[]{projectNumber, "worker@site.nl", "", "Good scaffold", "Checked daily"})
            properties.add(new DssKeyValueModel("label", value));
        report.setFormProperties(properties);
        report.setTimestamp(timestamp);
        report.setSent(sent);
        Dss.realm.beginTransaction();
        DssMyReportModel stored = Dss.realm.copyToRealm(report);
        Dss.realm.commitTransaction();
        return stored;
    }

    @Test
    public void startShowsTheAppWithItsTabsAndTheSavedValues() {
        // Preference values written before start are expected to appear prefilled in the matching
        // form fields.
        DssStorageUtils.addStringToPrefs(app, DssStorageUtils.EMAIL_TAG, "worker@site.nl");
        DssStorageUtils.addStringToPrefs(app, DssStorageUtils.OPTIONAL_EMAIL_TAG, "boss@site.nl");
        DssStorageUtils.addStringToPrefs(app, DssStorageUtils.VERIFY_CODE, "1234");
        DssStorageUtils.addStringToPrefs(app, DssStorageUtils.PROJECT_NUMBER, "P-17");
        // Checks that the manifest's launcher entry resolves to this activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DssActReporter.class.getName(), launcher.getComponent().getClassName());
        start();

        assertNotNull(Dss.realm);
        // Also confirms that the toolbar title and both tab labels come out as shown.
        assertEquals("Safety Reporter", ((TextView) view(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = view(R.id.reporter_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("REPORTER", tabs.getTabAt(0).getText());
        assertEquals("MY REPORTS", tabs.getTabAt(1).getText());
        assertEquals("worker@site.nl", ((TextView) view(R.id.form_email)).getText().toString());
        assertEquals("boss@site.nl", ((TextView) view(R.id.email_optional)).getText().toString());
        assertEquals("1234", ((TextView) view(R.id.form_verify)).getText().toString());
        assertEquals("P-17", ((TextView) view(R.id.project_number)).getText().toString());
    }

    @Test
    public void reportTypeShowsItsOwnSection() {
        start();
        int[] sections = {R.id.accident_form_wrapper, R.id.idea_form_wrapper, R.id.positive_form_wrapper};
        // Spinner position i shows sections[i]: 0 for accident, 1 for idea and 2 for positive.
        // Visiting 1, then 2, then 0 checks that each switch hides the section shown before it,
        // not just the default one.
        for (int type : new int[]{1, 2, 0}) {
            selectType(type);
            for (int section = 0; section < sections.length; section++)
                assertEquals(section == type ? View.VISIBLE : View.GONE, view(sections[section]).getVisibility());
        }
    }

    @Test
    public void formCheckShowsEachErrorInTurnAndStoresNothing() {
        start();
        // Each step fixes the previous error. An empty project number fails first, then an empty
        // e-mail, then an address that stops at "worker@site".
        String[][] steps = {
                {"", null, "Fill in the project number"},
                {"P-17", null, "Fill in a valid e-mail address"},
                {"P-17", "worker@site", "Fill in a valid e-mail address"},
        };
        for (String[] step : steps) {
            type(R.id.project_number, step[0]);
            type(R.id.form_email, step[1] == null ? "" : step[1]);
            click(R.id.accident_form_send_button);
            assertEquals(step[2], dialogMessage());
        }
        // Once the main e-mail is valid, an incomplete optional address is the next error. It is
        // then cleared so it does not block the later checks.
        type(R.id.form_email, "worker@site.nl");
        type(R.id.email_optional, "boss@");
        click(R.id.accident_form_send_button);
        assertEquals(app.getString(R.string.valid_optional_email_error), dialogMessage());
        type(R.id.email_optional, "");

        // The dangerous-situation checks in the order their errors appear. For the executor
        // question, the expected error comes before the yes button is clicked.
        int[][] dangerous = {
                {R.id.accident_form_report, R.string.report_error},
                {R.id.accident_form_measures_taken, R.string.measures_taken_error},
                {R.id.reported_executor_yes, R.string.reported_to_executor_error},
                {R.id.accident_form_location, R.string.location_error},
                {R.id.form_verify, R.string.verify_incorrect_error},
        };
        // After the accident fields, the idea and positive sections are checked the same way once
        // selectType shows them.
        checkInTurn(dangerous);
        selectType(1);
        checkInTurn(new int[][]{{R.id.idea_form_problem, R.string.idea_problem_error}, {R.id.idea_form_solution, R.string.idea_solution_error}});
        selectType(2);
        checkInTurn(new int[][]{{R.id.positive_form_report, R.string.report_error}, {R.id.positive_form_measures_taken, R.string.measures_taken_error}});

        // No check ever passed, so no report was stored.
        assertEquals(0, reports().size());
        // The project number and e-mail are kept from the first check that passes them; a wrong
        // verify code is not kept
        assertEquals("P-17", DssStorageUtils.getStringFromPrefs(app, DssStorageUtils.PROJECT_NUMBER));
        assertEquals("worker@site.nl", DssStorageUtils.getStringFromPrefs(app, DssStorageUtils.EMAIL_TAG));
        assertEquals("", DssStorageUtils.getStringFromPrefs(app, DssStorageUtils.VERIFY_CODE));
    }

    /**
     * Each field, still empty, gives its error; then it is filled in and the next one is due.
     */
    private void checkInTurn(int[][] fields) {
        for (int[] field : fields) {
            // A wrong verify code is typed before every send, so the form never passes, even after
            // its last field is filled. On the form_verify step, that same wrong code is the error
            // under test, so it is left in place.
            type(R.id.form_verify, "wrong");
            click(R.id.accident_form_send_button);
            assertEquals(app.getString(field[1]), dialogMessage());
            View input = view(field[0]);
            // Radio buttons are answered by clicking them. Every other field except the verify
            // code gets text.
            if (input instanceof android.widget.RadioButton)
                click(field[0]);
            else if (field[0] != R.id.form_verify)
                type(field[0], "filled in");
        }
    }

    @Test
    public void radioButtonsPutTheAnswerIntoTheReport() throws Exception {
        // The gateway must run before the send, because its folder is where the posted JSON lands.
        Path folder = gateway.start();
        start();
        fillDangerousSituation();
        // Replaces the "no" answer chosen in fillDangerousSituation.
        click(R.id.reported_executor_not_applicable);
        click(R.id.accident_form_send_button);
        waitFor(() -> reports().size() == 1 && reports().get(0).isSent());

        // Property 6 holds the executor answer. It is stored as the not_applicable text, while the
        // posted JSON carries "nvt" for the same choice.
        assertEquals(app.getString(R.string.not_applicable), reports().get(0).getFormProperties().get(6).getValue());
        assertTrue(new String(Files.readAllBytes(folder.resolve("report-1.json"))).contains("\"reported\":\"nvt\""));
    }

    @Test
    public void sendStoresPostsAndClearsTheForm() throws Exception {
        Path folder = gateway.start();
        start();
        fillDangerousSituation();
        click(R.id.accident_form_send_button);
        // The send result arrives asynchronously, so the test waits for the success toast.
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.send_succesful)));

        DssMyReportModel report = reports().get(0);
        assertTrue(report.isSent());
        assertEquals("P-17", report.getProjectNumber());
        // A dangerous-situation report is stored with the report_type_2 text and eight form
        // properties.
        assertEquals(app.getString(R.string.report_type_2), report.getReportType());
        assertEquals(8, report.getFormProperties().size());
        // A successful send clears the form fields.
        assertEquals("", ((TextView) view(R.id.accident_form_report)).getText().toString());
        assertEquals("", ((TextView) view(R.id.accident_form_location)).getText().toString());
        String json = new String(Files.readAllBytes(folder.resolve("report-1.json")));
        // The JSON names the type dangeroussituation and carries the typed location as
        // location_city.
        assertTrue(json, json.contains("\"type\":\"dangeroussituation\"") && json.contains("\"location_city\":\"Main St 1, Delft\""));
    }

    @Test
    public void failedSendKeepsTheReportUnsent() throws Exception {
        // The gateway is started and then stopped before the send, and the test expects the
        // failure toast.
        gateway.start();
        gateway.stop();
        start();
        fillDangerousSituation();
        click(R.id.accident_form_send_button);
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.send_failed)));

        // The report stays stored but unsent, and the form keeps its text.
        assertFalse(reports().get(0).isSent());
        assertEquals("Open pit", ((TextView) view(R.id.accident_form_report)).getText().toString());
    }

    @Test
    public void withoutNetworkTheReportWaitsUnderMyReports() {
        start();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click alone shows no_network_error without any waiting. The
        // report is kept unsent and the pager moves to item 1, the My reports tab.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fillDangerousSituation();
        click(R.id.accident_form_send_button);

        assertEquals(app.getString(R.string.no_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(reports().get(0).isSent());
        assertEquals(1, ((ViewPager) view(R.id.reporter_viewpager)).getCurrentItem());
    }

    /**
     * Builds a fix with fixed coordinates and the given time. FixedGeocoder ignores the
     * coordinates.
     */
    private Location fix(String provider, long time) {
        Location location = new Location(provider);
        location.setLatitude(52.01);
        location.setLongitude(4.36);
        location.setTime(time);
        return location;
    }

    /**
     * Turns each provider on or off on the app's LocationManager shadow. It returns the shadow so
     * the test can feed fixes and last known locations.
     */
    private ShadowLocationManager locationManager(boolean gps, boolean network) {
        ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        return shadow;
    }

    @Test
    public void gpsButtonFillsInTheAddressOfTheFix() {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Main St 1");
        address.setLocality("Delft");
        FixedGeocoder.addresses = Collections.singletonList(address);
        ShadowLocationManager locations = locationManager(true, true);
        start();

        click(R.id.accident_form_location_button);
        // The first click only asks for ACCESS_FINE_LOCATION, with request code 101.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals(101, request.requestCode);

        // After the grant, the progress indicator shows while the helper waits for a fix.
        grant(request);
        assertEquals(View.VISIBLE, view(R.id.accident_form_location_progress).getVisibility());
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1000));
        shadowOf(getMainLooper()).idle();

        // The simulated GPS fix is geocoded into "address line, locality", which gives "Main St 1,
        // Delft". The button is visible again afterwards.
        assertEquals("Main St 1, Delft", ((TextView) view(R.id.accident_form_location)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.accident_form_location_button).getVisibility());
    }

    @Test
    public void gpsFallsBackToTheLastKnownLocationAfter15SecondsOrSaysThereIsNone() {
        Address address = new Address(Locale.getDefault());
        address.setLocality("Delft");
        FixedGeocoder.addresses = Collections.singletonList(address);
        // The permission is granted up front, so each click goes straight to the providers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both providers are off, so the click shows no_gps_error.
        ShadowLocationManager locations = locationManager(false, false);
        start();
        click(R.id.accident_form_location_button);
        assertEquals(app.getString(R.string.no_gps_error), dialogMessage());

        // With providers on but no fix and no last known location, the no_location_found_error
        // dialog appears after 15 seconds.
        locationManager(true, true);
        click(R.id.accident_form_location_button);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(app.getString(R.string.no_location_found_error), dialogMessage());

        // With a last known network fix, the field is still empty at 14 seconds and filled at 15.
        // The address has only a locality, so the text is just "Delft".
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1000));
        click(R.id.accident_form_location_button);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("", ((TextView) view(R.id.accident_form_location)).getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Delft", ((TextView) view(R.id.accident_form_location)).getText().toString());
    }

    /**
     * Writes a small JPEG into the cache directory. It serves both as the gallery pick and as the
     * camera's output file.
     */
    private File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        File file = new File(app.getCacheDir(), "site.jpg");
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        return file;
    }

    private DialogFragment photoDialog() {
        // The photo chooser is a support DialogFragment registered under the tag "image_dialog".
        return (DialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("image_dialog");
    }

    private DialogFragment openPhotoDialog() {
        click(R.id.accident_form_camera_button);
        return photoDialog();
    }

    /**
     * The user allows what the app asked for; the answer reaches the activity as Android gives it.
     */
    private void grant(ShadowActivity.PermissionsRequest request) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The result goes straight to the activity with one GRANTED entry, which fits requests for
        // a single permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void photoIsChosenPreviewedAndRemoved() throws Exception {
        // The device is given a camera feature before start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        start();
        DialogFragment dialog = openPhotoDialog();
        ((ViewGroup) dialog.getView()).getChildAt(1).performClick();
        // Child 1 of the dialog's view is the gallery choice. It starts an ACTION_GET_CONTENT
        // request, which is answered with the file URI of picture().
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        shadowOf(getMainLooper()).idle();

        ViewGroup previews = view(R.id.accident_form_photo_previews);
        // One preview is added, the counter reads 1 and the dialog is dismissed.
        assertEquals(1, previews.getChildCount());
        assertEquals("1", ((TextView) view(R.id.accident_form_camera_button_count)).getText().toString());
        assertFalse(dialog.isAdded());

        ((ViewGroup) previews.getChildAt(0)).getChildAt(1).performClick();
        // Clicking child 1 of a preview asks for confirmation of removal. Confirming removes the
        // preview and hides the counter, which is now at zero.
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.remove_photo), dialogMessage());
        confirmDialog();
        assertEquals(0, previews.getChildCount());
        assertEquals(View.GONE, view(R.id.accident_form_camera_button_count).getVisibility());
    }

    @Test
    public void cameraAsksForItsPermissionThenTakesThePhoto() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        start();
        ((ViewGroup) openPhotoDialog().getView()).getChildAt(0).performClick();
        // Child 0 is the camera choice. Without the permission, it first asks for CAMERA with
        // request code 102.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(102, request.requestCode);

        grant(request);
        ((ViewGroup) photoDialog().getView()).getChildAt(0).performClick();
        // After the grant, choosing the camera starts an image capture whose EXTRA_OUTPUT URI
        // names a file in the cache directory. A JPEG is moved to that name before the result
        // returns.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(app.getCacheDir(), output.getLastPathSegment());
        assertTrue(picture().renameTo(photo));
        // RESULT_OK comes with no data, so the activity is expected to read the photo from the
        // output file it named.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, ((ViewGroup) view(R.id.accident_form_photo_previews)).getChildCount());
    }

    @Test
    public void myReportsListsNewestFirstMarksUnsentAndOpensTheDetail() {
        // P-2 has the later timestamp and is unsent, so it is expected at the top with the
        // not-sent icon.
        storeReport("P-1", 1000L, true);
        storeReport("P-2", 2000L, false);
        start();
        RecyclerView list = view(R.id.my_reports_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Child order need not match screen order, so the top row is picked by comparing top
        // coordinates.
        View top = list.getChildAt(0).getTop() < list.getChildAt(1).getTop() ? list.getChildAt(0) : list.getChildAt(1);
        View bottom = top == list.getChildAt(0) ? list.getChildAt(1) : list.getChildAt(0);
        assertEquals("P-2", ((TextView) top.findViewById(R.id.my_report_item_report)).getText().toString());
        assertEquals(app.getString(R.string.report_type_4), ((TextView) top.findViewById(R.id.my_report_item_title)).getText().toString());
        assertEquals(View.VISIBLE, top.findViewById(R.id.my_report_item_not_sent_icon).getVisibility());
        assertEquals(View.GONE, bottom.findViewById(R.id.my_report_item_not_sent_icon).getVisibility());
        assertEquals(DssDateUtils.getDateWithTime(2000L), ((TextView) top.findViewById(R.id.my_report_item_timestamp)).getText().toString());

        // Clicking a row opens DssActReportDetail with that report's timestamp as the extra.
        top.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DssActReportDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2000L, detail.getLongExtra("timestamp", 0));

        // A recycled row shows the icon of the report it shows now
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(top), 0);
        // The adapter puts the sent P-1 report at position 0, below the newer one on screen.
        // Binding the top row's holder to it must therefore hide the icon.
        assertEquals(View.GONE, top.findViewById(R.id.my_report_item_not_sent_icon).getVisibility());
    }

    @Test
    public void sendAllPostsEveryUnsentReport() throws Exception {
        // Two unsent reports and one sent one, so only report-1 and report-2 should be posted.
        Path folder = gateway.start();
        storeReport("P-1", 1000L, false);
        storeReport("P-2", 2000L, false);
        storeReport("P-3", 3000L, true);
        start();
        View icon = view(R.id.toolbar_icon_right);
        // The send-all icon is hidden on the Reporter tab and appears after switching to item 1.
        assertEquals(View.GONE, icon.getVisibility());
        ((ViewPager) view(R.id.reporter_viewpager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        shadowOf(getMainLooper()).idle();
        // The icon first asks for confirmation, and only the positive button sends.
        assertEquals(app.getString(R.string.alert_send_reports), dialogMessage());
        confirmDialog();
        // Waits until no unsent report is left and the second file exists. report-3 never appears,
        // so only two posts happen.
        waitFor(() -> Dss.realm.where(DssMyReportModel.class).equalTo("sent", false).findAll().isEmpty());
        waitFor(() -> folder.resolve("report-2.json").toFile().exists());
        assertFalse(folder.resolve("report-3.json").toFile().exists());
        // With nothing left unsent, the icon hides again.
        assertEquals(View.GONE, icon.getVisibility());
    }
}
