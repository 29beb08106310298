/*
 * A CoordinatorLayout behavior that ties its child to every LinearLayout sibling and logs layout
 * and nested-scroll callbacks under the tag HTB; none of the shown callbacks moves or resizes the
 * child. CoordinatorLayout asks layoutDependsOn which siblings count, then calls
 * onDependentViewChanged whenever one of them changes, and because onStartNestedScroll accepts
 * every gesture, onNestedScroll runs for each nested scroll from a descendant.
 */
package com.calvirel.easternow.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.calvirel.easternow.views.TimelineHeaderView;

public class HeaderTextBehavior extends CoordinatorLayout.Behavior<View> {

    private int mFinalYPosition;
    private float mCustomFinalHeight;

    public HeaderTextBehavior() {
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is named in a layout attribute.
     */
    public HeaderTextBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coord, View child, View dependency) {
        // Each LinearLayout sibling counts, so a layout with several of them triggers
        // onDependentViewChanged once per dependency.
        return dependency instanceof LinearLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        Log.d("HTB", "dependency: " + dependency.getClass().getSimpleName());
        Log.d("HTB", "child: " + child.toString());
        if (child instanceof LinearLayout) {
            Log.d("HTB", "\n");
        }
        // Returning true reports the child as changed even though nothing here alters it.
        return true;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        Log.d("HTB", "nestedScrollAxes: " + nestedScrollAxes);
        // Accepting every axis, horizontal included, means onNestedScroll is delivered for all
        // nested scrolls.
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.d("HTB", "dyUnconsumed: " + dyUnconsumed + " dyConsumed: " + dyConsumed);
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {

    }

    private int mStartYPosition;
    private int mScrollY;
    private int mStartHeight;
    private float mStartPosition;
    private float mChangeBehaviorPoint;
    private float mCustomStartHeight;
    private float mStartToolbarPosition;
    private float mCustomFinalYPosition;
    private float mCustomStartToolbarPosition;

    /**
     * Each field is filled once, with zero meaning not yet set, so a real value of zero is
     * recomputed on every call.
     */
    private void maybeInitProperties(TimelineHeaderView header, View dependency) {
        if (mStartYPosition == 0)
            mStartYPosition = (int) (dependency.getY());

        if (mFinalYPosition == 0)
            mFinalYPosition = (dependency.getHeight() / 2);

        if (mStartHeight == 0)
            mStartHeight = header.getHeight();

        if (mStartToolbarPosition == 0)
            mStartToolbarPosition = dependency.getY();

        if (mChangeBehaviorPoint == 0) {
            // With the dependency at y 300 and height 101, the final Y is 50 by integer division,
            // and a 200-pixel header with mCustomFinalHeight still 0 gives 200 / (2 × 250) = 0.4;
            // equal start and final Y give Infinity or NaN rather than an exception.
            mChangeBehaviorPoint = (header.getHeight() - mCustomFinalHeight) / (2f * (mStartYPosition - mFinalYPosition));
        }
    }

}
