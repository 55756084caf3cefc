/*
 * Signs up a new account by hashing the entered password to lowercase hex MD5 and sending it to
 * the server through RemoteDataSource, along with the user name, nickname and FCM token that
 * UserConfig holds. The result arrives through a DataSource.RegisterCallback. It only counts as
 * success when the outer code is "000" and the inner data code is "0". In that case the phone and
 * the raw password are stored locally and the view moves on to the login page. Every other outcome
 * shows a message, and every outcome turns off the loading indicator.
 */
package tw.com.qualevia.yesbear.kay;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.bean.Register;

public class RegisterPresenter implements IRegisterContract.Presenter {
    private RemoteDataSource mDataSource;
    private IRegisterContract.View mRegisterView;
    private Context mContext;

    public RegisterPresenter(RemoteDataSource source, IRegisterContract.View view, Context context) {
        mDataSource = source;
        mRegisterView = view;
        mContext = context;

        // The constructor hands this presenter to the view, so the view must already exist and
        // must be ready to receive setPresenter.
        mRegisterView.setPresenter(this);
    }

    @Override
    public void register(final String account, String pwd) {
        mRegisterView.setLoadingIndicator(true);

        // Only the hex digest goes to the server. The unhashed pwd is kept for the local save on
        // success.
        String encryptedPwd = toMd5(pwd);

        String userName = UserConfig.getUserName(mContext);
        String nickName = UserConfig.getName(mContext);
        String fcmToken = UserConfig.getFCMToken(mContext);
        mDataSource.register(account, encryptedPwd, userName, nickName, fcmToken, new DataSource.RegisterCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                // onSubscribe fires before any result arrives. If the view is no longer active,
                // the request is disposed so that neither onSuccess nor onError touches a dead
                // view.
                if (!mRegisterView.isActive()) {
                    mRegisterView.setLoadingIndicator(false);
                    d.dispose();
                }
            }

            @Override
            public void onSuccess(Register register) {
                // The response is checked at two levels: the outer code "000" means the call went
                // through, and the inner data code "0" means the registration itself succeeded. A
                // null data block shows a fixed message instead.
                if (TextUtils.equals(register.getCode(), "000")) {
                    if (register.getData() != null) {
                        if (TextUtils.equals(register.getData().getCode(), "0")) {
                            UserConfig.setPhone(mContext, account);
                            // The password is saved unhashed. ScanDetailPresenter runs it through
                            // the same toMd5 before logging in, so the value sent there matches
                            // the one sent here.
                            UserConfig.setPassword(mContext, pwd);
                            mRegisterView.openLoginPage();
                        } else {
                            mRegisterView.showMsg("", register.getData().getMsg());
                        }
                    } else {
                        mRegisterView.showMsg("", "主機無回應");
                    }
                } else {
                    mRegisterView.showMsg("", register.getMsg());
                }

                // This runs after every branch above, so the indicator is cleared whether the
                // registration succeeded or failed.
                mRegisterView.setLoadingIndicator(false);
            }

            @Override
            public void onError(String message) {
                mRegisterView.showMsg("", "無網路服務");
                mRegisterView.setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void start() {

    }

    /**
     * Hashes the bytes of pwd in the platform default charset and returns 32 hex characters for
     * the 16-byte digest. It returns null if MD5 is unavailable.
     */
    private String toMd5(String pwd) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(pwd.getBytes());
            return toHexString(digest.digest(), "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String toHexString(byte[] bytes, String separator) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 becomes 255
            // and prints as "ff". Values below 16 give one digit, which is padded, so 10 becomes
            // "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
            hexString.append(separator);
        }
        return hexString.toString();
    }
}
