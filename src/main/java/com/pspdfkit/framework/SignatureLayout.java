/*
 * Hosts a signature panel that switches between a list of saved signatures and an editor for
 * drawing a new one. A floating button in the bottom-right corner either opens the editor or
 * deletes the selected signatures. setItems fills the list, and the adapter and editor callbacks
 * are forwarded to one SignatureListener, which does the real adding, removing and deleting. The
 * visible button is derived from addMode and the adapter's selection. initViews builds every child
 * view and runs again on restore, after SavedState has reloaded the mode and the adapter contents.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * This view shows saved signatures.
 */
@SuppressLint("ViewConstructor") public final class SignatureLayout extends RelativeLayout implements AddSignatureView.AddSignatureListener, SignatureAdapter.SignatureAdapterListener {
    /**
     * Every callback checks this for null, so events before setListener are dropped silently.
     */
    @Nullable SignatureListener listener;
    /**
     * Package-visible so AnimationEndAction can clear its canvas after the back animation.
     */
    AddSignatureView addSignatureView;
    @ColorInt private int backgroundColor;
    private int cornerRadius;
    private View recyclerContainer;
    private boolean fullscreen = false;
    private SignatureTitleView titleView;
    private FloatingActionButton addButton;
    private FloatingActionButton deleteButton;
    /**
     * A single handler serves the title back button and both floating buttons; onClick tells them
     * apart by identity.
     */
    private ClickHandler clickHandler = new ClickHandler();
    private final SignatureAdapter adapter = new SignatureAdapter();
    /**
     * True while the add-signature editor is shown instead of the list. initViews reads it to pick
     * the title and which panel is visible.
     */
    private boolean addMode = false;
    /**
     * Becomes true after the first setItems or a restore, so only the very first list can force
     * the editor open.
     */
    private boolean itemsSet = false;
    /**
     * False only when the first list delivered was empty. In that case back from the editor closes
     * the panel, because there is no list to return to. It is saved as listVisible.
     */
    private boolean hasSignatures = true;

    public SignatureLayout(Context context) {
        // Wraps the context in the theme resolved from the signature layout style attribute and
        // style, so views built from getContext() pick up that theme.
        super(new ContextThemeWrapper(context, ThemeAttributes.getThemeResourceId(context, StyleAttributes.defaultStyleAttr, StyleAttributes.defaultStyleRes)));
        initViews(context);
    }

    public final void setListener(@NonNull SignatureListener listener) {
        this.listener = listener;
    }

    public final void setItems(@NonNull List<Signature> signatureStrings) {
        adapter.setSignatures(signatureStrings);
        // Example: a first call with an empty list opens the editor without animation and marks
        // hasSignatures false. A later empty list, such as after deleting every signature, keeps
        // the list panel and its empty message.
        if (!itemsSet && signatureStrings.isEmpty()) {
            hasSignatures = false;
            showAddMode(false);
        }
        this.itemsSet = true;
    }

    private void initViews(final Context context) {
        // Clears existing children so the second call made during restore does not stack duplicate
        // views.
        removeAllViews();
        RoundedBackgroundHelper roundedBackgroundHelper = new RoundedBackgroundHelper(context);

        StyleAttributes styleAttributes = new StyleAttributes(context);
        // Snapshot of the mode that decides the title and which of the list and editor start
        // visible.
        boolean addModeActive = addMode;

        backgroundColor = styleAttributes.backgroundColor;
        cornerRadius = roundedBackgroundHelper.getCornerRadius();
        setBackgroundColor(styleAttributes.backgroundColor);

        adapter.listener = this;

        titleView = new SignatureTitleView(context, roundedBackgroundHelper);
        titleView.setId(R.id.pspdf__signature_layout_title_view);
        titleView.setTitle(addModeActive ? R.string.pspdf__add_signature : R.string.pspdf__signatures);
        titleView.setBackButtonOnClickListener(clickHandler);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutParams lpMatchParent = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list container and the editor share these params, so both fill the area below the
        // title and overlap; only one is visible at a time.
        lpMatchParent.addRule(BELOW, titleView.getId());

        recyclerContainer = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__recycler_view_with_empty_message, this, false);
        recyclerContainer.setLayoutParams(lpMatchParent);
        recyclerContainer.setVisibility(addModeActive ? View.GONE : View.VISIBLE);
        addView(recyclerContainer);

        final TextView emptyText = (TextView) recyclerContainer.findViewById(R.id.pspdf__empty_text);
        // These initial visibilities come from the current item count. The observer below keeps
        // them in sync afterwards.
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        emptyText.setText(R.string.pspdf__no_signatures);

