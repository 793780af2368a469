/* Stand-in for Realm (which does not run on a JVM): the generated mediator between Realm and the proxies. */
package io.realm;

import android.util.JsonReader;

import com.mellarel.grdandroid.models.Attachment;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.DocumentDetails;
import com.mellarel.grdandroid.models.ListItem;
import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.models.SubmittedBy;
import com.mellarel.grdandroid.models.TemplateDetails;
import com.mellarel.grdandroid.models.User;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The schema (the app's model classes) and, per class, the proxy that does the work:
 * TemplateDetails has its generated TemplateDetailsRealmProxy; the other models have small proxy
 * subclasses whose fields GenericRealmProxy maps to columns of the same names.
 */
final class DefaultRealmModuleMediator {
    static final List<Class<? extends RealmModel>> MODEL_CLASSES = Collections.unmodifiableList(Arrays.<Class<? extends RealmModel>>asList(
            Attachment.class, Document.class, DocumentDetails.class, ListItem.class, RealmString.class,
            SubmissionHistory.class, SubmittedBy.class, TemplateDetails.class, User.class));

    private DefaultRealmModuleMediator() {
    }

    /** The model class of a model or proxy class. */
    @SuppressWarnings("unchecked")
    static Class<? extends RealmModel> getModelClass(Class<?> clazz) {
        return (Class<? extends RealmModel>) (RealmObjectProxy.class.isAssignableFrom(clazz) ? clazz.getSuperclass() : clazz);
    }

    static Class<? extends RealmModel> getModelClass(String className) {
        for (Class<? extends RealmModel> clazz : MODEL_CLASSES) {
            if (clazz.getSimpleName().equals(className)) {
                return clazz;
            }
        }
        throw new IllegalArgumentException(className + " is not part of the schema for this Realm.");
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo(Class<? extends RealmModel> clazz) {
        if (clazz == TemplateDetails.class) {
            return TemplateDetailsRealmProxy.getExpectedObjectSchemaInfo();
        }
        return GenericRealmProxy.getExpectedObjectSchemaInfo(clazz);
    }

    /** Only the TemplateDetails proxy finds its columns through a ColumnInfo; the others use names. */
    static ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Gives null for every class but TemplateDetails, unlike Realm's generated mediator, which
        // makes a ColumnInfo for each model class, so RealmSchema.getColumnInfo has only null for
        // the other models here.
        return clazz == TemplateDetails.class ? TemplateDetailsRealmProxy.createColumnInfo(schemaInfo) : null;
    }

    /** A proxy bound to the row: BaseRealm.objectContext holds the binding while it is made. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E newInstance(Class<E> clazz, BaseRealm realm, Row row, boolean acceptDefaultValue, List<String> excludeFields) {
        Class<? extends RealmModel> modelClass = getModelClass(clazz);
        ColumnInfo columnInfo = ((Realm) realm).getSchema().getColumnInfo(modelClass);
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, columnInfo, acceptDefaultValue, excludeFields);
        try {
            if (modelClass == Attachment.class) {
                return (E) new AttachmentRealmProxy();
            } else if (modelClass == Document.class) {
                return (E) new DocumentRealmProxy();
            } else if (modelClass == DocumentDetails.class) {
                return (E) new DocumentDetailsRealmProxy();
            } else if (modelClass == ListItem.class) {
                return (E) new ListItemRealmProxy();
            } else if (modelClass == RealmString.class) {
                return (E) new RealmStringRealmProxy();
            } else if (modelClass == SubmissionHistory.class) {
                return (E) new SubmissionHistoryRealmProxy();
            } else if (modelClass == SubmittedBy.class) {
                return (E) new SubmittedByRealmProxy();
            } else if (modelClass == TemplateDetails.class) {
                return (E) new TemplateDetailsRealmProxy();
            } else if (modelClass == User.class) {
                return (E) new UserRealmProxy();
            }
            throw new IllegalArgumentException(clazz + " is not part of the schema for this Realm.");
        } finally {
            context.clear();
        }
    }

    /** A new row and its proxy; with acceptDefaultValue, a new model's field values fill the row. */
    static <E extends RealmModel> E createObject(Realm realm, Class<E> clazz, boolean acceptDefaultValue, List<String> excludeFields) {
        Table table = realm.getTable(clazz);
        long rowIndex = OsObject.createRow(table);
        E object = newInstance(clazz, realm, table.getUncheckedRow(rowIndex), acceptDefaultValue, excludeFields);
        if (acceptDefaultValue && getModelClass(clazz) != TemplateDetails.class) {
            GenericRealmProxy.setDefaultValues(table, rowIndex, getModelClass(clazz), excludeFields);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof TemplateDetails) {
            return (E) TemplateDetailsRealmProxy.copyOrUpdate(realm, (TemplateDetails) object, update, cache);
        }
        return GenericRealmProxy.copy(realm, object, cache);
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createDetachedCopy(E realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (realmObject instanceof TemplateDetails) {
            return (E) TemplateDetailsRealmProxy.createDetachedCopy((TemplateDetails) realmObject, currentDepth, maxDepth, cache);
        }
        return GenericRealmProxy.createDetachedCopy(realmObject, currentDepth, maxDepth, cache);
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        if (clazz == TemplateDetails.class) {
            return (E) TemplateDetailsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        }
        return GenericRealmProxy.createUsingJsonObject(realm, clazz, json, update);
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        if (clazz == TemplateDetails.class) {
            return (E) TemplateDetailsRealmProxy.createUsingJsonStream(realm, reader);
        }
        return GenericRealmProxy.createUsingJsonStream(realm, clazz, reader);
    }
}
