/*
 * A CoordinatorLayout behavior for a Toolbar that makes any NestedScrollView sibling a dependency,
 * so CoordinatorLayout calls onDependentViewChanged whenever that view moves or resizes; the
 * callback leaves the toolbar as it is.
 */
package com.calvirel.easternow.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

public class MainToolbarBehavior extends CoordinatorLayout.Behavior<Toolbar>{

    private static String TAG = "MainToolbarBehavior";
    private static final int SCROLL_DIRECTION_UP = -1;
    private static final float ANIMATION_OFFSET_LENGTH = 80f;

    public MainToolbarBehavior() {
        super();
    }

    public MainToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, Toolbar child, View dependency) {
        return dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        if (dependency instanceof NestedScrollView) {
        }
        // Returning true reports the toolbar as changed on every call.
        return true;
    }

}
