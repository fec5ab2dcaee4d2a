/*
 * Draws the gold price widget and provides the text-bitmap, text-measuring and refresh helpers
 * that the row provider also uses. updateWidget picks a layout from the minimum height: short
 * instances are delegated to GoldPriceRowWidgetProvider.buildRowViews. Otherwise it fits one scale
 * factor to both height and width, renders each label with setTextImage and draws the price
 * history into a chart bitmap. setTextImage, getTextWidth and getTextHeight all build their paint
 * with createTextPaint, so measured dp sizes match the drawn bitmaps. refreshWidgets starts a
 * fetch thread and swaps each widget's refresh icon for a spinner. It then posts a RefreshPollTask
 * to the main looper with the shared flags and the goAsync result.
 */
package com.melretra.talasea;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.concurrent.atomic.AtomicBoolean;

import fonts.FontLoader;

import utils.NewerApiCalls;

import v5.PriceFetchTask;
import v5.PriceHelper;
import v5.PriceQuote;
import v5.PriceRefreshTask;
import v5.RefreshPollTask;

/**
 * Gold price widget. Picks the full, compact or single-row layout from the widget height
 * and renders its texts as bitmaps in the bundled font.
 */
public class GoldPriceWidgetProvider extends AppWidgetProvider {

    /** Broadcast action sent by the refresh button. */
    static final String ACTION_REFRESH = "com.melretra.talasea.widget.REFRESH";
    /**
     * These request codes keep this provider's PendingIntents apart from the row provider's 20 and
     * 21.
     */
    private static final int REQ_OPEN = 0;
    private static final int REQ_REFRESH = 1;

