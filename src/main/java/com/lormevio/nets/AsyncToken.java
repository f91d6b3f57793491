package com.lormevio.nets;

/**
 * A result slot that a worker thread waits on (synchronized on the token, then wait()).
 * setResult and cancel wake it; cancelNoException only marks the token cancelled.
 */
public class AsyncToken<T> {

    private volatile boolean mCanceled;
    private T mResult;

    public synchronized void setResult(T result) {
        mResult = result;
        notifyAll();
    }

    public synchronized T getResult() {
        return mResult;
    }

    public synchronized void cancel() {
        mCanceled = true;
        notifyAll();
    }

    public void cancelNoException() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
