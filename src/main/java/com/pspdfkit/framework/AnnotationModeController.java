package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation creation mode of a fragment's document view: the active tool with its style, and a
 * handler of the tool on the {@link PageModeHost} of each page shown, which makes the tool's
 * annotations from the touches on that page.
 * <p>
 * The style starts from the user's choices and the tool's defaults each time a tool is chosen;
 * changing it tells the annotation manager's creation mode settings listeners.
 */
public final class AnnotationModeController implements AnnotationCreationController {
    @NonNull private final PdfFragment fragment;
    @NonNull private final DocumentView documentView;

    /** The handlers attached to pages now. */
    @NonNull public final List<AnnotationToolModeHandler> handlers = new ArrayList<>();

    /**
     * NONE whenever the mode is off; exiting resets it.
     */
    @NonNull private AnnotationTool activeAnnotationTool = AnnotationTool.NONE;
    private boolean active;

    @ColorInt private int color;
    @ColorInt private int fillColor;
    private float thickness;
    @NonNull private BorderStyle borderStyle = BorderStyle.SOLID;
    @Nullable private List<Integer> borderDashArray;
    @NonNull private Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

    public AnnotationModeController(@NonNull PdfFragment fragment, @NonNull DocumentView documentView) {
        this.fragment = fragment;
        this.documentView = documentView;
        documentView.setAnnotationModeController(this);
    }

    //region Mode

    /**
     * Makes the tool the active one: the handler of the tool before ends on each page (saving what
     * it made), and each page shown gets a handler of the new tool.
     */
    public void enterAnnotationCreationMode(@NonNull AnnotationTool tool) {
        // Read before active is set, so listeners hear of a change of tool rather than a new
        // start.
        final boolean changing = active;
        // The old tool's handlers end while the old tool is still the active one.
        detachFromPages();
        activeAnnotationTool = tool;
        active = true;
        // Comes after the tool is set because it reads the active tool. Every choice of tool
        // resets the style, so any values set before are lost.
        loadStyle();
        for (int i = 0; i < documentView.getPageCount(); i++) {
            final PageLayout page = documentView.getPageLayout(i);
            // Pages not laid out yet are null here; they get a handler through attachToPage once
            // shown.
            if (page != null) {
                attachToPage(page);
            }
        }
        if (changing) {
            getAnnotationManager().dispatchChangeCreationMode(this);
        } else {
            getAnnotationManager().dispatchEnterCreationMode(this);
        }
    }

    /** Ends the mode: each page's handler saves what it made and leaves the page. */
    public void exitAnnotationCreationMode() {
        // Exiting while off is a no-op, and listeners hear nothing.
        if (!active) {
            return;
        }
        detachFromPages();
        active = false;
        activeAnnotationTool = AnnotationTool.NONE;
        getAnnotationManager().dispatchExitCreationMode(this);
    }

    public boolean isActive() {
        return active;
    }

    /** Gives a page (shown now, or newly shown while the mode is on) a handler of the active tool. */
    public void attachToPage(@NonNull PageLayout page) {
        // Pages shown while the mode is off get no handler.
        if (!active) {
            return;
        }
        final PageModeHost host = page.getModeHost();
        // Ends any handler already on the page, so each page holds at most one and attaching twice
        // replaces it.
        host.onDetach();
        final AnnotationToolModeHandler handler = createHandler(activeAnnotationTool);
        host.currentModeHandler = handler;
        handler.attach(host, host.eventBus);
        host.refreshHandlers();
    }

    private void detachFromPages() {
        for (int i = 0; i < documentView.getPageCount(); i++) {
            final PageLayout page = documentView.getPageLayout(i);
            if (page != null) {
                page.getModeHost().onDetach();
            }
        }
    }

    @NonNull
    private AnnotationToolModeHandler createHandler(@NonNull AnnotationTool tool) {
        switch (tool) {
            case INK:
                return new InkModeHandler(this);
            case NOTE:
                return new NoteCreationHandler(this);
            case FREETEXT:
                return new FreeTextModeHandler(this);
            case HIGHLIGHT:
                return new HighlightModeHandler(this);
            case SQUIGGLY:
                return new SquigglyAnnotationCreator(this);
            case STRIKEOUT:
                return new StrikeOutAnnotationCreator(this);
            case STAMP:
                return new StampAnnotationCreator(this);
            case IMAGE:
                return new ImageStampModeHandler(this);
            case CAMERA:
                return new CameraStampModeHandler(this);
            case LINE:
                return new LineModeHandler(this);
            case SQUARE:
                return new SquareAnnotationCreator(this);
            case CIRCLE:
                return new CircleAnnotationModeHandler(this);
            case POLYGON:
                return new PolygonShapeHandler(this);
            case POLYLINE:
                return new PolylineShapeHandler(this);
            default:
                // No handler makes annotations of the other tools; touches go on to the page.
                return new NoOpModeHandler(this);
        }
    }

    //endregion

    //region Handler bookkeeping

