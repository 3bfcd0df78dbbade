/*
 * Runs a two-page screen: page 0 is a report form with three variants chosen by a spinner, and
 * page 1 lists every report stored in the realm held by Dss. On send, checkForm validates the
 * visible variant, saves reusable fields to preferences and rebuilds the shared properties list.
 * The click handler then stores a DssMyReportModel in realm and, with a network, hands it to
 * DssJsonUtils.send, flagging the stored copy as sent on success. Reports left unsent can be sent
 * later from a toolbar icon on the list page. Photos and a reverse-geocoded GPS location are
 * collected into fields before sending.
 */
package com.renvoto.dssmelder.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.custom.DssDialog;
import com.renvoto.dssmelder.Dss;
import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.adapters.DssMyReportsAdapter;
import com.renvoto.dssmelder.adapters.DssReporterAdapter;
import com.renvoto.dssmelder.models.DssImageModel;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.dssmelder.models.DssMyReportModel;
import com.renvoto.gps.DssLocationHelper;
import com.renvoto.gps.DssLocationListener;
import com.renvoto.utils.DssDeviceUtils;
import com.renvoto.utils.DssImageUtils;
import com.renvoto.utils.DssJsonUtils;
import com.renvoto.utils.DssStorageUtils;
import com.renvoto.utils.ImageSelectorDialog;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives picked images through the ImageSelectorDialog callback. Most view fields are looked up
 * once in setReporter and then shared by the validation, reset and send paths, so setReporter must
 * run before any of them.
 */
public class DssActReporter extends AppCompatActivity implements ImageSelectorDialog.OnImageSelectedListener {

    /**
     * Request code for the fine-location permission; onRequestPermissionsResult matches it and
     * clicks the GPS button again once access is granted.
     */
    private static final int REQ_GPS_LOCATION = 101;
    /**
     * Request code that onRequestPermissionsResult matches so it can click the camera button again
     * after a grant.
     */
    private static final int REQ_ADD_FILES = 102;

    //Toolbar
    private Toolbar toolbar;

    //Main layout
    private SparseArray<RelativeLayout> pages;
    /**
     * Holds both pages. Page 1 is selected by the offline branch of the send button, and selecting
     * it triggers the unsent-report check in onPageSelected.
     */
    private ViewPager reporterViewPager;
    /**
     * The activity itself, stored in onCreate before loadLayout so the anonymous listeners can use
     * it as their Context.
     */
    private Context context;

    //Recyclerview
    private RecyclerView myReportsList;

    //Reporter
    private MaterialEditText projectNumber;
    /**
     * The displayed text of the selection, not its position, decides which form variant is shown,
     * validated, stored as the report type and cleared.
     */
    private Spinner reportTypeInput;
    private MaterialEditText emailInput;
    private MaterialEditText verifyInput;
    /**
     * Each branch of the type listener leaves only one of the accident, idea and positive wrappers
     * visible.
     */
    private LinearLayout accidentFormLayout;
    /**
     * Both spinners share one adapter from setRiskSpinner. reportRiskInput feeds the accident
     * variant and solutionRiskInput feeds the idea variant.
     */
    private Spinner reportRiskInput, solutionRiskInput;
    private MaterialEditText reportInput;
    private MaterialEditText measuresTakenInput;
    private MaterialEditText locationInput;
    /**
     * gpsButton and locationProgress swap visibility. The progress wheel shows while a lookup
     * runs, and the button returns when a fix arrives, when send cancels the lookup, or when the
     * provider is off.
     */
    private View gpsButton;
    private ProgressWheel locationProgress;
    /**
     * Shows the number of attached photos; updatePhotoCount hides it when the count is zero.
     */
    private TextView photoCountText;
    /**
     * Children are kept in the same order as photos, so removePhoto can use one index for both.
     */
    private LinearLayout photoPreviewLayout;
    private RelativeLayout cameraButton;
    private Button sendButton;

    //Idea
    private LinearLayout ideaFormLayout;
    private MaterialEditText ideaProblemInput;
    private MaterialEditText ideaSolutionInput;

    //Positive
    private LinearLayout positiveFormLayout;
    private MaterialEditText positiveMessageInput, positiveMeasuresTakenInput;

    /**
     * The optional second address is checked against the email pattern only when non-empty, and is
     * saved to preferences only when it matches.
     */
    private MaterialEditText emailOptionalInput;

