/*
 * Issues the SOAP GetUniversities call and delivers a ResponseData<UniversityHolder> to a
 * callback. initialize builds the shared UISService from the central endpoint and must run before
 * getUniversities. The request is an envelope around a body holding the authentication code.
 * TASK_CONVERTER strips the SOAP wrapper from the reply, names responseData as the data key, and
 * counts a call as successful only when the response code is OK.
 */
package evrero.uis.core.api;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dn.library.utility.task.CallBack;
import dn.library.utility.task.ITaskConverter;
import dn.library.utility.task.Task;
import dn.library.utility.task.TaskRequest;
import dn.library.utility.task.TaskResult;
import dn.library.utility.task.soap.SoapAdapter;

import java.lang.reflect.Type;

import evrero.uis.core.AppConstants;
import evrero.uis.core.model.ResponseData;
import evrero.uis.core.model.UniversityHolder;

import retrofit.client.Response;

public class CoreApiHelper {
    /**
     * Stays null until initialize runs; a request issued before then fails when response()
     * dereferences it.
     */
    private static UISService API;

    public static void initialize() {
        API = new SoapAdapter(AppConstants.UIS_END_POINT).getAdapter().create(UISService.class);
    }

    public static final ITaskConverter<ResponseData> TASK_CONVERTER = new ITaskConverter<ResponseData>() {
        @Override
        public boolean isSuccessful(ResponseData response) {
            // A null response counts as failure, as does any code other than OK.
            return response != null && response.getResponseCode() == ResponseData.ResponseCode.OK;
        }

        @Override
        public String getDataKey() {
            return "responseData";
        }

        @Override
        public ResponseData replaceOtherType(String data, Gson gson) {
            return null;
        }

        @Override
        public String getConverted(String data) {
            // The envelope is removed only when the reply matches this text exactly; any other
            // whitespace, prefix or attribute order leaves the wrapper in the data.
            data = data.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><GetUniversitiesResponse xmlns=\"http://tempuri.org/\">", "");
            data = data.replace("</GetUniversitiesResponse></soap:Body></soap:Envelope>", "");
            return data;
        }

        @Override
        public String getDefault() {
            // Fallback payload with an ERROR response code and an error message, written in JSON.
            return "{\"errorMessage\":\"Lỗi tải dữ liệu!\",\"responseCode\":\"ERROR\"}";
        }
    };

    public static void getUniversities(Activity activity, CallBack<UniversityHolder> callBack) {
        Task.newInstance(activity, TASK_CONVERTER, TaskResult.DATA, new TaskRequest<UniversityHolder>("university", "GetUniversitiesResult", callBack) {
            @Override
            public Response response() {
                RequestUISBody body         = new RequestUISBody();
                body.requestUniversities    = new RequestElement();
                // A new body and element are built per call, so each request carries the
                // authentication code from RequestElement's field initializer.
                return API.getResponse(new RequestEnvelope<>(body));
            }

            @Override
            public Type target() {
                // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson
                // can target ResponseData<UniversityHolder> instead of a raw ResponseData.
                return new TypeToken<ResponseData<UniversityHolder>>() {}.getType();
            }
        }).start();
    }
}
