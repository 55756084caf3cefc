/*
 * Sorts a runtime permission check into three outcomes, reported through PermissionCheckCallBack:
 * granted, denied with a rationale due, or denied without one. checkPermission tests the current
 * state. requestPermission shows the system dialog, and the activity passes the dialog's answer to
 * onRequestPermissionResult with the same callback.
 */
package tw.com.qualevia.yesbear.kay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public interface PermissionCheckCallBack {
        void onHasPermission();

        /**
         * Denied before; the system would show a rationale, so explain, then ask again.
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        /**
         * Never asked yet, or denied with "don't ask again".
         */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack callBack) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callBack.onHasPermission();
        } else {
            onDenied(activity, permission, callBack);
        }
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionResult(Activity activity, String permission, int[] grantResults, PermissionCheckCallBack callBack) {
        // Only the first result is read, matching the one-permission array that requestPermission
        // sends; an empty array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callBack.onHasPermission();
        } else {
            onDenied(activity, permission, callBack);
        }
    }

    private static void onDenied(Activity activity, String permission, PermissionCheckCallBack callBack) {
        // The system's rationale flag alone picks between the two denial callbacks, and each gets
        // the single permission as its varargs array.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callBack.onUserHasAlreadyTurnedDown(permission);
        } else {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
        }
    }
}
