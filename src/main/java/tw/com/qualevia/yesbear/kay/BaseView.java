/*
 * Base view contract through which a presenter attaches itself to its view, as GamePresenter's
 * constructor does.
 */
package tw.com.qualevia.yesbear.kay;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
