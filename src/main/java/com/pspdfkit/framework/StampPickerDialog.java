package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.ArrayList;
import java.util.List;

public final class StampPickerDialog extends AppCompatDialogFragment {

    /**
     * This listener interface is used for retrieving the user's stamp selection.
     */
    public interface StampPickerDialogListener {

        /**
         * Called when the user has pressed on a stamp to create a new stamp annotation.
         * @param stampPickerItem Selected stamp.
         * @param isCustomStamp Whether the stamp is a custom stamp.
         */
        void onStampSelected(@NonNull final StampPickerItem stampPickerItem, final boolean isCustomStamp);
    }

    /** A listener for the user picking a stamp. */
    @Nullable private StampPickerDialogListener listener;

    /** Instance state constants: */
    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";

    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";
    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";

    /**
     * Specifies if the stamp creator should be opened.
     * If set to false, the user will see a list of stamps instead.
     */
    private boolean stampCreatorOpen = false;

    /** The index of the page the stamp is placed on. */
    public int pageIndex = -1;

    /** The location in the page where this should be placed. */
    @Nullable public PointF touchPoint;

    /** A custom stamp that was previously created. */
    @Nullable public StampPickerItem customStamp;

    @Nullable private Boolean dateSwitchState;
    @Nullable private Boolean timeSwitchState;

    /** A list of stamps to appear in the stamp picker. */
    @Nullable public List<StampPickerItem> stamps;

    /** The stamp picker view managed by this dialog. */
    @Nullable public StampPickerView2 pickerView;

