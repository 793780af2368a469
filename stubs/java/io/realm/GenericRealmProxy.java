/* Stand-in for Realm (which does not run on a JVM): what a generated proxy does, for every model without one. */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance field of a model is a column of the same name: String, int and boolean fields
 * hold their value, a model field links to a row of that model's class, a RealmList field to a
 * list of rows. An unmanaged object keeps its data in these fields; a managed one (a proxy) in its
 * row, read and written through getValue and setValue.
 */
final class GenericRealmProxy {
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<Class<?>, Map<String, Field>>();

    private GenericRealmProxy() {
    }

    static synchronized Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<String, Field>();
            for (Field field : clazz.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo(Class<? extends RealmModel> clazz) {
        Map<String, Field> fields = getFields(clazz);
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder(clazz.getSimpleName(), fields.size(), 0);
        for (Field field : fields.values()) {
            Class<?> type = field.getType();
            if (type == RealmList.class) {
                Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                builder.addPersistedLinkProperty(field.getName(), RealmFieldType.LIST, itemType.getSimpleName());
            } else if (RealmModel.class.isAssignableFrom(type)) {
                builder.addPersistedLinkProperty(field.getName(), RealmFieldType.OBJECT, type.getSimpleName());
            } else if (type == String.class) {
                builder.addPersistedProperty(field.getName(), RealmFieldType.STRING, false, false, false);
            } else if (type == int.class || type == Integer.class) {
                builder.addPersistedProperty(field.getName(), RealmFieldType.INTEGER, false, false, type.isPrimitive());
            } else if (type == boolean.class || type == Boolean.class) {
                builder.addPersistedProperty(field.getName(), RealmFieldType.BOOLEAN, false, false, type.isPrimitive());
            } else {
                throw new IllegalArgumentException("Field " + clazz.getSimpleName() + "." + field.getName() + " has a type Realm does not store: " + type);
            }
        }
        return builder.build();
    }

    /** The field's value in the row of a managed object: linked objects come back managed. */
    @SuppressWarnings("unchecked")
    static Object getValue(RealmObjectProxy object, String fieldName) {
        Realm realm = (Realm) object.realmGet$proxyState().getRealm$realm();
        realm.checkIfValid();
        Row row = object.realmGet$proxyState().getRow$realm();
        Table table = row.getTable();
        long column = table.getColumnIndex(fieldName);
        OsObjectSchemaInfo.Property property = table.getProperty(column);
        Object value = table.getValue(column, row.getIndex());
        if (property.type == RealmFieldType.OBJECT) {
            return value == null ? null : realm.get(DefaultRealmModuleMediator.getModelClass(property.linkedClassName), (Long) value);
        }
        if (property.type == RealmFieldType.LIST) {
            Class<RealmModel> itemClass = (Class<RealmModel>) DefaultRealmModuleMediator.getModelClass(property.linkedClassName);
            return new RealmList<RealmModel>(itemClass, new OsList(table.getUncheckedRow(row.getIndex()), column), realm);
        }
        return value;
    }

    /** Writes the field's value to the row; linked objects must be managed by the same Realm. */
    @SuppressWarnings("unchecked")
    static void setValue(RealmObjectProxy object, String fieldName, Object value) {
        ProxyState<?> state = object.realmGet$proxyState();
        state.getRealm$realm().checkIfValid();
        Row row = state.getRow$realm();
        Table table = row.getTable();
        long column = table.getColumnIndex(fieldName);
        RealmFieldType type = table.getProperty(column).type;
        if (type == RealmFieldType.LIST) {
            List<RealmModel> items = value == null ? Collections.<RealmModel>emptyList() : new ArrayList<RealmModel>((List<RealmModel>) value);
            for (RealmModel item : items) {
                state.checkValidObject(item);
            }
            RealmList<RealmModel> list = (RealmList<RealmModel>) getValue(object, fieldName);
            list.clear();
            list.addAll(items);
            return;
        }
        if (type == RealmFieldType.OBJECT && value != null) {
            state.checkValidObject((RealmModel) value);
            value = rowIndexOf((RealmModel) value);
        }
        table.setValue(column, row.getIndex(), value);
    }

    static void setDefaultValues(Table table, long rowIndex, Class<? extends RealmModel> clazz, List<String> excludeFields) {
        RealmModel defaults = newUnmanagedInstance(clazz);
        for (Field field : getFields(clazz).values()) {
            RealmFieldType type = table.getProperty(table.getColumnIndex(field.getName())).type;
            // Link and list fields get no default here, unlike Realm, whose proxies, while the row
            // is under construction and defaults are accepted, copy an unmanaged linked object
            // that the constructor sets into the Realm and link it.
            if (type != RealmFieldType.OBJECT && type != RealmFieldType.LIST && !excludeFields.contains(field.getName())) {
                table.setValue(table.getColumnIndex(field.getName()), rowIndex, read(field, defaults));
            }
        }
    }

    /** Copies an unmanaged object and what it links to into new rows (each object once). */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E copy(Realm realm, E object, Map<RealmModel, RealmObjectProxy> cache) {
        // A managed object from another thread's instance of the same file is returned as it is
        // here, while Realm throws an IllegalArgumentException when the object's Realm belongs to
        // a different thread.
        if (RealmObject.isManaged(object)
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) {
            return (E) cached;
        }
        Class<E> clazz = (Class<E>) DefaultRealmModuleMediator.getModelClass(object.getClass());
        E managed = realm.createObjectInternal(clazz, false, Collections.<String>emptyList());
        cache.put(object, (RealmObjectProxy) managed);
        Table table = realm.getTable(clazz);
        long rowIndex = rowIndexOf(managed);
        for (Field field : getFields(clazz).values()) {
            Object value = read(field, object);
            if (value instanceof RealmModel) {
                value = rowIndexOf(DefaultRealmModuleMediator.copyOrUpdate(realm, (RealmModel) value, false, cache));
            } else if (field.getType() == RealmList.class) {
                List<Long> links = new ArrayList<Long>();
                if (value != null) {
                    for (RealmModel item : (List<RealmModel>) value) {
                        links.add(rowIndexOf(DefaultRealmModuleMediator.copyOrUpdate(realm, item, false, cache)));
                    }
                }
                value = links;
            }
            table.setValue(table.getColumnIndex(field.getName()), rowIndex, value);
        }
        return managed;
    }

    /** Copies the object into the Realm and returns its row; every object copied goes in the cache. */
    static long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        Map<RealmModel, RealmObjectProxy> copies = new HashMap<RealmModel, RealmObjectProxy>();
        RealmModel managed = DefaultRealmModuleMediator.copyOrUpdate(realm, object, false, copies);
        for (Map.Entry<RealmModel, RealmObjectProxy> copy : copies.entrySet()) {
            cache.put(copy.getKey(), rowIndexOf((RealmModel) copy.getValue()));
        }
        return rowIndexOf(managed);
    }

