// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm;

/**
 * A schema migration step: upgrades the tables from the given version and returns the new one.
 */
public interface RealmMigration {
    long execute(Realm realm, long version);
}
