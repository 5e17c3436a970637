// Stand-in for the Task implementation of Google Play services: the SDK stand-ins complete it with
// setResult or setException, and each listener is posted to the main looper once the task is
// complete (listeners added later are posted at once).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SettableTask<TResult> extends Task<TResult> {

    private final List<Runnable> mWaiting = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    public synchronized void setResult(TResult result) {
        mResult = result;
        complete();
    }

    public synchronized void setException(Exception exception) {
        // The real Task rejects a null exception; here null completes it as successful.
        mException = exception;
        complete();
    }

    private void complete() {
        if (mComplete) {
            throw new IllegalStateException("Task is already complete");
        }
        mComplete = true;
        for (Runnable listenerCall : mWaiting) {
            post(listenerCall);
        }
        mWaiting.clear();
    }

    private synchronized Task<TResult> whenComplete(Runnable listenerCall) {
        if (mComplete) {
            post(listenerCall);
        } else {
            mWaiting.add(listenerCall);
        }
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public synchronized boolean isComplete() {
        return mComplete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    @Override
    public synchronized TResult getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mException != null) {
            // The real Task throws RuntimeExecutionException here, a subclass of RuntimeException.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    @Override
    public synchronized Exception getException() {
        return mException;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    @Override
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        // The listener belongs to the activity: it is not called once the activity is destroyed.
        return whenComplete(() -> {
            // Unlike the real Task, which drops such a listener when the activity stops, this only
            // skips it once the activity is destroyed.
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (!isSuccessful()) {
                listener.onFailure(getException());
            }
        });
    }
}
