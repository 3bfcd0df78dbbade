// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a table; its cells follow the table's columns in order.
 */
public class Row {

    private final Table table;
    private final long index;
    final List<Object> cells = new ArrayList<Object>();

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    public Table getTable() {
        return table;
    }

    /**
     * False once the table's path was wiped (deleteRealmIfMigrationNeeded).
     */
    public boolean isAttached() {
        return table.isAttached();
    }

    public String getString(long columnIndex) {
        return (String) cells.get((int) columnIndex);
    }

    /**
     * These setters need no write transaction, unlike Realm, which throws IllegalStateException
     * outside one.
     */
    public void setString(long columnIndex, String value) {
        cells.set((int) columnIndex, value);
    }

    /**
     * A null cell reads as 0; callers check isNull first.
     */
    public long getLong(long columnIndex) {
        Long value = (Long) cells.get((int) columnIndex);
        return value == null ? 0 : value;
    }

    public void setLong(long columnIndex, long value) {
        cells.set((int) columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) cells.get((int) columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        cells.set((int) columnIndex, value);
    }

    public boolean isNull(long columnIndex) {
        return cells.get((int) columnIndex) == null;
    }

    public void setNull(long columnIndex) {
        if (!table.isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Column '" + table.getColumnName(columnIndex) + "' of " + table.getName() + " is not nullable.");
        }
        cells.set((int) columnIndex, null);
    }

    public LinkView getLinkList(long columnIndex) {
        return (LinkView) cells.get((int) columnIndex);
    }
}
