/*
 * Background refresh run for a broadcast. It fetches, then redraws the chosen providers' widgets
 * from the stored quotes even when the fetch fails, and always finishes the pending result. redraw
 * is shared with JobRefreshTask and RefreshPollTask.
 */
package v5;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;

import com.melretra.talasea.GoldPriceRowWidgetProvider;
import com.melretra.talasea.GoldPriceWidgetProvider;
import com.melretra.talasea.MetalPricesWidgetProvider;

/**
 * Fetches the prices, redraws one provider's widgets (0 row, 1 gold, 2 metals) or all of them (3),
 * then finishes the broadcast.
 */
public final class PriceRefreshTask implements Runnable {
    private final Context context;
    private final BroadcastReceiver.PendingResult pending;
    private final int which;

    public PriceRefreshTask(Context context, BroadcastReceiver.PendingResult pending, int which) {
        this.context = context;
        this.pending = pending;
        this.which = which;
    }

    @Override
    public void run() {
        // finish is in finally so the broadcast ends even when the fetch or a widget update
        // throws.
        try {
            // The fetch result is ignored; a failed fetch still redraws from the stored quotes.
            PriceHelper.fetch(context);
            redraw(context, which);
        } finally {
            pending.finish();
        }
    }

    /** Redraws every instance of the provider that which names (3: all three). */
    static void redraw(Context context, int which) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        if (which == 0 || which == 3) {
            for (int id : mgr.getAppWidgetIds(new ComponentName(context, GoldPriceRowWidgetProvider.class))) {
                GoldPriceRowWidgetProvider.updateWidget(context, mgr, id);
            }
        }
        if (which == 1 || which == 3) {
            for (int id : mgr.getAppWidgetIds(new ComponentName(context, GoldPriceWidgetProvider.class))) {
                GoldPriceWidgetProvider.updateWidget(context, mgr, id);
            }
        }
        if (which == 2 || which == 3) {
            for (int id : mgr.getAppWidgetIds(new ComponentName(context, MetalPricesWidgetProvider.class))) {
                MetalPricesWidgetProvider.updateWidget(context, mgr, id);
            }
        }
    }
}
