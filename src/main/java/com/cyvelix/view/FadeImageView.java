package com.cyvelix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * An image view that fades its old bitmap out and the new one in.
 */
public class FadeImageView extends ImageView {

    private static final long FADE_MILLIS = 300;

    final Context context;

    public FadeImageView(Context context) {
        this(context, null);
    }

    public FadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    Animation getAlphaIn() {
        Animation alphaIn = new AlphaAnimation(0f, 1f);
        alphaIn.setDuration(FADE_MILLIS);
        return alphaIn;
    }

    /** Fades the shown bitmap out; {@link FadeImageViewAnimationListener} then shows this one and fades it in. */
    public void setImageBitmapWithFade(Bitmap bitmap) {
        Animation alphaOut = new AlphaAnimation(1f, 0f);
        alphaOut.setDuration(FADE_MILLIS);
        alphaOut.setAnimationListener(new FadeImageViewAnimationListener(this, bitmap));
        startAnimation(alphaOut);
    }
}
