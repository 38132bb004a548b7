package dn.library.utility.task;

import com.google.gson.Gson;

/**
 * Converter for responses from server
 */
public interface ITaskConverter<E extends TaskData> {

    /**
     * Return the key under which the response is wrapped, or null to use "data"
     *
     * @return
     */
    String getDataKey();

    /**
     * Get default response as string if parsing is failed
     *
     * @return
     */
    String getDefault();

    /**
     * Get converted string from response data
     *
     * @return
     */
    String getConverted(String response);

    /**
     * Parse the response as another data type, used when the normal type has no message
     *
     * @param responseData
     * @return
     */
    E replaceOtherType(String responseData, Gson gson);

    /**
     * Check is response state successful or not
     *
     * @param responseData
     * @return
     */
    boolean isSuccessful(E responseData);
}
