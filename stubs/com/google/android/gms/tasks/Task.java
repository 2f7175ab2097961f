/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task (not served here): the outcome of
 * an operation that finishes later. Listeners are called on the main looper once the task has finished
 * (also when it had finished before they were added). Tasks are made through TaskCompletionSource.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public boolean isSuccessful() {
        synchronized (waiting) {
            return complete && exception == null;
        }
    }

    public TResult getResult() {
        synchronized (waiting) {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (exception != null) throw new RuntimeExecutionException(exception);
            return result;
        }
    }

    public Exception getException() {
        synchronized (waiting) {
            return exception;
        }
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) listener.onSuccess(getResult());
        });
    }

    private Task<TResult> whenComplete(Runnable call) {
        synchronized (waiting) {
            if (complete) {
                handler.post(call);
            } else {
                waiting.add(call);
            }
        }
        return this;
    }

    void finish(TResult result, Exception exception) {
        List<Runnable> calls;
        synchronized (waiting) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
            calls = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable call : calls) handler.post(call);
    }
}
