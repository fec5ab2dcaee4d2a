/*
 * Tests the three price widget providers, the job service that refreshes them, and the PriceQuote
 * and PriceHelper rules behind the shown numbers. place binds a widget 250 dp wide with a given
 * minimum height and sends the options-changed broadcast so the provider draws it; update, remove
 * and send deliver the other widget broadcasts and idle the main looper so receivers run at once.
 * Prices come from a local ApiServer through background threads, so await keeps idling the looper
 * until the widget views hold the expected text. Texts are compared through each view's content
 * description.
 */
package com.melretra.talasea;

import static android.appwidget.AppWidgetManager.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import apiserver.ApiServer;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import v5.PriceHelper;
import v5.PriceQuote;
import webServises.RetrofitClientInstance;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts are drawn with real font metrics
@Config(shadows = PriceWidgetsTest.Host.class)
public class PriceWidgetsTest {
    /**
     * Short names for the providers: a gold widget whose layout depends on height, a one-row gold
     * widget, and a widget that shows both gold and silver.
     */
    private static final Class<?> GP = GoldPriceWidgetProvider.class, ROW = GoldPriceRowWidgetProvider.class,
            MP = MetalPricesWidgetProvider.class;
    /**
     * The formatted gold and silver prices the widgets must show from the server's data, and the
     * dash shown before any price has arrived.
     */
    private static final String GOLD = "5,316,000", SILVER = "66,300", NONE = "—";

    /** Adds the launcher's side of partial updates, which Robolectric leaves out. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int id, RemoteViews views) {
            // Applies the partial RemoteViews to the view already inflated for that id, so changes
            // such as the refresh spinner show up in getViewFor.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    private ApiServer server;
    private Context ctx;
    private AppWidgetManager mgr;
    private int lastId;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0).start();
        RetrofitClientInstance.baseUrl = server.url();
        ctx = RuntimeEnvironment.getApplication();
        mgr = AppWidgetManager.getInstance(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Binds a 250 dp wide widget; the host reports its size and the provider draws it. */
    private int place(Class<?> provider, int minH) {
        // Ids start at 1 and grow within a test; each test runs on a new instance, so lastId
        // starts at 0 every time.
        int id = ++lastId;
        Bundle size = new Bundle();
        size.putInt(OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(OPTION_APPWIDGET_MIN_HEIGHT, minH);
        shadowOf(mgr).bindAppWidgetId(id, new ComponentName(ctx, provider));
        // The options are stored on the manager as well as sent in the broadcast, so a provider
        // that asks the manager for them sees the same size.
        mgr.updateAppWidgetOptions(id, size);
        send(new Intent(ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(ctx, provider)
                .putExtra(EXTRA_APPWIDGET_ID, id).putExtra(EXTRA_APPWIDGET_OPTIONS, size));
        return id;
    }

    /** Deletes a widget as the host does (Robolectric has no call for it). */
    private void remove(Class<?> provider, int id) {
        ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(mgr), "widgetInfos")).remove(id);
        // The widget leaves the shadow's map before the broadcasts, so the provider no longer
        // finds it on delete or disable. Disabled is sent on every removal here, even when other
        // widgets of that provider remain.
        send(new Intent(ACTION_APPWIDGET_DELETED).setClass(ctx, provider).putExtra(EXTRA_APPWIDGET_ID, id));
        send(new Intent(ACTION_APPWIDGET_DISABLED).setClass(ctx, provider));
    }

    private void update(Class<?> provider, int... ids) {
        send(new Intent(ACTION_APPWIDGET_UPDATE).setClass(ctx, provider).putExtra(EXTRA_APPWIDGET_IDS, ids));
    }

    private void send(Intent intent) {
        ctx.sendBroadcast(intent);
        // Receivers run on the main looper, so idling right after the broadcast makes them finish
        // before the next line.
        shadowOf(getMainLooper()).idle();
    }

    private View view(int id, int viewId) {
        return shadowOf(mgr).getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return String.valueOf(view(id, viewId).getContentDescription());
    }

