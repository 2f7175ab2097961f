/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener (not served here):
 * told when a Task has finished, successfully or not.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