    @Override
    @NonNull
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Also use the saved state if it is available:
        if (savedInstanceState != null) {
            // If no page index was saved, -1 stands for no page.
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, -1);
            touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
            customStamp = savedInstanceState.getParcelable(STATE_CUSTOM_STAMP);
            // A missing key reads as false, so after a restore both switch states are always
            // non-null, even if they were never saved.
            dateSwitchState = savedInstanceState.getBoolean(STATE_DATE_SWITCH);
            timeSwitchState = savedInstanceState.getBoolean(STATE_TIME_SWITCH);
            stamps = savedInstanceState.getParcelableArrayList(STATE_STAMPS_LIST);
            // The saved flag holds isStampCreatorShown(), so the creator reopens only if it was
            // showing at save time.
            stampCreatorOpen = savedInstanceState.getBoolean(STATE_STAMP_CREATOR_OPEN);
        }

        // The style has to be set before super.onCreateDialog, which builds the dialog using it.
        setStyle(STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel_Dim);
        final Dialog superDialog = super.onCreateDialog(savedInstanceState);
        superDialog.setCancelable(true);
        return superDialog;
    }

    @Override
    public final void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);

        // Set up stamp picker view and apply state:
        pickerView = new StampPickerView2(getContext(), stampCreatorOpen, new StampPickerView2.StampPickerViewListener() {
            @Override
            public final void onStampPicked(@NonNull final StampPickerItem item, final boolean isCustom) {
                if (listener != null) {
                    listener.onStampSelected(item, isCustom);
                }
            }

            @Override
            public final void onBackPressed() {
                // If the stamp creator is open, switch back to the stamp list.
                // Otherwise handle this back press by dismissing the dialog.
                if (pickerView != null) {
                    if (pickerView.isStampCreatorShown()) {
                        final StampPickerView2 view = pickerView;
                        // When the creator is showing, back switches to the stamp list with a
                        // slide from the left instead of dismissing. If the list is already
                        // current, the key press is used up and nothing happens.
                        if (view.currentView != view.stampPickerView) {
                            view.currentView = view.stampPickerView;
                            view.stampPickerView.bringToFront();
                            view.animateOut(view.stampCreatorView, StampPickerView2.AnimationDirection.FROM_LEFT);
                            view.animateIn(view.stampPickerView, StampPickerView2.AnimationDirection.FROM_LEFT);
                            view.toolbar.setBackButtonVisible(view.fullscreen, true);
                            view.toolbar.setTitle(R.string.pspdf__annotation_type_stamp);
                        }
                        return;
                    }
                    // Dismissing only happens when the list is showing. If pickerView is null,
                    // back does nothing.
                    dismiss();
                }
            }
        });

        // These values come from the saved state. They are applied after the view is built so that
        // they replace its defaults; the custom stamp first, as setting it turns both switches on.
        if (customStamp != null) {
            pickerView.setCustomStampAnnotation(customStamp);
        }
        if (dateSwitchState != null) {
            pickerView.setDateSwitchState(dateSwitchState);
        }
        if (this.timeSwitchState != null) {
            pickerView.setTimeSwitchState(this.timeSwitchState);
        }
        if (stamps != null) {
            pickerView.setItems(stamps);
        }

        dialog.setContentView(pickerView);
    }

    @Override
    public final void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Set the dialog's layout sized based on screen.
            final TypedArray attributes = StampPickerView2.obtainStyledAttributes2(getContext());
            final int maxHeight = attributes.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxHeight, ViewUtils.dpToPx(getContext(), 560));
            final int maxWidth = attributes.getDimensionPixelSize(R.styleable.pspdf__StampPicker_pspdf__maxWidth, ViewUtils.dpToPx(getContext(), 480));
            attributes.recycle();

            // A screen narrower than maxWidth makes the dialog full width. A narrow screen also
            // forces full height, even when its height would fit.
            final boolean fullscreenWidth = getResources().getDisplayMetrics().widthPixels < maxWidth;
            final boolean fullscreenHeight = getResources().getDisplayMetrics().heightPixels < maxHeight;

            dialog.getWindow().setLayout(fullscreenWidth ? ViewGroup.LayoutParams.MATCH_PARENT : maxWidth, (fullscreenWidth || fullscreenHeight) ? ViewGroup.LayoutParams.MATCH_PARENT : maxHeight);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The translucent status flag is only used on API 19 and later.
            if (fullscreenWidth && Build.VERSION.SDK_INT >= 19) {
                // Draw behind a translucent status bar when fullscreen.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            if (pickerView != null) {
                // The view is told its fullscreen state here, because the constructor always
                // starts it as fullscreen.
                pickerView.setFullscreen(fullscreenWidth);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }

        if (pickerView != null) {
            // While the view exists, its live state is saved in preference to the fields. This
            // captures the user's changes made since the dialog opened.
            outState.putBoolean(STATE_DATE_SWITCH, pickerView.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, pickerView.getTimeSwitchState());
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, pickerView.isStampCreatorShown());
            outState.putParcelable(STATE_CUSTOM_STAMP, pickerView.getCustomStampAnnotation());
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(pickerView.getItems()));
        } else {
            if (customStamp != null) {
                outState.putParcelable(STATE_CUSTOM_STAMP, customStamp);
            }
            if (stamps != null) {
                outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stamps));
            }
        }
    }

    /**
     * The string used for registering the StampPickerDialog fragment tag to be used when
     * retrieving the fragment in {@link #find}.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";

    /**
     * Shows the stamp picker dialog.
     *
     * @param fragmentManager The fragment manager to add or get the fragment from.
     * @param listener Listener that is triggered when the user selects a stamp.
     * @return The shown {@link StampPickerDialog}.
     */
    @NonNull
    public static StampPickerDialog show(@NonNull final FragmentManager fragmentManager, @NonNull final StampPickerDialogListener listener) {
        // An existing fragment is reused so that a second call does not add a duplicate. Its
        // listener is replaced in every case.
        StampPickerDialog fragment = find(fragmentManager);
        if (fragment == null) {
            fragment = new StampPickerDialog();
            fragment.setArguments(new Bundle());
        }

        fragment.listener = listener;

        if (!fragment.isAdded()) {
            // show() is skipped for a fragment that is already added, which avoids adding the same
            // fragment twice.
            fragment.show(fragmentManager, FRAGMENT_TAG);
        }

        return fragment;
    }

    /**
     * Attaches an existing stamp picker dialog to a new listener.
     * <p>
     * This is useful if you need to re-attach a {@link StampPickerDialog} to a new listener
     * after e.g. an activity configuration change.
     *
     * @param fragmentManager The fragment manager to search for the fragment.
     * @param listener Listener that is triggered when the user selects a stamp.
     * @return The found and updated {@link StampPickerDialog}, or <code>null</code> if none was found.
     */
    @Nullable
    public static StampPickerDialog attach(@NonNull final FragmentManager fragmentManager, @NonNull final StampPickerDialogListener listener) {
        final StampPickerDialog stampPickerDialog = find(fragmentManager);
        if (stampPickerDialog != null) {
            stampPickerDialog.listener = listener;
        }
        return stampPickerDialog;
    }

    /**
     * Finds a stamp picker dialog.
     *
     * @param fragmentManager The fragment manager to search for the fragment.
     * @return The found {@link StampPickerDialog} or <code>null</code>if none was found.
     */
    @Nullable
    public static StampPickerDialog find(@NonNull final FragmentManager fragmentManager) {
        // The cast assumes that only a StampPickerDialog is ever registered under this tag.
        return (StampPickerDialog)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }
}
