/* Stand-in for Realm (which does not run on a JVM): the schema of an open Realm. */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmSchema {
    private final Realm realm;
    private final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new HashMap<Class<? extends RealmModel>, ColumnInfo>();

    RealmSchema(Realm realm) {
        this.realm = realm;
    }

    /** The column indices of the class's proxy (null for a model without a generated proxy). */
    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        if (!columnInfos.containsKey(clazz)) {
            List<OsObjectSchemaInfo> schema = new ArrayList<OsObjectSchemaInfo>();
            for (Table table : realm.sharedRealm.getTables()) {
                schema.add(table.getSchemaInfo());
            }
            columnInfos.put(clazz, DefaultRealmModuleMediator.createColumnInfo(clazz, new OsSchemaInfo(schema)));
        }
        return columnInfos.get(clazz);
    }
}
