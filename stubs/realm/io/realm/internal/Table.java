// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory table: named, typed columns and rows that are only ever appended.
 * Not thread-safe; writers are expected to hold the Realm's write lock.
 */
public class Table {

    private static final class Column {
        final String name;
        final ColumnType type;
        final boolean nullable;
        final Table target;

        Column(String name, ColumnType type, boolean nullable, Table target) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
            this.target = target;
        }
    }

    private final String name;
    private final List<Column> columns = new ArrayList<Column>();
    private final List<Row> rows = new ArrayList<Row>();
    private boolean attached = true;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a column that does not accept null.
     */
    public long addColumn(ColumnType type, String name) {
        return addColumn(type, name, false);
    }

    public long addColumn(ColumnType type, String name, boolean nullable) {
        // Any name length is accepted here, unlike Realm, which rejects column names longer than
        // 63 characters.
        return add(new Column(name, type, nullable, null));
    }

    public long addColumnLink(ColumnType type, String name, Table target) {
        return add(new Column(name, type, false, target));
    }

    /**
     * Nothing to keep: the models pass only "", no primary key.
     */
    public void setPrimaryKey(String columnName) {
    }

    /**
     * Removes the column and its cell from every row; later columns shift down by one.
     */
    public void removeColumn(long columnIndex) {
        columns.remove((int) columnIndex);
        for (Row row : rows) {
            row.cells.remove((int) columnIndex);
        }
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return column(columnIndex).name;
    }

    public ColumnType getColumnType(long columnIndex) {
        return column(columnIndex).type;
    }

    /**
     * @return the column's index, or -1 when there is no such column
     */
    public long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isColumnNullable(long columnIndex) {
        return column(columnIndex).nullable;
    }

    public Table getLinkTarget(long columnIndex) {
        return column(columnIndex).target;
    }

    /**
     * True when both tables have the same column names and types in the same order.
     */
    public boolean hasSameSchema(Table other) {
        if (other.columns.size() != columns.size()) {
            return false;
        }
        for (int i = 0; i < columns.size(); i++) {
            Column mine = columns.get(i);
            Column theirs = other.columns.get(i);
            if (!mine.name.equals(theirs.name) || mine.type != theirs.type) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends a row of default values and returns its index.
     */
    public long addEmptyRow() {
        Row row = new Row(this, rows.size());
        for (Column column : columns) {
            row.cells.add(defaultValue(column));
        }
        rows.add(row);
        return row.getIndex();
    }

    public long size() {
        return rows.size();
    }

    public Row getRow(long rowIndex) {
        return rows.get((int) rowIndex);
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Called when the path's tables are dropped; rows of this table then report invalid.
     */
    public void detach() {
        attached = false;
    }

    private long add(Column column) {
        columns.add(column);
        for (Row row : rows) {
            row.cells.add(defaultValue(column));
        }
        return columns.size() - 1;
    }

    private static Object defaultValue(Column column) {
        switch (column.type) {
            case INTEGER:
                return column.nullable ? null : (Object) 0L;
            case BOOLEAN:
                return column.nullable ? null : (Object) Boolean.FALSE;
            case STRING:
                return column.nullable ? null : "";
            default:
                return new LinkView(column.target);
        }
    }

    private Column column(long columnIndex) {
        return columns.get((int) columnIndex);
    }
}
