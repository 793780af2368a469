/*
 * Hosts a signature-drawing canvas with an ink color controller, an optional signer chip, a store
 * switch and an accept button, all inflated from one layout and wired in the constructor. The chip
 * opens a popup listing the map given to setSigners, and the chosen key is kept through
 * setSignerIdentifier. onLayout forces the canvas into a box whose height is 0.66 of its width,
 * centred in the view, and pins the chip to its top-left corner. Accepting turns the canvas
 * strokes into a Signature, shifted to the left edge and flipped vertically, and hands it to the
 * listener with the switch state. Canvas and controller callbacks animate the button and switch,
 * and the ink color survives instance state.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.pspdfkit.R;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureCanvasView;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureControllerView;
import com.pspdfkit.framework.ui.dialog.signatures.SignerChip;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.signers.Signer;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Layout for the 'tab' content for drawing a new signature.
 */
@SuppressLint("ViewConstructor")
public final class AddSignatureView extends RelativeLayout implements View.OnClickListener, SignatureCanvasView.Listener,
                                                                      SignatureControllerView.Listener {

    /**
     * Listener that gets called back when the user has done drawing the signature on the canvas and taps the accept
     * button.
     */
    public interface AddSignatureListener {

        /**
         * Called when the user has done drawing and taps the accept button.
         *
         * @param signature The resulting Signature object.
         * @param storeSignature true if this signature should be saved, otherwise false.
         */
        void onSignatureAccepted(@NonNull Signature signature, boolean storeSignature);
    }

    /**
     * Style wrapper for the accept button.
     */
    static final class AddSignatureStyle {

        /**
         * Styleable array, default style attribute and fallback style passed together to
         * obtainStyledAttributes, so a theme value for the style attribute wins and the fallback
         * style is used otherwise.
         */
        private final int[] styleableAttributes = R.styleable.pspdf__SignatureLayout;
        private final int styleAttr = R.attr.pspdf__signatureLayoutStyle;
        private final int styleRes = R.style.pspdf__SignatureLayout;

        /**
         * Resolved once in the constructor; each falls back to a built-in drawable or color when
         * the style leaves the attribute unset.
         */
        @DrawableRes final int iconRes;
        @ColorInt final int iconColor;
        @ColorInt final int iconBackgroundColor;

        public AddSignatureStyle(@NonNull Context context) {
            TypedArray a = context.getTheme().obtainStyledAttributes(null, styleableAttributes, styleAttr, styleRes);
            iconRes = a.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIcon,
                                      R.drawable.pspdf__ic_done);
            iconColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconColor,
                                   ContextCompat.getColor(context, R.color.pspdf__color_white));
            iconBackgroundColor =
                a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconBackgroundColor,
                           ContextCompat.getColor(context, R.color.pspdf__color_teal));
            // The TypedArray must not be read after it is recycled, so all three values are taken
            // before this.
            a.recycle();
        }
    }

    /** Signature canvas view that takes care of recording touch events and drawing paths. */
    SignatureCanvasView signatureCanvasView;

    /** Controller view used for picking the ink color. */
    private SignatureControllerView signatureControllerView;

    /** The chip displaying the currently selected signer and allowing to switch signers. */
    private SignerChip signerChip;

    /** The available signers for the document. */
    @Nullable private Map<String, Signer> signers;

    /** The identifier of the currently selected signer. */
    @Nullable private String signerIdentifier;

    /** Switch that lets the user decide if the signature should be stored or not. */
    private Switch storeSwitch;

    /** Button to accept the signature. */
    private FloatingActionButton acceptButton;

    /** The listener for accept actions. */
    @Nullable private AddSignatureListener listener;

    /** Creates a new instance of this view with the given {@link Context}. */
    public AddSignatureView(final Context context) {
        super(context);
        // Adds the inflated layout under this view so the findViewById calls below find its views.
        LayoutInflater.from(context).inflate(R.layout.pspdf__signature_layout_add_new_signature, this, true);

        final AddSignatureStyle addSignatureStyle = new AddSignatureStyle(getContext());

        final int paddingSmall =
            getContext().getResources().getDimensionPixelOffset(R.dimen.pspdf__signature_layout_padding);
        // One value on all four sides; onLayout subtracts it before sizing the canvas, and the
        // popup measurement reuses the start and end values.
        setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);

        signatureCanvasView = (SignatureCanvasView) findViewById(R.id.pspdf__signature_canvas_view);
        // This view receives the canvas and controller callbacks; the overriding methods below
        // (button and switch animations, ink color changes) are those callbacks.
        signatureCanvasView.setListener(this);
        signatureControllerView = (SignatureControllerView) findViewById(R.id.pspdf__signature_controller_view);
        signatureControllerView.setListener(this);

        signerChip = (SignerChip) findViewById(R.id.pspdf__signature_signer_chip);
        // Hidden until setSigners supplies a non-empty map.
        signerChip.setVisibility(GONE);
        signerChip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to list before setSigners has run, so the tap is ignored.
                if (signers == null) {
                    return;
                }

                ContextThemeWrapper themeWrapper =
                    new ContextThemeWrapper(AddSignatureView.this.getContext(), R.style.Widget_AppCompat_PopupMenu);

                // A new popup is built on each tap and given the current map and the current
                // selection, so the selected signer can be marked.
                final SignerListPopup signerSelectionPopup = new SignerListPopup(themeWrapper);
                signerSelectionPopup.setSigners(signers);
                signerSelectionPopup.setSelectedSignerIdentifier(signerIdentifier);

                // Measure the popup against the display size, or against this view if no window manager is available.
                int width, height;
                final WindowManager windowManager =
                    (WindowManager) AddSignatureView.this.getContext().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    final Point size = new Point();
                    windowManager.getDefaultDisplay().getSize(size);
                    // Example: a 1080x1920 display with 16 px padding measures the popup at
                    // exactly 1048 wide and 1888 high; start and end padding are equal here
                    // because the constructor sets one value on all sides.
                    width = size.x - 2 * (int)AddSignatureView.this.getPaddingStart();
                    height = size.y - 2 * (int)AddSignatureView.this.getPaddingEnd();
                } else {
                    // These are zero if this view has not been measured yet.
                    width = AddSignatureView.this.getMeasuredWidth();
                    height = AddSignatureView.this.getMeasuredHeight();
                }
                // EXACTLY specs fix the content size before the window, which wraps its content,
                // is shown.
                signerSelectionPopup.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                             MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

                final PopupWindow popupWindow = new PopupWindow(themeWrapper);
                popupWindow.setContentView(signerSelectionPopup);
                popupWindow.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);

                // When shown as a drop-down the popup is placed over the chip instead of below it.
                PopupWindowCompat.setOverlapAnchor(popupWindow, true);

                // Newer releases get no background; older ones get a fully transparent drawable
                // instead of null, so no visible frame is drawn either way.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    popupWindow.setBackgroundDrawable(null);
                } else {
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                signerSelectionPopup.setOnSignerClickedListener(new SignerListPopup.SignerListListener() {
                    @Override
                    public void onSignerClicked(@NonNull String signerIdentifier) {
                        // Picking a row stores that key, checked against the map, and closes the
                        // popup; the delete action clears the selection the same way by passing
                        // null.
                        AddSignatureView.this.setSignerIdentifier(signerIdentifier);
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onDeleteClicked() {
                        AddSignatureView.this.setSignerIdentifier(null);
                        popupWindow.dismiss();
                    }
                });

                // Anchored at the chip with no offset.
                popupWindow.showAsDropDown(signerChip, 0, 0);
            }
        });
        // The chip starts with no signer shown.
        signerChip.setSigner(null);

        storeSwitch = (Switch) findViewById(R.id.pspdf__signature_store_switch);

        acceptButton = (FloatingActionButton) findViewById(R.id.pspdf__signature_fab_accept_edited_signature);
        // Tint, icon and icon color come from the resolved AddSignatureStyle; taps on the button
        // land in onClick below.
        acceptButton.setBackgroundTintList(ColorStateList.valueOf(addSignatureStyle.iconBackgroundColor));
        acceptButton.setImageResource(addSignatureStyle.iconRes);
        acceptButton.setColorFilter(addSignatureStyle.iconColor);
        acceptButton.setOnClickListener(this);
    }

    /**
     * Set the signers to display in the view.
     *
     * @param signers The signers.
     */
    public void setSigners(@Nullable Map<String, Signer> signers) {
        // The map is kept as given and the current selection is not rechecked against it; the chip
        // is visible only for a non-null map with at least one entry.
        this.signers = signers;

        boolean signersAvailable = signers != null && signers.size() > 0;
        signerChip.setVisibility(signersAvailable ? VISIBLE : GONE);
    }

    /**
     * Set a listener that gets notified about signature add events.
     *
     * @param listener The listener that should be used.
     */
    public void setListener(@Nullable AddSignatureListener listener) {
        this.listener = listener;
    }

    /**
     * Set the identifier of the selected signer. Null will clear the selection.
     *
     * @param signerIdentifier The signer identifier to be set.
     */
    final void setSignerIdentifier(@Nullable String signerIdentifier) {
        // The identifier is kept only if it resolves in the current map; an unknown key, or no map
        // at all, stores null and shows an empty chip. Example: with keys "a" and "b", passing "c"
        // clears the selection.
        final Signer signer = (signers != null) ? signers.get(signerIdentifier) : null;
        this.signerIdentifier = (signer == null) ? null : signerIdentifier;

        // Animates the chip's change of content and size on the next layout pass.
        TransitionManager.beginDelayedTransition(AddSignatureView.this);
        signerChip.setSigner(signer);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout places all children first; the canvas and chip are then laid out again
        // over those positions.
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();

        int innerWidth = width - (getPaddingLeft() + getPaddingRight());
        int innerHeight = height - (getPaddingTop() + getPaddingBottom());

        // Keeps the canvas height at 0.66 of its width inside the padding by shrinking whichever
        // side is too long. Example: 1000x800 with 20 px padding gives 960x760; 760 is at least
        // 633.6, so the height becomes 633 and the margins are 20 and 83. At 1000x400 the inner
        // 960x360 is too flat, so the width becomes (int)(360 / 0.66) = 545, with a left margin of
        // 227.
        if (innerHeight >= innerWidth * 0.66f) {
            innerHeight = (int)(innerWidth * 0.66f);
        } else {
            innerWidth = (int)(innerHeight / 0.66f);
        }

        // Margins come from the full size, so the box is centred in the whole view; with equal
        // padding it is also centred in the padded area.
        int leftMargin = (width - innerWidth) / 2;
        int topMargin = (height - innerHeight) / 2;

        signatureCanvasView.layout(leftMargin, topMargin, innerWidth + leftMargin, innerHeight + topMargin);

        // Layout signer chip.
        final int padding = ViewUtils.dpToPx(getContext(), 8);
        // The chip sits 8 dp inside the canvas's top-left corner at its measured size, so it
        // overlaps the drawing area.
        left = leftMargin + padding;
        top = topMargin + padding;
        signerChip.layout(left, top, left + signerChip.getMeasuredWidth(), top + signerChip.getMeasuredHeight());
    }

    @Override
    public final void onClick(View v) {
        // Only accept button available
        if (v == acceptButton) {
            final SignatureCanvasView canvasView = signatureCanvasView;
            final Signature signature;
            // With no strokes no signature is built and the listener is not called, so the tap
            // does nothing.
            if (canvasView.strokes.isEmpty()) {
                signature = null;
            } else {
                // Bring the strokes back to unscaled coordinates.
                canvasView.strokes = SignatureCanvasView.scaleStrokes(canvasView.strokes, 1.0f / canvasView.scale);

                // The strokes field was reassigned above, so this scan reads the unscaled strokes;
                // at scale 2, a point at (300, 140) has become (150, 70). minX and maxY span every
                // point of every stroke and become the new left edge and bottom.
                float minX = Float.MAX_VALUE;
                float maxY = 0.0f;
                Iterator<SignatureCanvasView.Stroke> iterator = canvasView.strokes.iterator();
                while (iterator.hasNext()) {
                    for (PointF point : SignatureCanvasView.Stroke.getPoints(iterator.next())) {
                        if (point.x < minX) {
                            minX = point.x;
                        }
                        if (point.y > maxY) {
                            maxY = point.y;
                        }
                    }
                }

                // Move the points to the left edge and flip them vertically.
                float offsetY = 200.0f - maxY;
                // Each point ends at x - minX and maxY - y, edited in place, so the 200 cancels
                // out. Example: minX 30 and maxY 150 give offsetY 50, so (80, 50) becomes (50,
                // 100), and the lowest drawn point (y 150) lands on y 0.
                List<List<PointF>> lines = new ArrayList<>();
                for (SignatureCanvasView.Stroke stroke : canvasView.strokes) {
                    for (PointF point : SignatureCanvasView.Stroke.getPoints(stroke)) {
                        point.x -= minX;
                        point.y += offsetY;
                        point.y = 200.0f - point.y;
                    }
                    lines.add(SignatureCanvasView.Stroke.getPoints(stroke));
                }
                // The signature takes the current ink color, a fixed line width of 4 and the
                // selected signer key, which may be null.
                signature = Signature.create(canvasView.inkColor, 4.0f, lines, signerIdentifier);
            }

            if (listener != null && signature != null) {
                // The switch is read at tap time and tells the listener whether to store the
                // signature.
                listener.onSignatureAccepted(signature, storeSwitch.isChecked());
            }
        }
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        // Only the ink color is added on top of the parent's state.
        final Parcelable superSavedState = super.onSaveInstanceState();
        final InkColorSavedState ss = new InkColorSavedState(superSavedState);
        ss.inkColor = signatureCanvasView.getInkColor();
        return ss;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // Cast without a check, so the state passed in must be one that this view saved.
        final InkColorSavedState ss = (InkColorSavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        signatureCanvasView.setInkColor(ss.inkColor);
        // Both the canvas and the controller get the color, so the picker's selection matches the
        // restored ink.
        signatureControllerView.setCurrentlySelectedColor(ss.inkColor);
    }

    @Override
    public final void showAcceptButton() {
        // The animation starts on subscribe and runs for 200 ms; no completion or error handler is
        // attached.
        Completable.create(new StampAnimation(acceptButton, StampAnimation.AnimationType.SHOW, 200L)).subscribe();
    }

    @Override
    public final void hideAcceptButton() {
        Completable.create(new StampAnimation(acceptButton, StampAnimation.AnimationType.HIDE, 200L)).subscribe();
    }

    @Override
    public final void resetAcceptButton() {
        // Makes the button visible at full scale at once, with no animation.
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setScaleX(1f);
        acceptButton.setScaleY(1f);
    }

    @Override
    public final void onInkColorChanged(@ColorInt int color) {
        // Only the canvas is updated here; the controller reports the color it already shows.
        signatureCanvasView.setInkColor(color);
    }

    @Override
    public final void hideStoreSwitch() {
        // Fades out over 150 ms and sets GONE only at the end, so the switch keeps its space until
        // the fade finishes.
        ViewCompat.animate(storeSwitch).setDuration(150).alpha(0.f).withEndAction(new Runnable() {
            @Override
            public void run() {
                storeSwitch.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public final void showStoreSwitch() {
        // Made visible before fading in so the fade can be seen; alpha animates from its current
        // value up to 1.
        storeSwitch.setVisibility(View.VISIBLE);
        ViewCompat.animate(storeSwitch).setDuration(150).alpha(1.f);
    }

    /** This class is used for storing the ink color in the parcelable. */
    static final class InkColorSavedState extends BaseSavedState {

        /**
         * Ink color as an ARGB int.
         */
        private int inkColor;

        public InkColorSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: parent state first, then the color.
         */
        public InkColorSavedState(Parcel parcel) {
            super(parcel);
            inkColor = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(inkColor);
        }

        /**
         * Used by the platform to rebuild this state from a parcel.
         */
        public static final Parcelable.Creator<InkColorSavedState> CREATOR =
            new Parcelable.Creator<InkColorSavedState>() {
                @Override
                public InkColorSavedState createFromParcel(Parcel in) {
                    return new InkColorSavedState(in);
                }

                @Override
                public InkColorSavedState[] newArray(int size) {
                    return new InkColorSavedState[size];
                }
            };
    }
}
