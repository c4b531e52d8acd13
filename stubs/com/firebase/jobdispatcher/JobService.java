/*
 * Stand-in for Firebase JobDispatcher, which no registry reached here serves; Google Play services
 * is what runs its jobs. It keeps the scheduled jobs where they can be read; nothing here runs
 * them on time.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
