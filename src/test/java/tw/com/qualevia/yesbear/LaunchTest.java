/*
 * Robolectric tests with native graphics for the login screen, the text length watcher and the
 * database schema. One test walks the login screen's views, prints and checks the visible text,
 * and renders the window to a PNG. Another checks the limit kept by MagicTextLengthWatcher. The
 * last checks the tables created at startup and how MainDB's id helpers behave after deletes and
 * resetSeq.
 */
package tw.com.qualevia.yesbear;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tw.com.qualevia.yesbear.custom.MagicTextLengthWatcher;
import tw.com.qualevia.yesbear.database.MainDB;
import tw.com.qualevia.yesbear.kay.LoginActivity;

/**
 * Also the README's start command: it prints what the login screen shows and saves a picture of
 * it as target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestBase {

    /**
     * Depth-first walk that writes one line for each visible TextView; a hidden view and
     * everything under it are skipped.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses, so an empty EditText with hint X
            // gives "AppCompatEditText: (X)".
            out.append(view.getClass().getSimpleName()).append(": ").append(text.getText())
                    .append(text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : "")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The decor view is the window's root, so every view in the window is visited.
        View screen = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        print(screen, shown);
        System.out.println("LoginActivity shows:\n" + shown);
        // AppCompat inflates the fields as AppCompatEditText and AppCompatTextView, and the lines
        // follow the layout's order.
        assertEquals("AppCompatEditText: (手機號碼)\nAppCompatEditText: (密碼)\n"
                + "AppCompatTextView: 登入\nAppCompatTextView: 註冊\n", shown.toString());

        // Native graphics mode draws real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream fails.
        File picture = new File("target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + picture.getAbsolutePath());
    }

    @Test
    public void lengthWatcherCountsDoubleByteCharactersAsTwo() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        // A limit of 5 where a double-byte character counts as 2: three of them would make 6, so
        // the third is cut, leaving 4.
        text.addTextChangedListener(new MagicTextLengthWatcher(5));
        text.setText("熊熊熊");
        assertEquals("熊熊", text.getText().toString());
        // "a" brings the count to 5, and "b" would make 6, so it is dropped.
        text.append("a");
        text.append("b");
        assertEquals("熊熊a", text.getText().toString());
    }

    @Test
    public void startupCreatesTheTablesAndBufferIdsRestartAfterResetSeq() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Opens the file directly and read-only, so the tables must already exist before any
        // MainDB call in this test.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("yesbear.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor tables = file.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('UserConfig', 'BUFFER')", null);
        assertEquals(2, tables.getCount());
        tables.close();
        file.close();

        SQLiteDatabase db = MainDB.getDb(context, true);
        db.execSQL("INSERT INTO BUFFER (NAME) VALUES (?)", new Object[]{"a"});
        db.execSQL("INSERT INTO BUFFER (NAME) VALUES (?)", new Object[]{"b"});
        // Two inserts get ids 1 and 2, and the last rowid and the largest id agree.
        assertEquals(2, MainDB.getLastInsertRowID(db));
        assertEquals(2, MainDB.getMaxID(context, "BUFFER"));

        db.execSQL("DELETE FROM BUFFER");
        db.execSQL("INSERT INTO BUFFER (NAME) VALUES (?)", new Object[]{"c"});
        // After all rows are deleted the next id is 3, not 1, because SQLite AUTOINCREMENT keeps
        // counting in sqlite_sequence.
        assertEquals(3, MainDB.getLastInsertRowID(db));
        db.execSQL("DELETE FROM BUFFER");
        // After resetSeq the next insert starts again at 1, as the assert below shows.
        MainDB.resetSeq(context, "BUFFER");
        db.execSQL("INSERT INTO BUFFER (NAME) VALUES (?)", new Object[]{"d"});
        assertEquals(1, MainDB.getMaxID(context, "BUFFER"));
    }
}
