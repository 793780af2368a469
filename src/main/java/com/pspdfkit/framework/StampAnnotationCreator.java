/*
 * Places stamp annotations where the user taps. handleTap converts the tap into page coordinates,
 * stores it, and opens a picker dialog filled from the stamp defaults provider. The dialog reports
 * back through onStampSelected. A custom choice switches the picker to its stamp creator; any
 * other choice is sized, centred on the tap, kept on the page and added. attach reconnects to a
 * picker that is already showing for this page and restores the tap point, and setActive dismisses
 * an open picker. The tap point and dialog reference are the state shared by these calls.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsStampProvider;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.utils.Size;

import java.util.Collections;
import java.util.List;

/**
 * Handles creation of new stamp annotations.
 */
public final class StampAnnotationCreator extends TapModeHandler implements StampPickerDialog.StampPickerDialogListener {

    /** Position of the last screen tap. */
    @Nullable
    private PointF tapPoint;

    /**
     * Picker dialog opened by handleTap or reconnected in attach; null until one of those runs.
     */
    @Nullable
    private StampPickerDialog stampDialog;
    /**
     * Supplies the stamp list shown in the picker; it is read from the fragment once, at
     * construction.
     */
    @NonNull
    private final AnnotationDefaultsManager annotationDefaults;

    public StampAnnotationCreator(@NonNull AnnotationModeController special) {
        super(special);
        annotationDefaults = special.getFragment().getAnnotationDefaults();
    }

    @Override
    public final void attach(@NonNull PageModeHost special, @NonNull EventBus eventBus) {
        super.attach(special, eventBus);
        // Check if the dialog is already attached.
        StampPickerDialog dialog = StampPickerDialog.find(host.getFragment().getFragmentManager());
        // Reattach only when the found dialog was opened for this handler's page, so a picker
        // belonging to another page is not taken over.
        if (dialog != null && dialog.pageIndex == pageIndex) {
            stampDialog = StampPickerDialog.attach(host.getFragment().getFragmentManager(), this);
            if (stampDialog != null) {
                // Restores the tap point kept on the dialog, so a stamp chosen after reattaching
                // still lands where the user tapped.
                tapPoint = stampDialog.touchPoint;
            }
        }
    }

    @NonNull
    @Override
    public final AnnotationCategory getAnnotationType() {
        return AnnotationCategory.STAMP_ANNOTATIONS;
    }

