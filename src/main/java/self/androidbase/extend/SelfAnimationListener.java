/*
 * Implements every AnimationListener callback as a no-op so that subclasses override only what
 * they need.
 */
package self.androidbase.extend;

import android.view.animation.Animation;

/**
 * 动画监听，只需重写用到的方法
 */
public class SelfAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
