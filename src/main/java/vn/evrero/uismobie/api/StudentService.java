package vn.evrero.uismobie.api;

import evrero.uis.core.api.RequestEnvelope;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * A university's student service. ApiHelper.initialize strips this path from the university's
 * StudentService URL to get the end point, and every operation is posted back to it.
 */
public interface StudentService {
    @Headers("Content-Type: application/soap+xml; charset=utf-8")
    @POST("/StudentService.asmx")
    Response getResponse(@Body RequestEnvelope envelope);
}
