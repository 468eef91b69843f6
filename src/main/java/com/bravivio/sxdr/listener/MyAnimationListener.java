package com.bravivio.sxdr.listener;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty bodies, so a caller overrides only what it needs.
 */
public class MyAnimationListener implements Animation.AnimationListener {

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
