package com.pspdfkit.events;

import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * The internal event bus used throughout the SDK.
 * The event bus wiring depends on RxJava.
 */
public class EventBus {

    /**
     * toSerialized makes onNext safe to call from several threads at once. PublishProcessor
     * delivers only events posted after a subscription starts.
     */
    private final FlowableProcessor<Events.Event> eventProcessor = PublishProcessor.<Events.Event>create().toSerialized();

    /**
     * Post a new event to the event bus.
     */
    public void post(@NonNull Events.Event event) {
        eventProcessor.onNext(event);
    }

    /**
     * Subscribe to all events on the event bus.
     * Subscribing will visit and execute all observing code on whatever thread the poster used.
     */
    public @NonNull Flowable<Events.Event> events() {
        // No buffering is applied here. A subscriber that falls behind without its own
        // backpressure handling can fail with MissingBackpressureException.
        return eventProcessor;
    }

    /**
     * Subscribe to all events on the event bus.
     * Will always execute observing code on the app's main thread.
     */
    public @NonNull Flowable<Events.Event> eventsMainThread() {
        // The buffer sits before observeOn, because observeOn's queue is bounded and bursts of
        // posts could otherwise overflow it.
        return eventProcessor.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Subscribe to events of a specific type.
     * Subscribing will visit and execute all observing code on whatever thread the poster used.
     */
    public @NonNull <T extends Events.Event> Flowable<T> eventsWithType(@NonNull final Class<T> eventClass) {
        return eventProcessor
                .filter(new Predicate<Events.Event>() {
                    @Override
                    public boolean test(@NonNull Events.Event event) throws Exception {
                        // isInstance also matches subclasses, so subscribing to a base type
                        // receives every subtype.
                        return eventClass.isInstance(event);
                    }
                })
                .cast(eventClass)
                .onBackpressureBuffer();
    }

    /**
     * Subscribe to events of a specific type.
     * Will always execute observing code on the app's main thread.
     */
    public @NonNull <T extends Events.Event> Flowable<T> eventsWithTypeMainThread(@NonNull final Class<T> eventClass) {
        return eventProcessor
                .filter(new Predicate<Events.Event>() {
                    @Override
                    public boolean test(Events.Event event) {
                        return eventClass.isInstance(event);
                    }
                })
                .cast(eventClass)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Completes the event stream, ending all subscriptions.
     */
    public void clearSubscriptions() {
        // After completion, later posts are dropped and new subscribers complete at once; this bus
        // cannot be reused.
        eventProcessor.onComplete();
    }
}
