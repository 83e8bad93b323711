package com.google.android.gms.tasks;

/**
 * Stand-in: Google Play services' Task, reduced to getResult(), which the stand-in Tasks.await reads.
 * The stand-in tasks are complete when handed out.
 */
public abstract class Task<TResult> {
    public abstract TResult getResult();
}
