/*
 * Shows one stored report, found by the timestamp passed in the launching intent, as a toolbar
 * title plus a list of its properties and images. When the report is not yet sent, the toolbar's
 * right icon sends it. On success the report is marked sent in the shared Realm and the icon is
 * hidden. The report field is loaded in onCreate and is then read by initialize and by the send
 * callbacks.
 */
package com.renvoto.dssmelder.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.dssmelder.Dss;
import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.adapters.DssReportDetailAdapter;
import com.renvoto.dssmelder.models.DssMyReportModel;
import com.renvoto.utils.DssDeviceUtils;
import com.renvoto.utils.DssJsonUtils;

public class DssActReportDetail extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    private DssMyReportModel report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_detail);

        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Loading the report, the send button and the list all depend on the toolbar; if the
        // layout lacks it, the screen only hides the keyboard.
        if (toolbar != null) {

            // The intent must carry a long extra named timestamp that matches a stored report,
            // because the result is used below without a null check.
            report = Dss.realm.where(DssMyReportModel.class)
                    .equalTo(DssMyReportModel.TIMESTAMP_TAG, getIntent().getExtras().getLong("timestamp"))
                    .findFirst();

            setSupportActionBar(toolbar);
            // The default title is blanked so that only the custom title view, which shows the
            // report type, is visible.
            getSupportActionBar().setTitle("");

            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(report.getReportType());

            // The send listener is attached only to unsent reports, so a report already sent gets
            // no send action here.
            if (!report.isSent()) {

                toolbar.findViewById(R.id.toolbar_icon_right).setVisibility(View.VISIBLE);
                toolbar.findViewById(R.id.toolbar_icon_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (DssDeviceUtils.isNetworkAvailable(context)) {

                            // It is not cancelable, so the user cannot act on the screen while the
                            // send runs; both callbacks dismiss it.
                            final ProgressDialog pd = new ProgressDialog(DssActReportDetail.this);
                            pd.setMessage(context.getString(R.string.sending));
                            pd.setCancelable(false);
                            pd.show();

                            DssJsonUtils.send(context, report, new DssJsonUtils.EmailSendListener() {
                                @Override
                                public void onSuccess() {

                                    pd.dismiss();

                                    // Realm writes must happen inside a transaction, so the sent
                                    // flag is set between begin and commit.
                                    Dss.realm.beginTransaction();
                                    report.setSent(true);
                                    Dss.realm.copyToRealm(report);
                                    Dss.realm.commitTransaction();
                                    Dss.realm.refresh();

                                    // Hiding the icon after success stops a second send of the
                                    // same report from this screen.
                                    toolbar.findViewById(R.id.toolbar_icon_right).setVisibility(View.GONE);
                                    Toast.makeText(context, R.string.send_succesful, Toast.LENGTH_SHORT).show();

                                }

                                @Override
                                public void onFailed() {

                                    pd.dismiss();
                                    Toast.makeText(context, R.string.send_failed, Toast.LENGTH_SHORT).show();

                                }
                            });

                        } else Toast.makeText(context, R.string.no_network_error, Toast.LENGTH_SHORT).show();

                    }
                });

            }

            this.initialize();

        }

        // This runs whether or not the toolbar was found.
        DssDeviceUtils.hideSoftKeyboard(context);

    }

    /**
     * Needs report to be set, so it is called only after the lookup in onCreate.
     */
    private void initialize() {

        // The timestamp is read again from the intent for display, together with the report's
        // property and image lists.
        DssReportDetailAdapter adapter = new DssReportDetailAdapter(context, getIntent().getExtras().getLong("timestamp"), report.getFormProperties(), report.getImages());
        RecyclerView recycler = (RecyclerView) findViewById(R.id.report_detail_container);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);

    }

}
