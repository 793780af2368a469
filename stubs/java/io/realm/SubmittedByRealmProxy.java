/* Stand-in for Realm (which does not run on a JVM): the generated proxy of SubmittedBy. */
package io.realm;

import com.mellarel.grdandroid.models.SubmittedBy;

import io.realm.internal.RealmObjectProxy;

/** A managed SubmittedBy: its accessors read and write the bound row (see GenericRealmProxy). */
public class SubmittedByRealmProxy extends SubmittedBy implements RealmObjectProxy {
    private final ProxyState<SubmittedBy> proxyState = ProxyState.<SubmittedBy>fromObjectContext(this);

    SubmittedByRealmProxy() {
    }

    /**
     * Empty, unlike Realm's generated proxy.
     */
    @Override
    public void realm$injectObjectContext() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
