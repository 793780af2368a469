package com.pspdfkit.framework;

/**
 * Edits the annotations of one page (selection and changes). A page layout may hold one.
 */
public final class PageEditor {
}
