/*
 * Stores the submitting user's id and name; the class has no getters, so both can be written but
 * not read back through it.
 */
package com.mellarel.grdandroid.models;

import io.realm.RealmObject;

/**
 * The user who made a submission.
 */
public class SubmittedBy extends RealmObject {
    private String id;
    private String name;

    public SubmittedBy() {
    }

    public void setId(String id) {
        this.id = realmSet("id", id);
    }

    public void setName(String name) {
        this.name = realmSet("name", name);
    }
}
