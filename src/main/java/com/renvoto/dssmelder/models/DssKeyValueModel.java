package com.renvoto.dssmelder.models;

import io.realm.RealmObject;

/**
 * One labelled form value of a report, e.g. the risk label and the chosen risk.
 */
public class DssKeyValueModel extends RealmObject {

    /**
     * Both fields may be null, matching their nullable Realm columns. Nothing stops two rows from
     * having the same key.
     */
    private String key;
    private String value;

    /**
     * Needed by Realm to create managed instances.
     */
    public DssKeyValueModel() {
    }

    public DssKeyValueModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
