package com.pspdfkit.configuration.policy;

/**
 * A policy the application sets to allow or deny library features. Only kept by the service
 * locator so far; no caller asks it anything yet.
 */
public abstract class ApplicationPolicy {
}
