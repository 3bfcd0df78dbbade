/*
 * Realm's managed subclass of the image model: every getter and setter checks that the Realm is
 * still usable and then reads or writes the path column of the current row, instead of the plain
 * field. Static helpers create the class_DssImageModel table on first use, check an existing
 * table's shape, build objects from JSON and copy unmanaged objects in. Equality and hashing
 * follow the row's Realm file, table and index rather than the stored path.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.renvoto.dssmelder.models.DssImageModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DssImageModelRealmProxy extends DssImageModel
    implements RealmObjectProxy {

    /**
     * Holds the looked-up column index of the path field, which is also recorded by name in the
     * map passed to setIndicesMap.
     */
    static final class DssImageModelColumnInfo extends ColumnInfo {

        public final long pathIndex;

        DssImageModelColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.pathIndex = getValidColumnIndex(path, table, "DssImageModel", "path");
            indicesMap.put("path", this.pathIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The column indices handed in at construction; every accessor depends on them matching the
     * table its row belongs to.
     */
    private final DssImageModelColumnInfo columnInfo;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("path");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires the ColumnInfo built for this model, such as the one validateTable
     * returns.
     */
    DssImageModelRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (DssImageModelColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getPath() {
        // Fails before touching the row if the Realm can no longer be used from here.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.pathIndex);
    }

    public void setPath(String value) {
        realm.checkIfValid();
        // Null is stored as a null cell, which the nullable column created in initTable allows.
        if (value == null) {
            row.setNull(columnInfo.pathIndex);
            return;
        }
        row.setString(columnInfo.pathIndex, (String) value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Only a missing table is created, with one nullable string column; an existing table is
        // returned as it is and is checked separately by validateTable.
        if (!transaction.hasTable("class_DssImageModel")) {
            Table table = transaction.getTable("class_DssImageModel");
            table.addColumn(ColumnType.STRING, "path", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_DssImageModel");
    }

    public static DssImageModelColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DssImageModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The DssImageModel class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_DssImageModel");
        // The column count is checked first, so a table with an extra or missing column fails
        // before any name is looked up.
        if (table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final DssImageModelColumnInfo columnInfo = new DssImageModelColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("path")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'path' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("path") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'path' in existing Realm file.");
        }
        // The model's String field may be null, so the stored column must accept nulls too.
        if (!table.isColumnNullable(columnInfo.pathIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'path' is required. Either set @Required to field 'path' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_DssImageModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static DssImageModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        DssImageModel obj = null;
        // A new row is always created, so the update flag makes no difference here.
        obj = realm.createObject(DssImageModel.class);
        // A missing key leaves path unset, while an explicit JSON null stores null.
        if (json.has("path")) {
            if (json.isNull("path")) {
                ((DssImageModelRealmProxy) obj).setPath(null);
            } else {
                ((DssImageModelRealmProxy) obj).setPath((String) json.getString("path"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static DssImageModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        DssImageModel obj = null;
        obj = realm.createObject(DssImageModel.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("path")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token still has to be consumed before the next name can be read.
                    reader.skipValue();
                    ((DssImageModelRealmProxy) obj).setPath(null);
                } else {
                    ((DssImageModelRealmProxy) obj).setPath((String) reader.nextString());
                }
            } else {
                // Skipping an unrecognised field's value keeps the reader positioned at the next
                // name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static DssImageModel copyOrUpdate(Realm realm, DssImageModel object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm at the same file path is returned as it is;
        // anything else, including an unmanaged object, is copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static DssImageModel copy(Realm realm, DssImageModel newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        DssImageModel realmObject = realm.createObject(DssImageModel.class);
        // The source object is recorded against its new managed copy before the fields are set.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((DssImageModelRealmProxy)realmObject).setPath(newObject.getPath());
        return realmObject;
    }

    @Override
    public String toString() {
        // A deleted or closed object prints a fixed marker instead of reading its row.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DssImageModel = [");
        stringBuilder.append("{path:");
        stringBuilder.append(getPath() != null ? getPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // A 17/31 mix of Realm file path, table name and row index; the shift-and-XOR folds the
        // long index into an int, so index 5 contributes 5.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another proxy of exactly this class can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        DssImageModelRealmProxy aDssImageModel = (DssImageModelRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aDssImageModel.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aDssImageModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The same file, the same table and the same row index mean the same stored object,
        // whatever the path values are.
        if (row.getIndex() != aDssImageModel.row.getIndex()) return false;

        return true;
    }

}
