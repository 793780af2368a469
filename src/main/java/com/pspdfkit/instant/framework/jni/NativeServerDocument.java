/*
 * Exposes a server-backed document to Java through an abstract API that covers its identifier,
 * downloading with progress reporting, the local path and opened document, removal of local
 * storage, syncing, authentication tokens, a listener, invalidation and the current state. The
 * nested CppProxy is the implementation given here. It holds a native handle and forwards each
 * abstract method to a private native method of the same shape, passing that handle first. Its
 * native resource is released by destroy(), which performs the release at most once, and
 * finalize() calls destroy() as a fallback.
 */
package com.pspdfkit.instant.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.NativeDocument;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeServerDocument {
    @NonNull
    public abstract String getDocumentIdentifier();

    @Nullable
    public abstract NativeProgressReporter downloadDocument(@NonNull String downloadPath, @NonNull NativeProgressObserver observer);

    public abstract boolean isDownloaded();

    @Nullable
    public abstract String getLocalDocumentPath();

    @Nullable
    public abstract NativeDocument getDocument();

    @Nullable
    public abstract NativeInstantError removeLocalStorage();

    @Nullable
    public abstract NativeInstantError startSyncWithHint(@NonNull NativeSyncRequestHint hint);

    public abstract void updateAuthenticationToken(@NonNull String newToken);

    @Nullable
    public abstract String getJWT();

    @Nullable
    public abstract NativeServerDocumentListener getListener();

    public abstract void setListener(@Nullable NativeServerDocumentListener listener);

    public abstract void invalidate();

    @NonNull
    public abstract NativeServerDocumentState getCurrentState();

    /**
     * No other Java class can call the private constructor. The proxy keeps no document data in
     * Java fields: its state lives behind nativeRef, including the listener, which both
     * setListener and getListener reach through native calls.
     */
    public static final class CppProxy extends NativeServerDocument
    {
        /**
         * Handle passed as the first argument to every native call; the constructor guarantees it
         * is never zero.
         */
        private final long nativeRef;
        /**
         * Lets nativeDestroy run at most once, even when destroy() is called repeatedly, from
         * several threads, or again by finalize().
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused up front, so no native method here is ever handed zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public final void destroy()
        {
            // getAndSet returns the previous value atomically, so only the first caller sees
            // false. The first call sees false and releases the handle; any later call sees true
            // and does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected final void finalize() throws Throwable
        {
            // Releases the handle if destroy() was never called explicitly; after an explicit
            // destroy() this call is a no-op because of the flag.
            destroy();
            super.finalize();
        }

        @Override
        @NonNull
        public final String getDocumentIdentifier()
        {
            // Like every overridden method below, this passes nativeRef to its native counterpart
            // and returns the result unchanged; none of them check the destroyed flag.
            return native_getDocumentIdentifier(this.nativeRef);
        }
        private native String native_getDocumentIdentifier(long nativeRef);

        @Override
        @Nullable
        public final NativeProgressReporter downloadDocument(@NonNull String downloadPath, @NonNull NativeProgressObserver observer)
        {
            // Both arguments go straight to native code; the returned reporter is nullable, so
            // callers must handle a null result.
            return native_downloadDocument(this.nativeRef, downloadPath, observer);
        }
        private native NativeProgressReporter native_downloadDocument(long nativeRef, String downloadPath, NativeProgressObserver observer);

        @Override
        public final boolean isDownloaded()
        {
            return native_isDownloaded(this.nativeRef);
        }
        private native boolean native_isDownloaded(long nativeRef);

        @Override
        @Nullable
        public final String getLocalDocumentPath()
        {
            return native_getLocalDocumentPath(this.nativeRef);
        }
        private native String native_getLocalDocumentPath(long nativeRef);

        @Override
        @Nullable
        public final NativeDocument getDocument()
        {
            return native_getDocument(this.nativeRef);
        }
        private native NativeDocument native_getDocument(long nativeRef);

        @Override
        @Nullable
        public final NativeInstantError removeLocalStorage()
        {
            return native_removeLocalStorage(this.nativeRef);
        }
        private native NativeInstantError native_removeLocalStorage(long nativeRef);

        @Override
        @Nullable
        public final NativeInstantError startSyncWithHint(@NonNull NativeSyncRequestHint hint)
        {
            // Returns a nullable NativeInstantError produced on the native side; the hint is
            // passed through untouched.
            return native_startSyncWithHint(this.nativeRef, hint);
        }
        private native NativeInstantError native_startSyncWithHint(long nativeRef, NativeSyncRequestHint hint);

        @Override
        public final void updateAuthenticationToken(@NonNull String newToken)
        {
            native_updateAuthenticationToken(this.nativeRef, newToken);
        }
        private native void native_updateAuthenticationToken(long nativeRef, String newToken);

        @Override
        @Nullable
        public final String getJWT()
        {
            return native_getJWT(this.nativeRef);
        }
        private native String native_getJWT(long nativeRef);

        @Override
        @Nullable
        public final NativeServerDocumentListener getListener()
        {
            return native_getListener(this.nativeRef);
        }
        private native NativeServerDocumentListener native_getListener(long nativeRef);

        @Override
        public final void setListener(@Nullable NativeServerDocumentListener listener)
        {
            native_setListener(this.nativeRef, listener);
        }
        private native void native_setListener(long nativeRef, NativeServerDocumentListener listener);

        @Override
        public final void invalidate()
        {
            native_invalidate(this.nativeRef);
        }
        private native void native_invalidate(long nativeRef);

        @Override
        @NonNull
        public final NativeServerDocumentState getCurrentState()
        {
            return native_getCurrentState(this.nativeRef);
        }
        private native NativeServerDocumentState native_getCurrentState(long nativeRef);
    }
}
