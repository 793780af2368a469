/* Stand-in for Realm (which does not run on a JVM): a query on one model class. */
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Conditions on fields, all of which a row must meet; an unknown field name is an error. */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<RealmResults.Condition> conditions = new ArrayList<RealmResults.Condition>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value, null);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value, null);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return addCondition(fieldName, value, casing);
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<E>(realm, clazz, table, new ArrayList<RealmResults.Condition>(conditions), null);
    }

    /** The first match, or null when there is none. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** An equality condition when casing is null, else a substring one. */
    private RealmQuery<E> addCondition(String fieldName, final Object value, final Case casing) {
        final long column = table.getColumnIndex(fieldName);
        conditions.add(new RealmResults.Condition() {
            @Override
            public boolean matches(long rowIndex) {
                Object fieldValue = table.getValue(column, rowIndex);
                if (casing == null) {
                    return value == null ? fieldValue == null : value.equals(fieldValue);
                }
                if (fieldValue == null) {
                    return false;
                }
                // All letters are folded here; Realm folds case only for Latin-1 letters.
                if (casing == Case.INSENSITIVE) {
                    return fieldValue.toString().toLowerCase(Locale.ROOT).contains(value.toString().toLowerCase(Locale.ROOT));
                }
                return fieldValue.toString().contains(value.toString());
            }
        });
        return this;
    }
}
