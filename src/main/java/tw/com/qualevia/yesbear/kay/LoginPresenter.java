/*
 * Drives the login screen: login checks the typed phone against any stored credentials, hashes the
 * password with MD5 and calls the remote login. On a success code it stores the returned profile
 * and token, then chains into readStatusWithToken. That call reads the check record and parses its
 * nc_status into level, gift flag and next feeding date in UserConfig, then asks the view to open
 * the game page. Each request's onSubscribe disposes it when the view is no longer active, and the
 * loading indicator is turned off on each path that ends a request chain.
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

import static tw.com.qualevia.yesbear.kay.api.ApiParameters.READ;

public class LoginPresenter implements ILoginContract.Presenter {

    private RemoteDataSource mDataSource;
    private ILoginContract.View mLoginView;
    private Context mContext;

    public LoginPresenter(RemoteDataSource dataSource,
                          ILoginContract.View loginView,
                          Context context) {
        mDataSource = dataSource;
        mLoginView = loginView;
        mContext = context;

        // Hands this presenter to the view during construction, so the view holds it before any
        // login call can be made.
        mLoginView.setPresenter(this);
    }

    @Override
    public void login(String phone, String password) {

        String phoneInDB = UserConfig.getPhone(mContext);
        String passwordInDB = UserConfig.getPassword(mContext);

        // The local match runs only once both a phone and a password are stored, so with nothing
        // saved any phone goes on to the server. Only the phone is compared here; the password is
        // judged by the server.
        if (!TextUtils.isEmpty(phoneInDB) && !TextUtils.isEmpty(passwordInDB)) {
            if (!TextUtils.equals(phone, phoneInDB)) {
                mLoginView.showMsg("", "帳號或密碼不正確，請再試一次!!");
                return;
            }
        }

        mLoginView.setLoadingIndicator(true);

        // The server is sent the hex MD5 of the typed password, not the typed text.
        String md5 = toMd5(password);
        String token = UserConfig.getToken(mContext);
        mDataSource.login(token, phone, md5, new DataSource.LoginCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // If the view is already inactive when the request subscribes, the request is
                // disposed and the spinner cleared, so no result reaches a paused screen.
                if (!mLoginView.isActive()) {
                    mLoginView.setLoadingIndicator(false);
                    disposable.dispose();
                }
            }

            @Override
            public void onSuccess(Login result) {
                // "000" is the only code handled as success; any other code shows the server's own
                // msg text.
                if (TextUtils.equals(result.getCode(), "000")) {
                    if (result.getData() != null) {
                        // The saved phone and password are what the local check at the top of the
                        // next login compares against.
                        UserConfig.setPhone(mContext, phone);
                        UserConfig.setPassword(mContext, password);

                        UserConfig.setName(mContext, result.getData().getNickname());
                        UserConfig.setNickName(mContext, result.getData().getUsername());
                        // The new token must be saved before the status read, because
                        // readStatusWithToken reads the token back from UserConfig rather than
                        // taking it as an argument.
                        UserConfig.setToken(mContext, result.getData().getToken());
                        // The loading indicator stays on here; readStatusWithToken turns it off
                        // when its own request finishes.
                        UserConfig.setLogin(mContext);

                        //  read status
                        readStatusWithToken();
                    }
                    else {
                        mLoginView.showMsg("", "帳號或密碼不正確，請再試一次!!");
                        mLoginView.setLoadingIndicator(false);
                    }
                }
                else {
                    mLoginView.showMsg("", result.getMsg());
                    mLoginView.setLoadingIndicator(false);
                }
            }

            @Override
            public void onError(String message) {
                mLoginView.showMsg("", "無網路服務");
                mLoginView.setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void readStatusWithToken() {
        String token = UserConfig.getToken(mContext);
        // Uses the token stored by the last successful login, with READ and an empty third
        // argument.
        mDataSource.check(token, READ, "", new DataSource.CheckCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                if (!mLoginView.isActive()) {
                    mLoginView.setLoadingIndicator(false);
                    disposable.dispose();
                }
            }

            @Override
            public void onSuccess(Check result) {
                if (TextUtils.equals(result.getCode(), "000")) {
                    if (result.getData() != null) {
                        // An empty data list gives an empty status, which skips all parsing but
                        // still opens the game page below.
                        String nc_status = result.getData().isEmpty() ? "" : result.getData().get(0).getNc_status();
                        // The pattern requires exactly three comma-separated fields with digits in
                        // the first and last, so split yields three entries and the first parses
                        // as an integer; for example "7,1,20" gives level 7, gift1 "1" and next
                        // date "20".
                        if (!TextUtils.isEmpty(nc_status) && nc_status.matches("\\d+,[^,]*,\\d+")) {
                            // nc_status: "level,gift1,nextEatDate"
                            String[] temp = nc_status.split(",");
                            int level = Integer.valueOf(temp[0]);
                            final String gift1 = temp[1];
                            UserConfig.setLevel(mContext, level);

                            String nextEatDate = temp[2];
                            UserConfig.setNextEatDate(mContext, nextEatDate);

                            // Gift state changes only at level 6 or higher; below that the stored
                            // gift values stay as they were. With gift1 "1" the gift is marked
                            // exchanged and its flag cleared; any other value sets the flag to
                            // "Y".
                            if (level >= 6) {
                                if (TextUtils.equals(gift1, "1")) {
                                    UserConfig.setExchangeGift1(mContext);
                                    UserConfig.setGift1(mContext, "");
                                }
                                else {
                                    UserConfig.setGift1(mContext, "Y");
                                }
                            }
                        }

                        // Reached for every success code with non-null data, even when nc_status
                        // was missing or did not match the pattern.
                        mLoginView.openGamePage();
                    }
                }
                // Runs for every onSuccess result, so a non-success code closes the spinner
                // without showing any message.
                mLoginView.setLoadingIndicator(false);
            }

            @Override
            public void onError(String message) {
                mLoginView.showMsg("", "無網路服務");
                mLoginView.setLoadingIndicator(false);
            }
        });
    }

    /**
     * Hashes the platform-default bytes of str and returns the lowercase hex digest, 32 characters
     * for MD5; the result is null only if the MD5 algorithm is unavailable.
     */
    private String toMd5(String str) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(str.getBytes());
            result = toHexString(md5.digest(), "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    private String toHexString(byte[] b, String delim) {
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes "ff" rather than
            // "ffffffff"; a one-digit result such as "a" is padded to "0a" so every byte takes two
            // characters.
            String s = Integer.toHexString(aB & 0xFF);
            if (s.length() == 1) sb.append("0");
            sb.append(s).append(delim);
        }
        return sb.toString();
    }

    /**
     * Nothing runs on start; all work begins from login.
     */
    @Override
    public void start() {

    }
}
