/* Stand-in for Realm (which does not run on a JVM): the live results of a query. */
package io.realm;

import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Live: the rows are looked up again whenever the database has changed since the last look, so
 * the results follow writes, additions and deletions. An iterator walks the rows matched when it
 * was made.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    /** Tells whether a row (by index) matches a query. */
    interface Condition {
        boolean matches(long rowIndex);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Condition> conditions;
    private final Comparator<Long> order;
    private List<Long> rows;
    private long version = -1;

    RealmResults(Realm realm, Class<E> clazz, Table table, List<Condition> conditions, Comparator<Long> order) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
        this.conditions = conditions;
        this.order = order;
    }

    private List<Long> rows() {
        realm.checkIfValid();
        if (version != realm.sharedRealm.getVersion()) {
            List<Long> matches = new ArrayList<Long>();
            for (Long rowIndex : table.getRowIndices()) {
                boolean matching = true;
                for (Condition condition : conditions) {
                    matching &= condition.matches(rowIndex);
                }
                if (matching) {
                    matches.add(rowIndex);
                }
            }
            if (order != null) {
                Collections.sort(matches, order);
            }
            rows = matches;
            version = realm.sharedRealm.getVersion();
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        final List<Long> snapshot = new ArrayList<Long>(rows());
        return new AbstractList<E>() {
            @Override
            public E get(int location) {
                return realm.get(clazz, snapshot.get(location));
            }

            @Override
            public int size() {
                return snapshot.size();
            }
        }.iterator();
    }

    /** The same results sorted by the field; nulls come first in ascending order. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        final long column = table.getColumnIndex(fieldName);
        final int direction = sortOrder == Sort.DESCENDING ? -1 : 1;
        return new RealmResults<E>(realm, clazz, table, conditions, new Comparator<Long>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Long a, Long b) {
                Comparable<Object> x = (Comparable<Object>) table.getValue(column, a);
                Comparable<Object> y = (Comparable<Object>) table.getValue(column, b);
                int result = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return direction * result;
            }
        });
    }

    /** Deletes the matching rows (not what they link to); true when there were any. */
    public boolean deleteAllFromRealm() {
        List<Long> matches = new ArrayList<Long>(rows());
        for (Long rowIndex : matches) {
            table.removeRow(rowIndex);
        }
        return !matches.isEmpty();
    }
}
