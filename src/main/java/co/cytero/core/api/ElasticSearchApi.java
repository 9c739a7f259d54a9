package co.cytero.core.api;

import co.cytero.core.api.model.response.SearchSeriesResponse;
import co.cytero.core.api.model.response.SearchVideosResponse;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Search through stored Elasticsearch templates; the body names the template and its params.
 */
public interface ElasticSearchApi {

    /**
     * Same endpoint for both methods; only the response type Retrofit parses into differs.
     */
    @POST("_search/template")
    Call<SearchVideosResponse> search(@Body JsonElement templateBody);

    @POST("_search/template")
    Call<SearchSeriesResponse> searchSeries(@Body JsonElement templateBody);
}
