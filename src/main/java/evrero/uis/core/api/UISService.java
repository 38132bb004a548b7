package evrero.uis.core.api;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

/**
 * The central UIS service at AppConstants.UIS_END_POINT. The end point holds only the host, so the
 * service path is given here, in the same form as AppType's "/StudentService.asmx".
 */
public interface UISService {
    @Headers("Content-Type: application/soap+xml; charset=utf-8")
    @POST("/UISService.asmx")
    Response getResponse(@Body RequestEnvelope envelope);
}
