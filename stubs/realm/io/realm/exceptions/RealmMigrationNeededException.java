// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm.exceptions;

/**
 * Thrown when the tables on a path do not match the model classes.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String message) {
        // The path is only folded into the message here; Realm also exposes it through getPath.
        super(message + " (" + path + ")");
    }
}
