/* Stand-in for Realm (which does not run on a JVM): the generated proxy of User. */
package io.realm;

import com.mellarel.grdandroid.models.User;

import io.realm.internal.RealmObjectProxy;

/** A managed User: its accessors read and write the bound row (see GenericRealmProxy). */
public class UserRealmProxy extends User implements RealmObjectProxy {
    private final ProxyState<User> proxyState = ProxyState.<User>fromObjectContext(this);

    UserRealmProxy() {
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
