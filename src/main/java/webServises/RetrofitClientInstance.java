package webServises;

import executor.MainThreadExecutor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. Its address is a setting: the app's own host unless the system
 * property "api.base.url" or {@link #baseUrl} names another.
 */
public final class RetrofitClientInstance {
    public static String baseUrl = System.getProperty("api.base.url", "https://app.example/");
    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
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

    /** The "message" of the server's answer, or null when it has none. */
    public static String message(Response<JsonObject> response) {
        try {
            JsonObject body = response.isSuccessful() ? response.body()
                    : JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
            return body.get("message").getAsString();
        } catch (Exception e) {
            return null;
        }
    }
}