    public void onHandlerAttached(@NonNull AnnotationToolModeHandler handler) {
        // A handler may report its attach more than once; the list holds it only once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /** The handler left its page, after saving what it made. */
    public void onHandlerUnregistered(@NonNull AnnotationToolModeHandler handler) {
        // Removing a handler that is not in the list does nothing.
        handlers.remove(handler);
    }

    /** The handler was released with its page. */
    public void onHandlerReleasedWithPage(@NonNull AnnotationToolModeHandler handler) {
        handlers.remove(handler);
    }

    //endregion

    //region Style

    private void loadStyle() {
        final AnnotationPreferencesManager preferences = fragment.getAnnotationPreferences();
        final AnnotationDefaultsManager defaults = fragment.getAnnotationDefaults();
        final AnnotationType type = activeAnnotationTool.toAnnotationType();
        // Without preferences the colour is 0, a fully transparent colour.
        color = preferences == null ? 0 : preferences.getColor(activeAnnotationTool);

        final AnnotationDefaultsFillColorProvider fill = defaults == null ? null
                : defaults.getAnnotationDefaultsProvider(type, AnnotationDefaultsFillColorProvider.class);
        fillColor = fill == null ? 0 : fill.getDefaultFillColor();

        // The free text tool's thickness is its text size.
        final AnnotationDefaultsTextSizeProvider textSize = defaults == null ? null
                : defaults.getAnnotationDefaultsProvider(type, AnnotationDefaultsTextSizeProvider.class);
        final AnnotationDefaultsThicknessProvider thicknessProvider = defaults == null ? null
                : defaults.getAnnotationDefaultsProvider(type, AnnotationDefaultsThicknessProvider.class);
        // A text size provider wins over a thickness provider, and with neither the thickness is
        // 1. For example, a tool with both a text size of 18 and a thickness of 2 gets 18.
        thickness = textSize != null ? textSize.getDefaultTextSize()
                : thicknessProvider != null ? thicknessProvider.getDefaultThickness() : 1f;

        final AnnotationDefaultsBorderStyleProvider border = defaults == null ? null
                : defaults.getAnnotationDefaultsProvider(type, AnnotationDefaultsBorderStyleProvider.class);
        final BorderStylePreset preset = border == null ? null : border.getDefaultBorderStylePreset();
        // With no preset the border is solid and uses the default dashes.
        borderStyle = preset == null ? BorderStyle.SOLID : preset.getBorderStyle();
        borderDashArray = preset == null ? null : preset.getDashArray();

        final AnnotationDefaultsLineEndTypeProvider ends = defaults == null ? null
                : defaults.getAnnotationDefaultsProvider(type, AnnotationDefaultsLineEndTypeProvider.class);
        // With no provider both line ends are NONE.
        lineEnds = ends == null ? new Pair<>(LineEndType.NONE, LineEndType.NONE) : ends.getDefaultLineEnds();
    }

    @Override
    @ColorInt
    public int getColor() {
        return color;
    }

    /** Sets the colour of new annotations, and keeps it as the user's choice for the tool. */
    public void setColor(@ColorInt int color) {
        // Stored under the active tool; with the mode off, that tool is NONE.
        this.color = color;
        final AnnotationPreferencesManager preferences = fragment.getAnnotationPreferences();
        if (preferences != null) {
            preferences.setColor(activeAnnotationTool, color);
        }
        getAnnotationManager().dispatchCreationModeSettingsChange(this);
    }

    @Override
    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(@ColorInt int fillColor) {
        // Only held for now; the next choice of tool reloads it from the defaults. The same goes
        // for thickness, border style and line ends.
        this.fillColor = fillColor;
        getAnnotationManager().dispatchCreationModeSettingsChange(this);
    }

    /** The line width in PDF points, or the text size for free text. */
    @Override
    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
        getAnnotationManager().dispatchCreationModeSettingsChange(this);
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    @Nullable
    public List<Integer> getBorderDashArray() {
        // Returns the list held, not a copy, so changing it changes the mode's style.
        return borderDashArray;
    }

    /** Sets the border style, with the dash array of a dashed border (null for the default dashes). */
    public void setBorderStyle(@NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        this.borderStyle = borderStyle;
        this.borderDashArray = dashArray;
        getAnnotationManager().dispatchCreationModeSettingsChange(this);
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }

    public void setLineEnds(@NonNull Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
        getAnnotationManager().dispatchCreationModeSettingsChange(this);
    }

    //endregion

    //region Host

    @NonNull
    public AnnotationTool getActiveAnnotationTool() {
        return activeAnnotationTool;
    }

    @NonNull
    public PdfFragment getFragment() {
        return fragment;
    }

    @NonNull
    public Context getContext() {
        return documentView.getContext();
    }

    @NonNull
    public PdfConfiguration getConfiguration() {
        return fragment.getConfiguration();
    }

    @NonNull
    public AnnotationManagerImpl getAnnotationManager() {
        return fragment.getAnnotationManager();
    }

    /**
     * Readies a new annotation of the tool before it is added. It needs nothing more from the mode:
     * its page, dates and flags come with it, and the handler sets its style. It is not added to the
     * document here; the handlers add it themselves.
     */
    public void prepareAnnotation(@NonNull Annotation annotation) {
    }

    //endregion
}
