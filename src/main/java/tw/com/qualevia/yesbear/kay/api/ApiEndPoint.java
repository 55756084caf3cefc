package tw.com.qualevia.yesbear.kay.api;

/**
 * Every request URL is this base plus a relative path such as POST_URL.
 */
public class ApiEndPoint {
    private static final String PRODUCTION_URL = "https://server.example/api/";

    /**
     * Relative path: the base URL already ends with a slash, so this must not start with one.
     */
    public final static String POST_URL = "vuebms/mssql/callProcedure";

    /**
     * The system property yesbear.base_url points the app at another server, such as a local one.
     */
    public static String getBaseUrl() {
        return System.getProperty("yesbear.base_url", PRODUCTION_URL);
    }
}
