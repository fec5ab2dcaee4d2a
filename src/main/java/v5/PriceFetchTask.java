/*
 * Runs the price fetch for index 3 and raises the shared flags around it; other indexes do
 * nothing.
 */
package v5;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/** The widgets' price fetch by index; 3: the fetch, flagged started and finished. */
public final class PriceFetchTask implements Runnable {
    private final Context context;
    private final AtomicBoolean started;
    private final AtomicBoolean finished;
    private final int index;

    public PriceFetchTask(Context context, AtomicBoolean started, AtomicBoolean finished, int index) {
        this.context = context;
        this.started = started;
        this.finished = finished;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 3) {
            // Set before the network call begins.
            started.set(true);
            try {
                PriceHelper.fetch(context);
            } finally {
                // Also set when the fetch fails, so the poll stops waiting.
                finished.set(true);
            }
        }
    }
}
