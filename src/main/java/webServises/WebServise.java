package webServises;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The app's API. Every answer is a JSON object; a failed one carries a "message".
 */
public interface WebServise {

    /** Asks for a one-time code for the number. */
    @POST("api/otp/request")
    Call<JsonObject> postRequestOtp(@Body Req_otp body);

    /** Answers "token" and "user" for the right code. */
    @POST("api/otp/verify")
    Call<JsonObject> postVerifyOtp(@Body Req_verifyOtp body);

    /** Sends the identity form of the user that the token names; answers the updated "user". */
    @POST("api/verification")
    Call<JsonObject> postVerification(@Header("Authorization") String authorization, @Body Req_verification body);

    /** "items", each with a "title" and a "description". */
    @GET("api/introduction")
    Call<JsonObject> getIntroduction();

    /** "panel": the support chat panel in use. */
    @GET("api/chat-panel")
    Call<JsonObject> getChatPanel();

    /** "gold" and "silver": each a price series, oldest first. */
    @GET("api/prices")
    Call<JsonObject> getPrices();
}
