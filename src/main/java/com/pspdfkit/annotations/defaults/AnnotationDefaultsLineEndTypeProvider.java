package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * The default line ends and the line ends to choose from.
 */
public interface AnnotationDefaultsLineEndTypeProvider extends AnnotationDefaultsProvider {
    /**
     * Never null. The pair holds one line end type for each end of the line.
     */
    @NonNull
    Pair<LineEndType, LineEndType> getDefaultLineEnds();

    @NonNull
    List<LineEndType> getAvailableLineEndTypes();
}
