// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The cell of a link-list column: an ordered list of row indices into the target table.
 */
public class LinkView {

    private final Table target;
    private final List<Long> rowIndices = new ArrayList<Long>();

    LinkView(Table target) {
        this.target = target;
    }

    public Table getTargetTable() {
        return target;
    }

    public long size() {
        return rowIndices.size();
    }

    public long getTargetRowIndex(long position) {
        return rowIndices.get((int) position);
    }

    public void add(long rowIndex) {
        rowIndices.add(rowIndex);
    }

    public void insert(long position, long rowIndex) {
        rowIndices.add((int) position, rowIndex);
    }

    public void remove(long position) {
        rowIndices.remove((int) position);
    }

    public void clear() {
        rowIndices.clear();
    }
}
