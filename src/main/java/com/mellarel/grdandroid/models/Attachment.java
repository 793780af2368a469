/*
 * Realm model of an attachment that stores its Uri as text, converting on each read and write.
 * Each accessor passes the field's name as a string to realmGet or realmSet, so that string has to
 * match its field.
 */
package com.mellarel.grdandroid.models;

import android.net.Uri;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * A photo attached to a document (by its id). The path is kept as the Uri's text.
 */
public class Attachment extends RealmObject implements Serializable {
    private String path;
    private String name;
    private boolean isSelected;
    /**
     * Id of the document the attachment belongs to; it can be set here but has no getter.
     */
    private String documentId;

    public Attachment() {
    }

    public Uri getPath() {
        String path = realmGet("path", this.path);
        // A null stored path gives a null Uri. Otherwise the text written by setPath is parsed
        // back into a Uri.
        return path == null ? null : Uri.parse(path);
    }

    public void setPath(Uri path) {
        // Null stays null; any other Uri is stored as its toString() text.
        this.path = realmSet("path", path == null ? null : path.toString());
    }

    public String getName() {
        return realmGet("name", name);
    }

    public void setName(String name) {
        this.name = realmSet("name", name);
    }

    public boolean isSelected() {
        return realmGet("isSelected", isSelected);
    }

    public void setSelected(boolean selected) {
        this.isSelected = realmSet("isSelected", selected);
    }

    public void setDocumentId(String documentId) {
        this.documentId = realmSet("documentId", documentId);
    }
}
