/*
 * Lists saved reports as rows showing type, project number, date and a not-sent marker, and opens
 * the detail screen for a tapped row. Each row is inflated once and its child views are cached in
 * a holder. onBindViewHolder fills the holder from the report at that position. It also attaches a
 * click listener that passes the report's timestamp, the key the detail activity uses to find the
 * report again.
 */
package com.renvoto.dssmelder.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvoto.custom.DssFontastic;
import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.activities.DssActReportDetail;
import com.renvoto.dssmelder.models.DssMyReportModel;
import com.renvoto.utils.DssDateUtils;

import java.util.ArrayList;
import java.util.List;

public class DssMyReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to start the detail activity; row layouts are inflated with the parent's context
     * instead.
     */
    private Context context;
    private List<DssMyReportModel> reports;

    /**
     * A null list is replaced with an empty one, so counting and binding always have a list to
     * read.
     */
    public DssMyReportsAdapter(Context context, List<DssMyReportModel> reports) {

        this.context = context;
        if (reports == null)
            this.reports = new ArrayList<>();
        else this.reports = reports;

    }

    /**
     * Looks up the row's views once at creation, so binding only sets text and visibility.
     */
    public class MyReportsHolder extends RecyclerView.ViewHolder {

        private View view;
        private RelativeLayout background;
        private TextView title;
        private TextView report;
        private TextView date;
        private DssFontastic notSentIcon;

        public MyReportsHolder(View view) {

            super(view);

            this.view = view;
            this.background = (RelativeLayout) this.view.findViewById(R.id.my_report_item_root);
            this.title = (TextView) this.view.findViewById(R.id.my_report_item_title);
            this.report = (TextView) this.view.findViewById(R.id.my_report_item_report);
            this.date = (TextView) this.view.findViewById(R.id.my_report_item_timestamp);
            this.notSentIcon = (DssFontastic) this.view.findViewById(R.id.my_report_item_not_sent_icon);

        }

        public View getView() {
            return this.view;
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        public void setReport(String report) {
            this.report.setText(report);
        }

        /**
         * The raw timestamp is turned into a date-with-time string for display.
         */
        public void setDate(Long date) {
            this.date.setText(DssDateUtils.getDateWithTime(date));
        }

        /**
         * Shows or hides the icon, so a recycled holder does not keep it for a sent report.
         */
        public void setNotSent(boolean notSent) {
            this.notSentIcon.setVisibility(notSent ? View.VISIBLE : View.GONE);
        }

        /**
         * The row root carries the click listener, so a tap anywhere on the row opens the report.
         */
        public RelativeLayout getBackground() {
            return this.background;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = inflater.inflate(R.layout.my_reports_item, parent, false);

        return new MyReportsHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Final so that the click listener can read this report's timestamp when the row is
        // tapped.
        final DssMyReportModel report = reports.get(position);

        MyReportsHolder myReportsHolder = (MyReportsHolder) holder;
        myReportsHolder.setTitle(report.getReportType());
        myReportsHolder.setReport(report.getProjectNumber());
        myReportsHolder.setDate(report.getTimestamp());

        // Rows are recycled, so the not-sent icon is set on every binding.
        myReportsHolder.setNotSent(!report.isSent());

        // Each binding replaces the previous listener, so a recycled row always opens the report
        // it now shows.
        myReportsHolder.getBackground().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // The key must be timestamp, because the detail activity reads it with getLong
                // under that name.
                bundle.putLong("timestamp", report.getTimestamp());
                Intent intent = new Intent(context, DssActReportDetail.class);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {

        if (reports == null)
            return 0;
        else return reports.size();

    }

}
