// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Where a Realm lives and what to do when its tables do not match the models.
 */
public final class RealmConfiguration {

    private final String path;
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.folder, builder.name).getAbsolutePath();
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    /**
     * The absolute path the tables are keyed by; nothing is written there.
     */
    public String getPath() {
        return path;
    }

    public boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    public static final class Builder {

        private final File folder;
        private String name = "default.realm";
        private boolean deleteRealmIfMigrationNeeded;

        public Builder(Context context) {
            this.folder = context.getFilesDir();
        }

        public Builder name(String name) {
            // An empty name is kept here, unlike Realm, which rejects it with
            // IllegalArgumentException.
            this.name = name;
            return this;
        }

        /**
         * Not kept: the stand-in keeps no version with the tables.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
