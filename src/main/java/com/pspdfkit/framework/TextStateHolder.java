package com.pspdfkit.framework;

/**
 * The annotation cache that ServiceLocator creates lazily and drops on reset. Nothing stores
 * anything in it yet.
 */
public final class TextStateHolder {
}
