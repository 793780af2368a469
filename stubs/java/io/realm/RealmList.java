/* Stand-in for Realm (which does not run on a JVM): a list field of a model. */
package io.realm;

import io.realm.internal.OsList;
import io.realm.internal.RealmObjectProxy;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Unmanaged, a plain list. Managed, a live view of a row's list column: its items are the linked
 * rows, and an unmanaged item added to it is first copied into the Realm.
 */
public class RealmList<E extends RealmModel> extends AbstractList<E> {
    private final List<E> unmanagedList;
    private final Class<E> clazz;
    private final OsList osList;
    private final BaseRealm realm;

    public RealmList() {
        this.unmanagedList = new ArrayList<E>();
        this.clazz = null;
        this.osList = null;
        this.realm = null;
    }

    RealmList(Class<E> clazz, OsList osList, BaseRealm realm) {
        this.unmanagedList = null;
        this.clazz = clazz;
        this.osList = osList;
        this.realm = realm;
    }

    public boolean isManaged() {
        return realm != null;
    }

    @Override
    public E get(int location) {
        if (!isManaged()) {
            return unmanagedList.get(location);
        }
        realm.checkIfValid();
        return ((Realm) realm).get(clazz, osList.getRowIndex(location));
    }

    @Override
    public int size() {
        if (!isManaged()) {
            return unmanagedList.size();
        }
        realm.checkIfValid();
        return (int) osList.size();
    }

    @Override
    public E set(int location, E object) {
        if (!isManaged()) {
            return unmanagedList.set(location, object);
        }
        E old = get(location);
        osList.setRow(location, rowIndexOf(object));
        return old;
    }

    @Override
    public void add(int location, E object) {
        if (!isManaged()) {
            unmanagedList.add(location, object);
        } else {
            osList.insertRow(location, rowIndexOf(object));
        }
        modCount++;
    }

    @Override
    public E remove(int location) {
        if (!isManaged()) {
            E old = unmanagedList.remove(location);
            modCount++;
            return old;
        }
        E old = get(location);
        osList.remove(location);
        modCount++;
        return old;
    }

    /** The row of a managed item; an unmanaged one is copied into the Realm first. */
    private long rowIndexOf(E object) {
        realm.checkIfValid();
        if (!RealmObject.isManaged(object)) {
            object = ((Realm) realm).copyToRealm(object);
        }
        return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
    }
}
