// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm.internal;

/**
 * The column types the models use.
 */
public enum ColumnType {
    INTEGER,
    BOOLEAN,
    STRING,
    LINK_LIST
}
