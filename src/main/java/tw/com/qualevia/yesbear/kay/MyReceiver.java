/*
 * Answers any broadcast it receives by posting a feeding-time notification and playing a bundled
 * alarm sound. Tapping the notification opens GameActivity with its parent activities rebuilt as
 * the back stack. On Android O and later it first makes sure the "channel-01" channel exists with
 * its sound turned off, so the separately played alarm is the only sound.
 */
package tw.com.qualevia.yesbear.kay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import tw.com.qualevia.yesbear.CommonApplication;
import tw.com.qualevia.yesbear.R;

public class MyReceiver extends BroadcastReceiver {

    /**
     * A fixed id means each new alert replaces the previous one instead of adding another.
     */
    private static final int NOTIFICATION_FLAG = 0x01;

    @Override
    public void onReceive(Context context, Intent intent) {
        //  Notification

        Intent intentGame = new Intent(context, GameActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intentGame);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across broadcasts,
        // updating it in place.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) CommonApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the same channel id on each broadcast keeps the existing channel rather
            // than adding a second one.
            NotificationChannel channel = new NotificationChannel("channel-01", "推播通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            nm.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CommonApplication.getContext(), "channel-01")
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setContentText("餵食時間到囉")
                .setContentIntent(pendingIntent);

        // Playback is wrapped so that a failure to load or play the ringtone still lets the
        // notification post below.
        try {
            Uri uri = Uri.parse("android.resource://" + CommonApplication.getContext().getPackageName() + "/" + R.raw.feed_alarm);
            Ringtone ringtone = RingtoneManager.getRingtone(CommonApplication.getContext(), uri);
            ringtone.play();
        } catch(Exception e) {
            e.printStackTrace();
        }

        nm.notify(NOTIFICATION_FLAG, builder.build());
    }
}
