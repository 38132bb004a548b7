/*
 * Holds app-wide string constants for the API endpoint and two identifiers.
 */
package vn.evrero.uismobie.common;

public class Constants {
	public static final String API_END_POINT = "http://api.example";

	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String AUTHENTICATION_CODE = "YOUR_AUTHENTICATION_CODE";
}
