/*
 * Renders a two-row price widget, with "gold" and "silver" quotes, into RemoteViews and wires its
 * open and refresh taps. onUpdate redraws every instance of this provider and arranges periodic
 * refreshes through PriceHelper and WidgetRefreshJobService. It then hands a goAsync PendingResult
 * to a PriceRefreshTask on a new thread. updateWidget sizes text in two passes: widths measured at
 * scale 1 feed computeScale, and widths re-measured at that scale fix one label column width. That
 * width sets both spacer bitmaps and the chart width for renderMetalRow. An ACTION_REFRESH
 * broadcast passes all instances to GoldPriceWidgetProvider.refreshWidgets instead of the
 * framework dispatch.
 */
package com.melretra.talasea;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Arrays;

import v5.PriceHelper;
import v5.PriceQuote;
import v5.PriceRefreshTask;

public class MetalPricesWidgetProvider extends AppWidgetProvider {
    /**
     * Broadcast action for the refresh button's PendingIntent; onReceive checks for it before
     * calling super, so the AppWidgetProvider dispatch never sees it.
     */
    public static final String ACTION_REFRESH = "com.melretra.talasea.widget.METALS_REFRESH";

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        // The ids are re-queried rather than taken from the appWidgetIds argument, so every
        // instance of this provider is redrawn.
        int[] allIds = instance.getAppWidgetIds(
            new ComponentName(context, MetalPricesWidgetProvider.class));

        for (int id : allIds) {
            updateWidget(context, instance, id);
        }

        PriceHelper.scheduleUpdates(context);
        PriceHelper.scheduleRefreshAlarm(context);

        WidgetRefreshJobService.ensurePeriodicJob(context);

