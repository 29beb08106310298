/*
 * Shows one moment in the timeline: its formatted time, a text snippet and a read-only checkbox.
 * The checkbox is ticked when the user database holds an entry for the moment. Callers hand over
 * the Moment with setMoment and then call setupDisplay, which reads the moment and queries the
 * database on each call.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvirel.easternow.R;
import com.calvirel.easternow.app.EasterNowApplication;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.models.Entry;
import com.calvirel.easternow.models.Moment;

/**
 * The context given to the constructors must be an AppCompatActivity whose application is an
 * EasterNowApplication. Both casts depend on it.
 */
public class MomentTimelineItemView extends RelativeLayout {

    private Context mContext;
    private Moment mMoment;
    private TextView time;
    private TextView body;
    private CheckBox checkBox;
    private ImageView chevron;


    public MomentTimelineItemView(Context context) {
        super(context);
        init(context);
    }

    public MomentTimelineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init (Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView =
                inflater.inflate(
                        R.layout.view_moment_timeline_item, this, true);

        time = (TextView)rootView.findViewById(R.id.time);
        body = (TextView)rootView.findViewById(R.id.body);
        chevron = (ImageView)rootView.findViewById(R.id.chevron);
        checkBox = (CheckBox)rootView.findViewById(R.id.checkBox);

        // The bold and regular typefaces come from the application object, so every item shares
        // them.
        time.setTypeface(((EasterNowApplication)mContext.getApplicationContext()).LORA_BOLD);
        body.setTypeface(((EasterNowApplication)mContext.getApplicationContext()).LORA_REGULAR);
    }

    private boolean isPast () {
        return mMoment.isPast();
    }

    /**
     * This only stores the moment; nothing on screen changes until setupDisplay is called.
     */
    public void setMoment(Moment moment) {
        mMoment = moment;
    }

    public void setupDisplay () {
        this.time.setText(mMoment.getFormattedTime());
        this.body.setText(mMoment.getSnippet());
        // The database is looked up by the moment's identifier. The mere presence of an entry
        // decides the tick, whatever the entry holds.
        Entry entry = UserDatabase.with((AppCompatActivity) mContext).getEntry(mMoment.getIdentifier());
        checkBox.setChecked(entry != null);
        // The box is disabled so it only reflects saved state; the user cannot change it from this
        // row.
        checkBox.setEnabled(false);
    }
}
