/*
 * Login screen contract. LoginActivity implements the View and ignores showMsg's title; the
 * presenter receives the trimmed phone and password from the form.
 */
package tw.com.qualevia.yesbear.kay;

public interface ILoginContract {
    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);
        void openGamePage();
        void showMsg(String title, String message);
        boolean isActive();
    }

    interface Presenter extends BasePresenter {
        void login(String phone, String password);
        void readStatusWithToken();
    }
}
