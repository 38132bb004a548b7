/*
 * Simple XML model of the SOAP 1.2 body for the universities call. It holds one GetUniversities
 * element, written in the default namespace NAMESPACE_HTTP.
 */
package evrero.uis.core.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

import evrero.uis.core.AppConstants;

@Root(name = "soap12:Body", strict = false)
public class RequestUISBody {
    @Namespace(reference = AppConstants.NAMESPACE_HTTP, prefix = "")
    @Element(name = "GetUniversities", required = false)
    public RequestElement requestUniversities;

}
