// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm.internal;

import java.util.Map;

/**
 * The view of a path's tables that the proxies' initTable and validateTable work on.
 */
public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables;

    /**
     * @param tables the path's shared table map (thread-safe), changed in place by getTable
     */
    public ImplicitTransaction(String path, Map<String, Table> tables) {
        this.path = path;
        this.tables = tables;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the named table, creating an empty one (no columns) when it is missing.
     */
    public Table getTable(String name) {
        return tables.computeIfAbsent(name, Table::new);
    }

    public String getPath() {
        return path;
    }
}
