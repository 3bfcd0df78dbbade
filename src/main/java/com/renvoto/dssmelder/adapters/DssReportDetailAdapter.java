/*
 * Builds the detail list for one report: position 0 is an image carousel built from the report's
 * photo paths, and each later position shows one key/value property. getItemViewType gives the
 * header type only to position 0, and onCreateViewHolder makes the matching holder.
 * onBindViewHolder then maps position p to property p - 1. The report timestamp is formatted once
 * in the constructor and shown only on the first property row.
 */
package com.renvoto.dssmelder.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvoto.custom.DssImageCarousel.DssImageCarousel;
import com.renvoto.dssmelder.R;
import com.renvoto.dssmelder.models.DssImageModel;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.utils.DssDateUtils;

import io.realm.RealmList;

import java.util.ArrayList;

public class DssReportDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: position 0 is the header and every other position is
     * an item.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private RealmList<DssKeyValueModel> properties;
    private RealmList<DssImageModel> photos;
    /**
     * Holds the already formatted text, or an empty string when no timestamp was given.
     */
    private String timestamp;

    public DssReportDetailAdapter(Context context, Long timestamp, RealmList<DssKeyValueModel> properties, RealmList<DssImageModel> photos) {

        this.context = context;

        // Null lists become empty lists, so counting and binding do not fail.
        if (properties == null)
            this.properties = new RealmList<>();
        else this.properties = properties;

        if (timestamp == null)
            this.timestamp = "";
        else this.timestamp = DssDateUtils.getDateWithTime(timestamp);

        if(photos == null)
            this.photos = new RealmList<>();
        else this.photos = photos;

    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        private View view;
        private DssImageCarousel imageCarousel;

        public HeaderHolder(View view) {

            super(view);

            this.view = view;
            this.imageCarousel = (DssImageCarousel) view.findViewById(R.id.image_carousel);

        }

        public View getView() {
            return this.view;
        }

        /**
         * Each stored path is parsed into a Uri; when there are no photos the carousel is hidden
         * instead of initialised.
         */
        public void setPhotos(RealmList<DssImageModel> photoModels) {

            ArrayList<Uri> imageUris = new ArrayList<>();
            for (int i = 0; i < photoModels.size(); i++)
                imageUris.add(Uri.parse(photoModels.get(i).getPath()));

            if (imageUris.size() > 0)
                imageCarousel.init(imageUris);

            else imageCarousel.setVisibility(View.GONE);

        }
    }

    public class ReportDetailHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView reportLabel;
        private TextView reportValue;
        private TextView reportTimestamp;

        public ReportDetailHolder(View view) {

            super(view);

            this.view = view;
            this.reportLabel = (TextView) this.view.findViewById(R.id.report_detail_item_label);
            this.reportValue = (TextView) this.view.findViewById(R.id.report_detail_item_value);
            this.reportTimestamp = (TextView) this.view.findViewById(R.id.report_detail_item_timestamp);

        }

        public View getView() {
            return this.view;
        }

        public void setLabel(String label) {
            this.reportLabel.setText(label);
        }

        public void setValue(String value) {
            this.reportValue.setText(value);
        }

        public void setTimestamp(String timestamp) {
            // A null value hides the field, while an empty string still leaves it visible.
            this.reportTimestamp.setVisibility(timestamp != null ? View.VISIBLE : View.GONE);
            this.reportTimestamp.setText(timestamp);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.report_detail_item, parent, false);

        // The header uses its own layout; the item layout inflated above is used only by the other
        // branches.
        if (viewType == TYPE_HEADER) {

            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_carousel_header, parent, false);
            return new HeaderHolder(headerView);

        } else if (viewType == TYPE_ITEM) {

            return new ReportDetailHolder(view);

        }

        return new ReportDetailHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder type, chosen by getItemViewType, decides the branch, so only position 0 binds
        // photos.
        if(holder instanceof HeaderHolder) {

            HeaderHolder imagesHolder = (HeaderHolder) holder;
            imagesHolder.setPhotos(photos);

        } else {

            // The header takes one position: with three properties, position 1 shows index 0 and
            // position 3 shows index 2.
            DssKeyValueModel keyValueModel = properties.get(position - 1);

            ReportDetailHolder reportHolder = (ReportDetailHolder) holder;
            reportHolder.setLabel(keyValueModel.getKey());
            reportHolder.setValue(keyValueModel.getValue());

            // Only the first property row shows the report timestamp; a recycled row hides it.
            reportHolder.setTimestamp(position == 1 ? timestamp : null);

        }
    }

    @Override
    public int getItemCount() {

        // One extra row is counted for the header, so an empty property list still gives a count
        // of 1 and shows only the carousel.
        if (properties == null)
            return 0;
        else return properties.size() + 1;

    }

    @Override
    public int getItemViewType(int position) {

        if (isHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;

    }

    private boolean isHeader(int position) {

        return position == 0;

    }

}
