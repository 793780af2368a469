package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher: when a job that asked to be rescheduled runs again.
 */
public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(true, 30, 3600);

    final boolean exponential;
    final int initialBackoffSeconds;
    final int maximumBackoffSeconds;

    private RetryStrategy(boolean exponential, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.exponential = exponential;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }

    long backoffMillis(int failures) {
        long seconds = exponential ? (long) initialBackoffSeconds << Math.min(failures, 20) : initialBackoffSeconds * (failures + 1L);
        return Math.min(seconds, maximumBackoffSeconds) * 1000L;
    }
}
