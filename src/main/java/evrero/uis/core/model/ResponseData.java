/*
 * Holds a JSON service reply read by Gson from the responseCode, errorMessage and responseData
 * keys, and exposes it through the TaskData accessors. getResponseCode turns the raw code string
 * into one of three states.
 */
package evrero.uis.core.model;

import com.google.gson.annotations.SerializedName;

import dn.library.utility.task.TaskData;

public class ResponseData<E> extends TaskData<E> {
    @SerializedName("responseCode")
    public String code;

    @SerializedName("errorMessage")
    public String message;

    @SerializedName("responseData")
    public E data;

    @Override
    public E getData() {
        return data;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * The match is exact and case-sensitive: only "OK" and "TOKEN_TIMEOUT" are recognised, so
     * null, "ok" or any other code gives FAILED.
     */
    public ResponseCode getResponseCode() {
        if (code != null) {
            if (code.equals("OK"))
                return ResponseCode.OK;
            if (code.equals("TOKEN_TIMEOUT"))
                return ResponseCode.TOKEN_TIMEOUT;
        }
        return ResponseCode.FAILED;
    }

    public enum ResponseCode {
        OK,
        FAILED,
        TOKEN_TIMEOUT
    }
}
