// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm.internal;

/**
 * Marks the generated proxy classes that bind a model object to a row.
 */
public interface RealmObjectProxy {
}
