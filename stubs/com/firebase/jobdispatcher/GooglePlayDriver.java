/*
 * Stand-in for Firebase JobDispatcher, which no registry reached here serves; Google Play services
 * is what runs its jobs. It keeps the scheduled jobs where they can be read; nothing here runs
 * them on time.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {

    // The scheduled jobs by tag, as the scheduler would hold them.
    public static final Map<String, Job> SCHEDULED = new LinkedHashMap<>();

    public GooglePlayDriver(Context context) {
    }

    @Override
    public void schedule(Job job) {
        SCHEDULED.put(job.getTag(), job);
    }

    @Override
    public void cancelAll() {
        SCHEDULED.clear();
    }
}