    /** An unmanaged copy down to maxDepth; lists at maxDepth are left null. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createDetachedCopy(E realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        E unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = (E) newUnmanagedInstance(DefaultRealmModuleMediator.getModelClass(realmObject.getClass()));
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            if (currentDepth >= cachedObject.minDepth) {
                return (E) cachedObject.object;
            }
            unmanagedObject = (E) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        for (Field field : getFields(unmanagedObject.getClass()).values()) {
            Object value = getValue((RealmObjectProxy) realmObject, field.getName());
            if (value instanceof RealmModel) {
                value = DefaultRealmModuleMediator.createDetachedCopy((RealmModel) value, currentDepth + 1, maxDepth, cache);
            } else if (value instanceof RealmList) {
                RealmList<RealmModel> list = null;
                if (currentDepth < maxDepth) {
                    list = new RealmList<RealmModel>();
                    for (RealmModel item : (RealmList<RealmModel>) value) {
                        list.add(DefaultRealmModuleMediator.createDetachedCopy(item, currentDepth + 1, maxDepth, cache));
                    }
                }
                value = list;
            }
            write(field, unmanagedObject, value);
        }
        return unmanagedObject;
    }

    /** A new object from JSON; nested objects must be JSON objects, and null clears a list. */
    static <E extends RealmModel> E createUsingJsonObject(Realm realm, Class<E> clazz, JSONObject json, boolean update) throws JSONException {
        List<String> excludeFields = new ArrayList<String>();
        for (Field field : getFields(clazz).values()) {
            if (field.getType() == RealmList.class && json.has(field.getName())) {
                excludeFields.add(field.getName());
            }
        }
        E object = realm.createObjectInternal(clazz, true, excludeFields);
        Table table = realm.getTable(clazz);
        long rowIndex = rowIndexOf(object);
        for (OsObjectSchemaInfo.Property property : table.getSchemaInfo().getProperties()) {
            if (!json.has(property.name)) {
                continue;
            }
            Object value = null;
            Class<? extends RealmModel> linkedClass = property.linkedClassName == null ? null : DefaultRealmModuleMediator.getModelClass(property.linkedClassName);
            if (json.isNull(property.name)) {
                value = property.type == RealmFieldType.LIST ? new ArrayList<Long>() : null;
            } else if (property.type == RealmFieldType.OBJECT) {
                value = rowIndexOf(DefaultRealmModuleMediator.createOrUpdateUsingJsonObject(linkedClass, realm, json.getJSONObject(property.name), update));
            } else if (property.type == RealmFieldType.LIST) {
                List<Long> links = new ArrayList<Long>();
                JSONArray array = json.getJSONArray(property.name);
                for (int i = 0; i < array.length(); i++) {
                    links.add(rowIndexOf(DefaultRealmModuleMediator.createOrUpdateUsingJsonObject(linkedClass, realm, array.getJSONObject(i), update)));
                }
                value = links;
            } else if (property.type == RealmFieldType.INTEGER) {
                value = json.getInt(property.name);
            } else if (property.type == RealmFieldType.BOOLEAN) {
                value = json.getBoolean(property.name);
            } else {
                value = json.getString(property.name);
            }
            table.setValue(table.getColumnIndex(property.name), rowIndex, value);
        }
        return object;
    }

