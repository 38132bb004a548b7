/*
 * Generic wrapper holding one request body, returned unchanged by getBody.
 */
package dn.library.utility.task.soap;

public class RequestEnvelope <E> {

    private E requestBody;

    public RequestEnvelope (E body) {
        requestBody = body;
    }

    public E getBody () {
        return requestBody;
    }
}
