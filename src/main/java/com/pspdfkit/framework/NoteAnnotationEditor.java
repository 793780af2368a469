/*
 * Shows a dialog for reading and editing an annotation's text, with a toolbar holding edit, share
 * and delete or clear items. For note annotations, a collapsible panel offers color and icon
 * pickers. Each pick and each text change is written straight to the selected annotation, and the
 * final text is written again on dismiss. updateViews sets colors, menu visibility and enabled
 * states from the annotation's flags, the read-only argument, the configuration and document
 * permissions. It runs from both onCreateView and onAnnotationSelected, and it does nothing until
 * the views exist and an annotation is set, so either call order works. The animator field stops a
 * new picker toggle from starting while one is still running.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Dialog fragment for editing the contents of annotations, with color and icon pickers
 * for {@link com.pspdfkit.annotations.NoteAnnotation}s.
 */
public final class NoteAnnotationEditor extends AnnotationEditorFragment {

    /**
     * Default color of the annotation when none is available or set.
     */
    private static final int DEFAULT_COLOR = Color.rgb(230, 230, 230);
    /**
     * Non-null only while a height animation runs; the edit item ignores taps while it is set, and
     * the animation's end listener clears it.
     */
    @Nullable private ValueAnimator animator;
    /**
     * Null until onAnnotationSelected; the text watcher, the pickers and onDismiss all write into
     * this instance.
     */
    @Nullable private Annotation annotation;
    /**
     * Recomputed by updateViews; the text watcher reads it so the share item is only re-enabled
     * when sharing is allowed.
     */
    private boolean shareTextEnabled;
    private Toolbar toolbar;
    private EditText contentsEditText;
    /**
     * Parallel to iconNames, one view per name at the same index, which updateIconSelection
     * depends on.
     */
    private View[] iconViews;
    /**
     * Its visibility is the open or closed state of the picker panel, and onSaveInstanceState
     * saves it.
     */
    LinearLayout pickerLayout;
    private ScrollView scrollView;
    /**
     * Null or empty means no color header is built, and it is one of the conditions for hiding the
     * edit item.
     */
    @Nullable private int[] availableColors;
    /**
     * Replaced by the defaults provider's list when one exists for notes.
     */
    private String[] iconNames = AnnotationUtils.noteIconNames;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        final LinearLayout view =
                (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor, container);

