/*
 * Realm model of one node in the document tree, either a folder or a file with details. The public
 * getters and setters forward to the realmGet$ and realmSet$ methods of the proxy interface. Those
 * pass the field name and the Java field on to realmGet and realmSet, so each property goes
 * through two layers. Child items and the timestamp getters are reachable only through the
 * interface methods.
 */
package com.mellarel.grdandroid.models;

import io.realm.DocumentRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A folder (type "directory") or a file of the tree, stored with its parent's path, e.g.
 * "root/Forms" for the items of the top-level folder "Forms".
 */
public class Document extends RealmObject implements DocumentRealmProxyInterface {
    /**
     * The list screen stores this as the shared current document id when a file is tapped.
     */
    private String id;
    /**
     * The parent's path, not the node's own, in the same "/"-joined form that the list screen
     * builds into PATH.
     */
    private String path;
    /**
     * "directory" marks a folder; the list screen tests it with equals, so the case must match
     * exactly.
     */
    private String type;
    private String displayName;
    private int childCount;
    /**
     * updatedAt and createdAt are ints with public setters only; their getters exist only on the
     * interface.
     */
    private int updatedAt;
    private int createdAt;
    /**
     * The list screen ignores taps on files where this is null, and its template details tell
     * templates from plain files.
     */
    private DocumentDetails documentDetails;
    /**
     * Children of this node; read and written only through realmGet$items and realmSet$items.
     */
    private RealmList<Document> items;

    public Document() {
    }

    /**
     * Public accessors call the interface methods below rather than realmGet directly, so both
     * paths share one field-name string.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public int getChildCount() {
        return realmGet$childCount();
    }

    public void setChildCount(int childCount) {
        realmSet$childCount(childCount);
    }

    public void setUpdatedAt(int updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public void setCreatedAt(int createdAt) {
        realmSet$createdAt(createdAt);
    }

    public DocumentDetails getDocumentDetails() {
        return realmGet$documentDetails();
    }

    public void setDocumentDetails(DocumentDetails documentDetails) {
        realmSet$documentDetails(documentDetails);
    }

    @Override
    public String realmGet$id() {
        // The string passed must be the field's own name; each realmGet$ and realmSet$ pair below
        // keeps name and field matched.
        return realmGet("id", id);
    }

    @Override
    public void realmSet$id(String value) {
        // The value that realmSet returns is also kept in the Java field.
        this.id = realmSet("id", value);
    }

    @Override
    public String realmGet$path() {
        return realmGet("path", path);
    }

    @Override
    public void realmSet$path(String value) {
        this.path = realmSet("path", value);
    }

    @Override
    public String realmGet$type() {
        return realmGet("type", type);
    }

    @Override
    public void realmSet$type(String value) {
        this.type = realmSet("type", value);
    }

    @Override
    public String realmGet$displayName() {
        return realmGet("displayName", displayName);
    }

    @Override
    public void realmSet$displayName(String value) {
        this.displayName = realmSet("displayName", value);
    }

    @Override
    public int realmGet$childCount() {
        return realmGet("childCount", childCount);
    }

    @Override
    public void realmSet$childCount(int value) {
        this.childCount = realmSet("childCount", value);
    }

    @Override
    public int realmGet$updatedAt() {
        return realmGet("updatedAt", updatedAt);
    }

    @Override
    public void realmSet$updatedAt(int value) {
        this.updatedAt = realmSet("updatedAt", value);
    }

    @Override
    public int realmGet$createdAt() {
        return realmGet("createdAt", createdAt);
    }

    @Override
    public void realmSet$createdAt(int value) {
        this.createdAt = realmSet("createdAt", value);
    }

    @Override
    public DocumentDetails realmGet$documentDetails() {
        return realmGet("documentDetails", documentDetails);
    }

    @Override
    public void realmSet$documentDetails(DocumentDetails value) {
        this.documentDetails = realmSet("documentDetails", value);
    }

    @Override
    public RealmList<Document> realmGet$items() {
        // The items list is handled like every other property, by the name "items" and its field.
        return realmGet("items", items);
    }

    @Override
    public void realmSet$items(RealmList<Document> value) {
        this.items = realmSet("items", value);
    }
}
