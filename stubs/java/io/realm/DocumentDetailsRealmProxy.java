/* Stand-in for Realm (which does not run on a JVM): the generated proxy of DocumentDetails. */
package io.realm;

import com.mellarel.grdandroid.models.DocumentDetails;

import io.realm.internal.RealmObjectProxy;

/** A managed DocumentDetails: its accessors read and write the bound row (see GenericRealmProxy). */
public class DocumentDetailsRealmProxy extends DocumentDetails implements RealmObjectProxy {
    private final ProxyState<DocumentDetails> proxyState = ProxyState.<DocumentDetails>fromObjectContext(this);

    DocumentDetailsRealmProxy() {
    }

    @Override
    public void realm$injectObjectContext() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
