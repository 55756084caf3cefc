/*
 * Scan detail screen contract. The presenter loads a ScanDetail for showData and uploads a scanned
 * code, which the view acknowledges through uploadSuccess. It also repeats the game screen's
 * session check and status write, and checkLoginWithToken2 takes an int type just as openScanPage
 * does.
 */
package tw.com.qualevia.yesbear.kay;

import tw.com.qualevia.yesbear.kay.bean.ScanDetail;

public interface IScanDetailContract {
    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);
        void showData(ScanDetail scanDetail);
        void uploadSuccess();
        void openScanPage(int type);
        void openLoginPage();
        void showMsg(String title, String message);
        boolean isActive();
    }

    interface Presenter extends BasePresenter {
        void loadData();
        void uploadData(String code);
        void checkLoginWithToken();
        void checkLoginWithToken2(int type);
        void writeStatusWithToken();
    }
}
