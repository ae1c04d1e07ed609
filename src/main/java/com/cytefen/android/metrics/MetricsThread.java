package com.cytefen.android.metrics;

/**
 * Custom thread class for use by metrics threads.
 */
public class MetricsThread extends Thread {
    /**
     * The name is handed to Thread, so it shows in thread dumps.
     */
    public MetricsThread(Runnable target, String name) {
        super(target, name);
    }

    @Override
    public void run() {
        super.run();
    }
}
