/*
 * Hides the support action bar when the activity is an AppCompatActivity that has one; any other
 * activity, or one without a bar, is left unchanged.
 */
package utils;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Full-screen pages such as the introduction and the support chat show no action bar.
 */
public final class ScreenUtils {

    public static void setup(Activity activity) {
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (bar != null) {
            bar.hide();
        }
    }
}
