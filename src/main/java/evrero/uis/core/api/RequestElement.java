/*
 * An XML element that carries the authentication code in the universities request.
 */
package evrero.uis.core.api;

import org.simpleframework.xml.Element;

import evrero.uis.core.AppConstants;

public class RequestElement {
    @Element(name = "authenticationCode")
    public String authenticationCode    = AppConstants.AUTHENTICATION_CODE;
}
