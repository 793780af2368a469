/*
 * Builds a dialog body for a signature validation result: a colored title, a summary text, a
 * progress throbber and a positive button. The context is wrapped with the theme resolved from
 * styleAttr, falling back to styleRes, and a SignatureTitleView is inserted at the top of the
 * inflated content. setStatus and setSummary fill the title and the summary, and the child views
 * are public fields so Runnables such as SignatureInfoDialogView$2 can hide the throbber. The
 * positive button only reports the tap to the dismiss listener; the view does not remove itself.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.signatures.ValidationStatus;

/**
 * Only this two-argument constructor exists, so the view is built in code with a dismiss listener
 * rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public final class SignatureInfoDialogView extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss(@NonNull SignatureInfoDialogView view);
    }

    /**
     * Style attribute looked up in the theme when wrapping the context, with the style resource
     * below as fallback.
     */
    public static final int styleAttr = R.attr.pspdf__sharingDialogStyle;
    public static final int styleRes = R.style.pspdf__SharingDialog;

    @NonNull private final View rootView;
    @NonNull public final ViewGroup contentContainer;
    @NonNull public final View throbberView;
    @NonNull public final TextView summaryView;
    @NonNull public final TextView titleView;

    public SignatureInfoDialogView(
            @NonNull Context context,
            @NonNull final OnDismissListener onDismissListener
    ) {
        // Wrap the context with the dialog theme.
        super(new ContextThemeWrapper(context, ThemeAttributes.getThemeResourceId(context, styleAttr, styleRes)));

        // Inflated with the given context and attached to this layout; the lookups below read from
        // the inflated root.
        rootView = LayoutInflater.from(context).inflate(R.layout.pspdf__signature_info_dialog, this, true);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.pspdf__signature_info_content);
        throbberView = rootView.findViewById(R.id.pspdf__signature_info_throbber);
        summaryView = (TextView) rootView.findViewById(R.id.pspdf__signature_info_summary);

        SignatureTitleView signatureTitleView = new SignatureTitleView(context);
        // Index 0 puts the title above everything already in the container.
        contentContainer.addView(signatureTitleView, 0);
        titleView = signatureTitleView.getTitleTextView();

        rootView.findViewById(R.id.pspdf__positive_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this view so one listener can tell several dialog views apart.
                onDismissListener.onDismiss(SignatureInfoDialogView.this);
            }
        });
    }

    public void setStatus(@NonNull ValidationStatus status) {
        // Each status sets a background, a text color chosen for contrast on it and the localized
        // label with a symbol prefix; any status without a case leaves the title unchanged.
        switch (status) {
            case VALID:
                titleView.setBackgroundResource(R.color.pspdf__color_signature_green);
                titleView.setTextColor(Color.WHITE);
                titleView.setText(String.format("\u2714 %s",
                                                AccessibilityUtils.getString(getContext(),
                                                                             R.string.pspdf__digital_signature_valid,
                                                                             null)));
                break;
            case WARNING:
                titleView.setBackgroundResource(R.color.pspdf__color_signature_yellow);
                titleView.setTextColor(Color.BLACK);
                titleView.setText(String.format("\u26A0\uFE0E %s",
                                                AccessibilityUtils.getString(getContext(),
                                                                             R.string.pspdf__digital_signature_valid_warnings,
                                                                             null)));
                break;
            case ERROR:
                titleView.setBackgroundResource(R.color.pspdf__color_signature_red);
                titleView.setTextColor(Color.WHITE);
                titleView.setText(String.format("\u2718 %s",
                                                AccessibilityUtils.getString(getContext(),
                                                                             R.string.pspdf__digital_signature_invalid,
                                                                             null)));
                break;
        }
    }

    public void setSummary(@NonNull CharSequence summary) {
        summaryView.setText(summary);
    }
}
