/*
 * Base presenter contract with a single start() entry point, which GamePresenter leaves empty.
 */
package tw.com.qualevia.yesbear.kay;

public interface BasePresenter {
    void start();
}
