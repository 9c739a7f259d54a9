package co.cytero.tvapp;

import co.cytero.tvapp.api.CheckSecondScreenResponse;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The CyteroTV API
 */
public interface CyteroTVApi {

    /**
     * CyteroTV TV Check Login Code Entered
     * Checks whether the code has been entered on the companion device
     *
     * @param microsite   The microsite id
     * @param deviceId    The device id
     * @param timestamp   The timestamp
     * @return response   The call
     */
    @GET("/v2/sites/{microsite}/check-second-screen/{deviceId}")
    @Headers("Cache-Control: no-cache")
    Call<CheckSecondScreenResponse> checkLoginCodeEntered(
            @Path("microsite") String microsite,
            @Path("deviceId") String deviceId,
            @Query("timestamp") String timestamp
    );

    /**
     * CyteroTV TV Get Login Code
     * Sends the device id so we can generate a login code
     *
     * @param microsite   The microsite id
     * @param deviceId    The device id
     * @param deviceType  The device type
     * @return response   The HTTP result
     */
    @FormUrlEncoded
    @POST("/v2/sites/{microsite}/second-screens")
    Call<ResponseBody> getLoginCode(
            @Path("microsite") String microsite,
            @Field("deviceId") String deviceId,
            @Field("deviceType") String deviceType
    );

    /**
     * Returns the raw Response so that callers can check the status code. The body is empty.
     */
    @POST("/v2/sites/{microsite}/second-screens/{deviceId}/logout")
    Observable<Response<Void>> logout(
        @Path("microsite") String microsite,
        @Path("deviceId") String deviceId);
}
