/*
 * Sets its centring, padding and translucent rounded background once in the constructor, so
 * setSigner only swaps the text: the signer's display name, or the select-signer string when given
 * null.
 */
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.pspdfkit.R;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.signatures.signers.Signer;

/**
 * A rounded chip with the name of a signer, or the invitation to choose one.
 */
public class SignerChip extends AppCompatTextView {
    public SignerChip(@NonNull Context context) {
        this(context, null);
    }

    public SignerChip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = ViewUtils.dpToPx(context, 8);
        // Horizontal padding is twice the vertical: 16dp beside the text and 8dp above and below.
        setPadding(2 * padding, padding, 2 * padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPx(context, 16));
        background.setColor(ContextCompat.getColor(context, R.color.pspdf__color_translucent));
        // A GradientDrawable with a colour and a corner radius fills a rounded rectangle, drawn
        // behind the padded text.
        setBackground(background);
    }

    /** @param signer the signer shown; null for none chosen. */
    public void setSigner(@Nullable Signer signer) {
        setText(signer == null ? getContext().getString(R.string.pspdf__signature_select_signer) : signer.getDisplayName());
    }
}
