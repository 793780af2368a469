package com.pspdfkit.ui.special_mode.controller;

/**
 * The annotation creation mode, as its listeners see it.
 */
public interface AnnotationCreationController {
}
