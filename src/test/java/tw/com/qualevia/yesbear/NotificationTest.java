/*
 * Checks the two paths that post notifications, MyReceiver's feeding alarm and
 * MyFirebaseMessagingService's push handling, reading both back from the shadow
 * NotificationManager. It also checks that a new FCM token reaches the server through editmember
 * on the next resume, and only on that one. The token test leans on the UserConfig flag read by
 * updateFCMTokenToServer and on the call log kept by the in-memory server.
 */
package tw.com.qualevia.yesbear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.fcm.MyFirebaseMessagingService;
import tw.com.qualevia.yesbear.kay.GameActivity;
import tw.com.qualevia.yesbear.kay.MyReceiver;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestBase {

    /**
     * Returns the notification at index 0 of the shadow manager's list, so every check reads the
     * first entry it holds.
     */
    private static Notification posted() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void theFeedingAlarmPostsANotificationThatOpensTheGame() {
        // onReceive is called directly with an empty Intent, so the receiver must post its
        // notification without reading any extras.
        new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Notification notification = posted();
        assertEquals("餵食時間到囉", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; its saved Intent shows which activity a tap on
        // the notification would open.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        // the sound that MyReceiver plays keeps its numeric id
        assertEquals("feed_alarm", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(2131427328));
    }

    @Test
    public void aPushMessageVibratesAndIsPosted() {
        Bundle data = new Bundle();
        data.putString("message", "今晚夜市有活動");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The looper is drained before the vibrator and the notification are read, in case the
        // service hands its work to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The service must ask for a 1000 ms vibration for each push.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        assertEquals("今晚夜市有活動", posted().extras.getString(Notification.EXTRA_TEXT));

        // a push whose data has no message, such as a notification-only one, is still posted
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        // The same posted() call is reused, so index 0 must now hold the notification for the push
        // without a message, whose text is null.
        assertEquals(null, posted().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aNewTokenIsSentToTheServerOnTheNextResumeOnce() throws Exception {
        logIn("0912345678", "secret");
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Waits until the flag reads N after the start-up resume, so the new token below is the
        // only change left to send.
        waitFor(() -> "N".equals(UserConfig.updateFCMTokenToServer(context)));

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-2");
        game.pause().resume();
        // editmember stores its uuid argument in the member's uuid field, so this proves the new
        // token was uploaded.
        waitFor(() -> "fcm-token-2".equals(server.member("0912345678").uuid));
        waitFor(() -> "N".equals(UserConfig.updateFCMTokenToServer(context)));
        game.pause().resume();
        // Waiting for the dialog to close, then 300 ms more, gives any late call from the second
        // resume time to reach the server before the counts are taken.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(300);
        // server.calls() logs every procedure since the server started, so these totals cover the
        // whole test. The second resume must add a checklogin but no further editmember.
        assertEquals(4, Collections.frequency(server.calls(), "checklogin"));
        assertEquals(2, Collections.frequency(server.calls(), "editmember"));
    }
}
