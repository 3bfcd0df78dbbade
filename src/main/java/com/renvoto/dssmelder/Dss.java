/*
 * Keeps the running Application instance and one shared Realm, opened at startup, that activities
 * query through the static realm field. onCreate must run before getContext or realm are used,
 * since both are set there.
 */
package com.renvoto.dssmelder;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class Dss extends Application {

    private static Dss application;
    /**
     * Realm driver
     */
    public static Realm realm;

    private static final String font = "";

    @Override
    public void onCreate() {

        super.onCreate();

        application = this;

        // The named database is deleted and recreated, not migrated, when the stored schema no
        // longer matches version 1.
        RealmConfiguration configuration = new RealmConfiguration.Builder(this)
                .name("DssMyReportModel")
                .schemaVersion(1L)
                .deleteRealmIfMigrationNeeded()
                .build();

        realm = Realm.getInstance(configuration);
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    public static void initializeRealm(Context context) {

        realm = Realm.getInstance(context);

    }

}
