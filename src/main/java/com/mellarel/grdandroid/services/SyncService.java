package com.mellarel.grdandroid.services;

import android.content.Intent;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.mellarel.grdandroid.utils.SyncOperation;
import com.mellarel.grdandroid.utils.UserStatus;

/**
 * The recurring "sync" job: checks the account status and, for an enabled and paid account,
 * applies the service's changes and then uploads pending submissions; it tells the main screen with
 * a "DATA" or "STATUS" broadcast. The first callback ends the run; the job's next run comes after
 * its window.
 */
public class SyncService extends JobService implements SyncOperation.OnSyncStatusChanged {
    private JobParameters job;
    private SyncOperation sync;

    @Override
    public boolean onStartJob(JobParameters job) {
        // Kept so each callback can end this run with jobFinished.
        this.job = job;
        sync = new SyncOperation(getApplicationContext());
        sync.setOnSyncStatusChanged(this);
        sync.checkStatus();
        // True: the work goes on in callbacks, and the run lasts until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False: a stopped run isn't retried.
        return false;
    }

    @Override
    public void onFinish() {
        sync.sync();
        sendBroadcast(new Intent("DATA"));
        // False asks for no retry of this run.
        jobFinished(job, false);
    }

    @Override
    public void userDisabled(UserStatus status) {
        sendBroadcast(new Intent("STATUS"));
        jobFinished(job, false);
    }

    @Override
    public void syncFinished() {
        sendBroadcast(new Intent("DATA"));
        jobFinished(job, false);
    }
}
