/*
 * Base for the app's Robolectric tests, pointing each test's app at a new MarketServer through the
 * yesbear.base_url system property. After each test it stops the server and clears the static
 * database helpers, so the next test's application opens its own database. Helpers run the main
 * looper until a condition holds, read the newest dialog's message, follow the last started
 * activity, and register and log in a member without the UI.
 */
package tw.com.qualevia.yesbear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tw.com.qualevia.yesbear.database.MainDB;
import tw.com.qualevia.yesbear.database.UserConfig;

/**
 * Starts the stub market server for each test and points the app at it.
 */
public abstract class AppTestBase {
    /**
     * A new server for each test; subclasses call it and read back its members and recorded calls.
     */
    protected MarketServer server;

    @Before
    public void startServer() throws Exception {
        server = new MarketServer();
        // Set before each test body runs, so every request in the test goes to this server.
        System.setProperty("yesbear.base_url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // The database helpers live in static fields, which outlive each test's application.
        for (Class<?> type : new Class<?>[]{UserConfig.class, MainDB.class}) {
            // The fields are found by name through reflection, so renaming them in UserConfig or
            // MainDB breaks this teardown.
            ReflectionHelpers.setStaticField(type, "writeDbHelper", null);
            ReflectionHelpers.setStaticField(type, "readDbHelper", null);
        }
    }

    /** Runs the main looper until the condition holds; the server calls finish on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds, written in nanoseconds as 10_000_000_000.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Idling the paused main looper runs the callbacks posted from server threads, for
            // example through Global.handlerPost, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Checked after the condition, so a condition that turns true at the deadline still
            // passes.
            if (System.nanoTime() > deadline) throw new AssertionError("timed out");
            // A short sleep gives the server threads time to reply.
            Thread.sleep(10);
        }
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown; the text is read from android.R.id.message,
        // where AlertDialog places it.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Builds, starts and resumes the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so a second call returns the one after it;
        // the assert fails when a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the same intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers the member on the server and stores the login as LoginPresenter does. */
    @SuppressWarnings("unchecked")
    protected void logIn(String phone, String password) throws Exception {
        // Sends the password as a 32-digit lowercase hex MD5, zero-padded on the left, so a digest
        // whose first byte is 0x0a gives a string starting with 0a.
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes())));
        Map<String, String> args = new HashMap<>();
        args.put("userid", phone);
        args.put("pwd", hash);
        args.put("username", "熊爸");
        args.put("nickname", "小熊");
        server.call("regmember", args);
        // Reuses the same map, so checklogin gets the phone, the hash and an empty token.
        args.put("token", "");
        // The server's data map carries the member's nickname and token.
        Map<String, String> user = (Map<String, String>) server.call("checklogin", args).get("data");

        Context context = RuntimeEnvironment.getApplication();
        UserConfig.setPhone(context, phone);
        UserConfig.setPassword(context, password);
        UserConfig.setName(context, user.get("nickname"));
        UserConfig.setToken(context, user.get("token"));
        // setLogin runs last, after the phone, password, name and token are stored.
        UserConfig.setLogin(context);
    }
}
