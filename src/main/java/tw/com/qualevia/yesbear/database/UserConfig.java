/*
 * Key-value settings store on the UserConfig table, where each setting is one row keyed by a fixed
 * string. setValue and getValue open a connection through this class's own getDb, run one
 * statement and close the connection again. Every typed getter and setter pair is a thin wrapper
 * around them with a fixed key and default. Numeric settings are kept as decimal strings and
 * parsed on read, and clear writes the same defaults back so the parsers keep working.
 */
package tw.com.qualevia.yesbear.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One dictionary table (UserConfig) corresponds to the use of the data
 * this class provides basic operations such as setting and getting
 * for use
 *
 */
public final class UserConfig {
    /**
     * These helpers are separate from MainDB's but open the same database file, and they are
     * guarded by MainDbHelper.lockObject, which MainDB also takes.
     */
    private static MainDbHelper writeDbHelper;
    private static MainDbHelper readDbHelper;
    /**
     * Get the Database object, need to lock when using, because of multi-thread operation,
     * to prevent multiple generation
     *
     * @param context
     * @param isWriteDB
     *            whether the Database is open to write or read
     * @return database object
     */
    public static synchronized SQLiteDatabase getDb(Context context, boolean isWriteDB) {
        synchronized (MainDbHelper.lockObject) {
            SQLiteDatabase db = null;

            if (isWriteDB) {
                // First use in either mode creates the tables with onCreate on a writable
                // connection, closes it, then reopens in the requested mode; later calls only
                // reopen.
                if (writeDbHelper == null) {
                    writeDbHelper = new MainDbHelper(context);
                    db = writeDbHelper.getWritableDatabase();
                    writeDbHelper.onCreate(db);
                    db.close();
                }

                db = writeDbHelper.getWritableDatabase();
            } else {
                if (readDbHelper == null) {
                    readDbHelper = new MainDbHelper(context);
                    db = readDbHelper.getWritableDatabase();
                    readDbHelper.onCreate(db);
                    db.close();
                }
                db = readDbHelper.getReadableDatabase();
            }

            return db;
        }
    }

    public static synchronized void setValue(Context context, String keyStr, String valStr) {
        SQLiteDatabase db = getDb(context, true);

        // INSERT OR REPLACE relies on ID being the primary key, so writing an existing key
        // replaces its value. Only the value is escaped. keyStr goes in as is, so keys must not
        // contain a single quote, and a null valStr makes sqlData throw.
        String SQL_UPDATE_STATUS = "INSERT OR REPLACE INTO UserConfig VALUES('" + keyStr
                + "', '" + MainDbHelper.sqlData(valStr) + "')";

        db.execSQL(SQL_UPDATE_STATUS);
        // Closes the connection after each write; the helper opens a fresh one on the next getDb
        // call.
        db.close();
    }

    public static synchronized String getValue(Context context, String keyStr, String defaultStr) {
        SQLiteDatabase db = getDb(context, false);

        String val = "";
        // keyStr is inserted unescaped, as it is in setValue.
        final String SQL_STATEMENT = "SELECT VAL FROM UserConfig WHERE ID='" + keyStr + "';";

        Cursor cursor = db.rawQuery(SQL_STATEMENT, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val = cursor.getString(0);
            } else {
                val = defaultStr;
            }

            cursor.close();
        } else {
            val = defaultStr;
        }

        db.close();

