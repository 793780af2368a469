/* Stand-in for Realm (which does not run on a JVM): the interface of managed model objects. */
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

/**
 * Implemented by the managed subclass of each model (its "proxy"), whose accessors read and write
 * the bound row.
 */
public interface RealmObjectProxy {

    /** Binds the object to the row that BaseRealm.objectContext holds for the current thread. */
    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();

    /** An unmanaged copy made at a depth, as cached by createDetachedCopy. */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
