/*
 * Tests the DssMyReportModel Realm proxy and the app's Migration. It covers storing reports with
 * their property and image lists, query results that follow later writes, building reports from a
 * JSONObject and from a JsonReader, and the version 1 migration. It also checks the messages
 * validateTable gives for tables that differ from the models: schema() builds every model table
 * through initTable, replaced() swaps one column, and assertRefused checks the message start.
 */
package io.realm;

import android.util.JsonReader;

import com.renvoto.dssmelder.Dss;
import com.renvoto.dssmelder.migration.Migration;
import com.renvoto.dssmelder.models.DssImageModel;
import com.renvoto.dssmelder.models.DssKeyValueModel;
import com.renvoto.dssmelder.models.DssMyReportModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DssMyReportModelRealmProxyTest {

    private static final String REPORTS = "class_DssMyReportModel";
    private final Realm realm = Dss.realm;

    /**
     * Stores one report in its own transaction, tagged by timestamp with project number
     * P-timestamp, holding a null-valued property and one image, and returns the managed copy.
     */
    private DssMyReportModel store(long timestamp, boolean sent) {
        DssMyReportModel report = new DssMyReportModel();
        report.setReportType("Safety idea");
        report.setProjectNumber("P-" + timestamp);
        RealmList<DssKeyValueModel> properties = new RealmList<>();
        properties.add(new DssKeyValueModel("Problem", "Loose rail"));
        properties.add(new DssKeyValueModel("Optional e-mail", null));
        report.setFormProperties(properties);
        RealmList<DssImageModel> images = new RealmList<>();
        images.add(new DssImageModel("file:///photo.jpg"));
        report.setImages(images);
        report.setTimestamp(timestamp);
        report.setSent(sent);
        realm.beginTransaction();
        DssMyReportModel stored = realm.copyToRealm(report);
        realm.commitTransaction();
        return stored;
    }

    @Test
    public void storedReportReadsBackWholeAndQueriesStayLive() {
        // Built before any report is stored, so the count of 1 later shows that the results follow
        // new writes.
        RealmResults<DssMyReportModel> unsent = realm.where(DssMyReportModel.class).equalTo("sent", false).findAll();
        store(42L, false);
        store(43L, true);

        DssMyReportModel report = realm.where(DssMyReportModel.class).equalTo("timestamp", 42L).findFirst();
        assertEquals("Safety idea", report.getReportType());
        assertEquals("P-42", report.getProjectNumber());
        assertEquals(2, report.getFormProperties().size());
        assertEquals("Problem", report.getFormProperties().get(0).getKey());
        assertEquals("Loose rail", report.getFormProperties().get(0).getValue());
        // A null property value is stored and read back as null, not as an empty string.
        assertNull(report.getFormProperties().get(1).getValue());
        assertEquals("file:///photo.jpg", report.getImages().get(0).getPath());
        // last() over all reports is the one stored second, so the results keep insertion order.
        assertEquals(Long.valueOf(43L), realm.where(DssMyReportModel.class).findAll().last().getTimestamp());
        assertNull(realm.where(DssMyReportModel.class).equalTo("timestamp", 44L).findFirst());

        assertEquals(1, unsent.size());
        realm.beginTransaction();
        // Marking the only unsent report as sent drops it from the same results object without
        // querying again, so its size goes from 1 to 0 while the sent count reaches 2.
        unsent.get(0).setSent(true);
        realm.commitTransaction();
        assertEquals(0, unsent.size());
        assertEquals(2, realm.where(DssMyReportModel.class).equalTo("sent", true).findAll().size());
    }

    @Test
    public void reportFromJsonIsStoredWithItsListsAndANullSentIsRefused() throws Exception {
        // The extra key is unknown to the model and must be skipped by both readers.
        String json = "{\"reportType\":\"Safety idea\",\"projectNumber\":\"P-9\",\"timestamp\":7,\"sent\":true,\"extra\":[1],"
                + "\"formProperties\":[{\"key\":\"Problem\",\"value\":\"Loose rail\"}],\"images\":[{\"path\":\"file:///a.jpg\"}]}";
        realm.beginTransaction();
        DssMyReportModelRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject(json), false);
        // Both readers run in one transaction and each adds its own row, hence the two reports
        // with timestamp 7.
        DssMyReportModelRealmProxy.createUsingJsonStream(realm, new JsonReader(new StringReader(json)));
        realm.commitTransaction();

        RealmResults<DssMyReportModel> reports = realm.where(DssMyReportModel.class).equalTo("timestamp", 7L).findAll();
        assertEquals(2, reports.size());
        for (DssMyReportModel report : reports) {
            assertEquals("P-9", report.getProjectNumber());
            assertTrue(report.isSent());
            assertEquals("Loose rail", report.getFormProperties().get(0).getValue());
            assertEquals("file:///a.jpg", report.getImages().get(0).getPath());
        }
        try {
            // sent is a non-null boolean, so a JSON null for it is refused with
            // IllegalArgumentException by both the object reader and the stream reader.
            DssMyReportModelRealmProxy.createOrUpdateUsingJsonObject(realm, new JSONObject("{\"sent\":null}"), false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            DssMyReportModelRealmProxy.createUsingJsonStream(realm, new JsonReader(new StringReader("{\"sent\":null}")));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void migrationFromVersionOneSwapsTheEmailColumnsForProjectNumber() {
        // A separately named Realm keeps the hand-built version 1 table apart from Dss.realm.
        Realm version1 = Realm.getInstance(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).name("version1").build());
        Table table = version1.getTable(DssMyReportModel.class);
        // The version 1 layout is four nullable strings, reportType and three e-mail columns, plus
        // the boolean sent, five columns in all.
        for (String column : new String[]{"reportType", "emailRecipient", "emailBody", "emailExtra"})
            table.addColumn(ColumnType.STRING, column, true);
        table.addColumn(ColumnType.BOOLEAN, "sent");

        // Called with 2, nothing changes and 2 comes back. Called with 1, the three e-mail columns
        // go and projectNumber comes in, so 5 - 3 + 1 = 3 columns.
        assertEquals(2, new Migration().execute(version1, 2));
        assertEquals(5, table.getColumnCount());
        assertEquals(2, new Migration().execute(version1, 1));
        assertEquals(3, table.getColumnCount());
        for (String column : new String[]{"emailRecipient", "emailBody", "emailExtra"})
            assertEquals(-1, table.getColumnIndex(column));
        assertEquals(ColumnType.STRING, table.getColumnType(table.getColumnIndex("projectNumber")));
    }

    private static ImplicitTransaction schema() {
        // A new transaction over an empty table map, so initTable creates the report table and the
        // tables it links to, which replaced() also reaches.
        ImplicitTransaction transaction = new ImplicitTransaction("test.realm", new HashMap<String, Table>());
        DssMyReportModelRealmProxy.initTable(transaction);
        return transaction;
    }

    private static ImplicitTransaction replaced(String tableName, String column, ColumnType type, boolean nullable) {
        ImplicitTransaction transaction = schema();
        Table table = transaction.getTable(tableName);
        // The column is removed and added again under the same name with the given type and
        // nullability. A LINK_LIST is pointed at the image table, so formProperties then links to
        // the wrong class.
        table.removeColumn(table.getColumnIndex(column));
        if (type == ColumnType.LINK_LIST)
            table.addColumnLink(type, column, transaction.getTable("class_DssImageModel"));
        else table.addColumn(type, column, nullable);
        return transaction;
    }

    private static void assertRefused(String message, Runnable validate) {
        try {
            validate.run();
            fail(message);
        } catch (RealmMigrationNeededException e) {
            // Passes only if the message starts with the expected text, and the actual message is
            // shown when it does not. A run that throws nothing fails with the expected text.
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void validateTableRefusesTablesThatDoNotMatchTheModels() {
        // The untouched schema must pass, so each refusal below comes only from the one change
        // made to it.
        DssMyReportModelRealmProxy.validateTable(schema());
        assertRefused("The DssMyReportModel class is missing", () -> DssMyReportModelRealmProxy.validateTable(new ImplicitTransaction("test.realm", new HashMap<String, Table>())));
        ImplicitTransaction extraColumn = schema();
        extraColumn.getTable(REPORTS).addColumn(ColumnType.STRING, "emailBody", true);
        // The model has six fields (reportType, projectNumber, formProperties, images, timestamp
        // and sent), so one added column gives 7.
        assertRefused("Field count does not match - expected 6 but was 7", () -> DssMyReportModelRealmProxy.validateTable(extraColumn));
        ImplicitTransaction renamed = schema();
        Table reports = renamed.getTable(REPORTS);
        // Renaming keeps the count at 6, so it is the missing name that fails.
        reports.removeColumn(reports.getColumnIndex("reportType"));
        reports.addColumn(ColumnType.STRING, "type", true);
        assertRefused("Field 'reportType' not found", () -> DssMyReportModelRealmProxy.validateTable(renamed));

        assertRefused("Invalid type 'String' for field 'reportType'", () -> DssMyReportModelRealmProxy.validateTable(replaced(REPORTS, "reportType", ColumnType.INTEGER, true)));
        // projectNumber and timestamp need nullable columns while sent needs a non-nullable one,
        // which matches the JSON test above refusing a null sent.
        assertRefused("Field 'projectNumber' is required", () -> DssMyReportModelRealmProxy.validateTable(replaced(REPORTS, "projectNumber", ColumnType.STRING, false)));
        assertRefused("Invalid RealmList type for field 'formProperties'", () -> DssMyReportModelRealmProxy.validateTable(replaced(REPORTS, "formProperties", ColumnType.LINK_LIST, false)));
        assertRefused("Field 'timestamp' does not support null values", () -> DssMyReportModelRealmProxy.validateTable(replaced(REPORTS, "timestamp", ColumnType.INTEGER, false)));
        assertRefused("Field 'sent' does support null values", () -> DssMyReportModelRealmProxy.validateTable(replaced(REPORTS, "sent", ColumnType.BOOLEAN, true)));
        assertRefused("Field 'value' is required", () -> DssKeyValueModelRealmProxy.validateTable(replaced("class_DssKeyValueModel", "value", ColumnType.STRING, false)));
        assertRefused("Invalid type 'String' for field 'path'", () -> DssImageModelRealmProxy.validateTable(replaced("class_DssImageModel", "path", ColumnType.BOOLEAN, true)));
    }
}
