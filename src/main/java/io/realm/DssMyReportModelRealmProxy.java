/*
 * Maps the report model onto a database table, where every property read or write goes straight to
 * the row it is bound to. The static methods form the table's lifecycle: initTable creates the
 * table along with the key-value and image tables it links to, validateTable checks an existing
 * table and returns the resolved column indices, and the JSON and copy methods build new rows. An
 * instance must be given its column info in the constructor and have its realm and row set before
 * any accessor runs, because every accessor first calls realm.checkIfValid() and then reads or
 * writes row by a stored column index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.renvoto.dssmelder.models.DssImageModel;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.dssmelder.models.DssMyReportModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass that replaces the model's plain fields with row-backed storage, so callers keep using
 * the model's getters and setters while values live in the database. It also exposes the static
 * schema and creation helpers that the surrounding library calls by class.
 */
public class DssMyReportModelRealmProxy extends DssMyReportModel
    implements RealmObjectProxy {

    /**
     * Holds the column index of each of the six fields, resolved by name once per table so that
     * accessors never look up columns by name on each read or write.
     */
    static final class DssMyReportModelColumnInfo extends ColumnInfo {

        public final long reportTypeIndex;
        public final long projectNumberIndex;
        public final long formPropertiesIndex;
        public final long imagesIndex;
        public final long timestampIndex;
        public final long sentIndex;

        DssMyReportModelColumnInfo(String path, Table table) {
            // Capacity 6 matches the six fields registered below, so the map never needs to grow.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(6);
            this.reportTypeIndex = getValidColumnIndex(path, table, "DssMyReportModel", "reportType");
            indicesMap.put("reportType", this.reportTypeIndex);
            this.projectNumberIndex = getValidColumnIndex(path, table, "DssMyReportModel", "projectNumber");
            indicesMap.put("projectNumber", this.projectNumberIndex);
            this.formPropertiesIndex = getValidColumnIndex(path, table, "DssMyReportModel", "formProperties");
            indicesMap.put("formProperties", this.formPropertiesIndex);
            this.imagesIndex = getValidColumnIndex(path, table, "DssMyReportModel", "images");
            indicesMap.put("images", this.imagesIndex);
            this.timestampIndex = getValidColumnIndex(path, table, "DssMyReportModel", "timestamp");
            indicesMap.put("timestamp", this.timestampIndex);
            this.sentIndex = getValidColumnIndex(path, table, "DssMyReportModel", "sent");
            indicesMap.put("sent", this.sentIndex);

            // Registers the name-to-index map with the base class, so code that only knows a field
            // name can still find its column.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * A single empty list shared by every instance, returned whenever the row has no link view for
     * this column. Items added to it are not written to the database.
     */
    private static RealmList<DssKeyValueModel> EMPTY_REALM_LIST_FORMPROPERTIES = new RealmList<DssKeyValueModel>();
    private static RealmList<DssImageModel> EMPTY_REALM_LIST_IMAGES = new RealmList<DssImageModel>();
    /**
     * Set once in the constructor and used by every getter and setter to find this object's
     * columns in the row.
     */
    private final DssMyReportModelColumnInfo columnInfo;
    /**
     * Per-instance cache of the link list wrapper, filled on the first getFormProperties call that
     * finds a link view and returned on every later call.
     */
    private RealmList<DssKeyValueModel> formPropertiesRealmList;
    private RealmList<DssImageModel> imagesRealmList;
    /**
     * Field names in the same order in which initTable creates the columns; wrapped as
     * unmodifiable so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("reportType");
        fieldNames.add("projectNumber");
        fieldNames.add("formProperties");
        fieldNames.add("images");
        fieldNames.add("timestamp");
        fieldNames.add("sent");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires callers to pass the DssMyReportModelColumnInfo produced by validateTable;
     * any other ColumnInfo subtype fails here with ClassCastException.
     */
    DssMyReportModelRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (DssMyReportModelColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String getReportType() {
        // Each accessor checks the realm first, so reading a closed or invalidated realm fails
        // here instead of touching the row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.reportTypeIndex);
    }

    public void setReportType(String value) {
        realm.checkIfValid();
        // A null value is stored as a database null, which the nullable column created in
        // initTable allows, rather than being passed to setString.
        if (value == null) {
            row.setNull(columnInfo.reportTypeIndex);
            return;
        }
        row.setString(columnInfo.reportTypeIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getProjectNumber() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.projectNumberIndex);
    }

    public void setProjectNumber(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.projectNumberIndex);
            return;
        }
        row.setString(columnInfo.projectNumberIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public RealmList<DssKeyValueModel> getFormProperties() {
        // Returns the cached wrapper when there is one, so repeated calls hand back the same
        // RealmList object instead of building a new wrapper each time.
        realm.checkIfValid();
        // use the cached value if available
        if (formPropertiesRealmList != null) {
            return formPropertiesRealmList;
        } else {
            LinkView linkView = row.getLinkList(columnInfo.formPropertiesIndex);
            // no link list in the row: hand out the shared empty list
            if (linkView == null) {
                return EMPTY_REALM_LIST_FORMPROPERTIES;
            }
            // The wrapper is built over the row's link view, so adding to or removing from the
            // returned list changes the stored links directly.
            formPropertiesRealmList = new RealmList<DssKeyValueModel>(DssKeyValueModel.class, linkView, realm);
            return formPropertiesRealmList;
        }
    }

    /**
     * Replaces the whole link list: the existing links are cleared first, so a null value leaves
     * the list empty and a non-null value becomes the complete new contents.
     */
    public void setFormProperties(RealmList<DssKeyValueModel> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.formPropertiesIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Each element must already be a managed, valid object from this same realm, because only
        // its row index is stored. If a later element fails a check, the elements before it have
        // already been added.
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            if (!(linkedObject.isValid())) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (linkedObject.realm != this.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Stores a link to the target row by its index in the key-value table, not a copy of
            // the object.
            links.add(linkedObject.row.getIndex());
        }
    }

    @SuppressWarnings("cast")
    public RealmList<DssImageModel> getImages() {
        // Same caching scheme as getFormProperties: the first wrapper built over the images link
        // view is kept and returned on every later call.
        realm.checkIfValid();
        // use the cached value if available
        if (imagesRealmList != null) {
            return imagesRealmList;
        } else {
            LinkView linkView = row.getLinkList(columnInfo.imagesIndex);
            // no link list in the row: hand out the shared empty list
            if (linkView == null) {
                return EMPTY_REALM_LIST_IMAGES;
            }
            imagesRealmList = new RealmList<DssImageModel>(DssImageModel.class, linkView, realm);
            return imagesRealmList;
        }
    }

    /**
     * Same rules as setFormProperties: the links are cleared first, null leaves the list empty,
     * and each element must be a valid object from this realm, linked by row index.
     */
    public void setImages(RealmList<DssImageModel> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.imagesIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : (RealmList<? extends RealmObject>) value) {
            if (!(linkedObject.isValid())) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (linkedObject.realm != this.realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(linkedObject.row.getIndex());
        }
    }

    @SuppressWarnings("cast")
    public Long getTimestamp() {
        realm.checkIfValid();
        // The column is nullable, so a stored null is returned as a Java null instead of being
        // read as a number.
        if (row.isNull(columnInfo.timestampIndex)) {
            return null;
        }
        return (java.lang.Long) row.getLong(columnInfo.timestampIndex);
    }

    public void setTimestamp(Long value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.timestampIndex);
            return;
        }
        // The boxed value is unboxed here; null was already handled above, so this cast cannot
        // fail on null.
        row.setLong(columnInfo.timestampIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public boolean isSent() {
        realm.checkIfValid();
        // No null check is needed because validateTable rejects a nullable sent column, so every
        // row holds a real boolean.
        return (boolean) row.getBoolean(columnInfo.sentIndex);
    }

    public void setSent(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.sentIndex, (boolean) value);
    }

    /**
     * Creates the table and its six columns only when the table does not yet exist; otherwise it
     * returns the existing table without checking its columns, which is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DssMyReportModel")) {
            Table table = transaction.getTable("class_DssMyReportModel");
            table.addColumn(ColumnType.STRING, "reportType", true);
            table.addColumn(ColumnType.STRING, "projectNumber", true);
            // The linked tables must exist before addColumnLink can point a LINK_LIST column at
            // them, so each one is created on demand just before its link column.
            if (!transaction.hasTable("class_DssKeyValueModel")) {
                DssKeyValueModelRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "formProperties", transaction.getTable("class_DssKeyValueModel"));
            if (!transaction.hasTable("class_DssImageModel")) {
                DssImageModelRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK_LIST, "images", transaction.getTable("class_DssImageModel"));
            // The third argument marks a column nullable: true for the two strings and the boxed
            // Long timestamp, false for the primitive boolean sent.
            table.addColumn(ColumnType.INTEGER, "timestamp", true);
            table.addColumn(ColumnType.BOOLEAN, "sent", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_DssMyReportModel");
    }

    /**
     * Checks that an existing table matches this model exactly: table present, exactly six
     * columns, and each field with the expected name, type, nullability and link target. The first
     * mismatch throws RealmMigrationNeededException carrying the realm path; on success it returns
     * the resolved column indices used by every instance.
     */
    public static DssMyReportModelColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_DssMyReportModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The DssMyReportModel class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_DssMyReportModel");
        // An exact count is required, so a table with an extra column fails here just as one with
        // a missing column does, for example 7 columns gives "expected 6 but was 7".
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map of columns 0 to 5, so the per-field checks below do not depend
        // on the order in which the columns were created.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column indices are resolved before the per-field checks because the nullability and
        // link-target checks below need them.
        final DssMyReportModelColumnInfo columnInfo = new DssMyReportModelColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("reportType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'reportType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("reportType") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'reportType' in existing Realm file.");
        }
        // The Java fields are String, so the stored string columns must accept null; a required
        // (non-nullable) column is rejected.
        if (!table.isColumnNullable(columnInfo.reportTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'reportType' is required. Either set @Required to field 'reportType' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("projectNumber")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'projectNumber' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("projectNumber") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'projectNumber' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.projectNumberIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'projectNumber' is required. Either set @Required to field 'projectNumber' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("formProperties")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'formProperties'");
        }
        if (columnTypes.get("formProperties") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'DssKeyValueModel' for field 'formProperties'");
        }
        if (!transaction.hasTable("class_DssKeyValueModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_DssKeyValueModel' for field 'formProperties'");
        }
        Table table_2 = transaction.getTable("class_DssKeyValueModel");
        // The link column must point to a table with the same schema as the key-value table, not
        // just any table, so a link list retargeted to another class is caught.
        if (!table.getLinkTarget(columnInfo.formPropertiesIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'formProperties': '" + table.getLinkTarget(columnInfo.formPropertiesIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }
        if (!columnTypes.containsKey("images")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'images'");
        }
        if (columnTypes.get("images") != ColumnType.LINK_LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'DssImageModel' for field 'images'");
        }
        if (!transaction.hasTable("class_DssImageModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_DssImageModel' for field 'images'");
        }
        Table table_3 = transaction.getTable("class_DssImageModel");
        // Same link-target check for images against the image table.
        if (!table.getLinkTarget(columnInfo.imagesIndex).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'images': '" + table.getLinkTarget(columnInfo.imagesIndex).getName() + "' expected - was '" + table_3.getName() + "'");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timestamp") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Long' for field 'timestamp' in existing Realm file.");
        }
        // The timestamp field is a boxed Long that can be null, so its integer column must be
        // nullable.
        if (!table.isColumnNullable(columnInfo.timestampIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timestamp' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'timestamp' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("sent")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sent' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sent") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'sent' in existing Realm file.");
        }
        // The reverse rule for the primitive boolean: a nullable sent column is rejected because
        // null cannot be stored in a boolean field.
        if (table.isColumnNullable(columnInfo.sentIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sent' does support null values in the existing Realm file. Use corresponding boxed type for field 'sent' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_DssMyReportModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static DssMyReportModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Always creates a new row for the report itself; update is only forwarded to the nested
        // key-value and image creation. Keys missing from the JSON leave the new row's default
        // values, and keys holding JSON null set the field to null.
        DssMyReportModel obj = null;
        obj = realm.createObject(DssMyReportModel.class);
        if (json.has("reportType")) {
            if (json.isNull("reportType")) {
                ((DssMyReportModelRealmProxy) obj).setReportType(null);
            } else {
                ((DssMyReportModelRealmProxy) obj).setReportType((String) json.getString("reportType"));
            }
        }
        if (json.has("projectNumber")) {
            if (json.isNull("projectNumber")) {
                ((DssMyReportModelRealmProxy) obj).setProjectNumber(null);
            } else {
                ((DssMyReportModelRealmProxy) obj).setProjectNumber((String) json.getString("projectNumber"));
            }
        }
        if (json.has("formProperties")) {
            if (json.isNull("formProperties")) {
                ((DssMyReportModelRealmProxy) obj).setFormProperties(null);
            } else {
                ((DssMyReportModelRealmProxy) obj).getFormProperties().clear();
                JSONArray array = json.getJSONArray("formProperties");
                for (int i = 0; i < array.length(); i++) {
                    DssKeyValueModel item = DssKeyValueModelRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((DssMyReportModelRealmProxy) obj).getFormProperties().add(item);
                }
            }
        }
        if (json.has("images")) {
            if (json.isNull("images")) {
                ((DssMyReportModelRealmProxy) obj).setImages(null);
            } else {
                ((DssMyReportModelRealmProxy) obj).getImages().clear();
                JSONArray array = json.getJSONArray("images");
                // Same pattern as formProperties: each element of the images array is created as
                // an image row and appended in array order.
                for (int i = 0; i < array.length(); i++) {
                    DssImageModel item = DssImageModelRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    ((DssMyReportModelRealmProxy) obj).getImages().add(item);
                }
            }
        }
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                ((DssMyReportModelRealmProxy) obj).setTimestamp(null);
            } else {
                ((DssMyReportModelRealmProxy) obj).setTimestamp((long) json.getLong("timestamp"));
            }
        }
        if (json.has("sent")) {
            // sent is not nullable, so an explicit JSON null is rejected instead of being stored
            // as false.
            if (json.isNull("sent")) {
                throw new IllegalArgumentException("Trying to set non-nullable field sent to null.");
            } else {
                ((DssMyReportModelRealmProxy) obj).setSent((boolean) json.getBoolean("sent"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static DssMyReportModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        DssMyReportModel obj = null;
        obj = realm.createObject(DssMyReportModel.class);
        // Reads one JSON object token by token and applies each known key as it arrives, so later
        // duplicates of a key overwrite earlier values for scalar fields but append again for the
        // two lists.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("reportType")) {
                // A null token must be consumed with skipValue before the next nextName call,
                // otherwise the reader would still be positioned on the value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DssMyReportModelRealmProxy) obj).setReportType(null);
                } else {
                    ((DssMyReportModelRealmProxy) obj).setReportType((String) reader.nextString());
                }
            } else if (name.equals("projectNumber")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DssMyReportModelRealmProxy) obj).setProjectNumber(null);
                } else {
                    ((DssMyReportModelRealmProxy) obj).setProjectNumber((String) reader.nextString());
                }
            } else if (name.equals("formProperties")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DssMyReportModelRealmProxy) obj).setFormProperties(null);
                } else {
                    // Unlike the JSONObject path, the list is not cleared first; items are
                    // appended to the freshly created row's list, and each nested object is read
                    // by the target proxy, which leaves the reader after that object.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DssKeyValueModel item = DssKeyValueModelRealmProxy.createUsingJsonStream(realm, reader);
                        ((DssMyReportModelRealmProxy) obj).getFormProperties().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("images")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DssMyReportModelRealmProxy) obj).setImages(null);
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        DssImageModel item = DssImageModelRealmProxy.createUsingJsonStream(realm, reader);
                        ((DssMyReportModelRealmProxy) obj).getImages().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("timestamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DssMyReportModelRealmProxy) obj).setTimestamp(null);
                } else {
                    ((DssMyReportModelRealmProxy) obj).setTimestamp((long) reader.nextLong());
                }
            } else if (name.equals("sent")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field sent to null.");
                } else {
                    ((DssMyReportModelRealmProxy) obj).setSent((boolean) reader.nextBoolean());
                }
            } else {
                // Keys that are not one of the six fields are skipped along with their whole
                // value, including nested objects or arrays.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the reader is positioned after this object, which lets a
        // caller reading an array move on to the next element.
        reader.endObject();
        return obj;
    }

    public static DssMyReportModel copyOrUpdate(Realm realm, DssMyReportModel object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a realm with the same file path is returned as is. For
        // example, an object from a realm at "/data/a.realm" passed with a target realm at
        // "/data/a.realm" is not copied, while one from any other path, or an unmanaged one with a
        // null realm, is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static DssMyReportModel copy(Realm realm, DssMyReportModel newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Creates a new row in the target realm and copies each field through the getters and
        // setters, so the source can be unmanaged or from another realm.
        DssMyReportModel realmObject = realm.createObject(DssMyReportModel.class);
        // The new object is cached before its lists are copied, so a child that refers back to
        // this report resolves to this same copy instead of copying it again.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((DssMyReportModelRealmProxy)realmObject).setReportType(newObject.getReportType());
        ((DssMyReportModelRealmProxy)realmObject).setProjectNumber(newObject.getProjectNumber());
        RealmList<DssKeyValueModel> formPropertiesList = newObject.getFormProperties();
        if (formPropertiesList != null) {
            RealmList<DssKeyValueModel> formPropertiesRealmList = ((DssMyReportModelRealmProxy)realmObject).getFormProperties();
            for (int i = 0; i < formPropertiesList.size(); i++) {
                DssKeyValueModel formPropertiesItem = formPropertiesList.get(i);
                // The cache maps source objects to their copies, so an item appearing twice in the
                // source list, or shared with another copied object, is copied once and linked
                // twice.
                DssKeyValueModel cachedformPropertiesItem = (DssKeyValueModel) cache.get(formPropertiesItem);
                if (cachedformPropertiesItem != null) {
                    formPropertiesRealmList.add(cachedformPropertiesItem);
                } else {
                    formPropertiesRealmList.add(DssKeyValueModelRealmProxy.copyOrUpdate(realm, formPropertiesList.get(i), update, cache));
                }
            }
        }
        RealmList<DssImageModel> imagesList = newObject.getImages();
        if (imagesList != null) {
            // Images are copied the same way: cached copies are reused and all other items go
            // through the image proxy's copyOrUpdate.
            RealmList<DssImageModel> imagesRealmList = ((DssMyReportModelRealmProxy)realmObject).getImages();
            for (int i = 0; i < imagesList.size(); i++) {
                DssImageModel imagesItem = imagesList.get(i);
                DssImageModel cachedimagesItem = (DssImageModel) cache.get(imagesItem);
                if (cachedimagesItem != null) {
                    imagesRealmList.add(cachedimagesItem);
                } else {
                    imagesRealmList.add(DssImageModelRealmProxy.copyOrUpdate(realm, imagesList.get(i), update, cache));
                }
            }
        }
        ((DssMyReportModelRealmProxy)realmObject).setTimestamp(newObject.getTimestamp());
        ((DssMyReportModelRealmProxy)realmObject).setSent(newObject.isSent());
        // The returned object belongs to the target realm; the source object is not modified.
        return realmObject;
    }

    @Override
    public String toString() {
        // A detached or deleted object is reported as "Invalid object" instead of reading from its
        // row.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("DssMyReportModel = [");
        stringBuilder.append("{reportType:");
        stringBuilder.append(getReportType() != null ? getReportType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{projectNumber:");
        stringBuilder.append(getProjectNumber() != null ? getProjectNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{formProperties:");
        // Link lists are shown only as element type and size, for example
        // "RealmList<DssImageModel>[3]", so printing does not load the linked objects.
        stringBuilder.append("RealmList<DssKeyValueModel>[").append(getFormProperties().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{images:");
        stringBuilder.append("RealmList<DssImageModel>[").append(getImages().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(getTimestamp() != null ? getTimestamp() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sent:");
        stringBuilder.append(isSent());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash depends on the realm path, table name and row index rather than on field
        // values, matching equals, so two proxies over the same row hash alike even after the
        // field values change.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits; for example row index 4294967299 (2^32 + 3)
        // gives (2^32 + 3) ^ 1 = 2^32 + 2, which casts to 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of this exact class can be equal, so a plain unmanaged DssMyReportModel
        // never equals a managed one.
        if (o == null || getClass() != o.getClass()) return false;

        DssMyReportModelRealmProxy aDssMyReportModel = (DssMyReportModelRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aDssMyReportModel.realm.getPath();
        // The path comparison treats two null paths as equal and a null path against a non-null
        // one as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aDssMyReportModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // After realm path and table name match, equality comes down to the row index, so two
        // different proxy instances over the same row are equal.
        if (row.getIndex() != aDssMyReportModel.row.getIndex()) return false;

        return true;
    }

}
