package com.mellarel.grdandroid.services;

import android.content.Intent;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.mellarel.grdandroid.utils.SyncOperation;
import com.mellarel.grdandroid.utils.UserStatus;

/**
 * The recurring "sync" job: uploads pending submissions, checks the account status and applies
 * the service's changes, then tells the main screen with a "DATA" or "STATUS" broadcast. The
 * first callback ends the run; the job's next run comes after its window.
 */
public class SyncService extends JobService implements SyncOperation.OnSyncStatusChanged {
    private JobParameters job;

    @Override
    public boolean onStartJob(JobParameters job) {
        this.job = job;
        SyncOperation sync = new SyncOperation(getApplicationContext());
        sync.setOnSyncStatusChanged(this);
        sync.sync();
        sync.checkStatus();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

    @Override
    public void onFinish() {
        sendBroadcast(new Intent("DATA"));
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
