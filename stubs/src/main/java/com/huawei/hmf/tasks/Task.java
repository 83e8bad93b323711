package com.huawei.hmf.tasks;

/**
 * Stand-in: the HMS task of an asynchronous call. A task answers each listener added to it once its
 * call is done, on the main thread.
 */
public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
