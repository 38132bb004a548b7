package evrero.uis.core;

public class AppConstants {
    /**
     * The two namespaces differ only in scheme. The request body uses NAMESPACE_HTTP.
     * The system property uis.end_point points the central endpoint elsewhere (README).
     */
    public static final String UIS_END_POINT            = System.getProperty("uis.end_point", "http://uis-api.example");
    public static final String NAMESPACE_HTTP           = "http://tempuri.org/";
    public static final String NAMESPACE_HTTPS          = "https://tempuri.org/";
    public static final String AUTHENTICATION_CODE      = "YOUR_AUTHENTICATION_CODE";
}