    /**
     * Null until the GPS button is first used with permission granted. Each click with permission
     * creates a new helper that replaces the previous reference.
     */
    private DssLocationHelper locationHelper;
    /**
     * Reused for every list refresh. Reverse layout with stack-from-end places the last realm
     * result at the top of the list.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds the text of the checked executor radio button, or "" when none is checked. It starts
     * as "" from loadLayout, and only the accident variant requires it.
     */
    private String reportedToExecutor;
    /**
     * Key/value pairs rebuilt by each checkForm call. The send handler attaches them to the report
     * only after checkForm returns true; the keys come from string resources.
     */
    RealmList<DssKeyValueModel> properties;

    /**
     * Images for the next report. On camera devices setCameraButton replaces this list, so after a
     * successful send the next report starts with no photos.
     */
    private RealmList<DssImageModel> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporter);
        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Set custom toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Blanks the default action bar title so only the custom toolbar_title view shows the
            // app name.
            getSupportActionBar().setTitle("");
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getString(R.string.app_name));
        }
        // Runs after context is set, because the page builders inflate with it.
        loadLayout();
    }

    /**
     * Load main layout of activity
     */
    private void loadLayout() {
        // Created before the page builders run, so the send path still has a photo list on devices
        // without a camera, where setCameraButton never replaces it.
        photos = new RealmList<>();
        pages = new SparseArray<>();
        properties = new RealmList<>();

        // Must exist before setMyReports attaches it to the list.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        // Both builders fill pages (key 0, then key 1) before DssReporterAdapter is created from
        // that array below.
        setReporter();
        setMyReports();

        reporterViewPager = (ViewPager) findViewById(R.id.reporter_viewpager);
        // This is the same RecyclerView that setMyReports already stored; it is looked up again
        // from page 1.
        myReportsList = (RecyclerView) pages.get(1).findViewById(R.id.my_reports_list);

        DssReporterAdapter adapter = new DssReporterAdapter(context, pages);
        reporterViewPager.setAdapter(adapter);

        reporterViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                reporterViewPager.requestFocus();

                if (position == 1) {
                    // The query runs each time page 1 is selected and matches only reports with
                    // sent == false. The icon's click handler below sends exactly this result set.
                    final RealmResults<DssMyReportModel> reports = Dss.realm.where(DssMyReportModel.class).equalTo("sent", false).findAll();

                    // When nothing is unsent, the icon's visibility is left as it was.
                    if (reports.size() > 0) {
                        toolbar.findViewById(R.id.toolbar_icon_right).setVisibility(View.VISIBLE);
                        toolbar.findViewById(R.id.toolbar_icon_right).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DssDialog.showActionDialog(context, "", getString(R.string.alert_send_reports), new DssDialog.DialogListener() {
                                    @Override
                                    public void onDialogButtonClicked(int button) {
                                        // A button value of 1 from DssDialog starts sending; any
                                        // other value does nothing.
                                        if (button == 1) {
                                            // Each unsent report gets its own progress dialog and
                                            // its own send call. The calls are started back to
                                            // back without waiting for earlier ones to finish.
                                            for (int i = 0; i < reports.size(); i++) {
                                                final DssMyReportModel report = reports.get(i);
                                                final ProgressDialog pd = new ProgressDialog(DssActReporter.this);
                                                pd.setMessage(context.getString(R.string.sending));
                                                pd.setCancelable(false);
                                                pd.show();

                                                DssJsonUtils.send(context, report, new DssJsonUtils.EmailSendListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        pd.dismiss();

                                                        // On each success the report is flagged as sent in a
                                                        // write transaction, the list is rebuilt, and the
                                                        // icon is hidden.
                                                        Dss.realm.beginTransaction();
                                                        report.setSent(true);
                                                        Dss.realm.copyToRealm(report);
                                                        Dss.realm.commitTransaction();
                                                        Dss.realm.refresh();

                                                        refreshMyReports();

                                                        // Hidden after the first success, even if other
                                                        // reports are still being sent.
                                                        toolbar.findViewById(R.id.toolbar_icon_right).setVisibility(View.GONE);
                                                        Toast.makeText(context, R.string.send_succesful, Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onFailed() {
                                                        pd.dismiss();
                                                        Toast.makeText(context, R.string.send_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // Any page other than the list hides the send-all icon.
                    toolbar.findViewById(R.id.toolbar_icon_right).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.reporter_tabs);
        // Fixed mode divides the bar width between the two tabs; the tab titles come from the
        // pager adapter.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(reporterViewPager);

        DssDeviceUtils.hideSoftKeyboard(context);
        // Starts with no executor choice, so the accident variant fails validation until a radio
        // button is checked.
        reportedToExecutor = "";
    }

    /**
     * Setup and load layout of reporter (accident/idea form + send)
     */
    private void setReporter() {
        // Inflated without a parent. DssReporterAdapter receives it through pages under key 0.
        RelativeLayout reporterLayout = (RelativeLayout) View.inflate(context, R.layout.accidents_form, null);

        projectNumber = (MaterialEditText) reporterLayout.findViewById(R.id.project_number);
        reportTypeInput = (Spinner) reporterLayout.findViewById(R.id.accident_form_type);
        reportRiskInput = (Spinner) reporterLayout.findViewById(R.id.accident_risk_type);
        emailOptionalInput = (MaterialEditText) reporterLayout.findViewById(R.id.email_optional);

        reportInput = (MaterialEditText) reporterLayout.findViewById(R.id.accident_form_report);
        measuresTakenInput = (MaterialEditText) reporterLayout.findViewById(R.id.accident_form_measures_taken);
        locationInput = (MaterialEditText) reporterLayout.findViewById(R.id.accident_form_location);
        photoCountText = (TextView) reporterLayout.findViewById(R.id.accident_form_camera_button_count);
        photoPreviewLayout = (LinearLayout) reporterLayout.findViewById(R.id.accident_form_photo_previews);
        accidentFormLayout = (LinearLayout) reporterLayout.findViewById(R.id.accident_form_wrapper);
        cameraButton = (RelativeLayout) reporterLayout.findViewById(R.id.accident_form_camera_button);

        solutionRiskInput = (Spinner) reporterLayout.findViewById(R.id.solution_risk_type);
        ideaProblemInput = (MaterialEditText) reporterLayout.findViewById(R.id.idea_form_problem);
        ideaSolutionInput = (MaterialEditText) reporterLayout.findViewById(R.id.idea_form_solution);
        ideaFormLayout = (LinearLayout) reporterLayout.findViewById(R.id.idea_form_wrapper);

        positiveMessageInput = (MaterialEditText) reporterLayout.findViewById(R.id.positive_form_report);
        positiveMeasuresTakenInput = (MaterialEditText) reporterLayout.findViewById(R.id.positive_form_measures_taken);
        positiveFormLayout = (LinearLayout) reporterLayout.findViewById(R.id.positive_form_wrapper);

        emailInput = (MaterialEditText) reporterLayout.findViewById(R.id.form_email);
        verifyInput = (MaterialEditText) reporterLayout.findViewById(R.id.form_verify);

        gpsButton = reporterLayout.findViewById(R.id.accident_form_location_button);
        locationProgress = (ProgressWheel) reporterLayout.findViewById(R.id.accident_form_location_progress);

        sendButton = (Button) reporterLayout.findViewById(R.id.accident_form_send_button);

        // Applies colorSecondary as the primary color of the text inputs. The idea inputs and
        // emailOptionalInput are included, and emailOptionalInput is set twice.
        projectNumber.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        emailOptionalInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        positiveMessageInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        reportInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        measuresTakenInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        locationInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        emailInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        emailOptionalInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        verifyInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        ideaProblemInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));
        ideaSolutionInput.setPrimaryColor(ContextCompat.getColor(context, R.color.colorSecondary));

        // Prefills fields from preferences written by earlier checkForm runs. An empty stored
        // value leaves the field as inflated.
        if (!DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.EMAIL_TAG).isEmpty()) {
            emailInput.setText(DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.EMAIL_TAG));
        }
        if (!DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.OPTIONAL_EMAIL_TAG).isEmpty()) {
            emailOptionalInput.setText(DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.OPTIONAL_EMAIL_TAG));
        }
        if (!DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.VERIFY_CODE).isEmpty()) {
            verifyInput.setText(DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.VERIFY_CODE));
        }
        if (!DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.PROJECT_NUMBER).isEmpty()) {
            projectNumber.setText(DssStorageUtils.getStringFromPrefs(context, DssStorageUtils.PROJECT_NUMBER));
        }

        // These helpers rely on the views found above. setRiskSpinner needs both risk spinners,
        // and setCameraButton needs the preview layout and the count text.
        setCameraButton();
        setGpsButton();
        setReportTypeSpinner();
        setRiskSpinner();
        setSendButton();

        // Key 0 is the form page. Key 1 is added by setMyReports.
        pages.put(0, reporterLayout);
    }

    /**
     * Set up of RecyclerView for My Reports (with our reports)
     */
    private void setMyReports() {
        RelativeLayout myReportsLayout = (RelativeLayout) View.inflate(context, R.layout.my_reports, null);

        // Lists every stored report, sent or not.
        RealmResults<DssMyReportModel> myReports = Dss.realm.where(DssMyReportModel.class).findAll();
        DssMyReportsAdapter myReportsAdapter = new DssMyReportsAdapter(context, myReports);
        myReportsList = (RecyclerView) myReportsLayout.findViewById(R.id.my_reports_list);
        myReportsList.setLayoutManager(linearLayoutManager);
        myReportsList.setAdapter(myReportsAdapter);

        // Key 1 is read by loadLayout for the list view and by onResume to decide whether to
        // refresh.
        pages.put(1, myReportsLayout);
    }

    /**
     * Setup report type (accident / idea / positive) spinner
     */
    private void setReportTypeSpinner() {
        // Three entries in this order: type 2, 3, 4. The listeners compare display text, so these
        // strings must match the ones used in checkForm and resetForm.
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(R.string.report_type_2));
        spinnerArray.add(getString(R.string.report_type_3));
        spinnerArray.add(getString(R.string.report_type_4));

        ArrayAdapter adapter = new ArrayAdapter<>(DssActReporter.this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportTypeInput.setAdapter(adapter);

        reportTypeInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, choosing the second entry, report_type_3, shows only the idea
                // wrapper.
                if (reportTypeInput.getSelectedItem().toString().equals(getString(R.string.report_type_3))) {
                    accidentFormLayout.setVisibility(View.GONE);
                    ideaFormLayout.setVisibility(View.VISIBLE);
                    positiveFormLayout.setVisibility(View.GONE);
                } else if (reportTypeInput.getSelectedItem().toString().equals(getString(R.string.report_type_2))) {
                    accidentFormLayout.setVisibility(View.VISIBLE);
                    ideaFormLayout.setVisibility(View.GONE);
                    positiveFormLayout.setVisibility(View.GONE);
                } else if (reportTypeInput.getSelectedItem().toString().equals(getString(R.string.report_type_4))) {
                    accidentFormLayout.setVisibility(View.GONE);
                    ideaFormLayout.setVisibility(View.GONE);
                    positiveFormLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Setup risk level (low->high) spinner
     */
    private void setRiskSpinner() {
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(getString(R.string.risk_low));
        spinnerArray.add(getString(R.string.risk_medium));
        spinnerArray.add(getString(R.string.risk_high));

        ArrayAdapter adapter = new ArrayAdapter<>(DssActReporter.this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportRiskInput.setAdapter(adapter);
        // Both spinners show the same low, medium and high entries. checkForm stores the chosen
        // text trimmed.
        solutionRiskInput.setAdapter(adapter);
    }

    /**
     * Check our accident/idea form for empty/errors
     * display error dialog is form check fails!
     *
     * @return whether form is valid or not
     */
    private boolean checkForm() {
        // A fresh list on every call means a failed attempt leaves no stale pairs behind. Pairs
        // are added only after the checks before them pass.
        properties = new RealmList<>();

        // The checks run in a fixed order: project number, email, optional email, variant fields,
        // verification code. The first failure shows an error dialog and returns false.
        if (!projectNumber.getText().toString().trim().equals("")) {
            // Saved before any other check, so the project number persists even when a later field
            // fails.
            DssStorageUtils.addStringToPrefs(context, DssStorageUtils.PROJECT_NUMBER, projectNumber.getText().toString().trim());

            if (!emailInput.getText().toString().trim().equals("")) {
                Pattern pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(emailInput.getText().toString().trim());
                if (matcher.find()) {
                    DssStorageUtils.addStringToPrefs(context, DssStorageUtils.EMAIL_TAG, emailInput.getText().toString().trim());

                    // An empty optional address skips this check, and "" is still stored under the
                    // optional-email key below.
                    if (!emailOptionalInput.getText().toString().trim().equals("")) {
                        Pattern patternOptional = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
                        Matcher matcherOptional = patternOptional.matcher(emailOptionalInput.getText().toString().trim());

                        if (matcherOptional.find()) {
                            DssStorageUtils.addStringToPrefs(context, DssStorageUtils.OPTIONAL_EMAIL_TAG, emailOptionalInput.getText().toString().trim());
                        } else {
                            DssDialog.showErrorDialog(context, getString(R.string.valid_optional_email_error), null);
                            return false;
                        }
                    }

                    // The project number is the first pair in every variant.
                    properties.add(new DssKeyValueModel(getString(R.string.project_number), projectNumber.getText().toString().trim()));

                    // Idea variant: problem and solution are both required. Pairs are then added
                    // as email, optional email, solution risk, problem, solution.
                    if (reportTypeInput.getSelectedItem().toString().equals(getString(R.string.report_type_3))) {
                        if (ideaProblemInput.getText().toString().trim().equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.idea_problem_error), null);
                            return false;
                        }
                        if (ideaSolutionInput.getText().toString().trim().equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.idea_solution_error), null);
                            return false;
                        }

                        properties.add(new DssKeyValueModel(getString(R.string.email), emailInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.email_optional), emailOptionalInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.risk), solutionRiskInput.getSelectedItem().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.problem), ideaProblemInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.solution), ideaSolutionInput.getText().toString().trim()));
                    } else if (reportTypeInput.getSelectedItem().toString().equals(getString(R.string.report_type_2))) {
                        if (reportInput.getText().toString().trim().equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.report_error), null);
                            return false;
                        }
                        if (measuresTakenInput.getText().toString().trim().equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.measures_taken_error), null);
                            return false;
                        }
                        if (reportedToExecutor.equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.reported_to_executor_error), null);
                            return false;
                        }
                        if (locationInput.getText().toString().trim().equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.location_error), null);
                            return false;
                        }


                        properties.add(new DssKeyValueModel(getString(R.string.email), emailInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.email_optional), emailOptionalInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.report), reportInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.risk), reportRiskInput.getSelectedItem().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.measures_taken), measuresTakenInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.reported_to_executor), reportedToExecutor));
                        properties.add(new DssKeyValueModel(getString(R.string.location), locationInput.getText().toString().trim()));
                    } else if (reportTypeInput.getSelectedItem().toString().equals(getString(R.string.report_type_4))) {
                        if (positiveMessageInput.getText().toString().trim().equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.report_error), null);
                            return false;
                        }
                        if (positiveMeasuresTakenInput.getText().toString().trim().equals("")) {
                            DssDialog.showErrorDialog(context, getString(R.string.measures_taken_error), null);
                            return false;
                        }

                        properties.add(new DssKeyValueModel(getString(R.string.email), emailInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.email_optional), emailOptionalInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.report), positiveMessageInput.getText().toString().trim()));
                        properties.add(new DssKeyValueModel(getString(R.string.measures_taken), positiveMeasuresTakenInput.getText().toString().trim()));
                    }

                    // Runs last, after properties is filled. The trimmed input must equal the
                    // password_main string resource exactly. A match is saved so the field is
                    // prefilled on the next launch.
                    if (verifyInput.getText().toString().trim().equals(getString(R.string.password_main))) {
                        DssStorageUtils.addStringToPrefs(context, DssStorageUtils.VERIFY_CODE, verifyInput.getText().toString().trim());
                    } else {
                        DssDialog.showErrorDialog(context, getString(R.string.verify_incorrect_error), null);
                        return false;
                    }
                } else {
                    // The email is present but fails the pattern.
                    DssDialog.showErrorDialog(context, getString(R.string.valid_email_error), null);
                    return false;
                }
            } else {
                // An empty email gets the same message as an invalid one.
                DssDialog.showErrorDialog(context, getString(R.string.valid_email_error), null);
                return false;
            }
        } else {
            DssDialog.showErrorDialog(context, getString(R.string.project_number_error), null);
            return false;
        }

        // Reached only when every check passes. At that point properties holds the full pair list
        // for the selected variant.
        return true;
    }

    /**
     * Reset fields in reporter after a report has been sent
     *
     * @param reportType to know which fields to clear
     */
    private void resetForm(String reportType) {
        // Keeps the project number, main email and verification code for the next report, and
        // clears the optional email plus the selected variant's fields. An unknown type clears
        // nothing, and the executor choice is not touched.
        if (reportType.equals(getString(R.string.report_type_2))) {
            emailOptionalInput.setText("");
            reportInput.setText("");
            measuresTakenInput.setText("");
            locationInput.setText("");
        } else if (reportType.equals(getString(R.string.report_type_3))) {
            emailOptionalInput.setText("");
            ideaProblemInput.setText("");
            ideaSolutionInput.setText("");
        } else if (reportType.equals(getString(R.string.report_type_4))) {
            emailOptionalInput.setText("");
            positiveMessageInput.setText("");
            positiveMeasuresTakenInput.setText("");
        }
    }

    /**
     * Sets click listener for send button: when the form is valid, save the report to realm
     * and send it if a network is available
     */
    private void setSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any lookup in progress and restores the GPS button before the form is
                // read.
                if (locationHelper != null) {
                    locationHelper.stopGettingLocation();
                    locationProgress.setVisibility(View.GONE);
                    gpsButton.setVisibility(View.VISIBLE);
                }

                DssDeviceUtils.hideSoftKeyboard(context);

                if (checkForm()) {
                    // Builds an unmanaged report from the validated inputs and the current photo
                    // list.
                    DssMyReportModel report = new DssMyReportModel();
                    report.setProjectNumber(projectNumber.getText().toString());
                    report.setReportType(reportTypeInput.getSelectedItem().toString());
                    report.setFormProperties(properties);
                    report.setImages(photos);
                    // Epoch milliseconds at the moment of sending.
                    report.setTimestamp(System.currentTimeMillis());

                    Dss.realm.beginTransaction();
                    // copyToRealm returns the managed copy. The unmanaged report is what gets
                    // sent, and savedReport is what gets flagged as sent afterwards.
                    final DssMyReportModel savedReport = Dss.realm.copyToRealm(report);
                    Dss.realm.commitTransaction();
                    Dss.realm.refresh();

                    // The report is already stored at this point, so an offline report stays in
                    // the list with sent == false.
                    if (DssDeviceUtils.isNetworkAvailable(context)) {
                        final ProgressDialog pd = new ProgressDialog(DssActReporter.this);
                        pd.setMessage(context.getString(R.string.sending));
                        pd.setCancelable(false);
                        pd.show();

                        // The progress dialog cannot be cancelled and stays up until one of the
                        // two callbacks dismisses it.
                        DssJsonUtils.send(DssActReporter.this, report, new DssJsonUtils.EmailSendListener() {
                            @Override
                            public void onSuccess() {
                                pd.dismiss();

                                // Marks the stored copy of the report just sent.
                                Dss.realm.beginTransaction();
                                savedReport.setSent(true);
                                Dss.realm.copyToRealm(savedReport);
                                Dss.realm.commitTransaction();
                                Dss.realm.refresh();

                                // Clears the fields of whichever variant the spinner shows when
                                // the callback runs.
                                resetForm(reportTypeInput.getSelectedItem().toString());
                                refreshMyReports();
                                // On camera devices this empties photos and the previews for the
                                // next report.
                                setCameraButton();

                                Toast.makeText(context, R.string.send_succesful, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailed() {
                                // A failure leaves the stored report unsent, so it is offered
                                // again by the toolbar icon on the list page.
                                pd.dismiss();
                                Toast.makeText(context, R.string.send_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Offline: the list is rebuilt and the pager moves to page 1, where
                        // onPageSelected shows the send icon for unsent reports.
                        Toast.makeText(context, R.string.no_network_error, Toast.LENGTH_SHORT).show();
                        refreshMyReports();
                        reporterViewPager.setCurrentItem(1);
                    }
                }
            }
        });
    }

    /**
     * Set gps button to retrieve and fill in location
     */
    private void setGpsButton() {
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission, only the request is made. onRequestPermissionsResult clicks
                // this button again after a grant, which then takes the else branch.
                if (ActivityCompat.checkSelfPermission(DssActReporter.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted, request it; the result arrives in onRequestPermissionsResult
                    ActivityCompat.requestPermissions(DssActReporter.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQ_GPS_LOCATION);
                } else {
                    // Permission has already been granted
                    locationProgress.setVisibility(View.VISIBLE);
                    gpsButton.setVisibility(View.GONE);

                    // A new helper on every click replaces any earlier one; only the latest is
                    // stopped by the send button.
                    locationHelper = new DssLocationHelper(context);

                    // Fall back to the last known location when no fix arrives in time
                    final Handler handler = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            locationHelper.getLastKnownLocation();
                        }
                    };

                    // Whichever comes first wins. A delivered fix cancels the delayed fallback
                    // through removeCallbacks.
                    locationHelper.getLocation(new DssLocationListener() {
                        @Override
                        public void onLocationRetrieved(Location location) {
                            // Removing r stops the fallback from running after a fix has already
                            // been handled.
                            handler.removeCallbacks(r);
                            // Reverse geocoding. A null address leaves the location field
                            // unchanged but still restores the button.
                            Address reverseLocation = DssLocationHelper.getAddressOfLocation(context, location);

                            if (reverseLocation != null) {
                                StringBuilder sb = new StringBuilder();

                                // Address line 0 is used when the address has any line (the
                                // index is -1 when it has none).
                                if (reverseLocation.getMaxAddressLineIndex() >= 0 && !reverseLocation.getAddressLine(0).equals("") && !reverseLocation.getAddressLine(0).equals("null")) {
                                    sb.append(reverseLocation.getAddressLine(0) + ", ");
                                }
                                if (reverseLocation.getLocality() != null && !reverseLocation.getLocality().equals("") && !reverseLocation.getLocality().equals("null")) {
                                    sb.append(reverseLocation.getLocality());
                                }

                                // An empty result keeps whatever text the field already has.
                                if (!sb.toString().equals("")) {
                                    locationInput.setText(sb.toString());
                                }
                            }

                            // Restores the button after each delivered location, whether or not
                            // text was filled.
                            locationProgress.setVisibility(View.GONE);
                            gpsButton.setVisibility(View.VISIBLE);
                        }
                    });

                    // With the provider disabled, the button is restored at once and no fallback
                    // is scheduled. The listener registered above stays with the helper.
                    if (!locationHelper.isProviderEnabled()) {
                        locationProgress.setVisibility(View.GONE);
                        gpsButton.setVisibility(View.VISIBLE);

                    } else {
                        // If no fix arrives within 15000 ms (15 seconds), r asks the helper for
                        // the last known location.
                        handler.postDelayed(r, 15000);
                    }
                }
            }
        });
    }

    /**
     * Refresh My Reports page/recyclerview with new data
     */
    private void refreshMyReports() {
        // Re-queries all reports and attaches a new adapter, so the list reflects any sent flags
        // changed since the last build.
        RealmResults<DssMyReportModel> myReports = Dss.realm.where(DssMyReportModel.class).findAll();
        DssMyReportsAdapter myReportsAdapter = new DssMyReportsAdapter(context, myReports);
        myReportsList.setLayoutManager(linearLayoutManager);
        myReportsList.setAdapter(myReportsAdapter);
    }

    /**
     * Make camera available if device supports it
     */
    private void setCameraButton() {
        if (DssDeviceUtils.hasCamera(context)) {
            // Resets the list, the previews and the count together, keeping the photo and preview
            // indices aligned for removePhoto.
            photos = new RealmList<>();
            photoPreviewLayout.removeAllViews();
            updatePhotoCount();

            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageSelectorDialog dialog = new ImageSelectorDialog();
                    // Registers this activity for the result with source 1; onImageSelected does
                    // not look at the source.
                    dialog.setListener(1, DssActReporter.this);
                    dialog.show(getSupportFragmentManager(), "image_dialog");
                }
            });
        } else {
            cameraButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageSelected(int source, Uri uri) {
        if (uri != null) {
            // A null file means downscaling failed; nothing is added and a snackbar reports the
            // error.
            File downScaledFile = DssImageUtils.downscaleImage(this, uri);
            if (downScaledFile != null) {
                // Stored as a file URI string. The same string goes to the preview and is later
                // matched by removePhoto.
                String photoPath = Uri.fromFile(downScaledFile).toString();
                photos.add(new DssImageModel(photoPath));

                View preview = createPhotoPreview(photoPath);
                photoPreviewLayout.addView(preview);
                updatePhotoCount();
            } else {
                Snackbar.make(cameraButton, R.string.image_scale_error, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_GPS_LOCATION) {
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, try to get location again
                gpsButton.performClick();
            } else {
                // On denial the lookup is not retried; a long toast explains why.
                Toast.makeText(this, R.string.permission_rationale_gps_denied, Toast.LENGTH_LONG).show();
            }
        }
        // On a grant the camera button is clicked again, reopening the image dialog.
        if (requestCode == REQ_ADD_FILES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraButton.performClick();
            }
        }
    }

    /**
     * Show count of added photos in the [take\choose] photo button inside accident form
     */
    private void updatePhotoCount() {
        // The count is hidden at zero; with two photos it shows "2".
        photoCountText.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        photoCountText.setText(String.valueOf(photos.size()));
    }

    /**
     * Create preview of added picture + remove button
     *
     * @param path to photo that is added
     * @return preview
     */
    private View createPhotoPreview(final String path) {
        // Each preview is full width and 80dp tall, with a 16dp top margin separating it from the
        // one above.
        FrameLayout layout = new FrameLayout(this);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DssDeviceUtils.dpToPx(this, 80));
        layoutParams.topMargin = DssDeviceUtils.dpToPx(this, 16);
        layout.setLayoutParams(layoutParams);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Loads the downscaled file straight from its URI string; CENTER_CROP fills the 80dp box.
        imageView.setImageURI(Uri.parse(path));
        layout.addView(imageView);

        // A 48dp wide, full-height strip on the end side, drawn over the image because FrameLayout
        // stacks its children.
        ImageView removeButton = new ImageView(this);
        removeButton.setLayoutParams(new FrameLayout.LayoutParams(
                DssDeviceUtils.dpToPx(this, 48),
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END));
        // ARGB hex: alpha 0x40 out of 0xFF gives roughly 25% opaque black behind the close icon.
        removeButton.setBackgroundColor(Color.parseColor("#40000000"));
        removeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        removeButton.setImageResource(R.drawable.ic_close);
        removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for confirmation first. The negative button has no listener, so it only
                // dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setMessage(R.string.remove_photo)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes by path rather than by view, since the preview does not
                                // know its own index.
                                removePhoto(path);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        layout.addView(removeButton);

        return layout;
    }

    /**
     * Remove photo from preview when user deletes a photo
     *
     * @param path to photo to be deleted
     */
    private void removePhoto(String path) {
        // -1 means not found. The loop stops at the first path match, so with duplicate paths the
        // earliest entry and its preview are removed.
        int indexToRemove = -1;
        for (int i = 0; i < photos.size(); i++) {
            DssImageModel image = photos.get(i);

            if (image.getPath() != null && image.getPath().equals(path)) {
                indexToRemove = i;
                break;
            }
        }

        if (indexToRemove != -1) {
            photos.remove(indexToRemove);
            // Uses the same index as photos, because onImageSelected appends to both and
            // setCameraButton clears both together.
            photoPreviewLayout.removeViewAt(indexToRemove);

            updatePhotoCount();
        }
    }

    /**
     * Store whether the accident has been reported to the executor
     *
     * @param view passed from xml - radiobutton
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // In each case, a checked button stores its resource text and an unchecked one clears
            // the choice back to "".
            case R.id.reported_executor_yes:
                if (checked) {
                    reportedToExecutor = getString(R.string.yes);
                } else {
                    reportedToExecutor = "";
                }
                break;
            case R.id.reported_executor_no:
                if (checked) {
                    reportedToExecutor = getString(R.string.no);
                } else {
                    reportedToExecutor = "";
                }
                break;
            case R.id.reported_executor_not_applicable:
                if (checked) {
                    reportedToExecutor = getString(R.string.not_applicable);
                } else {
                    reportedToExecutor = "";
                }
                break;
            // Clicks from any other view id leave the stored choice unchanged.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list page exists once onCreate has run; the list is rebuilt from realm every time
        // the activity resumes.
        if (pages.get(1) != null) {
            refreshMyReports();
        }
    }
}
