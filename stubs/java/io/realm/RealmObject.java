/* Stand-in for Realm (which does not run on a JVM): the superclass of the app's models. */
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * A model object is unmanaged (its data in its own fields) until it is copied into a Realm, which
 * hands back a managed one: an instance of the model's proxy subclass, bound to a row. A model's
 * accessors go through realmGet/realmSet, which use the row when the object is managed (the
 * TemplateDetails proxy overrides the accessors themselves).
 */
public abstract class RealmObject implements RealmModel {

    /** The value of a persisted field: from the row when managed, else the given field value. */
    @SuppressWarnings("unchecked")
    protected final <T> T realmGet(String fieldName, T fieldValue) {
        if (this instanceof RealmObjectProxy) {
            return (T) GenericRealmProxy.getValue((RealmObjectProxy) this, fieldName);
        }
        return fieldValue;
    }

    /** Writes the value to the row when managed; returns it, for the field of an unmanaged object. */
    protected final <T> T realmSet(String fieldName, T value) {
        if (this instanceof RealmObjectProxy) {
            GenericRealmProxy.setValue((RealmObjectProxy) this, fieldName, value);
        }
        return value;
    }

    /** Deletes the object's row; what it links to stays. */
    public final void deleteFromRealm() {
        if (!isManaged(this)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        ProxyState<?> state = ((RealmObjectProxy) this).realmGet$proxyState();
        state.getRealm$realm().checkIfValid();
        // The object keeps its row here; Realm rebinds it to an invalid row after deleting.
        state.getRow$realm().getTable().removeRow(state.getRow$realm().getIndex());
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null;
    }

    /** An unmanaged object is always valid; a managed one while its Realm is open and its row exists. */
    public static <E extends RealmModel> boolean isValid(E object) {
        // Null counts as valid here; Realm's isValid gives false for null.
        if (!isManaged(object)) {
            return true;
        }
        ProxyState<?> state = ((RealmObjectProxy) object).realmGet$proxyState();
        Row row = state.getRow$realm();
        return !state.getRealm$realm().isClosed() && row.getTable().isValidRow(row.getIndex());
    }

    /** Managed objects are equal when they are the same row; unmanaged ones only to themselves. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!isManaged(this) || !(o instanceof RealmModel) || !isManaged((RealmModel) o)) {
            return false;
        }
        Row row = ((RealmObjectProxy) this).realmGet$proxyState().getRow$realm();
        Row other = ((RealmObjectProxy) o).realmGet$proxyState().getRow$realm();
        return row.getTable() == other.getTable() && row.getIndex() == other.getIndex();
    }

    @Override
    public int hashCode() {
        if (!isManaged(this)) {
            return super.hashCode();
        }
        Row row = ((RealmObjectProxy) this).realmGet$proxyState().getRow$realm();
        return 31 * row.getTable().getName().hashCode() + (int) (row.getIndex() ^ (row.getIndex() >>> 32));
    }
}
