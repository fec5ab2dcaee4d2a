/*
 * Main-thread poll that waits for PriceFetchTask's finished flag, rescheduling itself on the
 * handler. Once the flag is set or the timeout passes, it redraws all widgets and finishes the
 * pending broadcast exactly once.
 */
package v5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Polls every 100 ms on the handler until the refresh fetch has finished or 10 s have passed since
 * start, then redraws every widget (icon back, spinner hidden) and finishes the broadcast.
 */
public final class RefreshPollTask implements Runnable {
    private static final long INTERVAL_MS = 100;
    private static final long TIMEOUT_MS = 10_000;

    /**
     * An elapsedRealtime reading, since run measures the timeout against that clock.
     */
    private final long start;
    private final AtomicBoolean finished;
    private final Context context;
    private final BroadcastReceiver.PendingResult pending;
    private final Handler handler;

    /** started is part of the call form; finished alone decides. */
    public RefreshPollTask(long start, AtomicBoolean started, AtomicBoolean finished, Context context,
                           BroadcastReceiver.PendingResult pending, Handler handler) {
        this.start = start;
        this.finished = finished;
        this.context = context;
        this.pending = pending;
        this.handler = handler;
    }

    @Override
    public void run() {
        // E.g. if the fetch finishes 350 ms after start, the redraw happens on the check at about
        // 400 ms; if the flag is never set, it happens at about 10 s.
        if (!finished.get() && SystemClock.elapsedRealtime() - start < TIMEOUT_MS) {
            handler.postDelayed(this, INTERVAL_MS);
            return;
        }
        // finish is in finally so the broadcast ends even when a redraw throws.
        try {
            PriceRefreshTask.redraw(context, 3);
        } finally {
            pending.finish();
        }
    }
}
