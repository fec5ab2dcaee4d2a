/*
 * Builds the shared Retrofit client, with a Gson converter and callbacks on the main thread. The
 * client is rebuilt whenever baseUrl changes. showError turns a failed answer into a toast with
 * the server's message or a generic one.
 */
package webServises;

import executor.MainThreadExecutor;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melretra.talasea.R;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. Its address is a setting: the app's own host unless the system
 * property "api.base.url" or {@link #baseUrl} names another.
 */
public final class RetrofitClientInstance {
    /**
     * Public and writable; a new value takes effect at the next getInstance call.
     */
    public static String baseUrl = System.getProperty("api.base.url", "https://app.example/");
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        // Compares the client's URL text with baseUrl exactly; baseUrl must be a valid Retrofit
        // base URL ending in "/", or build throws.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Callbacks touch views, so they run on the main thread.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(MainThreadExecutor.INSTANCE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Shows the "message" of the server's failed answer, or that the server can't be reached when
     * there is no answer (null) or no message.
     */
    public static void showError(Context context, Response<JsonObject> response) {
        String message;
        try {
            // Any failure, such as a null response, no error body, text that isn't JSON or no
            // "message" field, falls back to the generic text; the error body can be read only
            // once.
            message = JsonParser.parseString(response.errorBody().string()).getAsJsonObject().get("message").getAsString();
        } catch (Exception e) {
            message = context.getString(R.string.server_error);
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
