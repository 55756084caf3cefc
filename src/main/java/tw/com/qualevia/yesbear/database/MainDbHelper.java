/*
 * Defines the app's single SQLite database file, its version and every table, as an
 * SQLiteOpenHelper. onCreate issues CREATE TABLE IF NOT EXISTS statements through a wrapper that
 * prints and skips failures, so it can be run again at any time. MainDB and UserConfig call it
 * directly on first use, and onUpgrade reuses it. lockObject is the monitor those two classes
 * share when opening connections, and sqlData escapes values placed inside quoted SQL literals.
 */
package tw.com.qualevia.yesbear.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Defining database structure
 *
 */
public class MainDbHelper extends SQLiteOpenHelper {

    /**
     * Database name
     */
    private static final String _DB_DATABASE_NAME = "yesbear.db";

    /**
     * Database version
     */
    private static final int _DB_VERSION = 1;

    /**
     * The object to lock between threads when accessing database helpers
     */
    protected static Object lockObject = new Object();

    /**
     * Creates the helper for the application database
     *
     * @param context
     *            Application of Context (Application Context)
     */
    public MainDbHelper(Context context) {
        // Every helper built this way opens the same file, so the MainDB and UserConfig helpers
        // share one database.
        super(context, _DB_DATABASE_NAME, null, _DB_VERSION);
    }

    public MainDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    /**
     * Errors are printed and swallowed, so one failed statement does not stop the remaining tables
     * from being created.
     */
    private void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        }
        catch (Exception ex) {
            // Print stack trace to error log
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL_TABLE_CREATE = "";

        // UserConfig
        SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS UserConfig (";
        // Making ID the primary key is what lets UserConfig.setValue use INSERT OR REPLACE to
        // overwrite a key instead of adding a duplicate.
        SQL_TABLE_CREATE += "ID VARCHAR(50) PRIMARY KEY, ";
        SQL_TABLE_CREATE += "VAL VARCHAR(500) NULL ";
        SQL_TABLE_CREATE += ");";
        execSQL(db, SQL_TABLE_CREATE);

        // Buffer
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS BUFFER (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NAME TEXT)";
        execSQL(db, SQL_TABLE_CREATE);

        // Template
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS Template (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT," +
                "ColorTemp NUMBER," +
                "Dimmer NUMBER," +
                "Type NUMBER," +
                "CreateDate TEXT)";
        // Columns declared NUMBER get SQLite's NUMERIC affinity, because that type name matches
        // none of the INTEGER, TEXT, BLOB or REAL rules.
        execSQL(db, SQL_TABLE_CREATE);

        // Schedule 排程
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS Schedule (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT," +
                "uuid TEXT," +
                "ScheduleNo NUMBER," +
                "GroupNo NUMBER," +
                "HourOn NUMBER," +
                "MinuteOn NUMBER," +
                "HourOff NUMBER," +
                "MinuteOff NUMBER," +
                "Week NUMBER," +
                "Enable NUMBER," +
                "Deleted NUMBER," +
                "CreateDate TEXT)";
        execSQL(db, SQL_TABLE_CREATE);

        // 匯入設備
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS ImportLamp (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT," +
                "DeviceName TEXT UNIQUE)";
        execSQL(db, SQL_TABLE_CREATE);

        // 匯入群組
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS ImportGroup (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT," +
                "GroupNumber NUMBER," +
                "DeviceName TEXT)";
        execSQL(db, SQL_TABLE_CREATE);

        // 匯入群組-設備
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS ImportGroupLamp (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "GroupNumber NUMBER," +
                "DeviceName TEXT," +
                "DeviceID NUMBER)";
        execSQL(db, SQL_TABLE_CREATE);

        // DeviceUUID
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS DeviceUUID (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "DeviceID NUMBER," +
                "UUID TEXT," +
                "CONSTRAINT UK1 UNIQUE (DeviceID))";
        // UK1 allows only one row per DeviceID, so a second UUID for the same device is rejected.
        execSQL(db, SQL_TABLE_CREATE);

        // Group
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS `Group` (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Name TEXT," +
                "CONSTRAINT UK1 UNIQUE (Name))";
        // Group is quoted with backticks because GROUP is an SQL keyword; every query on this
        // table needs the same quoting.
        execSQL(db, SQL_TABLE_CREATE);

        // Group Device
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS GroupDevice (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "GroupId INTEGER," +
                        "UUID TEXT," +
                        "CONSTRAINT UK1 UNIQUE (GroupId, UUID))";
        // The pair GroupId, UUID is unique, so a device may belong to several groups but only once
        // to each.
        execSQL(db, SQL_TABLE_CREATE);

        // Pared Ble Device
        SQL_TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS ParedBleDevice (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "UUID TEXT UNIQUE," +
                        "NAME TEXT UNIQUE," +
                        "SHORT_NAME TEXT" +
                        ")";
        // UUID and NAME are each unique on their own, so two paired devices cannot share either
        // value.
        execSQL(db, SQL_TABLE_CREATE);

    }

    /**
     * CREATE TABLE IF NOT EXISTS skips tables that already exist, so column changes made in
     * onCreate reach only tables that do not exist yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates any missing tables; existing tables and data are kept
        onCreate(db);
    }

    /**
     * SQL data string, convert single quotation to double, prevent add error
     *
     * @param content
     *            original data string
     * @return revised data string
     */
    public static String sqlData(String content) {
        // Doubles every single quote, so "it's" becomes "it''s" inside a '...' literal. content
        // must not be null, because replace is called on it.
        return (content.replace("'", "''"));
    }
}
