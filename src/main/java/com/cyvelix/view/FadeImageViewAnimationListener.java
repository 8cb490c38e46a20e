/*
 * Swaps a FadeImageView's picture between two animations. When the animation this listener is
 * attached to ends, the stored bitmap becomes the view's image, and the view's alpha-in animation
 * is then started.
 */
package com.cyvelix.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;

/**
 * {@link Animation.AnimationListener} class for {@link FadeImageView}
 */

class FadeImageViewAnimationListener implements Animation.AnimationListener {

    final FadeImageView fadeImageView;
    private final Bitmap bitmap;

    FadeImageViewAnimationListener(FadeImageView fadeImageView, Bitmap bitmap) {
        this.fadeImageView = fadeImageView;
        this.bitmap = bitmap;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Uses the view's context resources so the bitmap is scaled for the screen density.
        fadeImageView.setImageDrawable(new BitmapDrawable(fadeImageView.context.getResources(), bitmap));
        fadeImageView.startAnimation(fadeImageView.getAlphaIn());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
