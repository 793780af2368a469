package com.pspdfkit.framework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.analytics.AnalyticsClient;
import com.pspdfkit.annotations.Annotation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics clients of the application. The map is concurrent, so clients can be unregistered
 * while its keys are iterated (as ServiceLocator.reset does).
 */
public final class AnalyticsClientRegistry {
    /**
     * Used as a set: the value is always TRUE, and a client registered twice keeps one entry.
     */
    final Map<AnalyticsClient, Boolean> clients = new ConcurrentHashMap<>();

    public void register(@NonNull AnalyticsClient client) {
        clients.put(client, Boolean.TRUE);
    }

    public void unregister(@NonNull AnalyticsClient client) {
        clients.remove(client);
    }

    /** An event to send to every client. */
    @NonNull
    public Event event(@NonNull String name) {
        return new Event(name);
    }

    /** An analytics event being put together. */
    public final class Event {
        @NonNull private final String name;
        /**
         * One bundle, built up by the add methods and passed as the same instance to every client.
         */
        @NonNull private final Bundle data = new Bundle();

        Event(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public Event addString(@NonNull String key, @Nullable String value) {
            // A null value is stored as given.
            data.putString(key, value);
            return this;
        }

        /** Adds the annotation's type and page. */
        @NonNull
        public Event addAnnotationData(@NonNull Annotation annotation) {
            // The keys are annotation_type, holding the type's enum name, and page_index.
            data.putString("annotation_type", annotation.getType().name());
            data.putInt("page_index", annotation.getPageIndex());
            return this;
        }

        public void send() {
            // Iterating a ConcurrentHashMap key set does not throw if a client registers or
            // unregisters during the loop, even from its own onEvent.
            for (AnalyticsClient client : clients.keySet()) {
                client.onEvent(name, data);
            }
        }
    }
}
