/*
 * Renders the gold widget in its single-row layout and handles this provider's broadcasts.
 * updateWidget reads the widget's size options, builds the open and refresh PendingIntents, and
 * hands them to buildRowViews. buildRowViews sizes the title, the offline banner and the chart
 * from those sizes, using scaling helpers from MetalPricesWidgetProvider and bitmap-text helpers
 * from GoldPriceWidgetProvider. GoldPriceWidgetProvider also calls buildRowViews for its own short
 * instances. onUpdate redraws every instance of this provider, keeps the schedulers running and
 * starts a background PriceRefreshTask that holds the goAsync result.
 */
package com.melretra.talasea;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Arrays;

import v5.PriceHelper;
import v5.PriceQuote;
import v5.PriceRefreshTask;

/** Gold widget laid out as a single row: title, price, change and chart. */
public class GoldPriceRowWidgetProvider extends AppWidgetProvider {
    /**
     * Request codes 20 and 21 differ from the 0 and 1 in GoldPriceWidgetProvider. Its launch
     * intent has the same action, data and component, so a shared code would make
     * FLAG_UPDATE_CURRENT reuse one PendingIntent for both providers.
     */
    private static final int REQ_OPEN = 20;
    private static final int REQ_REFRESH = 21;

    public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        Bundle opts = manager.getAppWidgetOptions(widgetId);
        // The defaults apply only when the host has not reported a size, giving a 250 by 56 dp
        // row.
        int minW = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        int minH = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 56);

        Intent launch = new Intent(Intent.ACTION_VIEW, PriceHelper.getLaunchUri(context), context, MainActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is added only on API 23 and later, where the flag exists.
        PendingIntent openPi = PendingIntent.getActivity(context, REQ_OPEN, launch,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
	        PendingIntent refreshPi = PendingIntent.getBroadcast(context, REQ_REFRESH,
	                new Intent(context, GoldPriceRowWidgetProvider.class).setAction("com.melretra.talasea.widget.ROW_REFRESH"),
	                PendingIntent.FLAG_UPDATE_CURRENT
	                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

	        RemoteViews views = buildRowViews(context, minW, minH, openPi, refreshPi);
	        manager.updateAppWidget(widgetId, views);
    }

    public static RemoteViews buildRowViews(Context context, int minW, int minH,
                                     PendingIntent openPi, PendingIntent refreshPi) {
	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_gold_price_row);
	        PriceQuote gold = PriceHelper.getQuote(context, "gold");
	        // The scale comes from the title width measured at scale 1.0. The title is then
	        // remeasured at that scale, so later width sums use its drawn size.
	        float scale = MetalPricesWidgetProvider.computeScale(context, minW, minH,
	                MetalPricesWidgetProvider.measureMetalWidth(context, gold, R.string.widget_title, 1.0f));
	        float titleWidth = MetalPricesWidgetProvider.measureMetalWidth(context, gold, R.string.widget_title, scale);
	        boolean offline = PriceHelper.isOffline(context);
	        String offlineMsg = context.getString(R.string.widget_offline_message);
	        float offlineScale = 0f;
	        if (offline) {
	            float offlineWidth = GoldPriceWidgetProvider.getTextWidth(context, offlineMsg, 12f);
	            // The offline message aims to fit the title slot minus 20 dp, but it stays between
	            // 85% and 100% of scale. Example: scale 1, titleWidth 100, offlineWidth 100 gives
	            // (100-20)/100 = 0.8, which is raised to 0.85, and titleWidth then grows to
	            // max(100, 85+20) = 105.
	            offlineScale = Math.max(scale * 0.85f, Math.min(scale, (titleWidth - 20f) / offlineWidth));
	            titleWidth = Math.max(titleWidth, offlineWidth * offlineScale + 20f);
	        }
	        // The chart takes the width left after the title and 75 dp of other content. Example:
	        // minW 250 and titleWidth 105 give 70, and it never drops below 40.
	        int chartWidth = Math.max(40, Math.round(minW - 75 - titleWidth));
	        // The chart height is the widget height less 16 dp, so 56 gives 40, with a floor of
	        // 24.
	        int chartHeight = Math.max(24, minH - 16);

	        MetalPricesWidgetProvider.renderMetalRow(context, views, R.id.widget_title, R.id.widget_change,
	                R.id.widget_unit, R.id.widget_price, R.id.widget_chart, R.string.widget_title, gold,
	                "#F5D95C", scale, chartWidth, chartHeight);
	        // When offline, the banner takes the title's place rather than sitting beside it.
	        views.setViewVisibility(R.id.widget_title, offline ? View.GONE : View.VISIBLE);
	        views.setViewVisibility(R.id.widget_offline, offline ? View.VISIBLE : View.GONE);
	        if (offline) {
	            GoldPriceWidgetProvider.setTextImage(context, views, R.id.widget_offline_text, offlineMsg,
	                    12f * offlineScale, "#D32F2F");
	        }
		        // The icon is shown and the spinner hidden, which undoes the spinner state that
		        // refreshWidgets sets when a refresh starts.
		        views.setOnClickPendingIntent(R.id.widget_root, openPi);
		        views.setViewVisibility(R.id.widget_refresh_icon, View.VISIBLE);
		        views.setViewVisibility(R.id.widget_refresh_spinner, View.GONE);
		        views.setOnClickPendingIntent(R.id.widget_refresh, refreshPi);
		        return views;
		    }

	    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] allIds = mgr.getAppWidgetIds(new ComponentName(context, GoldPriceRowWidgetProvider.class));
        for (int id : allIds) updateWidget(context, mgr, id);
        PriceHelper.scheduleUpdates(context);
        PriceHelper.scheduleRefreshAlarm(context);
        WidgetRefreshJobService.ensurePeriodicJob(context);
	        final android.content.BroadcastReceiver.PendingResult pending = goAsync();
	        final Context app = context.getApplicationContext();
	        new Thread(new PriceRefreshTask(app, pending, 0)).start();
	    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager,
                                          int widgetId, Bundle newOptions) {
        updateWidget(context, manager, widgetId);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every instance of this provider uses the row layout, so the layouts array holds one id
        // repeated. refreshWidgets receives the goAsync result so the broadcast stays alive after
        // this returns.
        if ("com.melretra.talasea.widget.ROW_REFRESH".equals(intent.getAction())) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = mgr.getAppWidgetIds(new ComponentName(context, GoldPriceRowWidgetProvider.class));
            int[] layouts = new int[ids.length];
            Arrays.fill(layouts, R.layout.widget_gold_price_row);
            GoldPriceWidgetProvider.refreshWidgets(
                    context, mgr, ids, layouts,
                    R.id.widget_refresh_icon, R.id.widget_refresh_spinner, goAsync());
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        PriceHelper.scheduleUpdates(context);
        PriceHelper.scheduleRefreshAlarm(context);
        WidgetRefreshJobService.ensurePeriodicJob(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The periodic job is cancelled only when no widget of any kind remains active.
        if (!PriceHelper.hasActiveWidgets(context)) {
            WidgetRefreshJobService.cancelPeriodicJob(context);
        }
    }
}
