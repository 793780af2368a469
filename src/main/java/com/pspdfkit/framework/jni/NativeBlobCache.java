/*
 * Defines a byte-array cache keyed by strings, where every operation comes in a blocking form and
 * an Async form that reports through a handler. CppProxy is the concrete form: it holds a native
 * handle and forwards each call, unchanged, to a native method with that handle as the first
 * argument. The handle is released by destroy, called directly or from finalize, and an
 * AtomicBoolean makes that release happen at most once.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeBlobCache {
    public abstract void clear();

    /**
     * Each Async method takes a non-null handler that receives the outcome instead of a return
     * value: getAsync reports to a retrieve handler, the others to a generic handler.
     */
    public abstract void clearAsync(@NonNull NativeCacheGenericHandler handler);

    public abstract long currentCacheSize();

    /**
     * Declared non-null, so callers read the outcome from the returned result object instead of
     * checking for null.
     */
    @NonNull
    public abstract NativeCacheBlobRetrieveResult get(@NonNull String key);

    public abstract void getAsync(@NonNull String key, @NonNull NativeCacheBlobRetrieveHandler handler);

    public abstract boolean hasEntry(@NonNull String key);

    public abstract long maxCacheSize();

    public abstract void put(@NonNull String key, @NonNull byte[] value, @Nullable NativeCacheBlobPutOptions options);

    public abstract void putAsync(@NonNull String key, @NonNull byte[] value, @Nullable NativeCacheBlobPutOptions options, @NonNull NativeCacheGenericHandler handler);

    public abstract void remove(@NonNull String key);

    public abstract void removeAsync(@NonNull String key, @NonNull NativeCacheGenericHandler handler);

    public abstract void setMaxCacheSize(long maxCacheSize);

    public abstract void setMaxCacheSizeAsync(long maxCacheSize, @NonNull NativeCacheGenericHandler handler);

    /**
     * Keeps no state beyond the handle and does no checking in Java, so keys, values, options and
     * handlers reach the native methods exactly as given.
     */
    public static final class CppProxy extends NativeBlobCache {
        /**
         * Set to true by the first destroy call; later calls see true and skip the native release.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Opaque native handle, checked to be non-zero at construction and sent as the first
         * argument of every native call.
         */
        private final long nativeRef;

        private native void nativeDestroy(long nativeRef);

        private native void native_clear(long nativeRef);

        private native void native_clearAsync(long nativeRef, NativeCacheGenericHandler handler);

        private native long native_currentCacheSize(long nativeRef);

        private native NativeCacheBlobRetrieveResult native_get(long nativeRef, String key);

        private native void native_getAsync(long nativeRef, String key, NativeCacheBlobRetrieveHandler handler);

        private native boolean native_hasEntry(long nativeRef, String key);

        private native long native_maxCacheSize(long nativeRef);

        private native void native_put(long nativeRef, String key, byte[] value, NativeCacheBlobPutOptions options);

        private native void native_putAsync(long nativeRef, String key, byte[] value, NativeCacheBlobPutOptions options, NativeCacheGenericHandler handler);

        private native void native_remove(long nativeRef, String key);

        private native void native_removeAsync(long nativeRef, String key, NativeCacheGenericHandler handler);

        private native void native_setMaxCacheSize(long nativeRef, long maxCacheSize);

        private native void native_setMaxCacheSizeAsync(long nativeRef, long maxCacheSize, NativeCacheGenericHandler handler);

        /**
         * Private, so only this class or JNI code can create a proxy; a zero handle is rejected
         * with a RuntimeException before it is stored.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        public final void destroy() {
            // getAndSet returns the previous value and sets true in one atomic step, so if two
            // threads race, only the one that saw false calls nativeDestroy.
            boolean shouldDestroy = !this.destroyed.getAndSet(true);
            if (shouldDestroy) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        protected final void finalize() throws Throwable {
            // Releases the handle if the owner never called destroy; after an explicit destroy
            // this call does nothing because of the flag.
            destroy();
            super.finalize();
        }

        @Override
        public final boolean hasEntry(String key) {
            return native_hasEntry(this.nativeRef, key);
        }

        @Override
        public final void setMaxCacheSize(long maxCacheSize) {
            native_setMaxCacheSize(this.nativeRef, maxCacheSize);
        }

        @Override
        public final void setMaxCacheSizeAsync(long maxCacheSize, NativeCacheGenericHandler handler) {
            native_setMaxCacheSizeAsync(this.nativeRef, maxCacheSize, handler);
        }

        @Override
        public final long maxCacheSize() {
            return native_maxCacheSize(this.nativeRef);
        }

        @Override
        public final long currentCacheSize() {
            return native_currentCacheSize(this.nativeRef);
        }

        @Override
        public final void put(String key, byte[] value, NativeCacheBlobPutOptions options) {
            native_put(this.nativeRef, key, value, options);
        }

        @Override
        public final NativeCacheBlobRetrieveResult get(String key) {
            return native_get(this.nativeRef, key);
        }

        @Override
        public final void remove(String key) {
            native_remove(this.nativeRef, key);
        }

        @Override
        public final void putAsync(String key, byte[] value, NativeCacheBlobPutOptions options, NativeCacheGenericHandler handler) {
            native_putAsync(this.nativeRef, key, value, options, handler);
        }

        @Override
        public final void getAsync(String key, NativeCacheBlobRetrieveHandler handler) {
            native_getAsync(this.nativeRef, key, handler);
        }

        @Override
        public final void removeAsync(String key, NativeCacheGenericHandler handler) {
            native_removeAsync(this.nativeRef, key, handler);
        }

        @Override
        public final void clear() {
            native_clear(this.nativeRef);
        }

        @Override
        public final void clearAsync(NativeCacheGenericHandler handler) {
            native_clearAsync(this.nativeRef, handler);
        }
    }
}
