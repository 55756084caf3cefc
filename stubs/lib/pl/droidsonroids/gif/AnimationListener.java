/*
 * Stand-in for android-gif-drawable's listener type: its native decoder cannot load on the JVM
 * (see GifDrawable).
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
