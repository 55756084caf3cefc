/*
 * Registration screen contract. The presenter registers with a name and password, and the view
 * offers a spinner, message dialog, login navigation and an isActive check.
 */
package tw.com.qualevia.yesbear.kay;

public interface IRegisterContract {
    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);
        void openLoginPage();
        void showMsg(String title, String message);
        boolean isActive();
    }

    interface Presenter extends BasePresenter {
        void register(String name, String password);
    }
}
