/*
 * Inflates a password-entry layout and wires it to an optional PasswordListener. The sign button
 * passes the field's text to onPasswordEntered, and the cancel button calls onPasswordCanceled. A
 * text watcher enables the sign button only while the field holds something other than whitespace.
 * The throbber, text container and password field are public, so callers can reach them directly.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pspdfkit.R;

/**
 * Dialog view that asks the user for a password before signing.
 */
public final class SigningPasswordDialog extends FrameLayout {

    /**
     * Style attribute and style resource exposed as constants; this class doesn't apply them
     * itself.
     */
    public static final int defaultStyleAttr = R.attr.pspdf__sharingDialogStyle;
    public static final int defaultStyleRes = R.style.pspdf__SharingDialog;

    /**
     * While this is null, both buttons do nothing.
     */
    @Nullable private PasswordListener listener;

    public View throbberView;
    public View textContainer;
    public TextInputEditText passwordField;

    private TextView signButton;

    public SigningPasswordDialog(@NonNull Context context) {
        super(context);

        // Inflate default views.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pspdf__signature_list_dialog, this, true);

        // Extract references from ids.
        textContainer = view.findViewById(R.id.pspdf__signature_text_container);
        passwordField = (TextInputEditText) view.findViewById(R.id.pspdf__signature_password_edittext);
        passwordField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming first makes "   " count as empty, which disables the button, while " a
                // " enables it.
                boolean emptyOrSpaces = s.toString().trim().length() == 0;
                if (emptyOrSpaces) {
                    signButton.setEnabled(false);
                } else {
                    signButton.setEnabled(true);
                }
            }
        });
        throbberView = view.findViewById(R.id.pspdf__signature_throbber);
        signButton = (TextView) view.findViewById(R.id.pspdf__signature_sign_button);
        signButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the raw, untrimmed text, so leading and trailing spaces reach the
                    // listener.
                    listener.onPasswordEntered(passwordField.getText().toString());
                }
            }
        });
        view.findViewById(R.id.pspdf__signature_sign_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPasswordCanceled();
                }
            }
        });
    }

    public void setListener(@Nullable PasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Listener for password dialog callbacks.
     */
    public interface PasswordListener {
        void onPasswordEntered(@NonNull String password);

        void onPasswordCanceled();
    }
}
