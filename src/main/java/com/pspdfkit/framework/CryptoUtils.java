package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests used as identifiers of document data, and password comparison.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** Whether the two passwords are the same; no password and an empty one are the same. */
    public static boolean isSamePassword(@Nullable String password, @Nullable String otherPassword) {
        Charset utf8 = Charset.forName("UTF-8");
        // Null becomes an empty byte array, so null and "" compare equal; the UTF-8 bytes are
        // compared, not the strings.
        return MessageDigest.isEqual(password == null ? new byte[0] : password.getBytes(utf8),
            otherPassword == null ? new byte[0] : otherPassword.getBytes(utf8));
    }

    /**
     * A filter that keeps typed text to one line: line breaks and other control characters are
     * left out.
     */
    @NonNull
    public static InputFilter createInputFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    if (Character.isISOControl(source.charAt(i))) {
                        if (kept == null) {
                            // The characters before the first control character are copied only
                            // once one is met; later kept characters are appended.
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(source.charAt(i));
                    }
                }
                // Null tells Android to take the source unchanged, so text without control
                // characters is not copied. "a\nb" gives "ab".
                return kept;
            }
        };
    }

    /** The MD5 digest of the data, as lower-case hex. */
    @NonNull
    public static String computeDigest(@NonNull byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift drops the sign extension of negative bytes, so 0xAB
                // gives "ab". Sixteen bytes give 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available.", e);
        }
    }

    /** The parts that are neither null nor empty, joined with the separator. */
    @NonNull
    public static String join(@NonNull String separator, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            // join(", ", "a", null, "", "b") gives "a, b"; with no parts left the result is empty.
            if (part != null && !part.isEmpty()) {
                if (joined.length() > 0) {
                    joined.append(separator);
                }
                joined.append(part);
            }
        }
        return joined.toString();
    }
}
