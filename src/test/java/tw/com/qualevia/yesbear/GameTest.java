/*
 * Robolectric tests of the feeding game screen against the stub server, each starting from a
 * member logged in with AppTestBase.logIn. openGame waits until the screen has made its checklogin
 * call. The tests then tap foods, the bear and the gift, advance the main looper's clock, and
 * check the level, the countdown, the scheduled alarm, the status stored on the server and
 * UserConfig.
 */
package tw.com.qualevia.yesbear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.GameActivity;
import tw.com.qualevia.yesbear.kay.LoginActivity;
import tw.com.qualevia.yesbear.kay.MyReceiver;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTestBase {

    private GameActivity openGame() throws Exception {
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        // The game checks the login with the server as it starts, and waiting for that call keeps
        // its reply from arriving in the middle of a test.
        waitFor(() -> server.calls().contains("checklogin"));
        return game;
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Test
    public void feedingRaisesTheLevelOncePerDay() throws Exception {
        logIn("0912345678", "secret");
        GameActivity game = openGame();
        // Taken before the click, so it is a lower bound for the next feeding time.
        long before = System.currentTimeMillis();
        game.findViewById(R.id.apple_ib).performClick();

        long eat = UserConfig.getNextEatDate(game);
        // The next feeding time is at least one day, 86,400,000 ms, after the click.
        assertTrue(eat >= before + 86400000L);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // An alarm for MyReceiver is set at exactly the next feeding time.
        assertEquals(eat, alarm.getTriggerAtMs());
        assertEquals(MyReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The server copy is level 2, gift1 0 and the same feeding time, joined by commas.
        waitFor(() -> ("2,0," + eat).equals(server.member("0912345678").ncStatus));

        // Moves the looper clock on one second, so the screen's timers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, game.findViewById(R.id.food_iv).getVisibility());
        assertEquals("等級:2", text(game, R.id.exp_tv));
        // About one second after feeding the countdown reads 23:59:5x; the assert message shows
        // the actual text.
        assertTrue(text(game, R.id.timer_tv), text(game, R.id.timer_tv).matches("離餵食:23:59:5\\d"));

        // A second food on the same day changes neither the level nor the feeding time.
        game.findViewById(R.id.fish_ib).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("等級:2", text(game, R.id.exp_tv));
        assertEquals(eat, UserConfig.getNextEatDate(game));
    }

    @Test
    public void reachingLevel6ShowsTheGift() throws Exception {
        logIn("0912345678", "secret");
        // Starts at level 5, so one meal reaches 6.
        UserConfig.setLevel(RuntimeEnvironment.getApplication(), 5);
        GameActivity game = openGame();
        assertEquals(View.GONE, game.findViewById(R.id.gift_iv).getVisibility());

        game.findViewById(R.id.meat_ib).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("等級:6", text(game, R.id.exp_tv));
        // The gift image appears at level 6, and tapping it shows a dialog.
        assertEquals(View.VISIBLE, game.findViewById(R.id.gift_iv).getVisibility());
        game.findViewById(R.id.gift_iv).performClick();
        assertTrue(dialogMessage().startsWith("你辦到了!"));
    }

    @Test
    public void aPassedFeedingTimeAsksForFood() throws Exception {
        logIn("0912345678", "secret");
        // A feeding time one second in the past, stored as a string.
        UserConfig.setNextEatDate(RuntimeEnvironment.getApplication(), "" + (System.currentTimeMillis() - 1000));
        GameActivity game = openGame();
        assertEquals("快餵熊熊囉!!", text(game, R.id.timer_tv));
        // An overdue time is reset to 0, and the countdown shows the hungry message instead.
        assertEquals(0, UserConfig.getNextEatDate(game));
    }

    @Test
    public void theBearTalksOnATapAndEvery10Seconds() throws Exception {
        logIn("0912345678", "secret");
        GameActivity game = openGame();
        // One line at start, the next after a tap, and a third after ten seconds on the looper
        // clock.
        assertEquals("我餓了", text(game, R.id.msg_tv));
        game.findViewById(R.id.bear_iv).performClick();
        assertEquals("有吃的嗎？", text(game, R.id.msg_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("我還沒吃過東西！", text(game, R.id.msg_tv));
    }

    @Test
    public void aLoginElsewhereSendsThisDeviceToTheLoginPage() throws Exception {
        logIn("0912345678", "secret");
        // A token different from the server's, as when the member has logged in on another device.
        UserConfig.setToken(RuntimeEnvironment.getApplication(), "old token");
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        waitFor(game::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The login flag is cleared to an empty string.
        assertEquals("", UserConfig.isLogin(game));
    }
}