        final RecyclerView recyclerView = (RecyclerView) recyclerContainer.findViewById(R.id.pspdf__recycler_view);
        recyclerView.setId(R.id.pspdf__signature_items_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration2(getContext()));
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? GONE : VISIBLE);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Routes removals through onChanged, so deleting the last item shows the empty
                // message.
                onChanged();
            }

            @Override
            public void onChanged() {
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(GONE);
                    emptyText.setVisibility(VISIBLE);
                } else {
                    recyclerView.setVisibility(VISIBLE);
                    emptyText.setVisibility(GONE);
                }
            }
        });

        addSignatureView = new AddSignatureView(context);
        addSignatureView.setSigners(SignatureManager.getSigners());
        addSignatureView.setListener(this);
        addSignatureView.setId(R.id.pspdf__signature_layout_add_new_signature);
        addSignatureView.setLayoutParams(lpMatchParent);
        addSignatureView.setVisibility(addModeActive ? VISIBLE : GONE);
        addView(addSignatureView);

        // Taking focus lets dispatchKeyEvent receive the back key while this layout is shown.
        setFocusableInTouchMode(true);
        requestFocus();

        // Size of the floating action buttons.
        int fabSize = ViewUtils.dpToPx(context, 56);
        // Create base layout but do not add yet.
        LayoutParams fabLayoutParams = new LayoutParams(fabSize, fabSize);

        // Both floating buttons get this same params object, so they sit on the same bottom-right
        // spot, 16dp in from the edges. updateFabVisibility keeps at most one of them showing.
        fabLayoutParams.alignWithParent = true;
        fabLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        fabLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        fabLayoutParams.rightMargin = ViewUtils.dpToPx(context, 16);
        fabLayoutParams.bottomMargin = ViewUtils.dpToPx(context, 16);

        addButton = new FloatingActionButton(context);
        addButton.setId(R.id.pspdf__signature_fab_add_new_signature);
        addButton.setCompatElevation(ViewUtils.dpToPx(context, 4));
        addButton.setUseCompatPadding(true);
        //noinspection ResourceType
        addButton.setSize(FloatingActionButton.SIZE_NORMAL);
        addButton.setBackgroundTintList(ColorStateList.valueOf(styleAttributes.addIconBackgroundColor));
        addButton.setImageResource(styleAttributes.addIcon);
        addButton.setContentDescription(context.getString(R.string.pspdf__add_signature));
        addButton.setColorFilter(styleAttributes.addIconColor);
        addButton.setClickable(true);
        addButton.setOnClickListener(clickHandler);
        addView(addButton, fabLayoutParams);

        deleteButton = new FloatingActionButton(context);
        deleteButton.setId(R.id.pspdf__signature_fab_delete_selected_signatures);
        deleteButton.setUseCompatPadding(true);
        deleteButton.setCompatElevation(ViewUtils.dpToPx(context, 4));
        deleteButton.setBackgroundTintList(ColorStateList.valueOf(styleAttributes.deleteIconBackgroundColor));
        deleteButton.setImageResource(styleAttributes.deleteIcon);
        deleteButton.setContentDescription(context.getString(R.string.pspdf__delete));
        deleteButton.setColorFilter(styleAttributes.deleteIconColor);
        deleteButton.setClickable(true);
        deleteButton.setOnClickListener(clickHandler);
        addView(deleteButton, fabLayoutParams);

        if(addModeActive){
            addMode = true;
        }

        // Sets the starting button state without animation from addMode and the current selection.
        updateFabVisibility();
    }

    @Override protected final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);
        ss.addingMode = addMode;
        // listVisible carries hasSignatures across the save.
        ss.listVisible = hasSignatures;
        ss.signatures = adapter.signatures;
        ss.selectedSignatures = adapter.selectedSignatures;

        return ss;
    }

    @Override protected final void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the SavedState produced by onSaveInstanceState.
        SavedState loadedState = (SavedState) state;
        super.onRestoreInstanceState(loadedState.getSuperState());

        // addMode must be set before initViews, because initViews reads it to choose the title and
        // the visible panel.
        addMode = loadedState.addingMode;
        // Marks items as set so a later empty setItems cannot force add mode again.
        itemsSet = true;
        adapter.setSignatures(loadedState.signatures);
        adapter.selectedSignatures = loadedState.selectedSignatures;
        adapter.notifyDataSetChanged();
        initViews(getContext());
        hasSignatures = loadedState.listVisible;
    }

    /**
     * Hides and zero-scales both buttons first, so a button left half-faded by an animation is
     * reset. The add button shows only outside add mode with nothing selected. The delete button
     * shows whenever something is selected, and neither shows in add mode with an empty selection.
     */
    private void updateFabVisibility() {
        addButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        addButton.setScaleX(0);
        addButton.setScaleY(0);
        deleteButton.setScaleX(0);
        deleteButton.setScaleY(0);

        if (!addMode && adapter.selectedSignatures.isEmpty()) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setScaleX(1);
            addButton.setScaleY(1);
        } else if (!adapter.selectedSignatures.isEmpty()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setScaleX(1);
            deleteButton.setScaleY(1);
        }
    }

    /**
     * The add flag picks which listener callback receives the accepted signature.
     */
    @Override public void onSignatureAccepted(@NonNull Signature signature, boolean add) {
        if (listener != null) {
            if (add) {
                listener.onSignatureAdded(signature);
            } else {
                listener.onSignatureRemoved(signature);
            }
        }
    }

    @Override public void notifySignatureRemoved(@NonNull Signature signature) {
        if (listener != null) {
            listener.onSignatureRemoved(signature);
        }
    }

    @Override public void onSelectionSingle() {
        // Swaps the buttons only when the selection holds exactly one signature.
        if (adapter.selectedSignatures.size() == 1) {
            fadeIn(addButton).andThen(fadeOut(deleteButton)).subscribe();
        }
    }

    @Override public void onSelectionEmpty() {
        if (adapter.selectedSignatures.isEmpty()) {
            showDeleteButton();
        }
    }

    public final void handleBackPressed() {
        // Leaving the editor returns to the list only if a list existed. Otherwise, or outside add
        // mode, back closes the panel through the listener.
        if (addMode && hasSignatures) {
            addMode = false;
            titleView.setTitle(R.string.pspdf__signatures);

            // Passes half the layout width to each slide, for example 540 on a 1080-pixel-wide
            // view.
            Completable slideOut = Completable.create(new ViewSlideAnimation(addSignatureView, ViewSlideAnimation.SlideType.SLIDE_OUT_RIGHT, getWidth() / 2));
            Completable slideIn = Completable.create(new ViewSlideAnimation(recyclerContainer, ViewSlideAnimation.SlideType.SLIDE_IN_LEFT, getWidth() / 2));
            Completable fadeOut = fadeOut(addButton);
            // mergeWith runs the two slides and the fade together. AnimationEndAction runs only
            // after all three complete and then clears the editor canvas, so an unfinished drawing
            // is discarded.
            slideOut.mergeWith(slideIn).mergeWith(fadeOut).subscribe(new AnimationEndAction(this));
        } else {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    public final void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        titleView.setFullscreen(fullscreen, false);
        // Outside fullscreen the title loses any top inset applied earlier by fitSystemWindows.
        if (!fullscreen) {
            titleView.setTopInset(0);
        }
        RoundedBackgroundHelper.setRoundedBackground(this, titleView, backgroundColor, cornerRadius, fullscreen);
    }

    @Override protected final boolean fitSystemWindows(Rect insets) {
        // The system-window top inset is applied to the title only in fullscreen.
        if (fullscreen) {
            titleView.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Back is consumed for both key down and key up but handled only on down, so one press
        // triggers handleBackPressed once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showDeleteButton() {
        // Fades out the delete button, then fades in the add button.
        fadeIn(deleteButton).andThen(fadeOut(addButton)).subscribe();
    }

    private void showAddMode(boolean animated) {
        addMode = true;
        titleView.setTitle(R.string.pspdf__add_signature);

        // The animated path slides the list out and the editor in while fading out the add button.
        // The plain path sets visibility directly and recomputes the buttons.
        if (animated) {
            Completable slideOut = Completable.create(new ViewSlideAnimation(recyclerContainer, ViewSlideAnimation.SlideType.SLIDE_OUT_LEFT, getWidth() / 2));
            Completable slideIn = Completable.create(new ViewSlideAnimation(addSignatureView, ViewSlideAnimation.SlideType.SLIDE_IN_RIGHT, getWidth() / 2));
            Completable fadeIn = fadeIn(addButton);

            slideOut.mergeWith(slideIn).mergeWith(fadeIn).subscribe();
        } else {
            recyclerContainer.setVisibility(View.GONE);
            addSignatureView.setVisibility(View.VISIBLE);
            updateFabVisibility();
        }
    }

    private static Completable fadeIn(@NonNull View view) {
        // Both fades run for a duration of 100. Every caller passes the button to hide to fadeIn
        // and the one to show to fadeOut, so each fades the other way.
        return Completable.create(new StampAnimation(view, StampAnimation.AnimationType.FADE_OUT, 100));
    }

    private static Completable fadeOut(@NonNull View view) {
        return Completable.create(new StampAnimation(view, StampAnimation.AnimationType.FADE_IN, 100));
    }

    /**
     * Listener for events of the signature layout.
     */
    public interface SignatureListener {
        /**
         * Called when back is pressed outside add mode, or in add mode when there was no list to
         * return to.
         */
        void onClose();

        /**
         * Called from onSignatureAccepted when its add flag is true.
         */
        void onSignatureAdded(@NonNull Signature signature);

        /**
         * Called when a signature is removed.
         *
         * @param signature signature that was removed
         */
        void onSignatureRemoved(@NonNull Signature signature);

        /**
         * Receives a new list holding the selected signatures when the delete button is clicked.
         */
        void onSignaturesDeleted(@NonNull List<Signature> signatures);
    }

    final class ClickHandler implements OnClickListener {

        @Override public final void onClick(View v) {
            // The delete branch runs only when there is a listener and a non-empty selection.
            // Otherwise the click does nothing.
            if (v == titleView.getBackButton()) {
                handleBackPressed();
            } else if (v == addButton) {
                showAddMode(true);
            } else if (v == deleteButton && listener != null && !adapter.selectedSignatures.isEmpty()) {
                // Hands the listener its own list built before the selection is cleared. After
                // clearing, the add button is faded back in.
                listener.onSignaturesDeleted(new ArrayList<>(adapter.selectedSignatures));
                adapter.clearSelection();
                showDeleteButton();
            }
        }
    }

    /**
     * Handle various styling options for our view
     */
    static final class StyleAttributes {
        /**
         * These values pair with StyleAttributes's use in the outer constructor, which resolves
         * the theme from the same attribute and style.
         */
        private static final int[] styleable = R.styleable.pspdf__SignatureLayout;
        private static final int defaultStyleAttr = R.attr.pspdf__signatureLayoutStyle;
        private static final int defaultStyleRes = R.style.pspdf__SignatureLayout;

        @ColorInt private final int backgroundColor;
        @DrawableRes private final int addIcon;
        @ColorInt private final int addIconColor;
        @ColorInt private final int addIconBackgroundColor;
        @DrawableRes private final int deleteIcon;
        @ColorInt private final int deleteIconColor;
        @ColorInt private final int deleteIconBackgroundColor;

        public StyleAttributes(@NonNull Context context) {
            Resources.Theme theme = context.getTheme();

            // Values come from the theme, falling back to the default style attribute and then the
            // default style. Each read below also has its own resource default.
            TypedArray ta = theme.obtainStyledAttributes(null, styleable, defaultStyleAttr, defaultStyleRes);

            backgroundColor = ta.getColor(R.styleable.pspdf__SignatureLayout_pspdf__backgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            addIcon = ta.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIcon, R.drawable.pspdf__ic_add);
            addIconColor = ta.getColor(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            addIconBackgroundColor =
                ta.getColor(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color));
            deleteIcon = ta.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIcon, R.drawable.pspdf__ic_delete);
            deleteIconColor =
                ta.getColor(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            deleteIconBackgroundColor = ta.getColor(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconBackgroundColor,
                ContextCompat.getColor(context, R.color.pspdf__color_red_light));

            // Returns the TypedArray to the framework pool; it must not be read after this.
            ta.recycle();
        }

    }

    /**
     * Holds the state of the layout across instance state saving and restoring.
     */
    static final class SavedState extends BaseSavedState {
        /**
         * Required by the Parcelable contract to rebuild the state and create arrays of it.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean listVisible;
        boolean addingMode;
        List<Signature> signatures;
        List<Signature> selectedSignatures;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads follow the write order exactly: mode byte, list byte, then each list as a
            // count followed by that many parcelables. Changing either side alone corrupts the
            // read.
            addingMode = in.readByte() == 1;
            listVisible = in.readByte() == 1;

            int itemCount = in.readInt();
            signatures = new ArrayList<>(itemCount);
            for (int i = 0; i < itemCount; i++) {
                signatures.add(in.<Signature>readParcelable(Signature.class.getClassLoader()));
            }

            itemCount = in.readInt();
            selectedSignatures = new ArrayList<>(itemCount);
            for (int i = 0; i < itemCount; i++) {
                selectedSignatures.add(in.<Signature>readParcelable(Signature.class.getClassLoader()));
            }
        }

        @Override public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Booleans are stored as a byte, 1 for true and 0 for false.
            out.writeByte(addingMode ? (byte)1 : (byte)0);
            out.writeByte(listVisible ? (byte)1 : (byte)0);

            // Both lists must be non-null here; each is written as its size followed by its items.
            out.writeInt(signatures.size());
            for (Signature signature : signatures) {
                out.writeParcelable(signature, 0);
            }

            out.writeInt(selectedSignatures.size());
            for (Signature signature : selectedSignatures) {
                out.writeParcelable(signature, 0);
            }
        }
    }
}
