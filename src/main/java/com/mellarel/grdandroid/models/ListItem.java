/*
 * Stores one choice list as an id, a display name, a short code and its entries as RealmString
 * rows; only the entries have a getter, so the other fields are written but not read back through
 * this class.
 */
package com.mellarel.grdandroid.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A named list of choices from the web service.
 */
public class ListItem extends RealmObject {
    private int id;
    private String nameDisplay;
    private String nameShortcode;
    /**
     * Each entry wraps one string, so compare entries with RealmString.equals, not by reference.
     */
    private RealmList<RealmString> items;

    public ListItem() {
    }

    public void setId(int id) {
        this.id = realmSet("id", id);
    }

    public void setNameDisplay(String nameDisplay) {
        this.nameDisplay = realmSet("nameDisplay", nameDisplay);
    }

    public void setNameShortcode(String nameShortcode) {
        this.nameShortcode = realmSet("nameShortcode", nameShortcode);
    }

    public RealmList<RealmString> getItems() {
        return realmGet("items", items);
    }

    public void setItems(RealmList<RealmString> items) {
        this.items = realmSet("items", items);
    }
}
