/*
 * Static gateway to the app's SQLite database, built on MainDbHelper. getDb lazily creates one
 * helper for writing and one for reading, both guarded by the lock shared with UserConfig, and
 * makes sure the schema exists before it hands out a connection. startup forces that creation
 * once. The remaining helpers run queries, raw transactions and sequence resets on connections
 * obtained from getDb.
 */
package tw.com.qualevia.yesbear.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tw.com.qualevia.yesbear.Global;

public class MainDB {

    private static MainDbHelper writeDbHelper;
    private static MainDbHelper readDbHelper;

    /**
     * The object to lock between threads when accessing database helpers
     */
    public static final Object lockObject = new Object();


    public static synchronized SQLiteDatabase getDb(Context context, boolean isWriteDB) {
        // Takes MainDbHelper.lockObject as well as the class monitor, so this call cannot
        // interleave with UserConfig.getDb, which uses the same lock.
        synchronized (MainDbHelper.lockObject) {
            SQLiteDatabase db = null;

            if (isWriteDB) {
                // On first use the schema is created by calling onCreate, and the connection is
                // closed before it is reopened. The IF NOT EXISTS clauses make this repeat
                // harmless.
                if (writeDbHelper == null) {
                    writeDbHelper =  new MainDbHelper(context);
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

    // No-op: databases are kept open.
    public static synchronized void closeDB(SQLiteDatabase db) {
    }

    public static synchronized void beginTransactionWithDB(SQLiteDatabase db) {
        try{
            // Transactions are driven with raw SQL. A failure to begin is only printed, so the
            // caller then runs outside a transaction. Pair this call with endTransactionWithDB on
            // the same connection.
            db.execSQL("BEGIN TRANSACTION;");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static synchronized void endTransactionWithDB(SQLiteDatabase db) {
        try {
            db.execSQL("END TRANSACTION;");
        }
        catch(Exception ex){
            ex.printStackTrace();
            // A failed commit is rethrown. execSQL throws only unchecked exceptions, so the
            // rethrow needs no throws clause.
            throw ex;
        }
    }

    public static void startup(Context context) throws Exception {
        // 1. Initialize the database, ensure that the database is created
        SQLiteDatabase writeDb = getDb(context, true);

        synchronized (MainDbHelper.lockObject) {
            // 2. Close the database again
            writeDb.close();
        }

    }

    /**
     * SQL data string, convert single quotation to double, prevent add error
     *
     * @param content
     *            original data string
     * @return revised data string
     */
    public static String sqlData(String content) {
        // Empty content returns "" without escaping; otherwise "O'Neil" becomes "O''Neil".
        if (Global.isEmptyString(content)) {
            return "";
        }

        return MainDbHelper.sqlData(content);
    }

    /**
     * Obtain the maximum _id value of the table in the database
     * @param context
     * @param tableName table
     * @return maximum _id, or 0 if none
     */
    public static long getMaxID(Context context, String tableName) {
        long ID = 0;

        SQLiteDatabase dbRead = getDb(context, false);
        // tableName is concatenated unescaped, so it must be a known table name. On an empty
        // table, MAX yields one NULL row, which getLong reads as 0.
        final String SELECT_MAX_ID = "SELECT MAX(_id) FROM " + tableName + ";";
        Cursor cursor = dbRead.rawQuery(SELECT_MAX_ID, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ID = cursor.getLong(0);
            }

            cursor.close();
        }

        closeDB(dbRead);

        return ID;
    }

    /**
     * Returns the row ID of the last insert on the given database.
     *
     * @param db
     * @return last inserted row ID, or 0 if none
     */
    public static long getLastInsertRowID(SQLiteDatabase db) {
        long ID = 0;

        // last_insert_rowid is per connection, so db must be the connection that ran the insert.
        final String SELECT_LAST_INSERT_ROW_ID = "SELECT last_insert_rowid();";
        Cursor cursor = db.rawQuery(SELECT_LAST_INSERT_ROW_ID, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ID = cursor.getLong(0);
            }

            cursor.close();
        }

        return ID;
    }

    /**
     * Resets the AUTOINCREMENT sequence of the table.
     *
     * @param context
     * @param tableName
     */
    public static synchronized void resetSeq(Context context, String tableName){
        SQLiteDatabase db = getDb(context, true);

        try {
            // Removing the table's sqlite_sequence row makes the next AUTOINCREMENT id follow the
            // current largest id, or start at 1 for an empty table. Errors are only printed.
            db.execSQL("DELETE FROM sqlite_sequence WHERE name=?;", new Object[]{tableName});
        } catch(Exception e) {
            e.printStackTrace();
        }

        closeDB(db);
    }
}
