/*
 * Holds one cache failure as an error code plus a description, both fixed at construction and read
 * back through the getters or printed by toString.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

public final class NativeCacheError {
    final NativeCacheErrorCodes mErrorCode;
    final String mErrorDescription;

    public NativeCacheError(@NonNull NativeCacheErrorCodes ErrorCode, @NonNull String ErrorDescription) {
        this.mErrorCode = ErrorCode;
        this.mErrorDescription = ErrorDescription;
    }

    @NonNull
    public final NativeCacheErrorCodes getErrorCode() {
        return this.mErrorCode;
    }

    @NonNull
    public final String getErrorDescription() {
        return this.mErrorDescription;
    }

    @Override
    public final String toString() {
        // Prints both fields, for example NativeCacheError{mErrorCode=X,mErrorDescription=Y} for
        // code X and description Y.
        return "NativeCacheError{mErrorCode=" + this.mErrorCode + ",mErrorDescription=" + this.mErrorDescription + "}";
    }
}
