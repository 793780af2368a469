/* Stand-in for Realm (which does not run on a JVM): the generated proxy of RealmString. */
package io.realm;

import android.util.JsonReader;

import com.mellarel.grdandroid.models.RealmString;

import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A managed RealmString: its accessors read and write the bound row (see GenericRealmProxy). */
public class RealmStringRealmProxy extends RealmString implements RealmObjectProxy {
    private final ProxyState<RealmString> proxyState = ProxyState.<RealmString>fromObjectContext(this);

    RealmStringRealmProxy() {
    }

    /**
     * Empty: ProxyState.fromObjectContext makes the proxy state when the field is initialized,
     * while Realm's generated proxy sets it up in this method.
     */
    @Override
    public void realm$injectObjectContext() {
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    public static RealmString createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        return GenericRealmProxy.createUsingJsonObject(realm, RealmString.class, json, update);
    }

    public static RealmString createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return GenericRealmProxy.createUsingJsonStream(realm, RealmString.class, reader);
    }

    public static RealmString copyOrUpdate(Realm realm, RealmString object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return GenericRealmProxy.copy(realm, object, cache);
    }

    public static long insert(Realm realm, RealmString object, Map<RealmModel, Long> cache) {
        return GenericRealmProxy.insert(realm, object, cache);
    }

    /** Without a primary key there is nothing to update: a new row, as insert. */
    public static long insertOrUpdate(Realm realm, RealmString object, Map<RealmModel, Long> cache) {
        return GenericRealmProxy.insert(realm, object, cache);
    }

    public static RealmString createDetachedCopy(RealmString realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return GenericRealmProxy.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