        toolbar = (Toolbar) view.findViewById(R.id.pspdf__note_annotation_editor_toolbar);
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor);

        // Falls back to the back-arrow drawable when the layout gives the toolbar no navigation
        // icon; either drawable is then tinted white.
        Drawable drawable = toolbar.getNavigationIcon();
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(inflater.getContext(), R.drawable.pspdf__ic_arrow_back);
        }

        toolbar.setNavigationIcon(ViewUtils.tintDrawable(drawable, Color.WHITE));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss, which writes the current text into the annotation.
                dismiss();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.pspdf__note_annotation_editor_toolbar_edit) {
                    // Taps are ignored while an open or close animation is still running.
                    if (animator == null) {
                        if (pickerLayout.getVisibility() == View.VISIBLE) {
                            hidePicker();
                        } else {
                            Context context = getContext();
                            Dialog dialog = getDialog();
                            // The keyboard can only be hidden through the focused view's window
                            // token, so this is skipped when nothing in the dialog has focus.
                            if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
                                InputMethodManager inputManager =
                                        (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                            }

                            // Dropping focus means a later tap on the text gains focus again,
                            // which fires the focus listener and collapses the picker.
                            contentsEditText.clearFocus();

                            // A previous close leaves the height at 0, so it is reset to wrap
                            // content so that layout measures the panel's natural height to
                            // animate to.
                            pickerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            pickerLayout.setVisibility(View.VISIBLE);
                            // After layout has measured the panel, this starts the animation from
                            // 0 to that height; returning false skips drawing this frame, so the
                            // panel does not flash at full size first.
                            ViewUtils.addOnGlobalLayoutListener(pickerLayout, new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {

                                    animateViewHeight(pickerLayout, View.VISIBLE,0, pickerLayout.getHeight());
                                    return false;
                                }
                            });
                        }
                    }
                } else if (item.getItemId() == R.id.pspdf__note_annotation_editor_toolbar_delete) {
                    // Delete (Clear for other annotations than notes) empties the comment, sets the
                    // modified flag and closes the dialog.
                    contentsEditText.setText("");
                    modified = true;
                    // The cleared text reaches the annotation through the text watcher and, again,
                    // through onDismiss.
                    dismiss();
                } else if (item.getItemId() == R.id.pspdf__note_annotation_editor_toolbar_share) {
                    // Shares the text currently in the field, which may not have been saved to the
                    // annotation yet.
                    DocumentSharingManager.shareText(getContext(), contentsEditText.getText().toString());
                }

                return true;
            }
        });

        Menu menu = toolbar.getMenu();
        // The theme can override the three toolbar icons; each lookup falls back to the built-in
        // drawable when the attribute is unset.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(null,
                R.styleable.pspdf__AnnotationEditingToolbarIcons, R.attr.pspdf__annotationEditingToolbarIconsStyle, 0);
            int editIconResourceID =
                    ta.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__editIcon,
                            R.drawable.pspdf__ic_edit);

            int shareIconResourceID =
                    ta.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__shareIcon,
                            R.drawable.pspdf__ic_share);

            int deleteIconResourceID =
                    ta.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon,
                            R.drawable.pspdf__ic_delete);
        // All the resource ids are read before recycling, because the TypedArray must not be used
        // afterwards.
        ta.recycle();


        // Tinted white to match the navigation icon on the colored toolbar.
        drawable = ViewUtils.getTintedDrawable(getContext(), editIconResourceID, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setIcon(drawable);

        drawable = ViewUtils.getTintedDrawable(getContext(), shareIconResourceID, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share).setIcon(drawable);

        drawable = ViewUtils.getTintedDrawable(getContext(), deleteIconResourceID, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setIcon(drawable);

        scrollView = (ScrollView) view.findViewById(R.id.pspdf__note_annotation_editor_contents_scrollview);
        contentsEditText = (EditText) view.findViewById(R.id.pspdf__note_annotation_editor_contents);
        // Gaining focus on the text collapses an open picker, so the keyboard and the panel do not
        // compete for space.
        contentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hidePicker();
                }
            }
        });
        contentsEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Update the share and delete toolbar items.
                if (shareTextEnabled) {
                    setShareItemEnabled(!TextUtils.isEmpty(s));
                }
                // The comparison avoids redundant writes: when updateViews fills the field from
                // the annotation's contents, the watcher fires but the text already equals the
                // contents, so nothing is set.
                final String text = contentsEditText.getText().toString();

                if (annotation != null && !text.equals(annotation.getContents())) {
                    annotation.setContents(text);

                    // For annotations other than notes the delete item is shown as Clear, so it is
                    // enabled only while there is text to clear.
                    if (annotation.getType() != AnnotationType.NOTE) {
                        setDeleteItemEnabled(!TextUtils.isEmpty(s));
                    }
                }
            }
        });

        pickerLayout = (LinearLayout) view.findViewById(R.id.pspdf__note_annotation_editor_pickers);

        // Restore old state if there.
        if (savedInstanceState != null) {
            // Only the visibility is restored; the layout's own height applies, so the panel
            // reopens at full size without animating.
            if (savedInstanceState.getBoolean("NoteAnnotationEditor_pickerShown", false)) {
                pickerLayout.setVisibility(View.VISIBLE);
            }
        }

        // The ink palette is the default; a color provider registered for notes replaces it.
        availableColors = AnnotationUtils.inkColorPalette;
        AnnotationDefaultsColorProvider colorProvider;
        if (annotationDefaults != null &&
                (colorProvider = annotationDefaults.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsColorProvider.class)) != null) {
            availableColors = colorProvider.getAvailableColors();
        }
        if (availableColors != null && availableColors.length > 0) {

            final ColorPickerView colorPickerView = new ColorPickerView(getContext(), availableColors, true);
            final ColorPickerContainerView header =
                    new ColorPickerContainerView(getContext(), colorPickerView);
            pickerLayout.addView(header);

            // Saves the color as the tool preference, applies it, then reads it back from the
            // annotation so the UI uses the value the annotation actually holds.
            colorPickerView.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
                @Override
                public void onColorPicked(@NonNull ColorPickerView colorPicker, @ColorInt int color) {
                    if (annotationPreferences != null) {
                        annotationPreferences.setColor(AnnotationTool.NOTE, color);
                    }
                    annotation.setColor(color);
                    color = annotation.getColor();
                    // Uses the same scheme as updateViews: the base color fills the text area, a
                    // light overlay fills the picker and a dark overlay fills the toolbar.
                    final int darkColor = ColorHelper.getDarkOverlayColor(color);
                    final int lightColor = ColorHelper.getLightOverlayColor(color);
                    final int readableColor = ColorHelper.getReadableForegroundColor(getContext(), color);
                    contentsEditText.setTextColor(readableColor);
                    GraphicsUtils.tintSelectHandles(contentsEditText, readableColor);
                    GraphicsUtils.tintCursor(contentsEditText, readableColor);
                    ViewUtils.setBackgroundDrawable(scrollView, new ColorDrawable(color));
                    ViewUtils.setBackgroundDrawable(pickerLayout, new ColorDrawable(lightColor));
                    ViewUtils.setBackgroundDrawable(toolbar, new ColorDrawable(darkColor));
                }
            });
        }

        final AnnotationDefaultsNoteIconProvider iconProvider;
        if (annotationDefaults != null &&
                (iconProvider = annotationDefaults.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsNoteIconProvider.class)) != null) {
            iconNames = iconProvider.getAvailableIconNames();
        }

        // Create the icon picker as a simple matrix.
        iconViews = new View[iconNames.length];

        // Lays out six icons per row; for example, 14 names give ceil(14 / 6.0) = 3 rows holding
        // indices 0–5, 6–11 and 12–13.
        for (int j = 0; j < (int) Math.ceil(iconNames.length / 6.0f); j++) {
            final LinearLayout row =
                    (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor_picker_row, pickerLayout, false);
            // Inserting at index j puts the icon rows before the color header added earlier, which
            // ends up last in the panel.
            pickerLayout.addView(row, j);

            for (int i = 6 * j; i < Math.min(iconNames.length, 6 * (j + 1)); i++) {
                final String iconName = iconNames[i];
                final int iconDrawableId = AnnotationUtils.getNoteIconResource(iconName);

                final ImageView iconView =
                        (ImageView) inflater.inflate(R.layout.pspdf__note_annotation_editor_icon_item, row, false);
                iconView.setTag(iconDrawableId);
                row.addView(iconView);
                iconViews[i] = iconView;
                iconView.setImageResource(iconDrawableId);
                // Saves the icon as the preferred note icon, sets it on the annotation cast to a
                // note, and moves the highlight to the tapped icon.
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (annotationPreferences != null) {
                            annotationPreferences.setNoteAnnotationIcon(AnnotationTool.NOTE, iconName);
                        }
                        ((NoteAnnotation) annotation).setIconName(iconName);
                        updateIconSelection();
                    }
                });
            }
        }

        // Fills the views now if an annotation is already selected; otherwise onAnnotationSelected
        // does it later.
        updateViews();
        return view;
    }

    private void setShareItemEnabled(boolean enabled) {
        setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_share, enabled);
    }

    private void setDeleteItemEnabled(boolean enabled) {
        setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_delete, enabled);
    }

    private void setMenuItemEnabled(@IdRes int menuItemId, boolean enabled) {
        // We fade  the icons of disabled toolbar items.
        MenuItem menuItem = toolbar.getMenu().findItem(menuItemId);
        Drawable iconDrawable = menuItem.getIcon();
        // Enabled items are fully opaque (alpha 255) and disabled ones are faded to 100.
        iconDrawable.setAlpha(enabled ? 255 : 100);
        menuItem.setEnabled(enabled);
        // The icon is set again so the menu redraws with the new alpha.
        menuItem.setIcon(iconDrawable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto-focusing while the picker is open would collapse it through the focus listener, so
        // focus is only requested when the panel is closed.
        if (pickerLayout.getVisibility() != View.VISIBLE) {
            // Posted so that it runs after the view has been attached, when requesting focus and
            // the keyboard can take effect.
            contentsEditText.post(new Runnable() {
                @Override
                public void run() {
                    // Only an annotation without contents gets focus and the keyboard; existing
                    // text is shown for reading first.
                    if (annotation != null && (annotation.getContents() == null || annotation.getContents().isEmpty())) {
                        contentsEditText.requestFocus();
                        // Places the cursor at the end of the text.
                        contentsEditText.setSelection(contentsEditText.getText().length(),contentsEditText.getText().length());
                        InputMethodManager inputManager =
                                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(contentsEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The dialog is dismissed after it is cancelled, so the dismiss path writes the typed
        // contents back once.
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (annotation != null) {
            // Writes the final text even if the watcher already has, so every way of closing,
            // including Clear, stores what the field shows.
            annotation.setContents(contentsEditText.getText().toString());
        }
    }

    @Override
    protected void onAnnotationSelected(@NonNull Annotation annotation) {
        // Reselecting an equal annotation keeps the current views and any typed text.
        if (this.annotation != null && this.annotation.equals(annotation)) {
            // Since this is already set we have nothing to do here.
            return;
        }
        this.annotation = annotation;
        updateViews();
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        super.onAnnotationUpdated(annotation);

        // Only the instance being edited matters: if it becomes invisible the editor closes,
        // otherwise the views refresh from it.
        if (this.annotation == annotation) {
            // Dismiss when the annotation is not visible anymore.
            if (!AnnotationUtils.isVisible(annotation)) {
                dismiss();
            } else {
                updateViews();
            }
        }
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        super.onAnnotationRemoved(annotation);

        // Closes the editor when its annotation is removed from the document.
        if (this.annotation == annotation) {
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // We need to store whether the picker layout was visible.
        outState.putBoolean("NoteAnnotationEditor_pickerShown", pickerLayout.getVisibility() == View.VISIBLE);
    }

    private void updateViews() {
        // Needs an attached context, a selected annotation and created views; the first of
        // onCreateView or onAnnotationSelected to run returns here, and the second does the work.
        if (getContext() == null || annotation == null || contentsEditText == null) {
            return;
        }

        final int color;
        // A color of 0 is treated as unset and replaced by the light gray default.
        if (annotation.getColor() != 0) {
            color = annotation.getColor();
        } else {
            color = DEFAULT_COLOR;
        }

        // The field is only filled while it is empty, so a refresh from onAnnotationUpdated never
        // overwrites text being typed.
        if (TextUtils.isEmpty(contentsEditText.getText())) {
            contentsEditText.setText(annotation.getContents());
        }

        final int readableColor = ColorHelper.getReadableForegroundColor(getContext(), color);
        contentsEditText.setTextColor(readableColor);
        GraphicsUtils.tintSelectHandles(contentsEditText, readableColor);
        GraphicsUtils.tintCursor(contentsEditText, readableColor);
        scrollView.setBackgroundColor(color);

        toolbar.setTitle(annotation.getSubject());
        toolbar.setBackgroundColor(ColorHelper.getDarkOverlayColor(color));

        final Bundle args = getArguments();
        // Traced by type when not read-only: a note shows edit only; free text shows neither, so
        // the else branch disables the text; other types show delete as Clear. Read-only shows
        // neither for any type.
        final boolean showEdit = (args == null || !args.getBoolean("NoteAnnotationEditor_readOnly", false)) && (annotation instanceof NoteAnnotation);
        final boolean showDelete = (args == null || !args.getBoolean("NoteAnnotationEditor_readOnly", false)) && (annotation.getType() != AnnotationType.FREETEXT && annotation.getType() != AnnotationType.NOTE);

        Menu toolbarMenu = toolbar.getMenu();

        if (showEdit || showDelete) {
            pickerLayout.setBackgroundColor(ColorHelper.getLightOverlayColor(color));
            updateIconSelection();

            // Clear-type annotations never get the picker, and neither does a note with no colors
            // and no icons to pick from.
            if (showDelete || ((availableColors == null || availableColors.length == 0) && (iconNames == null || iconNames.length == 0))) {
                toolbarMenu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            }

            final boolean isLockedContents = annotation.hasFlag(AnnotationFlags.LOCKEDCONTENTS);
            final boolean isLocked = annotation.hasFlag(AnnotationFlags.LOCKED);
            final boolean isEditable = AnnotationUtils.isEditable(annotation);

            // Editing colors and icons requires unlocked contents, while deleting requires the
            // annotation itself to be unlocked.
            setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_edit, isEditable && !isLockedContents);
            setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_delete, isEditable && !isLocked);

            if (showDelete) {
                // Clear is enabled when there is text that may be edited, as the text field is.
                setDeleteItemEnabled(isEditable && !isLockedContents && !TextUtils.isEmpty(contentsEditText.getText()));
                final MenuItem menuItem = toolbarMenu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete);
                menuItem.setTitle(AccessibilityUtils.getLocalizedString(getContext(), R.string.pspdf__clear, null));
            }

            // The text field follows the same rule as the edit item.
            contentsEditText.setEnabled(isEditable && !isLockedContents);
        } else {
            toolbarMenu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            toolbarMenu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setVisible(false);

            contentsEditText.setEnabled(false);
        }

        final MenuItem shareItem = toolbarMenu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        // The configuration decides whether share is shown at all; the document's EXTRACT
        // permission decides whether it can ever be enabled. For example, with sharing on but
        // EXTRACT missing, the item stays visible but faded, and the text watcher never re-enables
        // it.
        if (configuration != null && configuration.isTextSharingEnabled()) {
            shareTextEnabled =  documentInternal != null && documentInternal.getPermissions().contains(DocumentPermissions.EXTRACT);

            // We fade the icons of disabled toolbar items.
            boolean shareTextItemEnabled = !shareTextEnabled ? false : !TextUtils.isEmpty(contentsEditText.getText());
            setShareItemEnabled(shareTextItemEnabled);
        } else {
            shareTextEnabled = false;
            shareItem.setVisible(false);
        }
    }

    /**
     * Add or remove the selection highlight to the currently selected icon.
     */
    private void updateIconSelection() {
        // Only notes carry an icon, so for other types the icon views are left as they are.
        if (annotation.getType() == AnnotationType.NOTE) {
            final String iconName = ((NoteAnnotation) annotation).getIconName();
            for (int i = 0; i < iconNames.length; i++) {
                // Exactly one view is highlighted when the annotation's icon name is in the list,
                // and none is when it is not.
                iconViews[i].setSelected(iconNames[i].equals(iconName));
            }
        }
    }

    private void hidePicker() {
        // Closing an already closed panel does nothing, so the focus listener can call this at any
        // time.
        if (pickerLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        // Collapses from the current height to 0 and then sets the panel to GONE.
        animateViewHeight(pickerLayout, View.GONE, pickerLayout.getHeight(), 0);
    }

    /**
     * Animates the height of a View through the provided values, and sets the given visibility
     * on the animated view when animation ends.
     */
    private void animateViewHeight(final View v, final int visibility, int... heights) {
        animator = ValueAnimator.ofInt(heights);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated height into the layout params, and requestLayout
                // makes that height take effect.
                v.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                v.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The target visibility is applied only at the end, so a closing panel stays
                // visible while it shrinks; clearing the field re-enables the edit toggle.
                v.setVisibility(visibility);
                animator = null;
            }
        });
        animator.start();
    }
}
