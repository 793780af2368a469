package com.firebase.jobdispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the driver that hands jobs to Google Play services, which can't be had here. It
 * keeps the process's jobs by tag and runs each job's service on the main looper at the start of
 * its trigger window, again every window length while the job recurs, and after the retry
 * strategy's back-off when a run asks to be rescheduled, until the job is cancelled.
 */
public final class GooglePlayDriver implements Driver {
    /**
     * Jobs are held only in this static map and job.lifetime is never read, so no job outlives the
     * process. Google Play services, by contrast, keeps jobs whose lifetime is Lifetime.FOREVER
     * across reboots.
     */
    private static final Map<String, Scheduled> JOBS = new HashMap<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        synchronized (JOBS) {
            Scheduled current = JOBS.get(job.tag);
            if (current != null) {
                if (!job.replaceCurrent) {
                    return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
                }
                current.cancel();
            }
            Scheduled scheduled = new Scheduled(context, job);
            JOBS.put(job.tag, scheduled);
            scheduled.post(job.trigger.windowStart * 1000L);
        }
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }

    @Override
    public int cancel(String tag) {
        synchronized (JOBS) {
            Scheduled scheduled = JOBS.remove(tag);
            if (scheduled != null) {
                scheduled.cancel();
            }
        }
        return 0;
    }

    static final class Scheduled implements Runnable {
        final Job job;
        private final Context context;
        private boolean cancelled;
        private int failures;
        private JobService service;

        Scheduled(Context context, Job job) {
            this.context = context;
            this.job = job;
        }

        void post(long delayMillis) {
            HANDLER.postDelayed(this, delayMillis);
        }

        void cancel() {
            cancelled = true;
            HANDLER.removeCallbacks(this);
            if (service != null) {
                service.stop();
            }
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (!constraintsMet()) {
                post(job.trigger.windowEnd * 1000L);
                return;
            }
            try {
                service = job.service.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Can't create " + job.service, e);
            }
            service.start(context, this);
        }

        void finished(boolean needsReschedule) {
            service = null;
            if (cancelled) {
                return;
            }
            if (needsReschedule) {
                post(job.retryStrategy.backoffMillis(failures++));
            } else if (job.recurring) {
                failures = 0;
                post(Math.max(job.trigger.windowEnd, 1) * 1000L);
            } else {
                synchronized (JOBS) {
                    JOBS.remove(job.tag);
                }
            }
        }

        private boolean constraintsMet() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            for (int constraint : job.constraints) {
                if (network == null || !network.isConnected()) {
                    return false;
                }
                if (constraint == Constraint.ON_UNMETERED_NETWORK && cm.isActiveNetworkMetered()) {
                    return false;
                }
            }
            return true;
        }
    }
}
