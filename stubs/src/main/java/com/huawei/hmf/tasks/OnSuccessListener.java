package com.huawei.hmf.tasks;

/**
 * Stand-in: the HMS task success listener.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
