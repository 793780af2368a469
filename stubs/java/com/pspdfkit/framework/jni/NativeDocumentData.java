package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one document's data in the native data store. Each value keeps its type; a getter
 * returns null when the key holds nothing or a value of another type. Every change is written to
 * the store's file at once.
 */
public final class NativeDocumentData {
    @NonNull private final NativeDocumentDataStore store;
    @NonNull private final String uid;

    NativeDocumentData(@NonNull NativeDocumentDataStore store, @NonNull String uid) {
        this.store = store;
        this.uid = uid;
    }

    @Nullable
    private JsonElement value(@NonNull String key, @NonNull String type) {
        JsonObject entry = store.entry(uid, false);
        JsonObject value = entry == null ? null : entry.getAsJsonObject("values").getAsJsonObject(key);
        return value != null && type.equals(value.get("type").getAsString()) ? value.get("value") : null;
    }

    private void put(@NonNull String key, @NonNull String type, @Nullable JsonElement value) {
        synchronized (store) {
            JsonObject values = store.entry(uid, true).getAsJsonObject("values");
            if (value == null) {
                values.remove(key);
            } else {
                JsonObject typed = new JsonObject();
                typed.addProperty("type", type);
                typed.add("value", value);
                values.add(key, typed);
            }
            store.changed(uid);
        }
    }

    @NonNull
    public ArrayList<String> getKeys() {
        synchronized (store) {
            JsonObject entry = store.entry(uid, false);
            return entry == null ? new ArrayList<String>() : new ArrayList<>(entry.getAsJsonObject("values").keySet());
        }
    }

    @Nullable
    public Integer getInt(@NonNull String key) {
        synchronized (store) {
            JsonElement value = value(key, "int");
            return value == null ? null : value.getAsInt();
        }
    }

    @Nullable
    public Float getFloat(@NonNull String key) {
        synchronized (store) {
            JsonElement value = value(key, "float");
            return value == null ? null : value.getAsFloat();
        }
    }

    @Nullable
    public String getString(@NonNull String key) {
        synchronized (store) {
            JsonElement value = value(key, "string");
            return value == null ? null : value.getAsString();
        }
    }

    @Nullable
    public ArrayList<Integer> getIntList(@NonNull String key) {
        synchronized (store) {
            JsonElement value = value(key, "intList");
            if (value == null) {
                return null;
            }
            ArrayList<Integer> list = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(item.getAsInt());
            }
            return list;
        }
    }

    @Nullable
    public ArrayList<Float> getFloatList(@NonNull String key) {
        synchronized (store) {
            JsonElement value = value(key, "floatList");
            if (value == null) {
                return null;
            }
            ArrayList<Float> list = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(item.getAsFloat());
            }
            return list;
        }
    }

    @Nullable
    public ArrayList<String> getStringList(@NonNull String key) {
        synchronized (store) {
            JsonElement value = value(key, "stringList");
            if (value == null) {
                return null;
            }
            ArrayList<String> list = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                list.add(item.getAsString());
            }
            return list;
        }
    }

    public void putInt(@NonNull String key, int value) {
        put(key, "int", new JsonPrimitive(value));
    }

    public void putFloat(@NonNull String key, float value) {
        put(key, "float", new JsonPrimitive(value));
    }

    public void putString(@NonNull String key, @Nullable String value) {
        put(key, "string", value == null ? null : new JsonPrimitive(value));
    }

    public void putIntList(@NonNull String key, @Nullable ArrayList<Integer> list) {
        put(key, "intList", toArray(list));
    }

    public void putFloatList(@NonNull String key, @Nullable ArrayList<Float> list) {
        put(key, "floatList", toArray(list));
    }

    public void putStringList(@NonNull String key, @Nullable ArrayList<String> list) {
        put(key, "stringList", toArray(list));
    }

    @Nullable
    private static JsonArray toArray(@Nullable List<?> list) {
        if (list == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (Object item : list) {
            if (item instanceof Number) {
                array.add((Number) item);
            } else {
                array.add((String) item);
            }
        }
        return array;
    }

    public void clearKey(@NonNull String key) {
        put(key, "", null);
    }

    /** Drops every value of this document. */
    public void clear() {
        synchronized (store) {
            JsonObject entry = store.entry(uid, false);
            if (entry != null) {
                entry.add("values", new JsonObject());
                store.changed(uid);
            }
        }
    }
}
