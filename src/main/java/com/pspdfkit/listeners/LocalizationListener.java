package com.pspdfkit.listeners;

/**
 * Lets the application supply the library's texts. The service locator keeps one; no caller asks
 * it for a text yet.
 */
public interface LocalizationListener {
}
