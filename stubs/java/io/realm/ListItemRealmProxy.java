/* Stand-in for Realm (which does not run on a JVM): the generated proxy of ListItem. */
package io.realm;

import com.mellarel.grdandroid.models.ListItem;

import io.realm.internal.RealmObjectProxy;

/** A managed ListItem: its accessors read and write the bound row (see GenericRealmProxy). */
public class ListItemRealmProxy extends ListItem implements RealmObjectProxy {
    private final ProxyState<ListItem> proxyState = ProxyState.<ListItem>fromObjectContext(this);

    ListItemRealmProxy() {
    }

    /**
     * Empty; Realm's proxies bind state here.
     */
    @Override
    public void realm$injectObjectContext() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }
}
