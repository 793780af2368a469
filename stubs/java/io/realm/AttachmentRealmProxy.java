/* Stand-in for Realm (which does not run on a JVM): the generated proxy of Attachment. */
package io.realm;

import com.mellarel.grdandroid.models.Attachment;

import io.realm.internal.RealmObjectProxy;

/** A managed Attachment: its accessors read and write the bound row (see GenericRealmProxy). */
public class AttachmentRealmProxy extends Attachment implements RealmObjectProxy {
    private final ProxyState<Attachment> proxyState = ProxyState.<Attachment>fromObjectContext(this);

    AttachmentRealmProxy() {
    }

    @Override
    public void realm$injectObjectContext() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
