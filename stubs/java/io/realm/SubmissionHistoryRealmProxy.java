/* Stand-in for Realm (which does not run on a JVM): the generated proxy of SubmissionHistory. */
package io.realm;

import android.util.JsonReader;

import com.mellarel.grdandroid.models.SubmissionHistory;

import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A managed SubmissionHistory: its accessors read and write the bound row (see GenericRealmProxy). */
public class SubmissionHistoryRealmProxy extends SubmissionHistory implements RealmObjectProxy {
    private final ProxyState<SubmissionHistory> proxyState = ProxyState.<SubmissionHistory>fromObjectContext(this);

    SubmissionHistoryRealmProxy() {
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

    public static SubmissionHistory createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        return GenericRealmProxy.createUsingJsonObject(realm, SubmissionHistory.class, json, update);
    }

    public static SubmissionHistory createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        return GenericRealmProxy.createUsingJsonStream(realm, SubmissionHistory.class, reader);
    }

    public static SubmissionHistory copyOrUpdate(Realm realm, SubmissionHistory object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return GenericRealmProxy.copy(realm, object, cache);
    }

    public static long insert(Realm realm, SubmissionHistory object, Map<RealmModel, Long> cache) {
        return GenericRealmProxy.insert(realm, object, cache);
    }

    /** Without a primary key there is nothing to update: a new row, as insert. */
    public static long insertOrUpdate(Realm realm, SubmissionHistory object, Map<RealmModel, Long> cache) {
        return GenericRealmProxy.insert(realm, object, cache);
    }

    public static SubmissionHistory createDetachedCopy(SubmissionHistory realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        return GenericRealmProxy.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }
}
