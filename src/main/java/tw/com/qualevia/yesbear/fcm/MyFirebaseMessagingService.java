/*
 * Receives Firebase Cloud Messaging pushes and token changes. On a message it reads the "message"
 * data entry and, through Global.handlerPost, vibrates for one second and posts a notification.
 * Tapping that notification opens GameActivity with its parent stack, and a bundled feed_alarm
 * sound is played through a Ringtone. On a new token it stores the token in UserConfig and sets
 * the upload flag to "Y", which is the flag GamePresenter checks before sending the token to the
 * server.
 */
package tw.com.qualevia.yesbear.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import tw.com.qualevia.yesbear.CommonApplication;
import tw.com.qualevia.yesbear.Global;
import tw.com.qualevia.yesbear.R;
import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.GameActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FCM", "onMessageReceived");
        // The map is captured as final so the posted Runnable can still read it after
        // onMessageReceived has returned. If the "message" key is absent, null is passed on as the
        // content text.
        final Map<String, String> data = remoteMessage.getData();

        Global.handlerPost(new Runnable() {
            @Override
            public void run() {
                String message = data.get("message");

                Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
                // The duration is in milliseconds, so this is a one-second buzz on top of the
                // notification's own default vibration.
                vibrator.vibrate(1000);
                sendNotification(message);
            }
        });

    }

    @Override
    public void onNewToken(String token) {
        UserConfig.setFCMToken(this, token);
        UserConfig.updateFCMTokenToServer(this, "Y");
    }

    private void sendNotification(String value) {
        Intent intent = new Intent(CommonApplication.getContext(),GameActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(CommonApplication.getContext());
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, and its extras are updated rather than a new one being created.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) CommonApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on API 26 and later. Creating "channel-01" again on every message
        // leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "推播通知", NotificationManager.IMPORTANCE_HIGH);
            // The channel gets no sound, so on API 26 and later the only audible cue is the
            // Ringtone played below.
            notificationChannel.setSound(null, null);       //關閉上方tip顯示，引響聲音播放
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The defaults include lights and vibration but not DEFAULT_SOUND, so the builder never
        // adds a second sound over the feed_alarm ringtone.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(CommonApplication.getContext(), "channel-01")
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setContentText(value)
                .setContentIntent(pendingIntent);
        try {       //播放提觉聲音
            // The URI points at the app's raw feed_alarm resource by package name and resource id.
            // Any failure here is only printed, and the notification is still posted.
            Uri notification = Uri.parse("android.resource://" + CommonApplication.getContext().getPackageName() + "/" + R.raw.feed_alarm);
            Ringtone r = RingtoneManager.getRingtone(CommonApplication.getContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fixed id 1 makes each new message replace the previous notification instead of
        // stacking them.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }

}
