// Stand-in for Google Play services' Task: completes once (complete()) with a result or an
// exception; listeners run on the main thread after completion, also when added later.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Completes the task with a result (exception null) or an exception, once. */
    public void complete(TResult result, Exception exception) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        dispatch();
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        synchronized (this) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                if (exceptionType.isInstance(exception)) {
                    throw exceptionType.cast(exception);
                }
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        synchronized (this) {
            successListeners.add(listener);
        }
        dispatch();
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            failureListeners.add(listener);
        }
        dispatch();
        return this;
    }

    private void dispatch() {
        final List<OnSuccessListener<? super TResult>> successes;
        final List<OnFailureListener> failures;
        synchronized (this) {
            if (!complete) {
                return;
            }
            successes = new ArrayList<>(successListeners);
            failures = new ArrayList<>(failureListeners);
            successListeners.clear();
            failureListeners.clear();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    for (OnSuccessListener<? super TResult> listener : successes) {
                        listener.onSuccess(result);
                    }
                } else {
                    for (OnFailureListener listener : failures) {
                        listener.onFailure(exception);
                    }
                }
            }
        });
    }
}
