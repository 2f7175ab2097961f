/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.TaskCompletionSource (not served here):
 * makes a Task and finishes it with a result or a failure.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<TResult>() {
    };

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.finish(result, null);
    }

    public void setException(Exception e) {
        if (e == null) throw new NullPointerException("Exception must not be null");
        task.finish(null, e);
    }
}
