/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * starts the database when the app process starts.
 */
package tw.com.qualevia.yesbear;

import android.app.Application;
import android.content.Context;

import tw.com.qualevia.yesbear.database.MainDB;

public class CommonApplication extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the database startup, so getContext returns null only until this onCreate has
        // run.
        sContext = getApplicationContext();

        // A failed database startup is only logged, and the app keeps running.
        try {
            MainDB.startup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
