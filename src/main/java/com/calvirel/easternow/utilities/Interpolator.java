/*
 * Hands out one shared Android easing interpolator per type through a singleton. The interpolators
 * are static, so every caller asking for the same type gets the same object.
 */
package com.calvirel.easternow.utilities;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;

/*
* Shared interpolator instances, selected by easing type.
* */
public class Interpolator {

    public static final int EASE_IN = 0;
    public static final int EASE_OUT = 1;
    public static final int EASE_BOTH = 2;

    private static Interpolator sInstance = new Interpolator();
    private static AccelerateInterpolator easeIn = new AccelerateInterpolator();
    private static DecelerateInterpolator easeOut = new DecelerateInterpolator();
    private static AccelerateDecelerateInterpolator easeBoth = new AccelerateDecelerateInterpolator();

    public static Interpolator getInstance() { return sInstance; }

    /**
     * Any value other than EASE_IN or EASE_OUT, for example 7, falls through to the
     * accelerate-decelerate interpolator.
     */
    public BaseInterpolator getInterpolator(int type) {
        switch(type) {
            case EASE_IN:
                return easeIn;
            case EASE_OUT:
                return easeOut;
            case EASE_BOTH:
            default:
                return easeBoth;
        }
    }
}
