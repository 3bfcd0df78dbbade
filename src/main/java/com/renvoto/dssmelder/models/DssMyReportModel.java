/*
 * Realm-stored record of one report: its type label, project number, ordered form key/value
 * entries, attached images, whether it was sent, and a timestamp. Form entries are read by
 * position when the report is serialized, so their order matters.
 */
package com.renvoto.dssmelder.models;

import io.realm.RealmList;
import io.realm.RealmObject;

public class DssMyReportModel extends RealmObject {

    /**
     * Same string as the timestamp field name, so it can be used wherever that field is referred
     * to by name.
     */
    public static final String TIMESTAMP_TAG = "timestamp";

    private String reportType;
    /**
     * Column added by Migration when upgrading from version 1.
     */
    private String projectNumber;
    private RealmList<DssKeyValueModel> formProperties;
    private RealmList<DssImageModel> images;
    private boolean sent;
    /**
     * Boxed, so it can be null; DssDateUtils unboxes it into a Date and would throw on null.
     */
    private Long timestamp;

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public RealmList<DssKeyValueModel> getFormProperties() {
        return formProperties;
    }

    public void setFormProperties(RealmList<DssKeyValueModel> formProperties) {
        this.formProperties = formProperties;
    }

    public RealmList<DssImageModel> getImages() {
        return images;
    }

    public void setImages(RealmList<DssImageModel> images) {
        this.images = images;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
