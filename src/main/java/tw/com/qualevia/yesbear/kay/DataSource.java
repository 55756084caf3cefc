/*
 * Declares the asynchronous remote operations the presenters use: login, register, scan detail,
 * ticker upload, FCM token update and status check. Every callback follows the same shape.
 * onSubscribe first hands over a Disposable so the caller can cancel; for example, GamePresenter
 * disposes it when its view is no longer active. After that, either onSuccess delivers a typed
 * response bean or onError delivers a message string.
 */
package tw.com.qualevia.yesbear.kay;

import io.reactivex.disposables.Disposable;

import tw.com.qualevia.yesbear.kay.bean.Check;
import tw.com.qualevia.yesbear.kay.bean.Login;
import tw.com.qualevia.yesbear.kay.bean.Register;
import tw.com.qualevia.yesbear.kay.bean.ScanDetail;
import tw.com.qualevia.yesbear.kay.bean.UpdateFCMToken;
import tw.com.qualevia.yesbear.kay.bean.UploadTicker;

public interface DataSource {
    /**
     * GamePresenter passes the stored token first, then the phone number as account and the
     * lowercase MD5 hex of the stored password as pwd.
     */
    void login(String token, String account, String pwd, LoginCallback callback);

    void register(String account, String pwd, String userName, String nickName, String fcmToken, RegisterCallback callback);

    void scanDetail(String token, ScanDetailCallback callback);

    void uploadTicker(String token, String qrCode, String scanseq, String date, UploadTickerCallback callback);

    void updateFCMToken(String token, String pwd, String userName, String nickName, String ossystem, String fcmToken, UpdateFCMTokenCallback callback);

    /**
     * rw selects the read or write direction. GamePresenter passes WRITE with nc_status in the
     * form "level,gift,date".
     */
    void check(String token, String rw, String nc_status, CheckCallback callback);


    interface LoginCallback {
        void onSubscribe(Disposable disposable);
        void onSuccess(Login login);
        void onError(String message);
    }

    interface RegisterCallback {
        void onSubscribe(Disposable disposable);
        void onSuccess(Register response);
        void onError(String message);
    }

    interface ScanDetailCallback {
        void onSubscribe(Disposable disposable);
        void onSuccess(ScanDetail response);
        void onError(String message);
    }

    interface UploadTickerCallback {
        void onSubscribe(Disposable disposable);
        void onSuccess(UploadTicker response);
        void onError(String message);
    }

    interface UpdateFCMTokenCallback {
        void onSubscribe(Disposable disposable);
        void onSuccess(UpdateFCMToken response);
        void onError(String message);
    }

    interface CheckCallback {
        void onSubscribe(Disposable disposable);
        void onSuccess(Check response);
        void onError(String message);
    }
}
