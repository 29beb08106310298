/*
 * Gives a NestedScrollView a rubber-band effect at its ends: scroll distance it cannot consume
 * shifts the target's children by an accumulated offset, and when the gesture ends they animate
 * back to zero. Each gesture runs onStartNestedScroll, which resets the offset, then
 * onNestedScroll repeatedly, then onStopNestedScroll. The target is cast to ViewGroup, so it must
 * be one.
 */
package com.calvirel.easternow.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.calvirel.easternow.R;

public class OverScrollBounceBehavior extends CoordinatorLayout.Behavior<NestedScrollView> {

    private Context mContext;
    /**
     * Translation in pixels applied to the target's children, summed over one gesture.
     */
    private int mOverScrollY;

    public OverScrollBounceBehavior() {
        super();
    }

    /**
     * The colour lookups need mContext, which only this constructor sets.
     */
    public OverScrollBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View directTargetChild, View target, int nestedScrollAxes) {
        mOverScrollY = 0;
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        if (dyUnconsumed == 0)
            return;

        // Unconsumed dy is positive past the bottom and negative past the top, so subtracting it
        // moves content against the drag; two calls with 10 leave the offset at -20.
        mOverScrollY -= dyUnconsumed;
        final ViewGroup group = (ViewGroup) target;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            group.getChildAt(i).setTranslationY(mOverScrollY);
        }

        // White is set only while content is shifted up and the scroll range exceeds 2000 pixels.
        if (mOverScrollY < 0 && child.computeVerticalScrollRange() > 2000)
            target.setBackgroundColor(mContext.getResources().getColor(R.color.white));

    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, NestedScrollView child, View target) {
        final ViewGroup group = (ViewGroup) target;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each child animates from its current offset to 0, and every child's end action
            // resets the target's background to the trans colour.
            ViewCompat.animate(group.getChildAt(i))
                    .translationY(0)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            group.setBackgroundColor(mContext.getResources().getColor(R.color.trans));
                        }
                    })
                    .start();
        }
    }
}
