package com.renvoto.dssmelder.models;

import io.realm.RealmObject;

/**
 * A photo attached to a report, stored as a URI string such as file:/... .
 */
public class DssImageModel extends RealmObject {

    /**
     * May be null, since the Realm column for it is created nullable.
     */
    private String path;

    /**
     * Needed by Realm to create managed instances.
     */
    public DssImageModel() {
    }

    /**
     * The object stays unmanaged until it is copied into a Realm.
     */
    public DssImageModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
