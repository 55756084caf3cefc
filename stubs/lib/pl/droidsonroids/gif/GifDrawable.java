/*
 * Stand-in for android-gif-drawable's GifDrawable, whose native GIF decoder does not load on the
 * JVM (x86 or Arm). It is no renderer: it shows the resource's image as a still bitmap. With a loop
 * count of 1 the animation "plays" for PLAY_MILLIS, then each listener's onAnimationCompleted runs
 * once on the main thread; any other loop count never completes.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

public class GifDrawable extends BitmapDrawable {
    static final long PLAY_MILLIS = 1000;

    private int mLoopCount;

    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
    }

    public void addAnimationListener(final AnimationListener listener) {
        // The loop count is read when the listener is added, so setLoopCount must come first here;
        // the library registers listeners in either order.
        if (mLoopCount != 1) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationCompleted(0);
            }
        }, PLAY_MILLIS);
    }
}
