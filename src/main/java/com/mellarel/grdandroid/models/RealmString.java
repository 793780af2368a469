package com.mellarel.grdandroid.models;

import io.realm.RealmObject;

/**
 * A string as an item of a RealmList. Two are equal when their strings are, so an address can be
 * removed from a list by its value.
 */
public class RealmString extends RealmObject {
    private String string;

    public RealmString() {
    }

    public RealmString(String string) {
        this.string = string;
    }

    public String getString() {
        return realmGet("string", string);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RealmString)) {
            return false;
        }
        // Compares through getString() rather than the field, so a stored object compares by its
        // stored value; two null strings are equal.
        String value = getString();
        return value == null ? ((RealmString) o).getString() == null : value.equals(((RealmString) o).getString());
    }

    @Override
    public int hashCode() {
        // Matches equals: equal strings give equal hashes, and null gives 0.
        String value = getString();
        return value == null ? 0 : value.hashCode();
    }
}
