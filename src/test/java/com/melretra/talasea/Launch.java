/*
 * Builds one app component by class name, lets its network work finish, then walks and draws the
 * resulting view tree. Widget providers have no window, so they go through a bound widget id and
 * an update broadcast, and the view that the shadow manager holds for that id is placed in a frame
 * of fixed size; every other class is built and set up as an activity. describe and the PNG both
 * start from the same root view, so the text printed and the picture written always show the same
 * tree.
 */
package com.melretra.talasea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import webServises.RetrofitClientInstance;

/**
 * Starts the app as its host would, under Robolectric: App, then the activity or widget provider
 * named by -Dlaunch (MainActivity by default), with the API stand-in on 127.0.0.1. Prints what the
 * screen holds and writes target/launch-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // The api.port property picks a fixed port when given; otherwise 0 asks the system for any
        // free one.
        ApiServer server = new ApiServer(Integer.getInteger("api.port", 0)).start();
        RetrofitClientInstance.baseUrl = server.url();
        String name = System.getProperty("launch", "MainActivity");
        Class<?> target = Class.forName("com.melretra.talasea." + name);
        View screen;
        // Without the explicit measure and layout below, the widget view would keep zero size and
        // draw nothing.
        if (AppWidgetProvider.class.isAssignableFrom(target)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            ComponentName provider = new ComponentName(RuntimeEnvironment.getApplication(), target);
            shadowOf(manager).bindAppWidgetId(1, provider);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
            settle();
            screen = shadowOf(manager).getViewFor(1);
            FrameLayout host = new FrameLayout(RuntimeEnvironment.getApplication());
            host.addView(screen);
            host.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
            host.layout(0, 0, 750, 450);
        } else {
            // Unchecked cast: a -Dlaunch class that is neither a widget provider nor an Activity
            // fails here.
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) target).setup().get();
            settle();
            screen = activity.getWindow().getDecorView();
        }
        StringBuilder shown = new StringBuilder();
        describe(screen, shown);
        System.out.println("[" + name + "]\n" + shown);
        // Math.max(1, …) keeps createBitmap from getting a zero width or height when a view was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/launch-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getPath());
        server.stop();
    }

    /** Lets the app's requests and background work finish. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of a 100 ms sleep, about three seconds in all, give background threads
        // real time to run, while idle() delivers whatever they posted to the main thread.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void describe(View view, StringBuilder shown) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each visible view adds at most one line: a WebView its last loaded URL, a TextView its
        // text when non-empty, an ImageView its content description. Children are then walked in
        // order, depth first.
        if (view instanceof WebView) {
            shown.append("WebView: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            shown.append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
