/*
 * Drives the scan detail screen. Before loading data or opening the scanner, it re-logs in with
 * the stored phone, the MD5 of the stored password and the stored token. It proceeds only if the
 * server returns the same token; otherwise it clears UserConfig and sends the user to the login
 * page. Uploading a scanned code advances a locally stored scan sequence, or marks the gift
 * exchanged, and then reloads the detail. writeStatusWithToken reports a status string built from
 * UserConfig values and ignores the reply.
 */
package tw.com.qualevia.yesbear.kay;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.qualevia.yesbear.database.UserConfig;
import tw.com.qualevia.yesbear.kay.bean.Check;
import tw.com.qualevia.yesbear.kay.bean.Login;
import tw.com.qualevia.yesbear.kay.bean.ScanDetail;
import tw.com.qualevia.yesbear.kay.bean.UploadTicker;

import static tw.com.qualevia.yesbear.activity.CheaperWriteOffsActivity.GIFT_NAME;
import static tw.com.qualevia.yesbear.kay.api.ApiParameters.WRITE;

public class ScanDetailPresenter implements IScanDetailContract.Presenter {
    private RemoteDataSource mDataSource;
    private IScanDetailContract.View mView;
    private Context mContext;

    public ScanDetailPresenter(RemoteDataSource dataSource, IScanDetailContract.View view, Context context) {
        mDataSource = dataSource;
        mView = view;
        mContext = context;

        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void checkLoginWithToken() {
        String account = UserConfig.getPhone(mContext);
        // The stored password is unhashed, as RegisterPresenter saved it. Hashing it here
        // reproduces the value sent at registration.
        String pwd = toMd5(UserConfig.getPassword(mContext));
        String token = UserConfig.getToken(mContext);
        mView.setLoadingIndicator(true);
        mDataSource.login(token, account, pwd, new DataSource.LoginCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                if (!mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    d.dispose();
                }
            }

            @Override
            public void onSuccess(Login data) {
                if (TextUtils.equals(data.getCode(), "000")) {
                    String originToken = UserConfig.getToken(mContext);
                    // A "000" reply alone is not enough. The returned token must equal the stored
                    // one; a null data block or a different token counts as an expired session.
                    if (data.getData() != null && TextUtils.equals(originToken, data.getData().getToken())) {
                        loadData();
                    } else {
                        // Clearing all stored config before opening the login page means no stale
                        // token or sequence survives into the next session.
                        UserConfig.clear(mContext);
                        mView.openLoginPage();
                    }
                } else {
                    mView.showMsg("", data.getMsg());
                }

                mView.setLoadingIndicator(false);
            }

            // A network failure only stops the indicator. No message is shown, and the user stays
            // on the page.
            @Override
            public void onError(String message) {
                mView.setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void checkLoginWithToken2(int position) {
        String account = UserConfig.getPhone(mContext);
        String pwd = toMd5(UserConfig.getPassword(mContext));
        String token = UserConfig.getToken(mContext);
        mView.setLoadingIndicator(true);
        mDataSource.login(token, account, pwd, new DataSource.LoginCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                if (!mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    d.dispose();
                }
            }

            @Override
            public void onSuccess(Login data) {
                if (TextUtils.equals(data.getCode(), "000")) {
                    String originToken = UserConfig.getToken(mContext);
                    if (data.getData() != null && TextUtils.equals(originToken, data.getData().getToken())) {
                        mView.openScanPage(position);
                    } else {
                        UserConfig.clear(mContext);
                        mView.openLoginPage();
                    }
                } else {
                    mView.showMsg("", data.getMsg());
                }

                mView.setLoadingIndicator(false);
            }

            @Override
            public void onError(String message) {
                mView.setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void loadData() {
        // No login check is made here. The callers call this after a confirmed token or a
        // successful upload.
        String token = UserConfig.getToken(mContext);
        mDataSource.scanDetail(token, new DataSource.ScanDetailCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                // The indicator is turned off as soon as the request starts. This also ends the
                // indicator that uploadData turned on when it chains into this method.
                mView.setLoadingIndicator(false);
            }

            @Override
            public void onSuccess(ScanDetail data) {
                mView.showData(data);
                mView.setLoadingIndicator(false);
            }

            @Override
            public void onError(String message) {
                mView.showMsg("", "主機無回應");
                mView.setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void uploadData(final String qrCode) {
        mView.setLoadingIndicator(true);
        String token = UserConfig.getToken(mContext);
        // The sequence is read before the request and reused on success. With a stored 4, the code
        // uploads as "4" and the stored value becomes 5.
        int scanseq = UserConfig.getScanseq(mContext);
        // the gift exchange code is always uploaded with sequence 100
        int uploadSeq = TextUtils.equals(qrCode, GIFT_NAME) ? 100 : scanseq;

        // The pattern "yyyy-M-d" does not zero-pad single-digit months and days.
        String date = getDate();
        mDataSource.uploadTicker(token, qrCode, "" + uploadSeq, date, new DataSource.UploadTickerCallback() {
            @Override
            public void onSubscribe(Disposable d) {
                if (!mView.isActive()) {
                    mView.setLoadingIndicator(false);
                    d.dispose();
                }
            }

            @Override
            public void onSuccess(UploadTicker data) {
                if (TextUtils.equals(data.getCode(), "000")) {
                    if (data.getData() != null) {
                        if (TextUtils.equals(data.getData().getCode(), "0")) {
                            // Only regular codes advance the sequence. A gift upload leaves it
                            // unchanged and instead records the exchange and blanks the stored
                            // gift value.
                            if (!TextUtils.equals(qrCode, GIFT_NAME)) {
                                UserConfig.setScanseq(mContext, scanseq + 1);
                            } else {
                                UserConfig.setExchangeGift1(mContext);
                                UserConfig.setGift1(mContext, "");
                            }
                            mView.uploadSuccess();
                            // The reload shows the updated detail, and its onSubscribe clears the
                            // loading indicator.
                            loadData();
                        } else {
                            mView.showMsg("", data.getData().getMsg());
                        }
                    } else {
                        mView.showMsg("", "主機無回應");
                    }
                } else {
                    mView.showMsg("", data.getMsg());
                }
            }

            @Override
            public void onError(String message) {
                mView.showMsg("", "主機無回應");
                mView.setLoadingIndicator(false);
            }
        });
    }

    @Override
    public void writeStatusWithToken() {
        String level = UserConfig.getLevel(mContext) + "";
        // The gift flag is "1" only when the stored value is exactly "Y". Anything else, including
        // null, gives "0".
        String exchangeGiftFlag = TextUtils.equals(UserConfig.exchangeGift1(mContext), "Y") ? "1": "0";
        String dateNum = UserConfig.getNextEatDate(mContext) + "";
        // For example, level 2, an exchanged gift and a next eat date of 3 give "2,1,3".
        String status = level + "," +exchangeGiftFlag + "," + dateNum;
        String token = UserConfig.getToken(mContext);
        // The reply is ignored in every callback, so a failed write leaves nothing on screen and
        // nothing is retried.
        mDataSource.check(token, WRITE, status, new DataSource.CheckCallback() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Check data) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    private String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        return sdf.format(new Date());
    }

    /**
     * This is the same hashing as in RegisterPresenter. It must stay identical, or the login
     * password will not match the one sent at registration.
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
            // The 0xFF mask and the zero padding keep every byte at exactly two hex digits, giving
            // 32 characters for an MD5 digest.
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
