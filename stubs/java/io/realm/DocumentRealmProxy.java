/* Stand-in for Realm (which does not run on a JVM): the generated proxy of Document. */
package io.realm;

import com.mellarel.grdandroid.models.Document;

import io.realm.internal.RealmObjectProxy;

/** A managed Document: its accessors read and write the bound row (see GenericRealmProxy). */
public class DocumentRealmProxy extends Document implements RealmObjectProxy {
    private final ProxyState<Document> proxyState = ProxyState.<Document>fromObjectContext(this);

    DocumentRealmProxy() {
    }

    @Override
    public void realm$injectObjectContext() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