    /** Reads an unmanaged object from the stream, then copies it into the Realm. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createUsingJsonStream(Realm realm, Class<E> clazz, JsonReader reader) throws IOException {
        E object = newUnmanagedInstance(clazz);
        Map<String, Field> fields = getFields(clazz);
        reader.beginObject();
        while (reader.hasNext()) {
            Field field = fields.get(reader.nextName());
            if (field == null) {
                reader.skipValue();
                continue;
            }
            Class<?> type = field.getType();
            Object value = null;
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                if (type.isPrimitive()) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
                }
            } else if (type == RealmList.class) {
                Class<RealmModel> itemType = (Class<RealmModel>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                RealmList<RealmModel> list = new RealmList<RealmModel>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(DefaultRealmModuleMediator.createUsingJsonStream(itemType, realm, reader));
                }
                reader.endArray();
                value = list;
            } else if (RealmModel.class.isAssignableFrom(type)) {
                value = DefaultRealmModuleMediator.createUsingJsonStream((Class<RealmModel>) type, realm, reader);
            } else if (type == String.class) {
                value = reader.nextString();
            } else if (type == boolean.class || type == Boolean.class) {
                value = reader.nextBoolean();
            } else {
                value = reader.nextInt();
            }
            write(field, object, value);
        }
        reader.endObject();
        return realm.copyToRealm(object);
    }

    static long rowIndexOf(RealmModel managed) {
        return ((RealmObjectProxy) managed).realmGet$proxyState().getRow$realm().getIndex();
    }

    private static <E> E newUnmanagedInstance(Class<E> clazz) {
        try {
            return clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + clazz, e);
        }
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
