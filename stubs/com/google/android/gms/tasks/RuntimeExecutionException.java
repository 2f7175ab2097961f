/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.RuntimeExecutionException (not served
 * here): thrown by Task.getResult() when the task failed, wrapping the failure.
 */
package com.google.android.gms.tasks;

public final class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
