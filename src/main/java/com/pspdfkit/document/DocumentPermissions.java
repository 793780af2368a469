package com.pspdfkit.document;

/**
 * What a document allows, one value per permission of the PDF standard security handler. The order
 * is that of the engine's permissions, to which they map by ordinal.
 */
public enum DocumentPermissions {
    /** Print the document. */
    PRINTING,
    /** Change the document's content. */
    MODIFICATION,
    /** Copy text and graphics out of the document. */
    EXTRACT,
    /** Add and change annotations, and fill in form fields. */
    ANNOTATIONS_AND_FORMS,
    /** Fill in form fields, even when annotations may not be changed. */
    FILL_FORMS,
    /** Extract text and graphics for accessibility. */
    EXTRACT_ACCESSIBILITY,
    /** Insert, rotate and delete pages. */
    ASSEMBLE,
    /** Print at full quality. */
    PRINT_HIGH_QUALITY
}