        return val;
    }

    /**
     * Only the push device token is reset; all other keys keep their values.
     */
    public static void reset(Context context) {
        UserConfig.setPushDeviceToken(context, "");
    }

    public static boolean isAccountAuthenticated(Context context) {
        // Only the exact string "1" counts as authenticated; a missing key reads as "0".
        return "1".equals(getValue(context, "kAccountTokenValid", "0"));
    }

    public static void setAccountAuthenticated(Context context, boolean bAuthenticated) {
        String value = bAuthenticated ? "1" : "0";
        setValue(context, "kAccountTokenValid", value);
    }

    public static String getPushDeviceToken(Context context) {
        return getValue(context, "kPUSH_DEVICE_TOKEN", "");
    }

    public static void setPushDeviceToken(Context context, String strValue) {
        setValue(context, "kPUSH_DEVICE_TOKEN", strValue);
    }

    public static String getUserID(Context context) {
        return getValue(context, "kUSERID", "");
    }

    public static void setUserID(Context context, String strValue) {
        setValue(context, "kUSERID", strValue);
    }

    public static String getUserName(Context context) {
        return getValue(context, "kUSERNAME", "");
    }

    public static void setUserName(Context context, String strValue) {
        setValue(context, "kUSERNAME", strValue);
    }

    public static String getNickName(Context context) {
        return getValue(context, "kNICKNAME", "");
    }

    public static void setNickName(Context context, String strValue) {
        setValue(context, "kNICKNAME", strValue);
    }

    public static long getNextEatDate(Context context) {
        // Long.valueOf throws NumberFormatException for a non-numeric value, including "", so this
        // key must hold digits; clear writes "0", which keeps it parseable.
        return Long.valueOf(getValue(context, "kNEXT_EAT_DATE", "0"));
    }

    public static void setNextEatDate(Context context, String strValue) {
        setValue(context, "kNEXT_EAT_DATE", strValue);
    }

    public static int getLevel(Context context) {
        // Reads "1" when unset. As with the other integer keys, a stored non-numeric value makes
        // Integer.valueOf throw.
        return Integer.valueOf(getValue(context, "kLEVEL", "1"));
    }

    public static void setLevel(Context context, int intValue) {
        setValue(context, "kLEVEL", intValue + "");
    }

    public static String getName(Context context) {
        return getValue(context, "kName", "");
    }

    public static void setName(Context context, String strValue) {
        setValue(context, "kName", strValue);
    }

    public static String isLogin(Context context) {
        // Returns the raw flag: "Y" once setLogin has run, and "" when unset or after clear.
        return getValue(context, "kLogin", "");
    }

    public static void setLogin(Context context) {
        setValue(context, "kLogin", "Y");
    }

    public static String getPhone(Context context) {
        return getValue(context, "kPhone", "");
    }

    public static void setPhone(Context context, String strValue) {
        setValue(context, "kPhone", strValue);
    }

    public static String getPassword(Context context) {
        return getValue(context, "kPassword", "");
    }

    public static void setPassword(Context context, String strValue) {
        setValue(context, "kPassword", strValue);
    }

    public static String showGift1(Context context) {
        return getValue(context, "kGift1", "");
    }

    public static void setGift1(Context context, String strValue) {
        setValue(context, "kGift1", strValue);
    }

    public static void setExchangeGift1(Context context) {
        // Sets the flag that TicketRecyclerViewAdapter checks to mark gift rows as claimed.
        setValue(context, "kGift1Exchange", "Y");
    }

    public static String exchangeGift1(Context context) {
        return getValue(context, "kGift1Exchange", "");
    }

    public static String showGift2(Context context) {
        return getValue(context, "kGift2", "");
    }

    public static void setGift2(Context context) {
        setValue(context, "kGift2", "Y");
    }

    public static String getFCMToken(Context context) {
        return getValue(context, "kFCMToken", "");
    }

    public static void setFCMToken(Context context, String token) {
        setValue(context, "kFCMToken", token);
    }

    public static String getToken(Context context) {
        return getValue(context, "kToken", "");
    }

    public static void setToken(Context context, String token) {
        setValue(context, "kToken", token);
    }


    public static int getCount(Context context) {
        return Integer.valueOf(getValue(context, "kCount", "1"));
    }

    public static void setCount(Context context, int intValue) {
        setValue(context, "kCount", intValue + "");
    }

    public static String getTicket1(Context context) {
        return getValue(context, "kTicket1", "");
    }

    public static void setTicket1(Context context, String strValue) {
        setValue(context, "kTicket1", strValue);
    }

    public static String getTicket2(Context context) {
        return getValue(context, "kTicket2", "");
    }

    public static void setTicket2(Context context, String strValue) {
        setValue(context, "kTicket2", strValue);
    }

    public static String getTicket3(Context context) {
        return getValue(context, "kTicket3", "");
    }

    public static void setTicket3(Context context, String strValue) {
        setValue(context, "kTicket3", strValue);
    }

    public static int getScanseq(Context context) {
        return Integer.valueOf(getValue(context, "kScanseq", "2"));
    }

    public static void setScanseq(Context context, int intValue) {
        setValue(context, "kScanseq", intValue + "");
    }

    public static String updateFCMTokenToServer(Context context) {
        // Defaults to "Y" while the key has never been written. clear does not touch this key or
        // kFirstUpdateFCMToken.
        return getValue(context, "kUpdateFCMTokenToServer", "Y");
    }

    public static void updateFCMTokenToServer(Context context, String strValue) {
        setValue(context, "kUpdateFCMTokenToServer", strValue);
    }

    public static String firstUpdateFCMToken(Context context) {
        return getValue(context, "kFirstUpdateFCMToken", "Y");
    }

    public static void firstUpdateFCMToken(Context context, String strValue) {
        setValue(context, "kFirstUpdateFCMToken", strValue);
    }

    /**
     * Writes the defaults the getters use, such as "1" for level and count and "2" for scan
     * sequence, so the numeric getters keep parsing. It leaves some keys unchanged, including the
     * push device token, FCM token, account flag and kGift2. Each setValue opens and closes its
     * own connection, and the writes do not run in one transaction.
     */
    public static void clear(Context context) {
        setValue(context, "kUSERID", "");
        setValue(context, "kUSERNAME", "");
        setValue(context, "kNICKNAME", "");
        setValue(context, "kNEXT_EAT_DATE", "0");
        setValue(context, "kLEVEL", "1");
        setValue(context, "kName", "");
        setValue(context, "kLogin", "");
        setValue(context, "kPhone", "");
        setValue(context, "kPassword", "");
        setValue(context, "kGift1", "");
        setValue(context, "kGift1Exchange", "");
        setValue(context, "kToken", "");
        setValue(context, "kCount", "1");
        setValue(context, "kTicket1", "");
        setValue(context, "kTicket2", "");
        setValue(context, "kTicket3", "");
        setValue(context, "kScanseq", "2");
    }


    public static boolean isMessageActivityShow(Context context) {
        // Always true; nothing is read from storage.
        return true;
    }

}