    /** Waits for the background threads, running the main looper meanwhile. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 s of real time. Each pass sleeps 20 ms for the background threads and
        // advances the looper clock 100 ms, so delayed main-thread work runs too.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void updateShowsFetchedPriceInLayoutForHeight() throws Exception {
        // Heights 160, 130 and 80 select the full, compact and row layouts of the same provider,
        // which the loop below checks through the tag on each root.
        int full = place(GP, 160), compact = place(GP, 130), low = place(GP, 80);
        int row = place(ROW, 56), metals = place(MP, 140);
        update(GP, full, compact, low);
        update(ROW, row);
        update(MP, metals);

        await(() -> text(full, R.id.widget_price).equals(GOLD) && text(compact, R.id.widget_price).equals(GOLD)
                && text(low, R.id.widget_price).equals(GOLD) && text(row, R.id.widget_price).equals(GOLD)
                && text(metals, R.id.silver_price).equals(SILVER));
        // Only the full layout is checked for the percentage change.
        assertEquals("+2.23%", text(full, R.id.widget_change));
        // RemoteViews tags the root it inflates with the layout id.
        int[] layouts = {R.layout.widget_gold_price, R.layout.widget_gold_price_compact, R.layout.widget_gold_price_row};
        int[] ids = {full, compact, low};
        for (int i = 0; i < 3; i++) {
            assertEquals(layouts[i], shadowOf(mgr).getViewFor(ids[i]).getTag(android.R.id.widget_frame));
        }
    }

    @Test
    public void refreshTapShowsSpinnerThenFetchedPrice() throws Exception {
        int id = place(GP, 160);
        // Before any fetch the price shows the dash.
        assertEquals(NONE, text(id, R.id.widget_price));

        // The tap shows the spinner right away through a partial update; once the fetch ends the
        // icon returns and the price is filled in.
        assertTrue(view(id, R.id.widget_refresh).performClick());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(id, R.id.widget_refresh_spinner).getVisibility());
        assertEquals(View.GONE, view(id, R.id.widget_refresh_icon).getVisibility());

        await(() -> view(id, R.id.widget_refresh_icon).getVisibility() == View.VISIBLE);
        assertEquals(GOLD, text(id, R.id.widget_price));
        assertEquals(View.GONE, view(id, R.id.widget_refresh_spinner).getVisibility());
    }

    @Test
    public void noConnectionShowsOfflineBanner() {
        // With no active network every provider shows its offline banner with the same message as
        // soon as the widget is placed, with no wait; the row widget also hides its title.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int gold = place(GP, 160), row = place(ROW, 56), metals = place(MP, 140);
        String message = ctx.getString(R.string.widget_offline_message);

        assertEquals(View.VISIBLE, view(gold, R.id.widget_offline).getVisibility());
        assertEquals(message, text(gold, R.id.widget_offline_text));
        assertEquals(View.VISIBLE, view(row, R.id.widget_offline).getVisibility());
        assertEquals(View.GONE, view(row, R.id.widget_title).getVisibility());
        assertEquals(View.VISIBLE, view(metals, R.id.metals_offline).getVisibility());
        assertEquals(message, text(metals, R.id.metals_offline_text));
    }

    @Test
    public void periodicJobScheduledOnceAndCancelledWithLastWidget() throws Exception {
        JobScheduler js = ctx.getSystemService(JobScheduler.class);
        int gold = place(GP, 160);
        send(new Intent(ACTION_APPWIDGET_ENABLED).setClass(ctx, GP));
        update(GP, gold);
        // Enabling and updating schedules job 7302 as periodic and leaves job 7301 pending as
        // well.
        JobInfo periodic = js.getPendingJob(7302);
        assertTrue(periodic.isPeriodic());
        assertNotNull(js.getPendingJob(7301));

        int metals = place(MP, 140);
        send(new Intent(ACTION_APPWIDGET_ENABLED).setClass(ctx, MP));
        update(MP, metals);
        await(() -> text(gold, R.id.widget_price).equals(GOLD) && text(metals, R.id.gold_price).equals(GOLD));
        // assertSame shows that enabling the second provider did not schedule the periodic job
        // again; the job stays until the last widget of either provider is removed.
        assertSame(periodic, js.getPendingJob(7302));

        remove(GP, gold);
        assertSame(periodic, js.getPendingJob(7302));
        remove(MP, metals);
        assertNull(js.getPendingJob(7302));
    }

    @Test
    public void networkChangeRefreshesEveryWidget() throws Exception {
        int gold = place(GP, 130), row = place(ROW, 56), metals = place(MP, 140);
        assertEquals(NONE, text(gold, R.id.widget_price));

        // The broadcast is addressed to NetworkChangeReceiver, which must refresh the widgets of
        // all three providers.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setClass(ctx, NetworkChangeReceiver.class));
        await(() -> text(gold, R.id.widget_price).equals(GOLD) && text(row, R.id.widget_price).equals(GOLD)
                && text(metals, R.id.silver_price).equals(SILVER));
    }

    @Test
    public void oneShotJobRefreshesAllAndPeriodicOnlyMetals() throws Exception {
        // The periodic job 7302 refreshes only the gold-and-silver widget and leaves the gold
        // widget at the dash; the one-shot job 7301 refreshes the gold widget as well.
        int gold = place(GP, 160), metals = place(MP, 140);

        WidgetRefreshJobService periodic = Robolectric.buildService(WidgetRefreshJobService.class).create().get();
        // True from onStartJob means the work goes on in the background and ends later through
        // jobFinished, which the shadow records for await.
        assertTrue(periodic.onStartJob(params(7302)));
        await(() -> shadowOf(periodic).getIsJobFinished());
        assertEquals(GOLD, text(metals, R.id.gold_price));
        assertEquals(NONE, text(gold, R.id.widget_price));

        WidgetRefreshJobService oneShot = Robolectric.buildService(WidgetRefreshJobService.class).create().get();
        assertTrue(oneShot.onStartJob(params(7301)));
        await(() -> shadowOf(oneShot).getIsJobFinished());
        assertEquals(GOLD, text(gold, R.id.widget_price));
    }

    /** The system's JobParameters, through its hidden constructor (callback, namespace, job id, ...). */
    private static JobParameters params(int jobId) throws Exception {
        // Takes the last public constructor with more than two parameters, fills each parameter
        // with 0, false or null by its type, and puts the job id at index 2, where that
        // constructor takes it.
        Constructor<?> c = JobParameters.class.getConstructors()[0];
        for (Constructor<?> k : JobParameters.class.getConstructors()) if (k.getParameterCount() > 2) c = k;
        Class<?>[] types = c.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < args.length; i++) args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
        args[2] = jobId;
        return (JobParameters) c.newInstance(args);
    }

    @Test
    public void quoteRules() {
        // history() scales each value between the series' minimum and maximum: for 100, 50, 150
        // the range is 50 to 150, giving 0.5, 0 and 1, and a flat series maps every point to 0.5.
        // change runs from the first value to the last, so 100 to 150 formats as +50.00% and 200
        // to 100 as -50.00%; a flat series is not negative.
        PriceQuote rising = new PriceQuote(100, 50, 150), falling = new PriceQuote(200, 100);
        PriceQuote flat = new PriceQuote(7, 7, 7);
        assertArrayEquals(new float[] {0.5f, 0f, 1f}, rising.history(), 1e-6f);
        assertArrayEquals(new float[] {1f, 0f}, falling.history(), 1e-6f);
        assertArrayEquals(new float[] {0.5f, 0.5f, 0.5f}, flat.history(), 1e-6f);
        assertEquals("+50.00%", PriceHelper.formatChange(rising.change));
        assertEquals("-50.00%", PriceHelper.formatChange(falling.change));
        assertTrue(falling.change < 0 && flat.change >= 0);
    }
}
