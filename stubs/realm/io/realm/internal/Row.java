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
        return (String) cell(columnIndex, ColumnType.STRING);
    }

    public void setString(long columnIndex, String value) {
        cell(columnIndex, ColumnType.STRING);
        if (value == null) {
            setNull(columnIndex);
            return;
        }
        cells.set((int) columnIndex, value);
    }

    /**
     * A null cell reads as 0; callers check isNull first.
     */
    public long getLong(long columnIndex) {
        Long value = (Long) cell(columnIndex, ColumnType.INTEGER);
        return value == null ? 0 : value;
    }

    public void setLong(long columnIndex, long value) {
        cell(columnIndex, ColumnType.INTEGER);
        cells.set((int) columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        Boolean value = (Boolean) cell(columnIndex, ColumnType.BOOLEAN);
        return value != null && value;
    }

    public void setBoolean(long columnIndex, boolean value) {
        cell(columnIndex, ColumnType.BOOLEAN);
        cells.set((int) columnIndex, value);
    }

    public boolean isNull(long columnIndex) {
        table.getColumnType(columnIndex);
        return cells.get((int) columnIndex) == null;
    }

    public void setNull(long columnIndex) {
        if (!table.isColumnNullable(columnIndex)) {
            throw new IllegalArgumentException("Column '" + table.getColumnName(columnIndex) + "' of " + table.getName() + " is not nullable.");
        }
        cells.set((int) columnIndex, null);
    }

    public LinkView getLinkList(long columnIndex) {
        return (LinkView) cell(columnIndex, ColumnType.LINK_LIST);
    }

    private Object cell(long columnIndex, ColumnType expected) {
        ColumnType actual = table.getColumnType(columnIndex);
        if (actual != expected) {
            throw new IllegalArgumentException("Column '" + table.getColumnName(columnIndex) + "' of " + table.getName() + " is " + actual + ", not " + expected);
        }
        return cells.get((int) columnIndex);
    }
}