    /**
     * Draws the text in white into a bitmap and then tints the ImageView with a color filter, so
     * the filter alone sets the visible color. supportColor must be a string Color.parseColor
     * accepts, or it throws IllegalArgumentException.
     */
    public static void setTextImage(Context context, RemoteViews views, int viewId, String text,
                                    float fontSize, String supportColor) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        android.graphics.Paint paint = createTextPaint(fontSize, context);
        paint.setColor(Color.WHITE);
        android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
        // The 2 extra pixels, with the text drawn at x = 1, leave a 1 px margin on each side.
        // getTextWidth adds the same 2 px, so its measurements match.
        int bw = (int) Math.ceil(paint.measureText(text)) + 2;
        int bh = (int) Math.ceil(fm.descent - fm.ascent);

        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(bw, bh, android.graphics.Bitmap.Config.ARGB_8888);
        // Tagging the bitmap with the screen density lets the ImageView show it at its dp size
        // without rescaling.
        bmp.setDensity(dm.densityDpi);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);
        // The baseline is placed at -ascent so the ascent's top lands on y = 0, and the height
        // from ascent to descent fits the glyphs exactly.
        canvas.drawText(text, 1f, -fm.ascent, paint);

        views.setImageViewBitmap(viewId, bmp);
        views.setContentDescription(viewId, text);

        // Five known dark colors map to a night-mode variant. Any other color is used unchanged in
        // both modes.
        int defaultDarkColor = android.graphics.Color.parseColor(supportColor);
        int defaultLightColor;
        switch (supportColor) {
            case "#3DA56A": defaultLightColor = android.graphics.Color.parseColor("#4CC38A"); break;
            case "#D32F2F": defaultLightColor = android.graphics.Color.parseColor("#FF6B6B"); break;
            case "#111111": defaultLightColor = android.graphics.Color.parseColor("#FFFFFF"); break;
            case "#666666": defaultLightColor = android.graphics.Color.parseColor("#B8B8B8"); break;
            case "#9A9A9A": defaultLightColor = android.graphics.Color.parseColor("#8E8E8E"); break;
            default: defaultLightColor = defaultDarkColor; break;
        }
        // On API 34 and later both colors are passed, so the dark or light color can follow the
        // theme. Older versions fix one color from the night mode at build time, so a theme change
        // shows only after the next redraw.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NewerApiCalls.setColorFilter(views, viewId, defaultDarkColor, defaultLightColor);
        } else {
            int nightMode = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
            int colorValue = nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES ? defaultLightColor : defaultDarkColor;
            views.setInt(viewId, "setColorFilter", colorValue);
        }
    }

    /**
     * ids and layouts are parallel arrays, and layouts[i] must be the layout that widget ids[i]
     * currently shows. partiallyUpdateAppWidget changes only the two visibilities and keeps the
     * rest of each widget as drawn.
     */
    public static void refreshWidgets(Context context, AppWidgetManager mgr, int[] ids, int[] layouts,
                               int iconId, int spinnerId, BroadcastReceiver.PendingResult pending) {
        // The application context is used because the fetch thread and the posted poll outlive
        // this receiver call.
        Context app = context.getApplicationContext();
        AtomicBoolean fetchStarted = new AtomicBoolean(false);
        AtomicBoolean fetchFinished = new AtomicBoolean(false);
        // The fetch thread and the poll share the two flags as their only link. The poll is first
        // checked 100 ms after the spinners are shown.
        new Thread(new PriceFetchTask(app, fetchStarted, fetchFinished, 3)).start();

        for (int i = 0; i < ids.length; i++) {
            RemoteViews v = new RemoteViews(app.getPackageName(), layouts[i]);
            v.setViewVisibility(iconId, View.GONE);
            v.setViewVisibility(spinnerId, View.VISIBLE);
            mgr.partiallyUpdateAppWidget(ids[i], v);
        }

        Handler h = new Handler(Looper.getMainLooper());
        long start = android.os.SystemClock.elapsedRealtime();
        h.postDelayed(new RefreshPollTask(start, fetchStarted, fetchFinished, app, pending, h), 100);
    }

    public static float getTextHeight(float fontSize, Context context) {
        android.graphics.Paint.FontMetrics fm = createTextPaint(fontSize, context).getFontMetrics();
        // Converts the pixel line height, from ascent to descent, into dp by dividing by density.
        return (float) Math.ceil(fm.descent - fm.ascent) / context.getResources().getDisplayMetrics().density;
    }

    public static android.graphics.Paint createTextPaint(float fontSize, Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        android.graphics.Paint p = new android.graphics.Paint(
                android.graphics.Paint.ANTI_ALIAS_FLAG | android.graphics.Paint.SUBPIXEL_TEXT_FLAG
        );
        // A restricted context gets a null typeface, so the paint uses the default font instead of
        // the bundled one.
        p.setTypeface(context.isRestricted() ? null
                : FontLoader.loadFont(context, R.font.iranyekan_medium_fanum, new TypedValue(), 0, null, false, false));
        // fontSize is treated as sp: multiplying by scaledDensity makes the user's font-size
        // setting affect every size and measurement here.
        p.setTextSize(fontSize * dm.scaledDensity);
        return p;
    }

    public static float getTextWidth(Context context, String text, float fontSize) {
        android.graphics.Paint paint = createTextPaint(fontSize, context);
        // Returns the width in dp of the bitmap setTextImage would draw, including its 2 px
        // margin.
        return (float) (Math.ceil(paint.measureText(text)) + 2.0)
                / context.getResources().getDisplayMetrics().density;
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minW = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        // The default height of 150 selects the full layout when the host has not reported
        // options.
        int minH = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);

        int layoutId = R.layout.widget_gold_price;
        // Thresholds: below 120 dp the row layout, below 140 the compact one, otherwise the full
        // layout. Example: 110 gives row, 130 compact, 150 full. onReceive repeats these numbers
        // and must stay in step.
        if (minH < 120) {
            layoutId = R.layout.widget_gold_price_row;
        } else if (minH < 140) {
            layoutId = R.layout.widget_gold_price_compact;
        }

        Intent launch = new Intent(Intent.ACTION_VIEW, PriceHelper.getLaunchUri(context), context, MainActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openPi = PendingIntent.getActivity(context, REQ_OPEN, launch,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        PendingIntent refreshPi = PendingIntent.getBroadcast(context, REQ_REFRESH,
                new Intent(context, GoldPriceWidgetProvider.class).setAction(ACTION_REFRESH),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        RemoteViews views;
        if (layoutId == R.layout.widget_gold_price_row) {
            // The row views receive this provider's refresh intent, so a tap on their refresh
            // button arrives here with ACTION_REFRESH.
            views = GoldPriceRowWidgetProvider.buildRowViews(context, minW, minH, openPi, refreshPi);
        } else {
        boolean isCompact = layoutId == R.layout.widget_gold_price_compact;
        views = new RemoteViews(context.getPackageName(), isCompact ? R.layout.widget_gold_price_compact : layoutId);

        PriceQuote gold = PriceHelper.getQuote(context, "gold");
        // With no quote the change counts as up, so the badge uses the green colors and the
        // positive background.
        boolean isUp = gold == null || gold.change >= 0;

        String titleText = context.getString(R.string.widget_title);
        String unitText = context.getString(R.string.widget_unit);
        String periodText = context.getString(R.string.widget_period);
        String priceText = (gold == null) ? "—" : PriceHelper.formatPrice(gold.price());
        String changeText = (gold == null) ? "—" : PriceHelper.formatChange(gold.change);

        // These dp offsets, the chart height limits and the scale limits differ between the
        // compact and full layouts. The scale limits are 0.7 to 1.25 for compact and 0.75 to 1.25
        // for full.
        float offY = isCompact ? 52 : 68;
        float offX = isCompact ? 54 : 70;
        int maxChH = isCompact ? 56 : 72;
        int minChH = isCompact ? 40 : 52;
        float paddingY = 8, gapY = 6, minSc = isCompact ? 0.7f : 0.75f, maxSc = 1.25f;

        float singleAscent = 26f;

        android.graphics.Paint.FontMetrics pFm = createTextPaint(singleAscent, context).getFontMetrics();
        // priceTop is the left column's height at scale 1: a 16 sp title line plus the 26 sp price
        // ascent. priceBottom is the right column's: a 12 sp period line plus a 16 sp change line.
        float priceTop = getTextHeight(16f, context) + (-pFm.ascent / context.getResources().getDisplayMetrics().density);
        float priceBottom = getTextHeight(12f, context) + getTextHeight(16f, context);

        float safeH = minH + paddingY;
        float availableTop = safeH - maxChH;
        // minScTop is the largest scale that still leaves room for the tallest chart; maxScBottom
        // does the same for the shortest chart. Example, full layout, minH 150, priceTop 45,
        // priceBottom 40: availableTop 86 gives min(18/45, 10/40) = 0.25, and availableBottom 106
        // gives min(38/45, 30/40) = 0.75.
        float minScTop = Math.min((availableTop - offY) / priceTop, (availableTop - offX - gapY) / priceBottom);
        float availableBottom = safeH - minChH;
        float maxScBottom = Math.min((availableBottom - offY) / priceTop, (availableBottom - offX - gapY) / priceBottom);

        float fitSc = Math.min(0.9f, maxScBottom);
        // Capping at 0.9 keeps the text from growing to fill every spare pixel. Taking the larger
        // of the two bounds picks the bigger text that still fits the shortest chart, which is
        // 0.75 in the example above.
        float layoutMinSc = Math.max(minScTop, fitSc);

        float rightW = Math.max(getTextWidth(context, periodText, 12), getTextWidth(context, changeText, 16));
        float leftW = Math.max(getTextWidth(context, titleText, 16), getTextWidth(context, priceText, singleAscent) + getTextWidth(context, unitText, 14));
        // The width fit divides the space beside the 70 dp margins by both columns' widths at
        // scale 1. Example: minW 250 and columns of 200 dp give 0.9.
        float fitScWidth = (minW - 70) / (leftW + rightW);
        float scale = Math.min(layoutMinSc, fitScWidth);
        // The final clamp can override both fits. Example: a fitted 0.6 on the full layout is
        // raised to 0.75, which may then overflow the widget.
        scale = Math.max(minSc, Math.min(maxSc, scale));

        float contentHForChart = Math.max(priceTop * scale + offY, priceBottom * scale + (offX + gapY));
        // The chart gets the height left below the content at the chosen scale, kept within the
        // layout's limits. Example: minH 150 and content of 120 give 158-120 = 38, which the full
        // layout raises to 52.
        int targetChH = Math.round(Math.max(minChH, Math.min(maxChH, minH + paddingY - contentHForChart)));

        float fsTitle = 16f * scale;
        float fsUnit = 14f * scale;
        float fsPeriod = 12f * scale;
        float fsPrice = 26f * scale;
        setTextImage(context, views, R.id.widget_title, titleText, fsTitle, "#666666");
        setTextImage(context, views, R.id.widget_unit, unitText, fsUnit, "#111111");
        setTextImage(context, views, R.id.widget_period, periodText, fsPeriod, "#9A9A9A");
        setTextImage(context, views, R.id.widget_price, priceText, fsPrice, "#111111");

        // The change badge is drawn at the title size, and its background follows the same sign
        // test as its color.
        setTextImage(context, views, R.id.widget_change, changeText, fsTitle, isUp ? "#3DA56A" : "#D32F2F");
            views.setInt(R.id.widget_change, "setBackgroundResource",
                    isUp ? R.drawable.widget_badge_bg : R.drawable.widget_badge_bg_neg);

        float[] history = gold == null ? null : gold.history();
        // Chart pixels are capped at 2 per dp to bound the bitmap's memory. Setting its density to
        // 160 times that factor makes it display at minW by targetChH dp.
        float chartDp = Math.min(context.getResources().getDisplayMetrics().density, 2f);
        int bitmapWDp = Math.max(1, Math.round(minW * chartDp));
        int bitmapHDp = Math.max(1, Math.round(targetChH * chartDp));
        Bitmap bitmap = Bitmap.createBitmap(bitmapWDp, bitmapHDp, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(Math.round(android.util.DisplayMetrics.DENSITY_DEFAULT * chartDp));
        Canvas canvas = new Canvas(bitmap);
        float radius = 24f * chartDp;
        // Only the bottom corners are rounded: the radii pairs run top-left, top-right,
        // bottom-right, bottom-left.
        float[] radii = {0f, 0f, 0f, 0f, radius, radius, radius, radius};
        Path clipPath = new Path();
        clipPath.addRoundRect(new RectF(0f, 0f, bitmapWDp, bitmapHDp), radii, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // At least two points are needed because x divides by n-1. History values are treated as
        // fractions: 0 plots at 92% of the height and 1 at 8%. Example: height 100 and value 0.5
        // give 92 - 84 * 0.5 = 50.
        if (history != null && history.length >= 2) {
            float padTop = bitmapHDp * 0.08f;
            float padBottom = bitmapHDp * 0.92f;
            int n = history.length;
            Path linePath = new Path();
            for (int i = 0; i < n; i++) {
                // Points are spread evenly from edge to edge. Example: n = 5 and width 500 give x
                // = 0, 125, 250, 375, 500.
                float x = ((float) (bitmapWDp * i)) / (n - 1);
                float y = padBottom - (padBottom - padTop) * history[i];
                if (i == 0) linePath.moveTo(x, y); else linePath.lineTo(x, y);
            }
            // The fill copies the line and closes it along the bottom edge. The line is drawn
            // afterwards so it sits on top of the fill.
            Path areaPath = new Path(linePath);
            areaPath.lineTo(bitmapWDp, bitmapHDp);
            areaPath.lineTo(0f, bitmapHDp);
            areaPath.close();

            Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            areaPaint.setShader(new LinearGradient(0, 0, 0, bitmapHDp,
                    Color.parseColor("#26FCD535"), Color.parseColor("#05FCD535"), Shader.TileMode.CLAMP));
            canvas.drawPath(areaPath, areaPaint);

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(1.2f * chartDp);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setColor(Color.parseColor("#F5D95C"));
            canvas.drawPath(linePath, linePaint);
        }
        // Without enough history the bitmap stays transparent, leaving the chart area blank.
        views.setImageViewBitmap(R.id.widget_chart, bitmap);

        views.setOnClickPendingIntent(R.id.widget_root, openPi);

        boolean offline = PriceHelper.isOffline(context);
        views.setViewVisibility(R.id.widget_offline, offline ? View.VISIBLE : View.GONE);
        if (offline) {
            String offMsg = context.getString(R.string.widget_offline_message);
            float baseOffFs = 11f;
            int rightMargin = isCompact ? 42 : 52;
            int padding = 24;
            // The offline text width is the widget width minus fixed margins. Example: full layout
            // with minW 250 gives 250-82-52-24 = 92 dp, and the text scale is 92 over its width,
            // capped at scale and floored at 0.5.
            int usableW = minW - 50 - 32;
            int offW = usableW - rightMargin - padding;
            float offTextWidth = getTextWidth(context, offMsg, baseOffFs);
            float offScale = Math.max(0.5f, Math.min(scale, offW / offTextWidth));
            setTextImage(context, views, R.id.widget_offline_text, offMsg, baseOffFs * offScale, "#D32F2F");
        }
            // These lines restore the idle refresh state that refreshWidgets replaced with the
            // spinner.
            views.setViewVisibility(R.id.widget_refresh_icon, View.VISIBLE);
        views.setViewVisibility(R.id.widget_refresh_spinner, View.GONE);
            views.setOnClickPendingIntent(R.id.widget_refresh, refreshPi);
        }

        // A full updateAppWidget replaces everything set earlier, including any spinner state from
        // partial updates.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] allIds = mgr.getAppWidgetIds(new ComponentName(context, GoldPriceWidgetProvider.class));
	        for (int id : allIds) updateWidget(context, mgr, id);
	        PriceHelper.scheduleUpdates(context);
	        PriceHelper.scheduleRefreshAlarm(context);
	        WidgetRefreshJobService.ensurePeriodicJob(context);
	        final android.content.BroadcastReceiver.PendingResult pending = goAsync();
	        final Context app = context.getApplicationContext();
	        new Thread(new PriceRefreshTask(app, pending, 1)).start();
	    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REFRESH.equals(action)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            int[] ids = mgr.getAppWidgetIds(new ComponentName(context, GoldPriceWidgetProvider.class));
            int[] layouts = new int[ids.length];
            // Each instance's layout is worked out with the same height thresholds as
            // updateWidget, so each partial update targets the layout that instance actually
            // shows.
            for (int i = 0; i < ids.length; i++) {
                Bundle opts = mgr.getAppWidgetOptions(ids[i]);
                int minH = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
                if (minH < 120) layouts[i] = R.layout.widget_gold_price_row;
                else if (minH < 140) layouts[i] = R.layout.widget_gold_price_compact;
                else layouts[i] = R.layout.widget_gold_price;
            }
            refreshWidgets(context, mgr, ids, layouts, R.id.widget_refresh_icon, R.id.widget_refresh_spinner, goAsync());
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
        // The periodic job stops only when no widget of any provider is still placed.
        if (!PriceHelper.hasActiveWidgets(context)) {
            WidgetRefreshJobService.cancelPeriodicJob(context);
        }
    }
}
