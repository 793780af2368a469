package com.pspdfkit.annotations.stamps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The stamps the picker offers, each with the subject written to the stamp annotation. Standard
 * ones are the stamp names of the PDF specification (PDF 32000-1, 12.5.6.12).
 */
public enum PredefinedStampType {
    /**
     * Each constant holds the subject written to the annotation, the title shown, and whether the
     * PDF specification names it. Subjects have no spaces; titles may.
     */
    APPROVED("Approved", "Approved", true),
    NOT_APPROVED("NotApproved", "Not Approved", true),
    DRAFT("Draft", "Draft", true),
    FINAL("Final", "Final", true),
    COMPLETED("Completed", "Completed", false),
    CONFIDENTIAL("Confidential", "Confidential", true),
    FOR_PUBLIC_RELEASE("ForPublicRelease", "For Public Release", true),
    NOT_FOR_PUBLIC_RELEASE("NotForPublicRelease", "Not For Public Release", true),
    FOR_COMMENT("ForComment", "For Comment", true),
    VOID("Void", "Void", false),
    PRELIMINARY_RESULTS("PreliminaryResults", "Preliminary Results", false),
    INFORMATION_ONLY("InformationOnly", "Information Only", false),
    ACCEPTED("Accepted", "Accepted", false),
    REJECTED("Rejected", "Rejected", false),
    INITIAL_HERE("InitialHere", "Initial Here", false),
    SIGN_HERE("SignHere", "Sign Here", false),
    WITNESS("Witness", "Witness", false),
    CUSTOM("Custom", "Custom", false),
    REVISED("Revised", "Revised", false);

    @NonNull private final String subject;
    @NonNull private final String title;
    private final boolean standard;

    PredefinedStampType(@NonNull String subject, @NonNull String title, boolean standard) {
        this.subject = subject;
        this.title = title;
        this.standard = standard;
    }

    /** The subject of stamp annotations of this type. */
    @NonNull
    public String getSubject() {
        return subject;
    }

    /** The text the stamp shows. */
    @NonNull
    public String getTitle() {
        return title;
    }

    /** Whether the PDF specification names this stamp. */
    public boolean isStandard() {
        return standard;
    }

    /** The type whose subject this is (ignoring case), or null. */
    @Nullable
    public static PredefinedStampType fromSubject(@Nullable String subject) {
        // No two subjects match even ignoring case, so at most one constant can match.
        for (PredefinedStampType type : values()) {
            // equalsIgnoreCase returns false for null, so a null subject gives null rather than an
            // exception.
            if (type.subject.equalsIgnoreCase(subject)) {
                return type;
            }
        }
        return null;
    }
}
