/*
 * Declares paired get and set accessors for nine fields of a Document record: text identifiers,
 * integer counts and times, one linked DocumentDetails, and a list of Document items.
 */
package io.realm;

import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.DocumentDetails;

public interface DocumentRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$path();
    public void realmSet$path(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$displayName();
    public void realmSet$displayName(String value);
    public int realmGet$childCount();
    public void realmSet$childCount(int value);
    public int realmGet$updatedAt();
    public void realmSet$updatedAt(int value);
    public int realmGet$createdAt();
    public void realmSet$createdAt(int value);
    public DocumentDetails realmGet$documentDetails();
    public void realmSet$documentDetails(DocumentDetails value);
    /**
     * Each item is itself a Document, so one record can hold others nested below it.
     */
    public RealmList<Document> realmGet$items();
    public void realmSet$items(RealmList<Document> value);
}
