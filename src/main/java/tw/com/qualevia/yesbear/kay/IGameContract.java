/*
 * Pairs the game view and presenter. The presenter checks the view's isActive before touching it,
 * drives its spinner and can send it to the login page.
 */
package tw.com.qualevia.yesbear.kay;

public interface IGameContract {
    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);
        void openLoginPage();
        boolean isActive();
    }

    interface Presenter extends BasePresenter {
        void checkLoginWithToken();
        void writeStatusWithToken();
    }
}
