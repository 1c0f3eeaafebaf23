/*
 * Retrofit calls: sendScore posts a GameResult to results and returns the raw body, and getSchools
 * fetches the school list.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface NetworkService {
    @POST("results")
    Call<ResponseBody> sendScore(@Body GameResult score);

    @GET("schools")
    Call<SchoolsResponse> getSchools();
}
