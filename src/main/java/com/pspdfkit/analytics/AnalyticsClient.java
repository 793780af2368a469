package com.pspdfkit.analytics;

/**
 * An application object that receives the library's analytics events once registered. The
 * service locator only unregisters clients so far; nothing sends them events yet.
 */
public interface AnalyticsClient {
}
