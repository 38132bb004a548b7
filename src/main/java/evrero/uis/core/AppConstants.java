package evrero.uis.core;

public class AppConstants {
    /**
     * The two namespaces differ only in scheme. The request body uses NAMESPACE_HTTP.
     */
    public static final String UIS_END_POINT            = "http://uis-api.example";
    public static final String NAMESPACE_HTTP           = "http://tempuri.org/";
    public static final String NAMESPACE_HTTPS          = "https://tempuri.org/";
    public static final String AUTHENTICATION_CODE      = "YOUR_AUTHENTICATION_CODE";
}
