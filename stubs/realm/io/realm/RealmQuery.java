// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm;

import io.realm.internal.ColumnType;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A query over one model's table: equality conditions ANDed together, rows in insertion order.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields;
    private final List<Object> values;

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, clazz, new ArrayList<String>(), new ArrayList<Object>());
    }

    private RealmQuery(Realm realm, Class<E> clazz, List<String> fields, List<Object> values) {
        this.realm = realm;
        this.clazz = clazz;
        this.fields = fields;
        this.values = values;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value);
    }

    /**
     * The results keep the conditions given so far; later equalTo calls on this query do not
     * change them.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<E>(new RealmQuery<E>(realm, clazz, new ArrayList<String>(fields), new ArrayList<Object>(values)));
    }

    /**
     * @return the first matching object, or null when none matches
     */
    public E findFirst() {
        List<Long> rows = matchingRows();
        return rows.isEmpty() ? null : objectAt(rows.get(0));
    }

    List<Long> matchingRows() {
        Table table = realm.table(clazz);
        long[] columns = new long[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            // An unknown field gives -1 here and fails only once a row is scanned; Realm throws
            // IllegalArgumentException in equalTo.
            columns[i] = table.getColumnIndex(fields.get(i));
        }
        List<Long> result = new ArrayList<Long>();
        for (long r = 0; r < table.size(); r++) {
            Row row = table.getRow(r);
            boolean matches = true;
            for (int i = 0; i < columns.length && matches; i++) {
                matches = Objects.equals(value(table, row, columns[i]), values.get(i));
            }
            if (matches) {
                result.add(r);
            }
        }
        return result;
    }

    E objectAt(long rowIndex) {
        return realm.get(clazz, rowIndex);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    private static Object value(Table table, Row row, long column) {
        if (row.isNull(column)) {
            return null;
        }
        switch (table.getColumnType(column)) {
            case BOOLEAN:
                return row.getBoolean(column);
            case INTEGER:
                return row.getLong(column);
            default:
                return row.getString(column);
        }
    }
}
