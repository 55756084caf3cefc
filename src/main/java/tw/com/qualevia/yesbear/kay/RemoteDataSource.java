/*
 * Implements DataSource by turning each call into a server request. Each method puts its arguments
 * into a query map under ApiParameters keys and asks Observables for the matching request stream.
 * It then subscribes with the request on the RxJava io scheduler and results delivered on the
 * Android main thread. Each Rx observer forwards onSubscribe, onNext and onError straight to the
 * caller's typed callback and ignores onComplete. Callers keep no state here. They receive the
 * Disposable through onSubscribe and can cancel with it, and the presenters do so when their view
 * is inactive.
 */
package tw.com.qualevia.yesbear.kay;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import tw.com.qualevia.yesbear.kay.api.Observables;
import tw.com.qualevia.yesbear.kay.api.Utils;
import tw.com.qualevia.yesbear.kay.bean.Check;
import tw.com.qualevia.yesbear.kay.bean.Login;
import tw.com.qualevia.yesbear.kay.bean.Register;
import tw.com.qualevia.yesbear.kay.bean.ScanDetail;
import tw.com.qualevia.yesbear.kay.bean.UpdateFCMToken;
import tw.com.qualevia.yesbear.kay.bean.UploadTicker;

import static tw.com.qualevia.yesbear.kay.api.ApiParameters.NC_STATUS;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.NICKNAME;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.OS_SYSTEM;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.PWD;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.QR_CODE;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.RW;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.SCANDATE;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.SCANSEQ;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.TOKEN;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.USER_ID;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.USER_NAME;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.UUID;

public class RemoteDataSource implements DataSource {
    @Override
    public void register(String account, String pwd, String userName, String nickName, String fcmToken, final RegisterCallback callback) {
        // HashMap accepts null values, so a missing user name or token is passed to Observables
        // as-is. A key put twice would keep only the last value.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put(USER_ID, account);
        queryMap.put(PWD, pwd);
        queryMap.put(USER_NAME, userName);
        queryMap.put(NICKNAME, nickName);
        queryMap.put(UUID, fcmToken);

        // subscribeOn moves the network work off the caller's thread. observeOn delivers onNext
        // and onError on the main thread, so callbacks may update views directly.
        Observables.getRegisterObservable(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Register>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable is passed through untouched. This is the only handle a
                        // caller gets to cancel the request.
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(Register value) {
                        // The callback gets one onSuccess per emitted value, so a stream that
                        // emits twice would call it twice. Response codes are not checked here;
                        // that is left to the caller.
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable is logged with its stack, and only its message string
                        // reaches the callback. That string may be null when the exception carries
                        // no message.
                        Utils.logError("RemoteDataSource", e);
                        callback.onError(e.getMessage());
                    }

                    // Completion is not reported. Callers learn a request is finished only from
                    // onSuccess or onError.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void login(String token, String account, String pwd, final LoginCallback callback) {
        // Login sends the account, the password and the stored token. The password arrives already
        // hashed by the presenter.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put(USER_ID, account);
        queryMap.put(PWD, pwd);
        queryMap.put(TOKEN, token);

        // The same threading and forwarding pattern as register, typed to Login.
        Observables.getLoginObservable(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Login>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(Login value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logError("RemoteDataSource", e);
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void scanDetail(String token, final ScanDetailCallback callback) {
        Map<String, String> queryMap = new HashMap<>();
        // Only the token is sent. The server identifies whose scan detail to return from it alone.
        queryMap.put(TOKEN, token);

        Observables.getScanDetailObservable(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ScanDetail>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(ScanDetail value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logError("RemoteDataSource", e);
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void uploadTicker(String token, String qrCode, String scanseq, String date, final UploadTickerCallback callback) {
        // scanseq and date are already strings. The presenter picks the sequence number and
        // formats the date before calling.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put(TOKEN, token);
        queryMap.put(QR_CODE, qrCode);
        queryMap.put(SCANSEQ, scanseq);
        queryMap.put(SCANDATE, date);

        // The same pattern, typed to UploadTicker. Whether the upload counted is decided by the
        // codes inside the emitted value.
        Observables.getUploadTickerObservable(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadTicker>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(UploadTicker value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logError("RemoteDataSource", e);
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void check(String token, String rw, String nc_status, final CheckCallback callback) {
        // rw selects the check operation, and nc_status carries the comma-joined status string
        // that the presenter builds.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put(TOKEN, token);
        queryMap.put(RW, rw);
        queryMap.put(NC_STATUS, nc_status);

        // The same pattern, typed to Check.
        Observables.getCheckObservable(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Check>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(Check value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logError("RemoteDataSource", e);
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void updateFCMToken(String token, String pwd, String userName, String nickName, String ossystem, String fcmToken, final UpdateFCMTokenCallback callback) {
        // This sends the widest parameter set of any call: token, hashed password, names, OS label
        // and FCM token under UUID, the same key that register uses for the token.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put(TOKEN, token);
        queryMap.put(PWD, pwd);
        queryMap.put(USER_NAME, userName);
        queryMap.put(NICKNAME, nickName);
        queryMap.put(OS_SYSTEM, ossystem);
        queryMap.put(UUID, fcmToken);

        // only the parameter names are logged, never the token or password values
        Log.e("kay", "update fcm token => " + queryMap.keySet().toString());
        // The same subscribe-and-forward pattern, typed to UpdateFCMToken.
        Observables.getUpdateFCMTokenObservable(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateFCMToken>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onSubscribe(d);
                    }

                    @Override
                    public void onNext(UpdateFCMToken value) {
                        callback.onSuccess(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logError("RemoteDataSource", e);
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
