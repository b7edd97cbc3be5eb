package com.galteza.vpn.utils;

import android.os.Handler;

/**
 * Delayed job, posted to a Handler of the creating thread
 */
public abstract class DeferredRunnable implements Runnable {

    private Handler mHandler;

    /**
     * Construction posts the job at once, so subclass fields set in its own constructor may not be
     * ready yet if the Handler runs before that completes.
     */
    public DeferredRunnable(long delayMillis) {
        runDelayed(delayMillis);
    }

    public DeferredRunnable() {
        runDelayed(0);
    }

    /**
     * The Handler binds to the Looper of the first thread that calls this; that thread must have a
     * Looper or new Handler() throws.
     */
    public void runDelayed(long delayMillis) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(this, delayMillis);
    }
}
