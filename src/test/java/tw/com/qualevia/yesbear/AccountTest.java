/*
 * Robolectric tests for registration and login, run through the real screens against the stub
 * market server from AppTestBase. Helpers type into EditTexts and click buttons, then follow each
 * started activity with next. The server replies off the main thread, so results are awaited with
 * waitFor. The tests check what ends up on the server, in UserConfig and in dialogs.
 */
package tw.com.qualevia.yesbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.GameActivity;
import tw.com.qualevia.yesbear.kay.LoginActivity;
import tw.com.qualevia.yesbear.kay.Register1Activity;
import tw.com.qualevia.yesbear.kay.Register2Activity;
import tw.com.qualevia.yesbear.kay.Register3Activity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Sets the text directly, which still fires any TextWatcher on the field.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Walks the three registration screens from the login page, entering the bear's name, the
     * parent's name, then a phone and two matching passwords.
     */
    private Register3Activity registerUpToStep3(LoginActivity login) {
        login.findViewById(R.id.register_tv).performClick();
        Register1Activity step1 = next(login, Register1Activity.class);
        type(step1, R.id.name_et, "小熊");
        step1.findViewById(R.id.finish_tv).performClick();
        Register2Activity step2 = next(step1, Register2Activity.class);
        type(step2, R.id.name_et, "熊爸");
        step2.findViewById(R.id.finish_tv).performClick();
        Register3Activity step3 = next(step2, Register3Activity.class);
        type(step3, R.id.phone_et, "0912345678");
        type(step3, R.id.password_et, "secret");
        type(step3, R.id.password_conform_et, "secret");
        // Returns right after the click, and callers wait on isFinishing or a dialog because the
        // registration reply arrives on another thread.
        step3.findViewById(R.id.finish_tv).performClick();
        return step3;
    }

    /**
     * Uses the same phone as registerUpToStep3 and logIn, so it logs in as the member those
     * helpers create.
     */
    private static LoginActivity logInOnThePage(String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.account_et, "0912345678");
        type(login, R.id.password_et, password);
        login.findViewById(R.id.login_tv).performClick();
        return login;
    }

    /**
     * Writes the game status straight to the server for the member whose token logIn stored, with
     * rw set to write.
     */
    private void storeStatus(String ncStatus) {
        Map<String, String> status = new HashMap<>();
        status.put("token", UserConfig.getToken(RuntimeEnvironment.getApplication()));
        status.put("rw", "write");
        status.put("nc_status", ncStatus);
        server.call("nc_status", status);
    }

    @Test
    public void registeringStoresTheAccountAndPrefillsTheLogin() throws Exception {
        // Kept as a controller so the login page can later be paused and resumed to reload the
        // stored phone and password.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Register3Activity step3 = registerUpToStep3(login.get());
        // Step 3 finishes only after the server has accepted the registration.
        waitFor(step3::isFinishing);

        assertEquals("0912345678", UserConfig.getPhone(step3));
        assertEquals("小熊", server.member("0912345678").nickname);
        assertEquals("熊爸", server.member("0912345678").username);
        // Resuming refills the login fields from what the registration stored.
        login.pause().resume();
        assertEquals("0912345678", ((EditText) login.get().findViewById(R.id.account_et)).getText().toString());
        assertEquals("secret", ((EditText) login.get().findViewById(R.id.password_et)).getText().toString());
    }

    @Test
    public void registeringNeedsABearName() {
        Register1Activity step1 = Robolectric.setupActivity(Register1Activity.class);
        step1.findViewById(R.id.finish_tv).performClick();
        assertEquals("請輸入熊寶寶的名字", dialogMessage());
    }

    @Test
    public void registeringAPhoneTwiceShowsTheServersMessage() throws Exception {
        // Registers this phone first, so the registration through the screens is refused.
        logIn("0912345678", "other");
        Register3Activity step3 = registerUpToStep3(Robolectric.setupActivity(LoginActivity.class));
        waitFor(() -> "此手機號碼已註冊".equals(dialogMessage()));
        // A refused registration leaves step 3 open.
        assertFalse(step3.isFinishing());
    }

    @Test
    public void loggingInOpensTheGameWithTheStoredStatus() throws Exception {
        logIn("0912345678", "secret");
        // Status parts in order: level 7, gift1 0, then the next feeding time in milliseconds.
        storeStatus("7,0,4102444800000");
        // Clears the local config, so level and feeding time can come only from the server's
        // status during login.
        UserConfig.clear(RuntimeEnvironment.getApplication());

        LoginActivity login = logInOnThePage("secret");
        waitFor(login::isFinishing);

        // Login finishes after starting the game screen.
        next(login, GameActivity.class);
        // The server status reached UserConfig: level 7 and the same feeding time, and showGift1
        // reports Y for this status.
        assertEquals(7, UserConfig.getLevel(login));
        assertEquals(4102444800000L, UserConfig.getNextEatDate(login));
        assertEquals("Y", UserConfig.showGift1(login));
    }

    @Test
    public void aWrongPasswordOrNoServerShowsWhy() throws Exception {
        logIn("0912345678", "secret");
        UserConfig.clear(RuntimeEnvironment.getApplication());
        LoginActivity login = logInOnThePage("wrong");
        // The wrong password brings the server's refusal in a dialog.
        waitFor(() -> "帳號或密碼不正確，請再試一次!!".equals(dialogMessage()));

        // With the server stopped, the same click shows the no-network message instead.
        server.stop();
        login.findViewById(R.id.login_tv).performClick();
        waitFor(() -> "無網路服務".equals(dialogMessage()));
    }

    @Test
    public void aPasswordChangedOnTheServerIsCheckedThere() throws Exception {
        logIn("0912345678", "secret");
        // Makes the local password differ from the server's and empties the kLogin value before
        // logging in on the page.
        UserConfig.setPassword(RuntimeEnvironment.getApplication(), "old secret");
        UserConfig.setValue(RuntimeEnvironment.getApplication(), "kLogin", "");
        LoginActivity login = logInOnThePage("secret");
        waitFor(login::isFinishing);
        // Once the server accepts the typed password, it replaces the stale local one.
        assertEquals("secret", UserConfig.getPassword(login));
    }

    @Test
    public void aStatusTheAppCannotReadStillOpensTheGame() throws Exception {
        logIn("0912345678", "secret");
        // A status with only a level, not the three comma-separated parts.
        storeStatus("7");
        UserConfig.clear(RuntimeEnvironment.getApplication());
        LoginActivity login = logInOnThePage("secret");
        waitFor(login::isFinishing);
        next(login, GameActivity.class);
        // The unreadable status is not applied: the level is 1, not 7, yet the game still opens.
        assertEquals(1, UserConfig.getLevel(login));
    }
}
