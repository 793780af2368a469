package com.pspdfkit.framework;

/**
 * Edits the form elements of one page. A page layout may hold one.
 */
public final class FormEditor {
}
