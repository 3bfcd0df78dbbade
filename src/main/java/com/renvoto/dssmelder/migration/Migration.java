/*
 * Upgrades the stored report table from schema version 1 to 2 by dropping three email columns and
 * adding a string column projectNumber. Any other version is returned unchanged, so no step runs
 * for it.
 */
package com.renvoto.dssmelder.migration;

import com.renvoto.dssmelder.models.DssMyReportModel;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

public class Migration implements RealmMigration {
    @Override
    public long execute(Realm realm, long version) {

        if (version == 1) {
            Table table = realm.getTable(DssMyReportModel.class);
            // Each index is looked up by name just before its removal, since removing a column can
            // shift the indexes of later ones.
            table.removeColumn(table.getColumnIndex("emailRecipient"));
            table.removeColumn(table.getColumnIndex("emailBody"));
            table.removeColumn(table.getColumnIndex("emailExtra"));
            table.addColumn(ColumnType.STRING, "projectNumber");
            version++;
        }

        return version;
    }
}
