package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native engine's blob cache ({@link NativeBlobCache.CppProxy} needs the native
 * library): byte blobs in memory, the least recently used dropped first once the size limit is
 * passed. The asynchronous forms run at once and then call their handler.
 */
final class NativeMemoryBlobCache extends NativeBlobCache {
    private final LinkedHashMap<String, byte[]> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long maxSize;
    private long currentSize;

    NativeMemoryBlobCache(long maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void clear() {
        entries.clear();
        currentSize = 0;
    }

    @Override
    public void clearAsync(@NonNull NativeCacheGenericHandler handler) {
        clear();
        handler.completion(null);
    }

    @Override
    public synchronized long currentCacheSize() {
        return currentSize;
    }

    @NonNull
    @Override
    public synchronized NativeCacheBlobRetrieveResult get(@NonNull String key) {
        byte[] value = entries.get(key);
        return value != null
            ? new NativeCacheBlobRetrieveResult(value, null)
            : new NativeCacheBlobRetrieveResult(null, new NativeCacheError(NativeCacheErrorCodes.ENTRY_NOT_FOUND, "No entry for " + key));
    }

    @Override
    public void getAsync(@NonNull String key, @NonNull NativeCacheBlobRetrieveHandler handler) {
        handler.completion(get(key));
    }

    @Override
    public synchronized boolean hasEntry(@NonNull String key) {
        return entries.containsKey(key);
    }

    @Override
    public synchronized long maxCacheSize() {
        return maxSize;
    }

    @Override
    public void put(@NonNull String key, @NonNull byte[] value, @Nullable NativeCacheBlobPutOptions options) {
        store(key, value);
    }

    /** Stores the blob, or reports that it is larger than the whole cache. */
    @Nullable
    private synchronized NativeCacheError store(@NonNull String key, @NonNull byte[] value) {
        remove(key);
        if (value.length > maxSize) {
            return new NativeCacheError(NativeCacheErrorCodes.ENTRY_TOO_LARGE, "Entry " + key + " is larger than the cache.");
        }
        entries.put(key, value);
        currentSize += value.length;
        trim();
        return null;
    }

    @Override
    public void putAsync(@NonNull String key, @NonNull byte[] value, @Nullable NativeCacheBlobPutOptions options,
                         @NonNull NativeCacheGenericHandler handler) {
        handler.completion(store(key, value));
    }

    @Override
    public synchronized void remove(@NonNull String key) {
        byte[] old = entries.remove(key);
        if (old != null) {
            currentSize -= old.length;
        }
    }

    /** Removes every entry whose key starts with the prefix. */
    synchronized void removeWithPrefix(@NonNull String prefix) {
        for (Iterator<Map.Entry<String, byte[]>> it = entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, byte[]> entry = it.next();
            if (entry.getKey().startsWith(prefix)) {
                currentSize -= entry.getValue().length;
                it.remove();
            }
        }
    }

    @Override
    public void removeAsync(@NonNull String key, @NonNull NativeCacheGenericHandler handler) {
        remove(key);
        handler.completion(null);
    }

    @Override
    public synchronized void setMaxCacheSize(long maxCacheSize) {
        maxSize = maxCacheSize;
        trim();
    }

    @Override
    public void setMaxCacheSizeAsync(long maxCacheSize, @NonNull NativeCacheGenericHandler handler) {
        setMaxCacheSize(maxCacheSize);
        handler.completion(null);
    }

    private void trim() {
        Iterator<Map.Entry<String, byte[]>> eldestFirst = entries.entrySet().iterator();
        while (currentSize > maxSize && eldestFirst.hasNext()) {
            currentSize -= eldestFirst.next().getValue().length;
            eldestFirst.remove();
        }
    }
}
