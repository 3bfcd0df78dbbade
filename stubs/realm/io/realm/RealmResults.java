// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The live result of a query: every call re-runs the query against the table, so rows that stop
 * matching drop out and new matching rows appear.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.objectAt(query.matchingRows().get(location));
    }

    @Override
    public int size() {
        return query.matchingRows().size();
    }

    /**
     * @throws IndexOutOfBoundsException when nothing matches
     */
    public E last() {
        List<Long> rows = query.matchingRows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results");
        }
        return query.objectAt(rows.get(rows.size() - 1));
    }
}
