package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureView;
import com.pspdfkit.framework.ui.dialog.signatures.SignerChip;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.SignatureManager;
import com.pspdfkit.signatures.signers.Signer;

/**
 * A single item in the signature list view. It displays existing signatures.
 */
public final class SignatureListItemView extends LinearLayout implements Checkable {

    /** The actual view that shows the signature. */
    private SignatureView signatureView;

    /** The chip displaying the signer of the signature. */
    private SignerChip signerChip;

    /** The signature that is displayed. */
    @Nullable private Signature signature;

    /** Whether the item is currently checked. */
    private boolean checked = false;

    /** The background color to use for the checked state. */
    private int checkedBackgroundColor;

    /** The selectable background resource of the item. */
    private int backgroundResId;

    /**
     * Creates a new instance of this view with the given {@link Context}.
     */
    public SignatureListItemView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__signature_list_item, this, true);

        setGravity(Gravity.CENTER_VERTICAL);
        // A weight sum of 2 with two weight-1 children splits the width evenly between the
        // signature and the chip container.
        setWeightSum(2);
        setOrientation(HORIZONTAL);

        // Find subviews.
        signatureView = (SignatureView) findViewById(R.id.pspdf__signature_view);
        final LayoutParams sigLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.f);
        signatureView.setLayoutParams(sigLayoutParams);

        signerChip = (SignerChip) findViewById(R.id.pspdf__signer_chip);
        findViewById(R.id.pspdf__signer_chip_container).setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.f));

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        // The theme's selectable background is resolved once and restored each time the item is
        // unchecked.
        backgroundResId = typedValue.resourceId;

        checkedBackgroundColor = ContextCompat.getColor(getContext(), R.color.pspdf__color_translucent);
    }

    public final void setSignature(@Nullable Signature signature) {
        this.signature = signature;

        signatureView.setSignature(signature);

        final String signerIdentifier = signature != null ? signature.getSignerIdentifier() : null;
        // A signer is looked up in the global SignatureManager signers; a missing or unknown
        // identifier hides the chip.
        final Signer signer =
            signerIdentifier != null ? SignatureManager.getSigners().get(signerIdentifier) : null;

        if (signer != null) {
            signerChip.setSigner(signer);
            signerChip.setVisibility(VISIBLE);
        } else {
            signerChip.setVisibility(GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;

        // Checked items get a flat translucent color in place of the selectable background.
        if (isChecked()) {
            setBackgroundColor(checkedBackgroundColor);
        } else {
            setBackgroundResource(backgroundResId);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
