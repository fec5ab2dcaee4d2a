/*
 * Loads a bundled font resource as a Typeface. It picks the platform loader or the AndroidX compat
 * loader by API level, so callers get the same result on every supported version.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

/** Loads the app's bundled fonts. */
public final class FontLoader {
    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static method.
     */
    private FontLoader() {
    }

    /**
     * Loads the font resource fontRes. The other parameters belong to the compat loader's call
     * form and are not used.
     */
    public static Typeface loadFont(Context context, int fontRes, TypedValue value, int style,
                                    Object callback, boolean isRequestFromLayoutInflator,
                                    boolean isCachedOnly) {
        // Font resources are native from API 26; before that the compat loader reads them.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? context.getResources().getFont(fontRes)
                : ResourcesCompat.getFont(context, fontRes);
    }
}
