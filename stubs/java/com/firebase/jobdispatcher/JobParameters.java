package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher: what a running job is told about itself.
 */
public interface JobParameters {
    String getTag();
}
