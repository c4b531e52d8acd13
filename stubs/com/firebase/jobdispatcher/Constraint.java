/*
 * Stand-in for Firebase JobDispatcher, which no registry reached here serves; Google Play services
 * is what runs its jobs. It keeps the scheduled jobs where they can be read; nothing here runs
 * them on time.
 */
package com.firebase.jobdispatcher;

public class Constraint {
    public static final int ON_ANY_NETWORK = 2;
}
