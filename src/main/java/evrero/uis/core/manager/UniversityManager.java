/*
 * Persists the single selected University in a private SharedPreferences file named university,
 * with one string key per field. initialize must run first. Until then STORE is null, saves and
 * resets do nothing, getters return an empty string, and getUniversity returns null.
 * saveUniversity clears every key through reset and then writes all twelve fields. getUniversity
 * rebuilds the object only while the id key exists.
 */
package evrero.uis.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import evrero.uis.core.model.University;

public class UniversityManager {
    /**
     * Null until initialize; every method checks this before touching preferences.
     */
    private static SharedPreferences STORE;
    private static final String KEY_ID                  = "k_u_id";
    private static final String KEY_NAME                = "k_u_name";
    private static final String KEY_WEBSITE_URL         = "k_u_website_url";
    private static final String KEY_SERVICE_URL         = "k_u_service_url";
    private static final String KEY_BANKNET_AGENT_ID    = "k_u_banknet_agent_id";
    private static final String KEY_NEWS_URL            = "k_u_news_url";
    private static final String KEY_EOFFICE_SERVICE     = "k_u_eoffice_service";
    private static final String KEY_ONEGATE_SERVICE     = "k_u_onegate_service";
    private static final String KEY_HAS_ADS             = "k_u_has_ads";
    private static final String KEY_NAMESPACE           = "k_u_namespace";
    private static final String KEY_HAS_EOFFICE         = "k_u_has_eoffice";
    private static final String KEY_HAS_ONEGATE         = "k_u_has_onegate";

    /**
     * Calling this again simply replaces STORE with the same named preferences file.
     */
    public static void initialize(Context context) {STORE = context.getSharedPreferences("university", Context.MODE_PRIVATE);}
    public static String getServiceUrl() {
        // A missing key and an uninitialized store both yield "", so callers cannot tell these
        // cases apart.
        return STORE != null && STORE.contains(KEY_SERVICE_URL) ? STORE.getString(KEY_SERVICE_URL, "") : "";
    }
    public static String getNewsUrl() {
        return STORE != null && STORE.contains(KEY_NEWS_URL) ? STORE.getString(KEY_NEWS_URL, "") : "";
    }
    public static String getNamespace() {
        return STORE != null && STORE.contains(KEY_NAMESPACE) ? STORE.getString(KEY_NAMESPACE, "") : "";
    }

    public static void saveUniversity(University university) {
        // A null university leaves the stored one untouched, without clearing it.
        if(STORE != null && university != null) {
            // Both edits use apply. Their in-memory changes take effect in call order, so the
            // writes below win over this clear.
            reset();
            // SharedPreferences treats putString with null as remove. A University whose id is
            // null is therefore saved without KEY_ID, and getUniversity then returns null.
            STORE.edit()
                    .putString(KEY_ID, university.id)
                    .putString(KEY_NAME, university.name)
                    .putString(KEY_WEBSITE_URL, university.website)
                    .putString(KEY_SERVICE_URL, university.serviceUrl)
                    .putString(KEY_BANKNET_AGENT_ID, university.banknetAgentId)
                    .putString(KEY_NEWS_URL, university.newsUrl)
                    .putString(KEY_EOFFICE_SERVICE, university.eOfficeServiceUrl)
                    .putString(KEY_ONEGATE_SERVICE, university.oneGateServiceUrl)
                    .putString(KEY_HAS_ADS, university.ads)
                    .putString(KEY_NAMESPACE, university.nameSpace)
                    .putString(KEY_HAS_EOFFICE, university.eOffice)
                    .putString(KEY_HAS_ONEGATE, university.oneGate)
                    .apply();
        }
    }

    /**
     * Removes exactly the twelve keys saveUniversity writes; other entries in the file are kept.
     */
    public static void reset() {
        if(STORE != null) {
            STORE.edit()
                    .remove(KEY_ID)
                    .remove(KEY_NAME)
                    .remove(KEY_WEBSITE_URL)
                    .remove(KEY_SERVICE_URL)
                    .remove(KEY_BANKNET_AGENT_ID)
                    .remove(KEY_NEWS_URL)
                    .remove(KEY_EOFFICE_SERVICE)
                    .remove(KEY_ONEGATE_SERVICE)
                    .remove(KEY_HAS_ADS)
                    .remove(KEY_NAMESPACE)
                    .remove(KEY_HAS_EOFFICE)
                    .remove(KEY_HAS_ONEGATE)
                    .apply();
        }
    }

    public static University getUniversity() {
        // Presence of the id key alone decides whether a University exists; the other fields fall
        // back to defaults if they are missing.
        if(STORE != null && STORE.contains(KEY_ID)) {
            University university           = new University();
            university.id                   = STORE.getString(KEY_ID, "");
            university.name                 = STORE.getString(KEY_NAME, "");
            university.website              = STORE.getString(KEY_WEBSITE_URL, "");
            university.serviceUrl           = STORE.getString(KEY_SERVICE_URL, "");
            university.banknetAgentId       = STORE.getString(KEY_BANKNET_AGENT_ID, "");
            university.newsUrl              = STORE.getString(KEY_NEWS_URL, "");
            university.eOfficeServiceUrl    = STORE.getString(KEY_EOFFICE_SERVICE, "");
            university.oneGateServiceUrl    = STORE.getString(KEY_ONEGATE_SERVICE, "");
            // The ads, eOffice and oneGate flags default to "0"; every other field defaults to "".
            university.ads                  = STORE.getString(KEY_HAS_ADS, "0");
            university.eOffice              = STORE.getString(KEY_HAS_EOFFICE, "0");
            university.oneGate              = STORE.getString(KEY_HAS_ONEGATE, "0");
            university.nameSpace            = STORE.getString(KEY_NAMESPACE, "");
            return university;
        }
        return null;
    }
}
