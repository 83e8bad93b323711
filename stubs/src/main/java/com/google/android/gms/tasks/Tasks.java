package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.ExecutionException;

/**
 * Stand-in: Google Play services' Tasks, only await(Task). Like the real one it refuses the main
 * thread; stand-in tasks are already complete, so it answers their result at once.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        return task.getResult();
    }
}
