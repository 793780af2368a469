package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * A named task queue: all its work runs in order on one background thread, whatever priority it is
 * scheduled with.
 */
public final class Scheduler2 {
    @NonNull private final Scheduler scheduler;

    public Scheduler2(@NonNull final String tag) {
        // Each instance creates its own thread, named after the tag.
        this.scheduler = Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, tag);
                // A daemon thread doesn't keep the process from exiting.
                thread.setDaemon(true);
                return thread;
            }
        }));
    }

    @NonNull
    public Scheduler getScheduler(int priority) {
        // Every priority gets the same scheduler, so all tasks are ordered together.
        return scheduler;
    }
}
