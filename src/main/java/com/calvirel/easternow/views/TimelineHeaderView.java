/*
 * Shows a timeline header in one of two modes. When a moment is set, it shows that moment's day
 * title, snippet and time, and moves the conveyor view to the moment. With no moment, it shows a
 * welcome panel with a countdown and an early-access prompt. Callers supply the displayed and next
 * moments, then call setupMomentsDisplay. updateTime stores the countdown text that the welcome
 * mode shows again on redraw. A tap opens MomentActivity for the stored identifier, or grants
 * early access and promotes nextMoment. setProgress drives the bar, its label and the share
 * button.
 */
package com.calvirel.easternow.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.calvirel.easternow.MomentActivity;
import com.calvirel.easternow.R;
import com.calvirel.easternow.app.Analytics;
import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.EasterNowApplication;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.behaviors.HeaderTextBehavior;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.utilities.AudioPlayer;
import com.calvirel.easternow.utilities.Font;

/**
 * A CoordinatorLayout parent attaches HeaderTextBehavior to this view unless the layout names
 * another behavior.
 */
@CoordinatorLayout.DefaultBehavior(HeaderTextBehavior.class)
public class TimelineHeaderView extends FrameLayout {

    /**
     * The button (whole view) that takes the person to the current moment.
     */
    private LinearLayout linearHeader;
    /**
     * A container for all the text.
     */
    private LinearLayout textContainer;
    /**
     * A container for all the share progress.
     */
    private LinearLayout progressContainer;
    private TextView progressDescription;
    private TextView progressLabel;
    private ImageView progressShare;

    private TextView dayTitle;
    private TextView snippet;
    private TextView time;

    private ProgressBar progressBar;

    /**
     * Container shown while the countdown is still running.
     */
    private LinearLayout welcomeView;
    private TextView welcome_tx;
    private TextView welcome_second_tx;
    private TextView welcome_date_tx;
    private TextView welcome_get_early_access;


    private Context mContext;
    private TimelineConveyorView conveyorView;
    private AccessListener mAccessListener;

    private Moment momentToDisplay;
    /**
     * Kept beside momentToDisplay so the moment can be reloaded from Database when the object is
     * no longer valid, and passed to MomentActivity. A null moment never clears it, so it can
     * outlive the moment it came from.
     */
    private String mMomentId;
    /**
     * Becomes the displayed moment when the person taps the header while no moment is shown.
     */
    private Moment nextMoment;

    /**
     * Holds the text that updateTime was last given, so setupMomentsDisplay can restore the
     * countdown after a redraw.
     */
    private String countdown = "";

    public TimelineHeaderView(Context context) {
        super(context);
        init(context);
    }

    public TimelineHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinearLayout getHeaderText() {
        return textContainer;
    }


    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's children are added to this FrameLayout and
        // the returned view is this view, so the lookups below search its own children.
        View parentView = mInflater.inflate(R.layout.view_timeline_header, this, true);

        linearHeader = (LinearLayout) parentView.findViewById(R.id.linearHeader);
        textContainer = (LinearLayout) parentView.findViewById(R.id.textContainer);
        progressContainer = (LinearLayout) parentView.findViewById(R.id.scrollHeaderContainer);
        welcomeView = (LinearLayout) parentView.findViewById(R.id.root_welcome_view);
        welcome_tx = (TextView) parentView.findViewById(R.id.welcome_tx);
        welcome_second_tx = (TextView) parentView.findViewById(R.id.welcome_second_tx);
        welcome_date_tx = (TextView) parentView.findViewById(R.id.welcome_date_tx);
        welcome_get_early_access = (TextView) parentView.findViewById(R.id.welcome_get_early_access);
        progressDescription = (TextView) parentView.findViewById(R.id.progressDescription);
        progressLabel = (TextView) parentView.findViewById(R.id.progressLabel);
        dayTitle = (TextView) parentView.findViewById(R.id.momentDayTitle);
        snippet = (TextView) parentView.findViewById(R.id.momentSnippetText);
        time = (TextView) parentView.findViewById(R.id.momentTimeLabel);

