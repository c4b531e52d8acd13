/*
 * Stand-in for Firebase JobDispatcher, which no registry reached here serves; Google Play services
 * is what runs its jobs. It keeps the scheduled jobs where they can be read; nothing here runs
 * them on time.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public void cancelAll() {
        driver.cancelAll();
    }
}
