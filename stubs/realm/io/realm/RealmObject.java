// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm;

import io.realm.internal.Row;

/**
 * Base of the model classes. Unmanaged objects have no realm and no row; proxies have both.
 */
public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * True when the object is managed and its row's table has not been dropped.
     */
    public boolean isValid() {
        return realm != null && row != null && row.isAttached();
    }
}
