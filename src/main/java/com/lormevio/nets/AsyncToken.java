package com.lormevio.nets;

/**
 * A result slot that a worker thread waits on (synchronized on the token, then waitForResult()).
 * setResult and cancel wake it; cancelNoException only marks the token cancelled.
 */
public class AsyncToken<T> {

    /**
     * Volatile because isCanceled and cancelNoException touch it without the lock.
     */
    private volatile boolean mCanceled;
    private T mResult;

    public synchronized void setResult(T result) {
        mResult = result;
        notifyAll();
    }

    public synchronized T getResult() {
        return mResult;
    }

    /** Waits until a result is set or the token is cancelled; returns at once if either is so. */
    public synchronized void waitForResult() throws InterruptedException {
        // The loop covers spurious wake-ups; a null result counts as unset, so setResult(null)
        // does not end the wait.
        while (mResult == null && !mCanceled) {
            wait();
        }
    }

    public synchronized void cancel() {
        mCanceled = true;
        notifyAll();
    }

    /**
     * No notify: a waiting thread keeps waiting until setResult or cancel.
     */
    public void cancelNoException() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
