/*
 * Turns the selected annotation's supported properties into inspector pickers and shows them in a
 * bottom sheet that is created on first use. The editing-mode callbacks bind it to the editing
 * controller and unbind it again; every show and every pick reads the selected annotation through
 * that controller. The controller field is null outside the mode, so show then finds no views and
 * saveAnnotation does nothing. Each picker's listener writes its value straight onto the
 * annotation captured when the views were built, then asks the controller to save. The shown flag
 * guards hide and decides whether a selection change rebuilds the sheet.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsBorderStyleProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsFillColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsLineEndTypeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsTextSizeProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsThicknessProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.defaults.AnnotationProperty;
import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePickerInspectorView;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView;
import com.pspdfkit.ui.inspector.views.LineEndTypePickerInspectorView;
import com.pspdfkit.ui.inspector.views.SliderPickerInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The property inspector of the annotation being edited, in a bottom sheet over the pages: a
 * picker for each property that the defaults provider of its type supports. A pick changes the
 * annotation and saves it. It binds itself to the editing controller when the editing mode starts,
 * which then shows and hides it.
 */
public final class AnnotationEditingInspectorController extends AnnotationInspectorFactory
        implements AnnotationInspectorController, AnnotationManager.OnAnnotationEditingModeChangeListener {
    /**
     * The parent the sheet is added to on the first show; nothing here removes it again.
     */
    @NonNull private final ViewGroup container;
    /**
     * Set while the editing mode runs and cleared on exit; show, hasAnnotationInspector and
     * saveAnnotation all treat null as no selection.
     */
    @Nullable private AnnotationEditingController controller;
    /**
     * Null until the first show that has views, then reused for every later show, with its content
     * replaced each time.
     */
    @Nullable private BottomSheetLayout<PropertyInspector> sheet;
    /** Whether the sheet is shown (or sliding in); it is hidden while it slides out. */
    private boolean shown;

    /** The sheet is added to the container (a frame over the pages) when first shown. */
    public AnnotationEditingInspectorController(@NonNull Context context, @NonNull AnnotationPreferencesManager preferencesManager,
                                                @NonNull AnnotationDefaultsManager defaultsManager, @NonNull ViewGroup container) {
        // The base factory holds the context and defaults manager used below and supplies the
        // picker-creating methods.
        super(context, preferencesManager, defaultsManager);
        this.container = container;
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        // Kept so that show and the pickers' saves reach the controller that is now active.
        this.controller = controller;
        controller.bindAnnotationInspectorController(this);
    }

    /** Another annotation is selected: a shown inspector shows its properties. */
    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        // show(false) swaps in the pickers for the new selection without animation, and hides the
        // sheet if the new annotation yields none. A hidden inspector stays hidden.
        if (shown) {
            show(false);
        }
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        // Hides with animation while the controller is still bound, then unbinds and clears the
        // field so later picks no longer save.
        hide(true);
        controller.unbindAnnotationInspectorController();
        this.controller = null;
    }

    /** Whether the selected annotation has properties to pick. */
    @Override
    public boolean hasAnnotationInspector() {
        // Example: with no controller or no selected annotation this is null and the method
        // returns false.
        final Annotation annotation = controller == null ? null : controller.getCurrentlySelectedAnnotation();
        final AnnotationDefaultsProvider provider = annotation == null ? null
                : defaultsManager.getAnnotationDefaultsProvider(annotation.getType(), AnnotationDefaultsProvider.class);
        // A type with no provider, or whose provider lists no supported properties, has nothing to
        // pick.
        return provider != null && !provider.getSupportedProperties().isEmpty();
    }

    @Override
    public void toggleAnnotationInspector(boolean animated) {
        if (shown) {
            hide(animated);
        } else {
            show(animated);
        }
    }

    private void hide(boolean animated) {
        // The flag check stops a second hide from reaching the sheet. The sheet is non-null
        // whenever shown is true, because show creates it before setting the flag.
        if (shown) {
            shown = false;
            sheet.hide(animated);
        }
    }

    private void show(boolean animated) {
        // The selection is read at call time, so a toggle after a selection change shows the new
        // annotation.
        final Annotation annotation = controller == null ? null : controller.getCurrentlySelectedAnnotation();
        final List<PropertyInspectorView> views = annotation == null ? new ArrayList<PropertyInspectorView>() : createInspectorViews(annotation);
        // No selection, no provider, or only null pickers all lead here: a shown sheet is hidden
        // and a hidden one is left alone.
        if (views.isEmpty()) {
            hide(animated);
            return;
        }
        // The sheet is created once and added to the container once.
        if (sheet == null) {
            sheet = new BottomSheetLayout<>(context);
            container.addView(sheet);
        }
        // A fresh inspector is built on every show, titled with the annotation type's display
        // name.
        final PropertyInspector inspector = new PropertyInspector(context);
        inspector.setTitle(context.getString(AnnotationUtils.getAnnotationTypeNameRes(annotation.getType())));
        inspector.setInspectorViews(views);
        sheet.setContentView(inspector);
        // The sheet is made visible and flagged as shown before any animation, so a toggle during
        // the slide-in hides it.
        sheet.setVisibility(View.VISIBLE);
        shown = true;
        // An animated show is handed to a ShowOnLayoutListener registered for the sheet's next
        // global layout; otherwise the sheet is shown at once.
        if (animated) {
            ViewUtils.addOnGlobalLayoutListener(sheet, new ShowOnLayoutListener(sheet));
        } else {
            sheet.show();
        }
    }

    @NonNull
    private List<PropertyInspectorView> createInspectorViews(@NonNull final Annotation annotation) {
        final List<PropertyInspectorView> views = new ArrayList<>();
        final AnnotationType type = annotation.getType();
        // The base provider decides which properties get pickers, and without one the list stays
        // empty. The typed providers fetched below may be null and are passed to the factory
        // methods as they are.
        final AnnotationDefaultsProvider provider = defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsProvider.class);
        if (provider == null) {
            return views;
        }
        // Fetched once because two cases share it.
        final AnnotationDefaultsFillColorProvider fillColors = defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsFillColorProvider.class);
        // One listener serves both the fill-colour and the line-end fill-colour pickers, since
        // both write the annotation's fill colour.
        final ColorPickerInspectorView.ColorPickerListener fillColorListener = new ColorPickerInspectorView.ColorPickerListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color) {
                annotation.setFillColor(color);
                saveAnnotation();
            }
        };
        // Pickers appear in the order the provider lists its properties; a factory method that
        // returns null adds nothing (see add).
        for (AnnotationProperty property : provider.getSupportedProperties()) {
            switch (property) {
                case COLOR:
                    // Each listener writes the picked value onto the annotation captured here and
                    // saves at once, so every pick is its own save.
                    add(views, createForegroundColorPicker(defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsColorProvider.class),
                            annotation.getColor(), new ColorPickerInspectorView.ColorPickerListener() {
                                @Override
                                public void onColorPicked(@NonNull ColorPickerInspectorView view, @ColorInt int color) {
                                    annotation.setColor(color);
                                    saveAnnotation();
                                }
                            }));
                    break;
                case FILL_COLOR:
                    add(views, createFillColorPicker(fillColors, annotation.getFillColor(), fillColorListener));
                    break;
                case LINE_ENDS_FILL_COLOR:
                    add(views, createLineEndFillColorPicker(fillColors, annotation.getFillColor(), fillColorListener));
                    break;
                case THICKNESS:
                    // The slider starts at the annotation's current line width as AnnotationUtils
                    // reads it.
                    add(views, createThicknessPicker(defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsThicknessProvider.class),
                            AnnotationUtils.getAnnotationLineWidth(annotation), new SliderPickerInspectorView.SliderPickerListener() {
                                @Override
                                public void onValuePicked(@NonNull SliderPickerInspectorView view, int value) {
                                    AnnotationUtils.setAnnotationLineWidth(annotation, value);
                                    saveAnnotation();
                                }
                            }));
                    break;
                case TEXT_SIZE:
                    add(views, createTextSizePicker(defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsTextSizeProvider.class),
                            AnnotationUtils.getFreeTextSize(annotation), new SliderPickerInspectorView.SliderPickerListener() {
                                @Override
                                public void onValuePicked(@NonNull SliderPickerInspectorView view, int value) {
                                    AnnotationUtils.setFreeTextSize(annotation, value);
                                    saveAnnotation();
                                }
                            }));
                    break;
                case BORDER_STYLE:
                    // A preset sets the style and the dash array together, so a dashed preset
                    // brings its dash pattern with it.
                    add(views, createBorderStylePicker(defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsBorderStyleProvider.class),
                            annotation.getBorderStyle(), annotation.getBorderDashArray(), new BorderStylePickerInspectorView.BorderStylePickerListener() {
                                @Override
                                public void onBorderStylePicked(@NonNull BorderStylePickerInspectorView view, @NonNull BorderStylePreset preset) {
                                    annotation.setBorderStyle(preset.getBorderStyle());
                                    annotation.setBorderDashArray(preset.getDashArray());
                                    saveAnnotation();
                                }
                            }));
                    break;
                case LINE_ENDS:
                    final AnnotationDefaultsLineEndTypeProvider lineEnds =
                            defaultsManager.getAnnotationDefaultsProvider(type, AnnotationDefaultsLineEndTypeProvider.class);
                    // An annotation without line ends (a null pair) gets neither picker.
                    final Pair<LineEndType, LineEndType> ends = AnnotationUtils.getLineEnds2(annotation);
                    if (ends != null) {
                        // The start picker opens on ends.first and the end picker on ends.second;
                        // the two share one kind of listener, which tells them apart by view id.
                        add(views, createLineEndTypePicker(lineEnds, ends.first, context.getString(R.string.pspdf__picker_line_start), true,
                                lineEndListener(annotation)));
                        add(views, createLineEndTypePicker(lineEnds, ends.second, context.getString(R.string.pspdf__picker_line_end), false,
                                lineEndListener(annotation)));
                    }
                    break;
                // Properties without a case here get no picker.
                default:
                    break;
            }
        }
        return views;
    }

    @NonNull
    private LineEndTypePickerInspectorView.LineEndTypePickerListener lineEndListener(@NonNull final Annotation annotation) {
        // A fresh listener is made for each picker, but both behave alike.
        return new LineEndTypePickerInspectorView.LineEndTypePickerListener() {
            @Override
            public void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView view, @NonNull LineEndType lineEndType) {
                // The ends are read again at pick time so the unpicked end keeps its latest value.
                // Example: if the end was just changed, picking a start writes the new start
                // together with that changed end, not the end shown when the views were built.
                final Pair<LineEndType, LineEndType> ends = AnnotationUtils.getLineEnds2(annotation);
                // Any view whose id is not the start picker's is treated as the end picker.
                if (view.getId() == R.id.pspdf__annotation_inspector_view_line_start_picker) {
                    AnnotationUtils.setLineEnds2(annotation, lineEndType, ends.second);
                } else {
                    AnnotationUtils.setLineEnds2(annotation, ends.first, lineEndType);
                }
                saveAnnotation();
            }
        };
    }

    /**
     * Drops null pickers, which the factory methods may return.
     */
    private static void add(@NonNull List<PropertyInspectorView> views, @Nullable PropertyInspectorView view) {
        if (view != null) {
            views.add(view);
        }
    }

    /** Writes the picked property to the document, so that the page shows it. */
    private void saveAnnotation() {
        // After the editing mode ends the controller is null, so a late pick changes the
        // annotation object but saves nothing.
        if (controller != null) {
            controller.saveCurrentlySelectedAnnotation();
        }
    }
}
