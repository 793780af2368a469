package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.analytics.AnalyticsClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics clients of the application. The map is concurrent, so clients can be unregistered
 * while its keys are iterated (as ServiceLocator.reset does).
 */
public final class AnalyticsClientRegistry {
    final Map<AnalyticsClient, Boolean> clients = new ConcurrentHashMap<>();

    public void unregister(@NonNull AnalyticsClient client) {
        clients.remove(client);
    }
}
