package com.pspdfkit.document.datastore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.DashArrayUtils;
import com.pspdfkit.framework.jni.NativeDocumentData;
import com.pspdfkit.framework.jni.NativeDocumentDataStore;

import java.util.List;

/**
 * Class representing persistent document data.
 *
 * <p>
 *  This class is used for reading / storing data related to the {@link com.pspdfkit.document.PdfDocument} inside the
 *  {@link DocumentDataStore}. You can get a reference to the data represented by this class by
 *  calling {@link DocumentDataStore#getDataForDocument(com.pspdfkit.document.PdfDocument)}.
 * </p>
 *
 * <p>
 *  The store data is stored under string keys. Each key can either
 *  be a {@link Integer}, a {@link Float}, a {@link String} or a {@link List} of these types.
 * </p>
 *
 * <p>
 *  This class does not hold the data but instead it is a direct interface to the
 *  native document data store, so writes are passed straight through to it.
 * </p>
 *
 * @see DocumentDataStore#getDataForDocument(com.pspdfkit.document.PdfDocument)
 */
public class DocumentData {
    /**
     * Typed against NativeDocumentDataStore, while every read and write in this class goes through
     * nativeData.
     */
    @NonNull
    private final NativeDocumentDataStore nativeDataStore;
    @NonNull
    private final NativeDocumentData nativeData;

    /**
     * Package-private, so instances come from DocumentDataStore.getDataForDocument. That method
     * builds a new wrapper on each call over the same shared native store.
     */
    DocumentData(@NonNull NativeDocumentDataStore nativeDataStore, @NonNull NativeDocumentData nativeData) {
        this.nativeDataStore = nativeDataStore;
        this.nativeData = nativeData;
    }

    /**
     * Returns keys under which data is stored.
     */
    @NonNull
    public List<String> getKeys() {
        return nativeData.getKeys();
    }

    /**
     * Returns int value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @return Gets the value if one is stored. Otherwise returns 0.
     */
    public int getInt(@NonNull String key) {
        // Zero doubles as the "missing" result, so a stored 0 cannot be told apart from an absent
        // key. Use the two-argument overload with a sentinel when that matters.
        return getInt(key, 0);
    }

    /**
     * Returns int value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param defaultValue Default value to return if no value is stored for given key.
     * @return Gets the value if one is stored. Otherwise, returns given default value.
     */
    public int getInt(@NonNull String key, int defaultValue) {
        // The native side reports a missing key as null, which is why the boxed Integer is checked
        // before unboxing; unboxing null directly would throw NullPointerException.
        Integer integer = nativeData.getInt(key);
        // A stored value equal to defaultValue looks the same as an absent key.
        return integer == null ? defaultValue : integer;
    }

    /**
     * Returns float value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @return Gets the value if one is stored. Otherwise, returns 0.
     */
    public float getFloat(@NonNull String key) {
        // As with getInt, 0.0f is returned both for a stored zero and for a missing key.
        return getFloat(key, 0.0f);
    }

    /**
     * Returns float value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param defaultValue Default value to return if no value is stored for given key.
     * @return Gets the value if one is stored. Otherwise, returns given default value.
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        // A null result means no float is stored under the key; it is checked before unboxing for
        // the same reason as in getInt.
        Float floatValue = nativeData.getFloat(key);
        return floatValue == null ? defaultValue : floatValue;
    }

    /**
     * @param key Key under which value is stored, non null.
     * @return Gets the value if one is stored. Otherwise returns null.
     */
    @Nullable
    public String getString(@NonNull String key) {
        return nativeData.getString(key);
    }

    /**
     * @param key Key under which value is stored, non null.
     * @return Gets the value if one is stored. Otherwise returns {@code null}.
     */
    @Nullable
    public List<Integer> getIntList(@NonNull String key) {
        return nativeData.getIntList(key);
    }

    /**
     * @param key Key under which value is stored, non null.
     * @return Gets the value if one is stored. Otherwise returns {@code null}.
     */
    @Nullable
    public List<Float> getFloatList(@NonNull String key) {
        return nativeData.getFloatList(key);
    }

    /**
     * @param key Key under which value is stored, non null.
     * @return Gets the value if one is stored. Otherwise returns {@code null}.
     */
    @Nullable
    public List<String> getStringList(@NonNull String key) {
        return nativeData.getStringList(key);
    }

    /**
     * Stores string value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param value Value to store under given key. Can be null.
     */
    public void putString(@NonNull String key, @Nullable String value) {
        nativeData.putString(key, value);
    }

    /**
     * Stores int value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param value Value to store under given key.
     */
    public void putInt(@NonNull String key, int value) {
        nativeData.putInt(key, value);
    }

    /**
     * Stores float value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param value Value to store under given key.
     */
    public void putFloat(@NonNull String key, float value) {
        nativeData.putFloat(key, value);
    }

    /**
     * Stores string list value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param list Value to store under given key. Can be null.
     */
    public void putStringList(@NonNull String key, @Nullable List<String> list) {
        // The Java list is converted with DashArrayUtils before crossing to native code. All three
        // list setters use this same conversion.
        nativeData.putStringList(key, DashArrayUtils.toNativeList(list));
    }

    /**
     * Stores int list value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param list Value to store under given key. Can be null.
     */
    public void putIntList(@NonNull String key, @Nullable List<Integer> list) {
        nativeData.putIntList(key, DashArrayUtils.toNativeList(list));
    }

    /**
     * Stores float list value under given key.
     *
     * @param key Key under which value is stored, non null.
     * @param list Value to store under given key. Can be null.
     */
    public void putFloatList(@NonNull String key, @Nullable List<Float> list) {
        nativeData.putFloatList(key, DashArrayUtils.toNativeList(list));
    }

    /**
     * Deletes value stored under given key.
     *
     * @param key Key under which the value is stored.
     */
    public void clearValue(@NonNull String key) {
        // Removes only this key. clear() below drops every key of this document.
        nativeData.clearKey(key);
    }

    /**
     * Deletes all data associated with given document.
     */
    public void clear() {
        // Scope is this one document's entry; DocumentDataStore.clear() empties the whole store.
        nativeData.clear();
    }

}
