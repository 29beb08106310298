/*
 * Shows a text snippet over a background whose top-to-bottom gradient colors the caller supplies.
 * The text and gradient are set on their own, in any order.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvirel.easternow.R;

public class NotificationDisplayView extends LinearLayout {

    LinearLayout gradBg;
    TextView snippet;

    public NotificationDisplayView(Context context) {
        super(context);
        init(context);
    }

    public NotificationDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView =
                inflater.inflate(R.layout.view_notification_display,
                        this, true);
        gradBg = (LinearLayout) rootView.findViewById(R.id.gradBG);
        snippet = (TextView) rootView.findViewById(R.id.snippet);

    }

    public void setText(String text) {
        snippet.setText(text);
    }

    /**
     * The colors run from the first array element at the top to the last at the bottom. Each call
     * builds a new drawable and replaces the old background, with corners rounded by half a pixel.
     */
    public void setGradient(int[] gradColors) {
        GradientDrawable gradDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradColors);
        gradDrawable.setCornerRadius(0.5f);
        gradBg.setBackground(gradDrawable);
    }
}
