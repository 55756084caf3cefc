/*
 * Presenter for the game screen that re-checks the saved session and keeps the server in step with
 * local UserConfig values. checkLoginWithToken logs in again with the saved phone, the MD5 hex of
 * the saved password and the saved token. On code "000" it compares the returned token with the
 * stored one and, on a mismatch, clears UserConfig and sends the view to login; it then attempts
 * the FCM token upload. writeStatusWithToken pushes level, gift state and next-eat date as one
 * comma-separated string.
 */
package tw.com.qualevia.yesbear.kay;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.bean.Check;
import tw.com.qualevia.yesbear.kay.bean.Login;
import tw.com.qualevia.yesbear.kay.bean.UpdateFCMToken;

import static tw.com.qualevia.yesbear.kay.api.ApiParameters.WRITE;

public class GamePresenter implements IGameContract.Presenter {
    private IGameContract.View mView;
    private RemoteDataSource mDataSource;
    private Context mContext;

    public GamePresenter(RemoteDataSource dataSource, IGameContract.View view, Context context) {
        mDataSource = dataSource;
        mView = view;
        mContext = context;
        // The presenter is registered on the view as soon as construction ends, so the view can
        // call it right away.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void checkLoginWithToken() {
        String phone = UserConfig.getPhone(mContext);
        String password = UserConfig.getPassword(mContext);
        String passwordHash = toMd5(password);
        String token = UserConfig.getToken(mContext);
        // The spinner is shown before the request. Every path (inactive view at subscription,
        // success, error) turns it off again.
        mView.setLoadingIndicator(true);
        mDataSource.login(token, phone, passwordHash, new DataSource.LoginCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // If the view went inactive, for example because it was paused, the request is
                // disposed so no later callback touches a hidden screen.
                if (!mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    disposable.dispose();
                }
            }

            @Override
            public void onSuccess(Login login) {
                String code = login.getCode();
                // Only code "000" triggers the token comparison. Any other code leaves the stored
                // session untouched.
                if (TextUtils.equals(code, "000")) {
                    String originToken = UserConfig.getToken(mContext);
                    // A missing data block counts as a mismatch, so the user is logged out in that
                    // case too.
                    if (login.getData() == null || !TextUtils.equals(originToken, login.getData().getToken())) {
                        UserConfig.clear(mContext);
                        mView.openLoginPage();
                    }
                }

                mView.setLoadingIndicator(false);
                // This runs after every onSuccess whatever the code, even right after the session
                // was cleared. onError skips it.
                updateFCMTokenToServer();
            }

            @Override
            public void onError(String message) {
                mView.setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void writeStatusWithToken() {
        String isLogin = UserConfig.isLogin(mContext);
        // Nothing is sent unless the stored login flag is exactly "Y".
        if (!TextUtils.equals(isLogin, "Y")) return;

        int level = UserConfig.getLevel(mContext);
        boolean isGift1Exchange = TextUtils.equals(UserConfig.exchangeGift1(mContext), "Y");
        long eatDate = UserConfig.getNextEatDate(mContext);

        String levelStr = "" + level;
        String gift1Str = isGift1Exchange ? "1" : "0";
        String eatDateStr = "" + eatDate;
        // For example, level 3, gift 1 exchanged and an eat date of 86400 give "3,1,86400".
        String data = levelStr + "," + gift1Str + "," + eatDateStr;

        String token = UserConfig.getToken(mContext);
        // Every callback is empty, so a failed write is dropped here and not retried.
        mDataSource.check(token, WRITE, data, new DataSource.CheckCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(Check check) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * The token is sent when either the update flag (set to "Y" by
     * MyFirebaseMessagingService.onNewToken) or the first-update flag is "Y". Both flags are reset
     * to "N" only on code "000", so after a failure the next successful login check tries again.
     */
    private void updateFCMTokenToServer() {
        String isUpdate = UserConfig.updateFCMTokenToServer(mContext);
        String isFirstUpdate = UserConfig.firstUpdateFCMToken(mContext);
        if (TextUtils.equals("Y", isUpdate) || TextUtils.equals("Y", isFirstUpdate)) {
            String token = UserConfig.getToken(mContext);
            String password = UserConfig.getPassword(mContext);
            String passwordHash = toMd5(password);
            // The server's userName field receives the stored nick name, and its nickName field
            // receives the stored name.
            String userName = UserConfig.getNickName(mContext);
            String nickName = UserConfig.getName(mContext);
            String fcmToken = UserConfig.getFCMToken(mContext);
            mDataSource.updateFCMToken(token, passwordHash, userName, nickName, "android", fcmToken, new DataSource.UpdateFCMTokenCallback() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onSuccess(UpdateFCMToken response) {
                    String errCode = response.getCode();
                    if (TextUtils.equals(errCode, "000")) {
                        UserConfig.updateFCMTokenToServer(mContext, "N");
                        UserConfig.firstUpdateFCMToken(mContext, "N");
                    }
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    /**
     * Each byte becomes two lowercase hex digits. Masking with 0xFF stops sign extension, so byte
     * -1 gives "ff", not "ffffffff", and byte 10 gives "a", which is padded to "0a". The separator
     * is appended after every byte, the last one included.
     */
    private String toHexString(byte md[], String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < md.length; i++) {
            String hex = Integer.toHexString(0xFF & md[i]);

            //一位數的數值前補0, e.g.:0A, 0B, 0C, 0D
            if (hex.length() == 1) {
                sb.append('0');
            }

            //不要忘了 append separator (default is "")
            sb.append(hex).append(separator);
        }
        return sb.toString();
    }

    private String toMd5(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes() uses the platform default charset, so non-ASCII passwords are hashed in
            // that encoding. The 16-byte digest becomes 32 hex characters.
            md.update(password.getBytes());
            byte[] md5Bytes = md.digest();

            // lowercase hex string without separator
            return toHexString(md5Bytes, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when MD5 is unavailable, and callers then send null as the password
        // hash.
        return null;
    }
}
