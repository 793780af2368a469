/*
 * Extends the shape defaults for line annotations. Colour, thickness, border-style presets and the
 * fill getters are inherited, while the supported properties swap fill colour for line ends and
 * their fill colour. Both line ends default to NONE. Ten end types are offered through a list
 * built on first request and then cached.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Default provider for line annotations.
 */
public class LineAnnotationDefaultsProvider extends ShapeAnnotationDefaultsProvider
    implements AnnotationDefaultsLineEndTypeProvider {

    /**
     * Null until the first getAvailableLineEndTypes call fills it; after that the same list is
     * reused.
     */
    @Nullable
    private ArrayList<LineEndType> lineEndTypes;

    /**
     * Returned as-is by getDefaultLineEnds, so every caller gets this same pair, with the first
     * and second ends both NONE.
     */
    @NonNull
    private Pair<LineEndType, LineEndType> defaultLineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    /**
     * Uses the LINE tool, so the default colour is the one stored for lines.
     */
    public LineAnnotationDefaultsProvider(@NonNull final Context context) {
        super(context, AnnotationTool.LINE);
    }

    /**
     * The superclass maps the type to its tool with fromAnnotationType before storing it.
     */
    public LineAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationType annotationType) {
        super(context, annotationType);
    }

    public LineAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationTool annotationTool) {
        super(context, annotationTool);
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Unlike the shape set, FILL_COLOR is left out, even though the inherited fill getters
        // still answer.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS,
            AnnotationProperty.BORDER_STYLE,
            AnnotationProperty.LINE_ENDS,
            AnnotationProperty.LINE_ENDS_FILL_COLOR);
    }

    @Override
    public @NonNull Pair<LineEndType, LineEndType> getDefaultLineEnds() {
        return defaultLineEnds;
    }

    @Override
    @NonNull
    public List<LineEndType> getAvailableLineEndTypes() {
        // Lazy list creation is not thread-safe.
        if (lineEndTypes == null) {
            // Capacity 10 matches the ten end types added below.
            lineEndTypes = new ArrayList<>(10);
            lineEndTypes.add(LineEndType.NONE);
            lineEndTypes.add(LineEndType.SQUARE);
            lineEndTypes.add(LineEndType.CIRCLE);
            lineEndTypes.add(LineEndType.DIAMOND);
            lineEndTypes.add(LineEndType.OPEN_ARROW);
            lineEndTypes.add(LineEndType.CLOSED_ARROW);
            lineEndTypes.add(LineEndType.BUTT);
            lineEndTypes.add(LineEndType.REVERSE_OPEN_ARROW);
            lineEndTypes.add(LineEndType.REVERSE_CLOSED_ARROW);
            lineEndTypes.add(LineEndType.SLASH);
        }
        // Each call wraps the cached list in a new read-only view, so callers cannot add or remove
        // end types but all share the same backing list.
        return Collections.unmodifiableList(lineEndTypes);
    }
}
