/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener (not served here):
 * given the result of a Task that has finished successfully.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
