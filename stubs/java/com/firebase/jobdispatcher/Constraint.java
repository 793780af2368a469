package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher: the conditions a job waits for.
 */
public final class Constraint {
    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
