/*
 * Holds the string keys for request fields in one place. Observables reads DB, NAME and ARGS from
 * here as the body field names of every call it builds.
 */
package tw.com.qualevia.yesbear.kay.api;

public class ApiParameters {
    public static final String QR_CODE = "qrcode";
    public static final String UUID = "uuid";
    public static final String SCANSEQ = "scanseq";
    public static final String SCANDATE = "scandate";
    public static final String NAME = "name";
    public static final String USER_NAME = "username";
    public static final String PWD = "pwd";
    public static final String NC_STATUS = "nc_status";
    public static final String NICKNAME = "nickname";
    public static final String TOKEN = "token";
    public static final String USER_ID = "userid";

    /**
     * DB and ARGS name fields of the outer POST body. The JSON built from each caller's map is
     * sent as a string under ARGS.
     */
    public static final String DB = "db";
    public static final String ARGS = "args";
    public static final String OS_SYSTEM = "ossystem";
    public static final String RW = "rw";
    public static final String READ = "read";
    public static final String WRITE = "write";
}