        progressShare = (ImageView) parentView.findViewById(R.id.progressShare);
        // Shares a fixed string resource as plain text through a chooser, after recording the
        // share in Analytics.
        progressShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance(mContext)
                        .trackProgressShared();
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.shore_progress_content));
                share.setType("text/plain");
                mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.share_intent_title)));
            }
        });

        // Casts the application context to EasterNowApplication, so this view only works inside
        // that application.
        Typeface lora_regular = ((EasterNowApplication) mContext.getApplicationContext()).LORA_REGULAR;
        Typeface lora_bold = ((EasterNowApplication) mContext.getApplicationContext()).LORA_BOLD;
        dayTitle.setTypeface(lora_regular);
        snippet.setTypeface(lora_bold);
        time.setTypeface(lora_regular);

        conveyorView = (TimelineConveyorView) parentView.findViewById(R.id.conveyorView);
        progressBar = (ProgressBar) parentView.findViewById(R.id.mainProgress);

        linearHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                momentSelection();
            }
        });

        // The text container gets the same handler as the whole header, so a tap on the text does
        // the same as a tap elsewhere.
        textContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                momentSelection();
            }
        });
    }

    /**
     * Plays the select sound, then branches on whether a moment is displayed, not on whether an
     * identifier is stored.
     */
    private void momentSelection() {
        AudioPlayer.getInstance(mContext).playSound(R.raw.select);

        if(momentToDisplay != null) {
            Intent myIntent = new Intent(mContext, MomentActivity.class);
            myIntent.putExtra("momentIdentifier", mMomentId);
            mContext.startActivity(myIntent);
        } else {
            // send analytics
            Analytics.getInstance(mContext).trackRequestEarlyAccess();
            // The early-access flag is stored before the redraw, so it persists even if later
            // steps fail.
            Preferences.getInstance(mContext).setEarlyAccess(true);
            this.momentToDisplay = nextMoment;
            // The identifier only changes when the promoted moment is valid; otherwise the
            // previous mMomentId stays in place.
            if (momentToDisplay != null && momentToDisplay.isValid()) {
                this.mMomentId = nextMoment.getIdentifier();
            }
            setupMomentsDisplay();
            // The listener receives the promoted moment, which is null if setNextMoment was never
            // called.
            mAccessListener.onEarlyAccess(momentToDisplay);
        }
    }

    /**
     * Rebuilds the header from momentToDisplay, mMomentId and countdown. Call it again after
     * changing any of them.
     */
    public void setupMomentsDisplay() {
        if (momentToDisplay != null) {
            // An object that is no longer valid is replaced by a fresh database read using the
            // stored identifier, before any of its fields are read.
            if (!momentToDisplay.isValid()) {
                if (mMomentId != null && !mMomentId.equals("")) {
                    momentToDisplay = Database.with(mContext).getMoment(mMomentId);
                }
            }
            textContainer.setPadding(0, 0, 0, 0);
            // Moves the conveyor to the moment's start hour, minute offset and day offset.
            conveyorView.setDisplayedMoment(momentToDisplay.getStartHour(), momentToDisplay.getMinuteOffset(), momentToDisplay.getDay().getDayOffset());
            progressContainer.setVisibility(View.VISIBLE);
            dayTitle.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            welcomeView.setVisibility(View.GONE);
            dayTitle.setText(momentToDisplay.getDay().getTitle());
            snippet.setText(momentToDisplay.getSnippet());
            time.setText(momentToDisplay.getFormattedTime());

        } else {
            // Welcome mode: the conveyor shows its preview and the progress area is hidden but
            // still takes up space.
            conveyorView.setupPreview();
            progressContainer.setVisibility(View.INVISIBLE);
            welcomeView.setVisibility(View.VISIBLE);
            welcome_tx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_SEMI_BOLD));

            welcome_second_tx.setText(mContext.getString(R.string.pre_week_header));
            welcome_second_tx.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_LIGHT));

            // The countdown field holds the text updateTime was last given, "" until it first runs.
            welcome_date_tx.setText(countdown);
            welcome_date_tx.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_LIGHT));

            welcome_get_early_access.setText(mContext.getString(R.string.pre_week_header_access));
            welcome_get_early_access.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));

            textContainer.setPadding(0, 0, 0, 0);

            // Even in welcome mode, a leftover identifier (for example from an earlier
            // setMomentToDisplay) fills the title, snippet and time from the database.
            if (!TextUtils.isEmpty(mMomentId)) {
                Moment  currentMoment = Database.with(this.mContext)
                        .getMoment(mMomentId);

                dayTitle.setText(currentMoment.getDay().getTitle());
                snippet.setText(currentMoment.getSnippet());
                time.setText(currentMoment.getFormattedTime());
            }
        }
    }


    /**
     * The label reads value/max, for example setProgress(3, 7) gives "3/7" and the incomplete
     * text. Completion needs value > 0, so setProgress(0, 0) still counts as incomplete and hides
     * the share button.
     */
    public void setProgress(int value, int maxValue) {
        progressBar.setMax(maxValue);
        progressBar.setProgress(value);
        progressLabel.setText(value + "/" + maxValue);
        if (value > 0 && value == maxValue) {
            progressDescription.setText(R.string.progress_completed);
            progressShare.setVisibility(View.VISIBLE);
        } else {
            progressDescription.setText(R.string.progress_incomplete);
            progressShare.setVisibility(View.GONE);
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public Moment getDisplayedMoment() {
        return momentToDisplay;
    }

    /**
     * Passing null clears the displayed moment but keeps the previous identifier.
     */
    public void setMomentToDisplay(Moment moment) {
        momentToDisplay = moment;
        if (momentToDisplay != null) {
            mMomentId = momentToDisplay.getIdentifier();
        }
    }

    public void setNextMoment(Moment moment){
        this.nextMoment = moment;
    }

    public void setAccessListener(AccessListener listener) {
        mAccessListener = listener;
    }

    public interface AccessListener {
        void onEarlyAccess(Moment moment);
    }

    /**
     * Always stores the countdown, but only writes it to the screen while no moment is displayed.
     * The bottom padding of 70 is in raw pixels.
     */
    public void updateTime(String countdown) {
        this.countdown = countdown;
        if (momentToDisplay != null) {
            // the countdown is only shown while no moment is displayed
        } else {
            welcome_date_tx.setText("" + countdown);
            welcomeView.setPadding(0, 0, 0, 70);
            textContainer.setPadding(0, 0, 0, 0);
        }


    }

    /**
     * Passes cleanup on to the conveyor view, the only child given its own cleanup here.
     */
    public void cleanup() {
        conveyorView.cleanup();
    }
}
