package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher (not served for a JVM): what schedules and cancels jobs.
 */
public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}