        Context appContext = context.getApplicationContext();
        // goAsync keeps the broadcast alive after onUpdate returns, and the PendingResult passes
        // to the task on the new thread.
        PendingResult pendingResult = goAsync();
        new Thread(new PriceRefreshTask(appContext, pendingResult, 2)).start();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager m, int id, Bundle o) {
        // Every size in updateWidget derives from the widget's min width and height options, so a
        // resize needs a full redraw.
        updateWidget(context, m, id);
    }

    @Override
    public final void onEnabled(Context context) {
        PriceHelper.scheduleUpdates(context);
        PriceHelper.scheduleRefreshAlarm(context);
        WidgetRefreshJobService.ensurePeriodicJob(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The periodic job is cancelled only when PriceHelper reports no active widgets.
        if (!PriceHelper.hasActiveWidgets(context)) WidgetRefreshJobService.cancelPeriodicJob(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_REFRESH.equals(intent.getAction())) {
            AppWidgetManager m = AppWidgetManager.getInstance(context);
            int[] ids = m.getAppWidgetIds(new ComponentName(context, MetalPricesWidgetProvider.class));
            // Layouts are paired with ids by index, and every instance uses the same layout.
            int[] layouts = new int[ids.length];
            Arrays.fill(layouts, R.layout.widget_metal_prices);
            // The refresh icon and spinner ids and a fresh goAsync result go to the shared refresh
            // routine.
            GoldPriceWidgetProvider.refreshWidgets(context, m, ids, layouts, R.id.metals_refresh_icon, R.id.metals_refresh_spinner, goAsync());
        } else {
            super.onReceive(context, intent);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager m, int id) {
        Bundle opts = m.getAppWidgetOptions(id);
        // When the options carry no size, 250 by 140 dp is assumed.
        int w = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        int h = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 140);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_metal_prices);

        // The height less 53 dp is split between the two rows; for example, h = 140 gives 43.5 dp
        // per row and chartH = max(24, round(27.5)) = 28.
        float cellH = (h - 53) / 2f;
        // First pass: shared scale from nominal (scale-1) widths.
        PriceQuote goldP = PriceHelper.getQuote(context, "gold");
        PriceQuote silverP = PriceHelper.getQuote(context, "silver");
        float gW = measureMetalWidth(context, goldP, R.string.widget_title, 1f);
        float sW = measureMetalWidth(context, silverP, R.string.widget_silver_title, 1f);
        // One scale serves both rows and is computed from the wider of the two rows, so their text
        // sizes match.
        float s = computeScale(context, w, cellH, Math.max(gW, sW));

        int chartH = Math.max(24, Math.round(cellH - 16));
        // Second pass: scaled label column width shared by both rows' spacers and charts.
        float gW2 = measureMetalWidth(context, goldP, R.string.widget_title, s);
        float sW2 = measureMetalWidth(context, silverP, R.string.widget_silver_title, s);
        float labelW = Math.max(gW2, sW2);
        // For example, w = 250 and labelW = 100 give a 75 dp chart; the width never drops below
        // 40.
        int chartW = Math.max(40, Math.round(w - 75 - labelW));
        // Both spacers get the same width so that the two charts start at the same x.
        views.setImageViewBitmap(R.id.gold_spacer, createSpacerBitmap(labelW, context));
        views.setImageViewBitmap(R.id.silver_spacer, createSpacerBitmap(labelW, context));
        GoldPriceWidgetProvider.setTextImage(context, views, R.id.metals_title,
            context.getString(R.string.widget_metals_title), s * 16f, "#111111");

        renderMetalRow(context, views, R.id.gold_title, R.id.gold_change, R.id.gold_unit,
            R.id.gold_price, R.id.gold_chart, R.string.widget_title,
            goldP, "#F5D95C", s, chartW, chartH);
        renderMetalRow(context, views, R.id.silver_title, R.id.silver_change, R.id.silver_unit,
            R.id.silver_price, R.id.silver_chart, R.string.widget_silver_title,
            silverP, "#6AA8E8", s, chartW, chartH);

        // FLAG_IMMUTABLE is only added from API 23, where it exists.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent openIntent = new Intent(Intent.ACTION_VIEW, PriceHelper.getLaunchUri(context),
            context, MainActivity.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request codes 10 and 11 differ, so the open and refresh PendingIntents are not merged
        // with each other.
        views.setOnClickPendingIntent(R.id.metals_root,
            PendingIntent.getActivity(context, 10, openIntent, pendingIntentFlags));

        boolean isOffline = PriceHelper.isOffline(context);
        views.setViewVisibility(R.id.metals_title, isOffline ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.metals_offline, isOffline ? View.VISIBLE : View.GONE);
        if (isOffline) {
            String offlineText = context.getString(R.string.widget_offline_message);
            float offlineScale = Math.min(s, (w - 100) / GoldPriceWidgetProvider.getTextWidth(context, offlineText, 13f));
            GoldPriceWidgetProvider.setTextImage(context, views, R.id.metals_offline_text, offlineText, 13f * Math.max(0.5f, offlineScale), "#D32F2F");
        }
        // Every full redraw shows the refresh icon and hides the spinner.
        views.setViewVisibility(R.id.metals_refresh_icon, View.VISIBLE);
        views.setViewVisibility(R.id.metals_refresh_spinner, View.GONE);

        Intent refreshIntent = new Intent(context, MetalPricesWidgetProvider.class).setAction(ACTION_REFRESH);
        views.setOnClickPendingIntent(R.id.metals_refresh,
            PendingIntent.getBroadcast(context, 11, refreshIntent, pendingIntentFlags));

        // Replaces the widget's whole view set with the one built above.
        m.updateAppWidget(id, views);
    }

    public static void renderMetalRow(Context context, RemoteViews views, int titleId, int changeId, int unitId,
                                      int priceId, int chartId, int titleRes, PriceQuote q,
                                      String lineHex, float s, int chartW, int chartH) {
        GoldPriceWidgetProvider.setTextImage(context, views, titleId,
            context.getString(titleRes), 13f * s, "#666666");
        GoldPriceWidgetProvider.setTextImage(context, views, unitId,
            context.getString(R.string.widget_unit), 10f * s, "#111111");

        // A null quote shows a dash for the price and an empty change; the change is green when
        // the quote is null or the change is zero or above, and red otherwise.
        GoldPriceWidgetProvider.setTextImage(context, views, priceId,
            q == null ? "—" : PriceHelper.formatPrice(q.price()), 19f * s, "#111111");
        GoldPriceWidgetProvider.setTextImage(context, views, changeId,
            q == null ? "" : PriceHelper.formatChange(q.change), 12f * s,
            q == null || q.change >= 0 ? "#3DA56A" : "#D32F2F");

        // History values act as fractions of the chart height: 0 maps to h - vPad and 1 maps to
        // vPad.
        float[] hourly = q == null ? null : q.history();

        // Area chart: line over a vertical gradient fill; density capped at 3x.
        float density = Math.min(context.getResources().getDisplayMetrics().density, 3f);
        // Chart sizes are in dp and are converted with the capped density; the bitmap density of
        // 160 × density makes it display at chartW by chartH dp.
        int w = Math.round(chartW * density);
        int h = Math.round(chartH * density);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(Math.round(DisplayMetrics.DENSITY_DEFAULT * density));
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1.5f * density);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(Color.parseColor(lineHex));
        float vPad = 2f * density;
        float hPadLeft = 0f * density;
        float hPadRight = 2f * density;
        // With fewer than two points, the bitmap stays transparent but is still set, which clears
        // any earlier chart.
        if (hourly != null && hourly.length >= 2) {
            Path path = new Path();
            for (int i = 0; i < hourly.length; i++) {
                // Points are spaced evenly; for example, 5 points at w = 100 with 2 px right
                // padding are 24.5 px apart.
                float x = hPadLeft + (w - hPadLeft - hPadRight) * i / (hourly.length - 1);
                // For example, at density 3 with h = 84 and vPad = 6, a value of 0.5 gives y = 78
                // - 72 × 0.5 = 42.
                float y = (h - vPad) - (h - vPad * 2) * hourly[i];
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }

            int color = Color.parseColor(lineHex);
            Path fillPath = new Path(path);
            // The fill copies the line, then drops to the bottom-right and bottom-left corners and
            // closes, enclosing the area under the line.
            fillPath.lineTo(w - hPadRight, h);
            fillPath.lineTo(0, h);
            fillPath.close();

            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The gradient runs in the line colour from alpha 70 at the top to alpha 5 at the
            // bottom.
            LinearGradient gradient = new LinearGradient(0, 0, 0, h,
                Color.argb(70, Color.red(color), Color.green(color), Color.blue(color)),
                Color.argb(5, Color.red(color), Color.green(color), Color.blue(color)),
                Shader.TileMode.CLAMP);
            fillPaint.setShader(gradient);
            canvas.drawPath(fillPath, fillPaint);
            // The fill is drawn first, so the stroke sits on top of it.
            canvas.drawPath(path, p);
        }
        views.setImageViewBitmap(chartId, bitmap);
    }

    // Shared font scale for both rows, limited by the cell height and the widget
    // width and clamped to [0.8, 1.3].
    public static float computeScale(Context context, int widgetWidthDp, float cellHeightDp, float refWidthDp) {
        float titleHeightPx = GoldPriceWidgetProvider.getTextHeight(13f, context);
        float priceHeightPx = GoldPriceWidgetProvider.getTextHeight(19f, context);
        // The row height less 10 dp is divided by the title and price heights at base size (13 and
        // 19).
        float scaleH = (cellHeightDp - 2f - 8f) / (priceHeightPx + titleHeightPx);
        float scaleW = (widgetWidthDp * 0.65f - 5f - 10f - 16f - 44f) / refWidthDp;
        // The tighter of the two limits wins; for example, scaleH 1.5 and scaleW 1.1 give 1.1,
        // while anything below 0.8 becomes 0.8.
        return Math.max(0.8f, Math.min(1.3f, Math.min(scaleH, scaleW)));
    }

    public static Bitmap createSpacerBitmap(float widthDp, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts dp to px with at least 1 px, so a zero width still gives a valid bitmap; for
        // example, 100 dp at 480 dpi gives 300 px. Only the width matters, so the height is 1.
        int widthPx = Math.max(1, Math.round(widthDp * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        Bitmap b = Bitmap.createBitmap(widthPx, 1, Bitmap.Config.ARGB_8888);
        b.setDensity(dm.densityDpi);
        return b;
    }

    public static float measureMetalWidth(Context context, PriceQuote q, int titleRes, float s) {
        float title = GoldPriceWidgetProvider.getTextWidth(context, context.getString(titleRes), 13f * s);
        float unit = GoldPriceWidgetProvider.getTextWidth(context, context.getString(R.string.widget_unit), 10f * s);
        float price = GoldPriceWidgetProvider.getTextWidth(context, q == null ? "—" : PriceHelper.formatPrice(q.price()), 19f * s);
        float change = GoldPriceWidgetProvider.getTextWidth(context, q == null ? "" : PriceHelper.formatChange(q.change), 12f * s);
        // A row needs the larger of its title width and the line made of change, 8, unit, 4 and
        // price.
        return Math.max(title, change + 8 + unit + 4 + price);
    }
}
