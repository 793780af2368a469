package com.pspdfkit.document.providers;

import android.support.annotation.NonNull;

/**
 * A data provider that the document can also be saved to: a write starts, receives the new
 * content in order, and finishes.
 */
public interface WritableDataProvider extends DataProvider {
    /** Whether the provider can take a write now. */
    boolean canWrite();

    /** Starts replacing the whole content; false if it cannot. */
    boolean startWrite();

    /** Appends bytes of the new content; false if they could not be written. */
    boolean write(@NonNull byte[] data);

    /** Ends the write, so the new content replaces the old; false if that failed. */
    boolean finishWrite();
}
