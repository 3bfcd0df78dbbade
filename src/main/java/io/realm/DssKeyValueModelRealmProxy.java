/*
 * Managed subclass of the key/value model whose two string properties live in the key and value
 * columns of a class_DssKeyValueModel row; its accessors check the Realm and then read or write
 * that row directly. The static methods cover the table and its inputs: initTable creates the
 * table, validateTable rejects a file whose table has a different shape, the JSON methods fill a
 * fresh row, and copy and copyOrUpdate bring unmanaged objects in. Identity comes from the Realm
 * file, the table and the row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.renvoto.dssmelder.models.DssKeyValueModel;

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

public class DssKeyValueModelRealmProxy extends DssKeyValueModel
    implements RealmObjectProxy {

    /**
     * Looks up both column indices by name once, so key and value need not sit at positions 0 and
     * 1.
     */
    static final class DssKeyValueModelColumnInfo extends ColumnInfo {

        public final long keyIndex;
        public final long valueIndex;

        DssKeyValueModelColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.keyIndex = getValidColumnIndex(path, table, "DssKeyValueModel", "key");
            indicesMap.put("key", this.keyIndex);
            this.valueIndex = getValidColumnIndex(path, table, "DssKeyValueModel", "value");
            indicesMap.put("value", this.valueIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices from the matching DssKeyValueModelColumnInfo; each accessor uses one of them
     * to address its cell.
     */
    private final DssKeyValueModelColumnInfo columnInfo;
    private static final List<String> FIELD_NAMES;
    static {
        // Field names in declaration order, exposed read-only by getFieldNames.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("key");
        fieldNames.add("value");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    DssKeyValueModelRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (DssKeyValueModelColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getKey() {
        // Each read goes to the row's cell, not to the inherited Java field.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.keyIndex);
    }

    public void setKey(String value) {
        realm.checkIfValid();
        // A null key is written as a null cell; initTable creates the column as nullable.
        if (value == null) {
            row.setNull(columnInfo.keyIndex);
            return;
        }
        row.setString(columnInfo.keyIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getValue() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.valueIndex);
    }

    public void setValue(String value) {
        realm.checkIfValid();
        // Same null handling as the key: a null clears the cell instead of storing text.
        if (value == null) {
            row.setNull(columnInfo.valueIndex);
            return;
        }
        row.setString(columnInfo.valueIndex, (String) value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Both columns are added, key first and then value, each nullable, only when the table
        // does not exist yet.
        if (!transaction.hasTable("class_DssKeyValueModel")) {
            Table table = transaction.getTable("class_DssKeyValueModel");
            table.addColumn(ColumnType.STRING, "key", true);
            table.addColumn(ColumnType.STRING, "value", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_DssKeyValueModel");
    }

    public static DssKeyValueModelColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DssKeyValueModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The DssKeyValueModel class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_DssKeyValueModel");
        // Exactly two columns are required; for example, a file whose table also has a third
        // column fails here.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Records each existing column's name and type so the checks below can look fields up by
        // name, whatever their position.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the checks because the nullability tests need the resolved indices.
        final DssKeyValueModelColumnInfo columnInfo = new DssKeyValueModelColumnInfo(transaction.getPath(), table);

        // Each field is checked in turn for presence, string type and nullability, and the first
        // failing check throws.
        if (!columnTypes.containsKey("key")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'key' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("key") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'key' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.keyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'key' is required. Either set @Required to field 'key' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("value")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'value' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("value") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'value' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.valueIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'value' is required. Either set @Required to field 'value' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_DssKeyValueModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static DssKeyValueModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        DssKeyValueModel obj = null;
        // Even with update set, a fresh row is created each time; keys and values present in the
        // JSON then fill its cells.
        obj = realm.createObject(DssKeyValueModel.class);
        // An absent key leaves the cell as created, a JSON null writes null, and any other value
        // is converted to its string form by getString.
        if (json.has("key")) {
            if (json.isNull("key")) {
                ((DssKeyValueModelRealmProxy) obj).setKey(null);
            } else {
                ((DssKeyValueModelRealmProxy) obj).setKey((String) json.getString("key"));
            }
        }
        if (json.has("value")) {
            if (json.isNull("value")) {
                ((DssKeyValueModelRealmProxy) obj).setValue(null);
            } else {
                ((DssKeyValueModelRealmProxy) obj).setValue((String) json.getString("value"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static DssKeyValueModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        DssKeyValueModel obj = null;
        obj = realm.createObject(DssKeyValueModel.class);
        // The reader must be positioned at the start of an object; fields may come in any order,
        // and a repeated name overwrites the earlier value.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("key")) {
                // A JSON null is consumed with skipValue so the reader can advance past it, and
                // null is stored.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DssKeyValueModelRealmProxy) obj).setKey(null);
                } else {
                    ((DssKeyValueModelRealmProxy) obj).setKey((String) reader.nextString());
                }
            } else if (name.equals("value")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DssKeyValueModelRealmProxy) obj).setValue(null);
                } else {
                    ((DssKeyValueModelRealmProxy) obj).setValue((String) reader.nextString());
                }
            } else {
                // Any other field, including a nested object, is skipped whole.
                reader.skipValue();
            }
        }
        // Consuming the closing brace leaves the reader ready for whatever follows this object.
        reader.endObject();
        return obj;
    }

    public static DssKeyValueModel copyOrUpdate(Realm realm, DssKeyValueModel object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Managed objects of the same Realm file come back unchanged; objects from another Realm
        // and unmanaged ones become a new row.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static DssKeyValueModel copy(Realm realm, DssKeyValueModel newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        DssKeyValueModel realmObject = realm.createObject(DssKeyValueModel.class);
        // The cache maps the given object to its managed copy before its fields are copied.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((DssKeyValueModelRealmProxy)realmObject).setKey(newObject.getKey());
        ((DssKeyValueModelRealmProxy)realmObject).setValue(newObject.getValue());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object yields a fixed string instead of reading its cells.
        if (!isValid()) {
            return "Invalid object";
        }
        // Output looks like DssKeyValueModel = [{key:k},{value:v}], with a null field shown as the
        // word null.
        StringBuilder stringBuilder = new StringBuilder("DssKeyValueModel = [");
        stringBuilder.append("{key:");
        stringBuilder.append(getKey() != null ? getKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{value:");
        stringBuilder.append(getValue() != null ? getValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Hashes the Realm path, table name and row index, the same parts equals compares, so two
        // proxies for one row hash alike even if they were loaded separately.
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
        // getClass is used rather than instanceof, so a plain unmanaged model never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        DssKeyValueModelRealmProxy aDssKeyValueModel = (DssKeyValueModelRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aDssKeyValueModel.realm.getPath();
        // A null-tolerant comparison: the paths match when both are null or both are equal
        // strings.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aDssKeyValueModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // A matching row index completes identity; the key and value contents are never compared.
        if (row.getIndex() != aDssKeyValueModel.row.getIndex()) return false;

        return true;
    }

}
