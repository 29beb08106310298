/*
 * Builds a timeline card from an inflated layout: a background container, a relative-time label, a
 * clock-time label, a body preview and a checkbox. Every public setter returns the card itself, so
 * a caller can chain the calls while filling in the card.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvirel.easternow.R;

/**
 * Composite view that paints a timeline card.
 */

public class MomentCardView extends RelativeLayout {

    /**
     * The fields have package access, so other classes in this package can reach the inner views
     * directly.
     */
    RelativeLayout container;
    TextView relativeLabel;
    TextView timeLabel;
    TextView bodyPreview;
    CheckBox checked;

    public MomentCardView(Context context) {
        super(context);
        init(context);
    }

    public MomentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView =
                inflater.inflate(R.layout.view_moment_card,
                        this, true);

        container = (RelativeLayout) rootView.findViewById(R.id.container);
        relativeLabel = (TextView) rootView.findViewById(R.id.relativeLabel);
        timeLabel = (TextView) rootView.findViewById(R.id.timeLabel);
        bodyPreview = (TextView) rootView.findViewById(R.id.bodyPreview);
        checked = (CheckBox) rootView.findViewById(R.id.checked);
    }

    /**
     * Takes a drawable or color resource id. It changes only the inner container's background, not
     * the card's own.
     */
    public MomentCardView setBackground(int resource) {
        container.setBackgroundResource(resource);
        return this;
    }

    /**
     * The checked state is stored, but the box is then disabled and removed from the layout. After
     * this call the card never shows the checkbox or lets the user toggle it.
     */
    public MomentCardView setChecked(boolean isChecked) {
        checked.setChecked(isChecked);
        checked.setEnabled(false);
        checked.setVisibility(View.GONE);
        return this;
    }

    /**
     * Whatever string the caller passes is shown as given; the card does no formatting.
     */
    public MomentCardView setRelativeLabel(String timeUntilObservance) {
        relativeLabel.setText(timeUntilObservance);
        return this;
    }

    public MomentCardView setTimeLabel(String time) {
        timeLabel.setText(time);
        return this;
    }

    public MomentCardView setBodyPreview(String bodyPreview) {
        this.bodyPreview.setText(bodyPreview);
        return this;
    }

}
