package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase JobDispatcher's job service. {@link GooglePlayDriver} creates it when its
 * job is due, runs {@link #onStartJob} on the main thread and learns the end through
 * {@link #jobFinished}.
 */
public abstract class JobService extends Service {
    private GooglePlayDriver.Scheduled running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        GooglePlayDriver.Scheduled finished = running;
        running = null;
        if (finished != null) {
            onDestroy();
            finished.finished(needsReschedule);
        }
    }

    void start(Context context, GooglePlayDriver.Scheduled scheduled) {
        attachBaseContext(context);
        running = scheduled;
        onCreate();
        if (!onStartJob(scheduled.job)) {
            jobFinished(scheduled.job, false);
        }
    }

    void stop() {
        if (running != null) {
            boolean retry = onStopJob(running.job);
            jobFinished(running.job, retry);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
