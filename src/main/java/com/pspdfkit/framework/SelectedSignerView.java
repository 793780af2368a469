package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.signers.Signer;

/**
 * A view that displays the selected signer.
 */
public final class SelectedSignerView extends LinearLayout {

    /**
     * Interface definition for a callback to be invoked when the delete button is clicked.
     */
    interface OnDeleteButtonClickListener {
        /**
         * Callback that is invoked when the delete button is clicked.
         */
        void onDeleteButtonClicked();
    }

    /** The TextView in the view that displays the selected signer. */
    private TextView textView;

    /** Current string to display in the text field. */
    @Nullable private String signerName;

    /** The listener which is called when the delete button is clicked. */
    @Nullable private OnDeleteButtonClickListener deleteListener;

    /**
     * Creates a new instance of this view with the given {@link Context}.
     */
    @SuppressLint("NewApi")
    public SelectedSignerView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signer_list_selected_item, this, true);
        setOrientation(HORIZONTAL);

        // set the default selectable item background drawable
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The foreground ripple needs API 23, so older versions get no foreground.
            TypedArray ta = getContext().obtainStyledAttributes(null, new int[] {android.R.attr.selectableItemBackground});
            setForeground(ta.getDrawable(0));
            ta.recycle();
        }

        // setSelected is overridden to always pass true, so this view always draws in its selected
        // state.
        this.setSelected(true);

        final TypedArray a =
            getContext()
                .obtainStyledAttributes(null, R.styleable.pspdf__SignatureLayout, R.attr.pspdf__signatureLayoutStyle,
                                        R.style.pspdf__SignatureLayout);
        // The background and text color come from the signature layout style; the text falls back
        // to white if the style sets no color.
        setBackground(a.getDrawable(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemBackground));

        ImageView imageView = (ImageView) findViewById(R.id.pspdf__signature_list_signer_item_deletebutton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDeleteButtonClicked();
                }
            }
        });

        textView = (TextView) findViewById(R.id.pspdf__signature_list_signer_item_textview);
        textView.setTextColor(
            a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemForeground,
                       ContextCompat.getColor(getContext(), R.color.pspdf__color_white)));
        a.recycle();

        // This second TypedArray reads the same style again and is only used for the avatar
        // drawables.
        final TypedArray signerChipTa =
            getContext()
                .obtainStyledAttributes(null, R.styleable.pspdf__SignatureLayout, R.attr.pspdf__signatureLayoutStyle,
                                        R.style.pspdf__SignatureLayout);

        final int signerPersonImageSize =
            getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_selected_item_avatar_size);
        // The avatar circle is tinted with the item's foreground color, and the icon inside it
        // with the item's background color, so the two contrast.
        final ColorStateList signerPersonImageTintColor =
            signerChipTa.getColorStateList(
                R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemForeground);

        // Create a tinted circle as the background of the signer icon
        final TintedShapeDrawable backgroundDrawable =
            new TintedShapeDrawable(new OvalShape(), signerPersonImageTintColor);
        backgroundDrawable.setIntrinsicWidth(signerPersonImageSize);
        backgroundDrawable.setIntrinsicHeight(signerPersonImageSize);

        // Create the drawable for the signer chip icon
        final Drawable chipIcon =
            signerChipTa.getDrawable(R.styleable.pspdf__SignatureLayout_pspdf__signerChipIconRes);

        // Without a chip icon in the style, the text gets no leading drawable at all, not even the
        // circle.
        if (chipIcon != null) {
            final ColorStateList signerChipIconTintColor =
                signerChipTa.getColorStateList(
                    R.styleable.pspdf__SignatureLayout_pspdf__signerListSelectedItemBackground);

            final Drawable wrapChipIcon = DrawableCompat.wrap(chipIcon);
            DrawableCompat.setTintList(wrapChipIcon, signerChipIconTintColor);

            final int insetDrawableMargin = ViewUtils.dpToPx(getContext(), 8);
            // The 8 dp inset keeps the icon inside the circle it is layered on.
            final Drawable insetDrawable = new InsetDrawable(wrapChipIcon, insetDrawableMargin);

            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView,
                                                                           new LayerDrawable(new Drawable[] {
                                                                                   backgroundDrawable, insetDrawable }), null,
                                                                           null, null);
        }
        signerChipTa.recycle();

        updateNameLabel();
    }

    /**
     * Set the listener which gets called whenever the delete button is clicked.
     *
     * @param listener The listener which listens to delete button clicks.
     */
    public void setOnDeleteButtonClickedListener(@Nullable OnDeleteButtonClickListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Set the name of the signer.
     *
     * @param signer The signer used for displaying the signer.
     */
    public void setSigner(Signer signer) {
        // signer must not be null, because getDisplayName is called on it directly.
        signerName = signer.getDisplayName();
        updateNameLabel();
    }

    private void updateNameLabel() {
        // Called from the constructor and from setSigner; the null check covers any call made
        // before textView is set.
        if (textView != null) {
            textView.setText(signerName);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height =
            getResources().getDimensionPixelSize(R.dimen.pspdf__signature_signer_list_selected_item_height);
        // The height always comes from a dimension resource, whatever the parent asks for; the
        // width is measured as usual.
        int heightMeasureSize = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSize);
    }

    @Override
    public void setSelected(boolean selected) {
        // The argument is ignored, so the view can never be deselected.
        super.setSelected(true);
    }
}
