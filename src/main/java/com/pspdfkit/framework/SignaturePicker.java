package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.SignatureFormElement;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The signatures offered for a signature field that was tapped: the kept signatures in a
 * {@link SignatureLayout} in a dialog, where new ones are drawn (and kept when the user asks). The
 * signature picked is drawn into the field's box as an ink annotation, added to the page through the
 * fragment (the annotation licence check decides whether it reaches the document).
 */
public final class SignaturePicker implements SignatureLayout.SignatureListener {
    @NonNull private final PdfFragment fragment;
    @NonNull private final WidgetAnnotation widget;
    @NonNull private final SignatureStore store;
    @NonNull private final SignatureLayout layout;
    @NonNull private final Dialog dialog;

    private SignaturePicker(@NonNull PdfFragment fragment, @NonNull WidgetAnnotation widget) {
        this.fragment = fragment;
        this.widget = widget;
        // requireContext() throws if the fragment isn't attached.
        Context context = fragment.requireContext();
        store = new SharedPreferencesSignatureStore(context);
        layout = new SignatureLayout(context);
        layout.setListener(this);
        // Read synchronously. Stored data that doesn't parse throws IllegalStateException here.
        layout.setItems(store.getSignatures());
        dialog = show(layout);
        layout.setFullscreen(true);
    }

    /**
     * Shows the picker if the widget is one of an editable signature field of the fragment's
     * document, where the configuration and document permit filling the form.
     *
     * @return Whether the picker was shown.
     */
    public static boolean showForWidget(@NonNull PdfFragment fragment, @NonNull WidgetAnnotation widget) {
        PdfDocument document = fragment.getDocument();
        // Configuration and document are checked before the form elements are walked.
        if (document == null || !ServiceLocator.getTextStates().canEditForms(fragment.getConfiguration(), document)) {
            return false;
        }
        for (FormElement element : document.getFormProvider().getFormElements()) {
            // Compared by identity, so the widget must be the very instance the form provider
            // holds.
            if (element.getAnnotation() == widget) {
                if (!(element instanceof SignatureFormElement) || !AnnotationUtils.isEditableFormElement(element)) {
                    return false;
                }
                // The instance stays reachable as the layout's listener while the dialog is shown.
                new SignaturePicker(fragment, widget);
                return true;
            }
        }
        // A widget that belongs to no form element shows nothing.
        return false;
    }

    @NonNull
    private Dialog show(@NonNull View view) {
        Dialog shown = new AppCompatDialog(view.getContext(), R.style.pspdf__Dialog_Light_Panel_Dim);
        shown.setContentView(view);
        shown.show();
        // The window fills the screen with a transparent background, so only the content's own
        // background is seen.
        shown.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shown.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return shown;
    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }

    /** A new signature that the user keeps. */
    @Override
    public void onSignatureAdded(@NonNull Signature signature) {
        store.addSignature(signature);
        // A signature that is kept is also placed at once.
        onSignatureRemoved(signature);
    }

    /**
     * A signature picked to sign with. Where the licence allows digital signatures, a signer's
     * signature first asks for the signer's password.
     */
    @Override
    public void onSignatureRemoved(@NonNull final Signature signature) {
        // The picker closes before the signature is placed or a password is asked for.
        dialog.dismiss();
        if (signature.getSignerIdentifier() == null || !ServiceLocator.getTextStates().supportsDigitalSignatures()) {
            place(signature);
            return;
        }
        final SigningPasswordDialog passwordView = new SigningPasswordDialog(layout.getContext());
        final Dialog passwordDialog = show(passwordView);
        passwordView.setListener(new SigningPasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(@NonNull String password) {
                passwordDialog.dismiss();
                place(signature);
            }

            @Override
            public void onPasswordCanceled() {
                // The picker is already closed, so cancelling places nothing.
                passwordDialog.dismiss();
            }
        });
    }

    @Override
    public void onSignaturesDeleted(@NonNull List<Signature> signatures) {
        // Removed by equals(), then written back and shown again.
        List<Signature> kept = store.getSignatures();
        kept.removeAll(signatures);
        store.setSignatures(kept);
        layout.setItems(kept);
    }

    /** Adds the signature's lines to the page, scaled to fit the field's box and centred in it. */
    private void place(@NonNull Signature signature) {
        Size size = signature.getSize();
        float width = size.width;
        float height = size.height;
        RectF box = widget.getBoundingBox();
        // In the PDF box top lies above bottom, so the height is top minus bottom.
        float boxHeight = box.top - box.bottom;
        // One scale for both axes, set by the side that fits first. Max with 1 avoids dividing by
        // zero. E.g. 200×100 into a 100×100 box gives 0.5.
        float scale = Math.min(box.width() / Math.max(width, 1f), boxHeight / Math.max(height, 1f));
        float dx = box.left + (box.width() - width * scale) / 2;
        // Centred: the example above gives dx = left and dy = bottom + 25.
        float dy = box.bottom + (boxHeight - height * scale) / 2;
        List<List<PointF>> lines = new ArrayList<>();
        for (List<PointF> line : signature.getLines()) {
            List<PointF> placed = new ArrayList<>();
            for (PointF point : line) {
                placed.add(new PointF(dx + point.x * scale, dy + point.y * scale));
            }
            lines.add(placed);
        }
        InkAnnotation ink = new InkAnnotation(widget.getPageIndex());
        ink.setColor(signature.getInkColor());
        // The stroke scales with the lines, so it keeps its look.
        ink.setLineWidth(signature.getLineWidth() * scale);
        ink.setLines(lines);
        fragment.addAnnotationToPage(ink, false);
    }
}
