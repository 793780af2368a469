package com.pspdfkit.datastructures;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * A date that can't be changed after it was made.
 */
public final class ImmutableDate extends Date {

    public ImmutableDate(@NonNull Date date) {
        // Copies only the time value, so later changes to the given date don't reach this one.
        super(date.getTime());
    }

    @Override
    @Deprecated
    public void setTime(long time) {
        throw new UnsupportedOperationException("ImmutableDate can't be changed.");
    }
}