    @NonNull
    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.STAMP;
    }

    @Override
    public final void handleTap(float x, float y) {
        // Taps are ignored unless stamp is the host's active tool.
        if (host.getActiveAnnotationTool() != AnnotationTool.STAMP) {
            return;
        }

        // Remember the position where user tapped.
        tapPoint = new PointF(x, y);
        // The tap arrives in view coordinates. Applying the inverse of the page layout matrix
        // converts it in place into PDF page coordinates, which the bounding box in
        // onStampSelected is built from.
        MatrixUtils.inverseTransformPoint(tapPoint, pageLayout.computeMatrix((Matrix) null));

        // Show stamp picker dialog.
        stampDialog = StampPickerDialog.show(host.getFragment().getFragmentManager(), this);
        // Page index and touch point are kept on the dialog so that attach can recover them later.
        stampDialog.pageIndex = pageIndex;
        stampDialog.touchPoint = tapPoint;

        final AnnotationDefaultsStampProvider stampProvider = annotationDefaults.getAnnotationDefaultsProvider(
                AnnotationType.STAMP, AnnotationDefaultsStampProvider.class);
        final List<StampPickerItem> stampItems;
        // With no stamp provider registered, the picker gets an empty list rather than null.
        if (stampProvider == null) {
            stampItems = Collections.emptyList();
        } else {
            stampItems = stampProvider.getStampsForPicker();
        }
        stampDialog.stamps = stampItems;
        // An existing picker view is updated directly; otherwise the list is held only in the
        // dialog's stamps field.
        if (stampDialog.pickerView != null) {
            stampDialog.pickerView.setItems(stampItems);
        }
    }

    @Override
    public final void setActive(boolean active) {
        super.setActive(active);
        // If annotation tool is deactivated, then dismiss the dialog too.
        if (stampDialog != null) {
            // The dismiss runs whenever a dialog reference is held, for both values of active.
            stampDialog.dismiss();
        }
    }

    @Override
    public final void onStampSelected(@NonNull final StampPickerItem stampItem, boolean isCustomAnnotation) {
        // A custom choice creates no annotation yet. It builds a CUSTOM item with an empty
        // subject, the chosen subtext and size, and a fixed text color, and then hands that item
        // to the picker.
        if (isCustomAnnotation) {
            // Create custom stamp item.

            //noinspection ConstantConditions
            final StampPickerItem customStampItem = StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM)
                    .withLocalizedSubject("")
                    .withSubtext(stampItem.getSubtext())
                    .withSize(stampItem.getDefaultPdfWidth(), stampItem.getDefaultPdfHeight())
                    .withTextColor(0xFF141B4F)
                    .build();

            if (stampDialog != null) {
                stampDialog.customStamp = customStampItem;
                if (stampDialog.pickerView != null) {
                    stampDialog.pickerView.setCustomStampAnnotation(customStampItem);
                }

                // Switch the picker over to the custom stamp creator.
                if (stampDialog.pickerView != null) {
                    final StampPickerView2 layout = stampDialog.pickerView;
                    // Switch only when the creator is not already showing, so repeated custom
                    // selections do not replay the slide animations.
                    if (layout.currentView != layout.stampCreatorView) {
                        layout.currentView = layout.stampCreatorView;
                        layout.stampCreatorView.bringToFront();
                        layout.animateOut(layout.stampPickerView, StampPickerView2.AnimationDirection.FROM_RIGHT);
                        layout.animateIn(layout.stampCreatorView, StampPickerView2.AnimationDirection.FROM_RIGHT);
                        layout.toolbar.setTitle(AccessibilityUtils.getString(layout.getContext(), R.string.pspdf__create_stamp, null));
                        layout.toolbar.setBackButtonVisible(true, true);
                        final StampCreatorView creatorView = layout.stampCreatorView;
                        // Focusing the text field and showing the keyboard lets the user type the
                        // stamp text straight away.
                        creatorView.textEdit.requestFocus();
                        InteractionHelpers.showKeyboard(creatorView.textEdit);
                    }
                }
            }
        } else {
            // We have selected a stamp, now we need to attach it to a PDF.
            if (tapPoint != null) {
                // Clamp the stamp size between a minimum size and the page size.
                final PointF pt = tapPoint;
                // Reached only when a tap point is stored; otherwise the selection places nothing.
                final Size pageSize = document.getPageSize(pageIndex);
                // Each side is clamped to at least 32 PDF units and at most the page side. For
                // example, a 20 x 900 stamp on a 612 x 792 page becomes 32 x 792.
                float scaleWidth = MathUtils.clamp(
                        stampItem.getDefaultPdfWidth(),
                        32.0f,
                        pageSize.width);
                float scaleHeight = MathUtils.clamp(
                        stampItem.getDefaultPdfHeight(),
                        32.0f,
                        pageSize.height);

                // Adjust annotation position so it's centered on tap position.
                RectF box = GraphicsUtils.centeredRect(pt.x, pt.y, scaleWidth, scaleHeight);

                // Move annotation box to not be partially outside the page.
                RectF pageBox = new RectF(0, pageSize.height, pageSize.width, 0);
                // pageBox has top equal to the page height and bottom 0, the y-up PDF orientation
                // that the inverted fit works with.
                GraphicsUtils.fitInsideInverted(box, pageBox);

                StampAnnotation stamp = stampItem.createStampAnnotation(pageIndex);
                // Apply the calculated bounding box.
                stamp.setBoundingBox(box);

                // The stamp gets its final bounding box before prepareAnnotation runs, and
                // whatever the host applies is in place before the stamp is added.
                host.prepareAnnotation(stamp);

                addStampAnnotation(stamp);
            }
        }
    }
}
