package com.pspdfkit.listeners;

/**
 * The localization listener used until the application sets its own: the library's own texts.
 */
public class DefaultLocalizationListener implements LocalizationListener {
}
