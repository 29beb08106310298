/*
 * Drives the main timeline screen: it settles a start date that stays in use for 14 days, lists
 * the days and their moments, and counts down to the next moment. onStart loads the days and
 * creates an empty item list. onResume then calls createTimelineList, which fixes the start date
 * through bindStartOrInitialize, picks the current and next moments, starts NotifyService, fills
 * the list, sets the adapter and refreshes the header and countdown. The start date is kept in
 * Preferences so it survives restarts. The early-access preference decides whether an upcoming
 * moment may be shown before any has passed. Scrolling fades the header text and slides the
 * toolbar in or out.
 */
package com.calvirel.easternow;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.calvirel.easternow.adapters.DayAdapter;
import com.calvirel.easternow.adapters.MomentAdapter;
import com.calvirel.easternow.app.Analytics;
import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.DayListItem;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.services.NotifyService;
import com.calvirel.easternow.utilities.AudioPlayer;
import com.calvirel.easternow.utilities.Font;
import com.calvirel.easternow.views.TimelineHeaderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, NestedScrollView.OnScrollChangeListener,
        TimelineHeaderView.AccessListener, MomentAdapter.MomentSelection {
    static {
        // Runs once when the class loads, letting vector drawables be used through resource
        // references on platform versions without built-in vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Registered as a field initializer so it exists before the activity is started, as AndroidX
     * requires; the result is only logged and changes nothing else.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // callback from result
                if (isGranted) {
                    Log.d(TAG, "requestPermissionLauncher: notifications granted!");
                } else {
                    Log.d(TAG, "requestPermissionLauncher: notifications denied :(");
                }
            });

    //region Properties
    private Calendar startCal;
    /**
     * Only one countdown runs at a time: updateHeader cancels the previous timer before starting a
     * new one, and onStop cancels it as well.
     */
    private CountDownTimer mCountDownTimer;
    private List<Day> mDays;
    private List<DayListItem> mDayListItems;
    /**
     * First moment, in day and moment order, whose isPast is false; null when every moment has
     * passed.
     */
    private Moment nextMoment = null;
    /**
     * Last moment, in day and moment order, whose isPast is true; null when none has.
     */
    private Moment currentMoment = null;
    private TimelineHeaderView headerView;
    private RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    private CoordinatorLayout layout;
    private TextView nextTime, returnView;
    private ImageView settings;
    /**
     * Created on first use in openSettingsMenu and reused after that.
     */
    private SettingsPopup settingsMenu;
    private Toolbar toolbar;
    private AppBarLayout appBar;
    private ProgressBar titleBar;
    //endregion
    private long mShortAnimationDuration;
    /**
     * Set when a toolbar slide starts and cleared in onAnimationEnd, so scroll events during a
     * slide do not start another one.
     */
    private boolean isToolbarAnimating = false;

    private Animator.AnimatorListener mScrollListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isToolbarAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_recycler);
        // Duration of the toolbar slide in onScrollChange.
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Views must be bound before setupViewsForDisplay, which dereferences the toolbar, the
        // settings icon and the return view.
        bindViews();

        setupViewsForDisplay();

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onCreate: notif granted, good to go");
        } else {
            Log.d(TAG, "onCreate: notif not yet granted, request");
            // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so on older
            // versions nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissionLauncher.
                        launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returns the header text to full size and opacity, undoing any fade that scrolling left
        // before the activity was stopped.
        resetHeaderTextView();
        mDays      = Database.with(this).getDays();
        // onStart runs before onResume, so this list already exists when createTimelineList clears
        // and fills it.
        mDayListItems  = new ArrayList<>();
    }

    private void resetHeaderTextView() {
        LinearLayout nextMomentView = headerView.getHeaderText();
        nextMomentView.setAlpha(1);
        nextMomentView.setScaleY(1);
        nextMomentView.setScaleX(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the start date, list, adapter and countdown each time the activity comes back
        // to the foreground.
        createTimelineList();

        // Before any moment has passed, the list is shown only when early access is on; otherwise
        // the null moment makes getRecyclerAdapter return null and the list stays empty.
        Moment momentToDisplay = currentMoment;
        if (momentToDisplay == null) {
            if (Preferences.getInstance(this).getIsEarlyAccess()) {
                momentToDisplay = nextMoment;
            }
        }

        mRecyclerView.setAdapter(getRecyclerAdapter(momentToDisplay));
        headerView.requestFocus();
    }

    private void createTimelineList() {
        // startCal is computed here only once per activity instance; openSettingsMenu and its
        // dismiss listener recompute it themselves.
        if (startCal == null) {
            bindStartOrInitialize();
        }

        updateProgressBars();

        // Both are reset so the scan below picks them from the freshly loaded days alone.
        nextMoment = null;
        currentMoment = null;

        mDays = Database.with(this).getDays();

        mDayListItems.clear();
        // Scans moments in day order: each past moment overwrites currentMoment, so it ends as the
        // last past one, while nextMoment keeps the first moment not yet past. Example: with A and
        // B past and C and D ahead, currentMoment is B and nextMoment is C.
        for (Day d : mDays) {
            DayListItem dayItem = new DayListItem(d);
            mDayListItems.add(dayItem);

            for (Moment moment: d.getMoments()) {
                moment.setDay(d);
                // Each moment is given its day and the start date before isPast is asked.
                moment.setDate(startCal.getTime());

                if (moment.isPast()) {
                    currentMoment = moment;
                    moment.setDate(startCal.getTime());
                } else if (nextMoment == null) {
                    nextMoment = moment;
                    moment.setDate(startCal.getTime());
                }
                dayItem.addMoment(moment);
            }
        }

        // Hands the start date to NotifyService each time the list is rebuilt.
        setNotifications();
        mDayListItems.clear();
        // populateList rebuilds the day items from mDays with the same start date, leaving one
        // item per day that holds all of that day's moments.
        populateList();

        Moment momentToDisplay = currentMoment;
        if (momentToDisplay == null) {
            if (Preferences.getInstance(this).getIsEarlyAccess()) {
                momentToDisplay = nextMoment;
            }
        }

        mRecyclerView.setAdapter(getRecyclerAdapter(momentToDisplay));
        headerView.requestFocus();
        // updateHeader relies on currentMoment and nextMoment from the scan above, so it runs
        // last.
        updateHeader();
    }

    private void populateList() {
        mDayListItems.clear();
        // The list is cleared first, so repeated calls never duplicate days.
        for (Day d : mDays) {
            DayListItem dayItem = new DayListItem(d);
            mDayListItems.add(dayItem);

            for (Moment moment: d.getMoments()) {
                moment.setDay(d);
                moment.setDate(startCal.getTime());
                dayItem.addMoment(moment);
            }
        }
    }

    private void setNotifications()
    {
        Intent serviceIntent = new Intent(this, NotifyService.class);
        // The start date travels as epoch milliseconds.
        serviceIntent.putExtra("startDate", startCal.getTimeInMillis());
        startService(serviceIntent);
    }

    private void updateProgressBars() {
        // The bar's maximum is the number of moments in Database and its progress is the number of
        // entries in UserDatabase; for example, 12 entries out of 40 moments fills 30% of the bar.
        int total = (int)Database.with(this).getMomentCount();
        int progress = UserDatabase.with(this).getEntries().size();
        if (headerView != null) {
            headerView.setProgress(progress, total);
        }
        titleBar.setProgress(progress);
        titleBar.setMax(total);
    }

    private void updateHeader() {
        int currentDayOffset = 0;
        if (currentMoment != null) {
            currentDayOffset = currentMoment.getDay().getDayOffset();
        }

        // Registers this activity so the header can call back onEarlyAccess.
        headerView.setAccessListener(this);
        headerView.setNextMoment(nextMoment);
        headerView.setMomentToDisplay(currentMoment);

        // Same early-access rule as onResume: with no past moment, the header shows the upcoming
        // one only when early access is on.
        if (currentMoment == null) {
            if (Preferences.getInstance(this).getIsEarlyAccess()) {
                headerView.setMomentToDisplay(nextMoment);
            }
        }
            headerView.setupMomentsDisplay();

        if (nextMoment != null) {
            Date nextMomentDate = nextMoment.getDate(null, null);
            long nextDate = nextMomentDate.getTime();
            // The running timer is cancelled first so two timers never write to nextTime at once.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }

            initiateCountDownTimer(nextDate);
        }
    }

    /**
     * Counts down from now to nextDate in one-second ticks, writing the remaining time to nextTime
     * and the formatted target date to the header on each tick.
     */
    private void initiateCountDownTimer(final long nextDate) {
        final long now = (new Date()).getTime();

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(nextDate);

        // Uses the default locale and time zone; the date text is formatted once and reused by
        // every tick.
        SimpleDateFormat s = new SimpleDateFormat("MMM dd, yyyy");
        final String onDateTx = s.format(date.getTime());

        mCountDownTimer = new CountDownTimer(nextDate - now, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                // Splits the remaining milliseconds by repeated division and remainder. Example:
                // 93,784,000 ms gives 1 day, the remainder 7,384,000 gives 2 hours, and the
                // remainder 184,000 gives 3 minutes, shown as "1d, 2h, 3m".
                int days = (int) (millisUntilFinished / 86400000); millisUntilFinished %= 86400000;
                int hours, minutes;
                hours = (int) (millisUntilFinished / 3600000);
                millisUntilFinished %= 3600000;

                minutes = (int) (millisUntilFinished / 60000);
                int seconds;

                String tx = "";

                // Seconds appear only when less than an hour remains. With 184,000 ms left the
                // text is "3m, 4s", with 4,000 ms it is "4 seconds", and with exactly one second
                // it reads "1 second".
                if (days == 0) {
                    if (hours == 0)
                    {
                        seconds = (int) (millisUntilFinished % 60000 / 1000);
                        if (minutes == 0) {
                            tx = seconds + (seconds == 1? " second" : " seconds");
                        } else {
                            tx = minutes + "m, " + seconds +"s";
                        }
                    } else {
                        tx = hours + "h, " + minutes +"m";
                    }
                }  else {
                    tx = days + "d, " + hours + "h, " + minutes +"m";
                }

                nextTime.setText(tx);
                headerView.updateTime(onDateTx);
            }
            // Nothing happens at the end, so the last tick's text stays until createTimelineList
            // starts a new timer.
            public void onFinish()
            {
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Picks the timeline start. A stored start is kept while now is no more than 14 days after it;
     * otherwise a new one is computed and stored. Example: a start stored ten days ago is kept,
     * while one stored twenty days ago is replaced.
     */
    private void bindStartOrInitialize() {

        currentMoment = null;
        nextMoment = null;
        startCal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        // Zero means no start date has been stored yet, which always leads to a reset.
        long oldStartMillis = Preferences.getInstance(MainActivity.this)
                .getLong("com.calvirel.easternow.startDate", 0);

        Log.d(TAG, "Pre- " + startCal.getTimeInMillis());

        if (oldStartMillis > 0) {
            startCal.setTimeInMillis(oldStartMillis);
            // The 14 days are added only to test the window; the else branch puts the stored value
            // back.
            startCal.add(Calendar.DAY_OF_YEAR, 14);

            if (now.after(startCal)) {
                resetStartCalendar();
            }
            else {
                startCal.setTimeInMillis(oldStartMillis);
            }

            Log.d(TAG, "Post- " + startCal.getTimeInMillis());
        } else {
            resetStartCalendar();
        }

        // The return button is shown only while the start is still ahead and early access is on.
        if (startCal != null && startCal.after(now)) {
            if (Preferences.getInstance(this).getIsEarlyAccess()) {
                returnView.setVisibility(View.VISIBLE);
                returnView.setTypeface(Font.getTypeFace(this, Font.OPEN_SANS_SEMI_BOLD));
            } else {
                Log.d(TAG, "startcal is not after cal: " + !startCal.after(now));
                returnView.setVisibility(View.GONE);
            }
        } else {
            returnView.setVisibility(View.GONE);
        }

    }

    private void resetStartCalendar() {
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        resetToEaster(startCal);
    }

    /**
     * Uses Day.PalmSunday for the calendar's year unless now is more than 14 days past it, in
     * which case next year's date is used. The result is written into the given calendar and saved
     * to Preferences, where bindStartOrInitialize reads it next time. The returned calendar is the
     * same object that was passed in.
     */
    private Calendar resetToEaster(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        Date easter = Day.PalmSunday(year);

        Calendar currentCal = Calendar.getInstance();
        Calendar futureCal = Calendar.getInstance();
        futureCal.setTime(easter);
        futureCal.add(Calendar.DAY_OF_YEAR, 14);

        if (currentCal.after(futureCal)) {
            calendar.setTime(Day.PalmSunday(year + 1));

        } else {
            calendar.setTime(easter);
        }

        Preferences.getInstance(this)
                .put("com.calvirel.easternow.startDate", calendar.getTimeInMillis());

        Log.v(TAG, "Reset startCal to Palm Sunday");

        return calendar;
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        titleBar = (ProgressBar) findViewById(R.id.progressBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        nextTime = (TextView) findViewById(R.id.nextTime);
        returnView = (TextView) findViewById(R.id.returnView);
        headerView = (TimelineHeaderView) findViewById(R.id.timeline_header);
        settings = (ImageView) findViewById(R.id.settings_full);
        layout = (CoordinatorLayout) findViewById(R.id.main_coordinator);
    }

    private void setupViewsForDisplay() {
        setSupportActionBar(toolbar);
        // The toolbar's first child also opens the settings menu, next to the settings icon
        // handled in onClick.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsMenu();
            }
        });

        // With nested scrolling off, the enclosing NestedScrollView does the scrolling, so
        // onScrollChange receives the scroll changes.
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.nestedScroller);
        nestedScrollView.setOnScrollChangeListener(this);

        ImageView imgView = (ImageView)findViewById(R.id.raylights);
        Animation rotateAnimation =
                AnimationUtils.loadAnimation(this, R.anim.rotate);
        // fillAfter keeps the final rotation once the animation ends.
        rotateAnimation.setFillAfter(true);
        imgView.startAnimation(rotateAnimation);

        settings.setOnClickListener(this);
        returnView.setOnClickListener(this);

        int statusBarHeight = 0;
        // The status bar height comes from the platform dimension resource; if that resource is
        // not found, the margins below use zero.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // The top margins of the settings icon, the return view and the toolbar are set to the
        // status bar height so each sits below it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) settings.getLayoutParams();
        params.setMargins(params.leftMargin, statusBarHeight, params.rightMargin, params.bottomMargin);
        settings.setLayoutParams(params);
        params = (CoordinatorLayout.LayoutParams) returnView.getLayoutParams();
        params.setMargins(params.leftMargin, statusBarHeight, params.rightMargin, params.bottomMargin);
        returnView.setLayoutParams(params);

        AppBarLayout.LayoutParams params2 = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params2.setMargins(params2.leftMargin, statusBarHeight, params2.rightMargin, params2.bottomMargin);
        toolbar.setLayoutParams(params2);
    }

    private void openSettingsMenu() {
        AudioPlayer.getInstance(MainActivity.this).playSound(R.raw.select);
        Analytics.getInstance(this).trackSettingsSelected();
        // The start date is recomputed before the popup opens.
        bindStartOrInitialize();
        if (settingsMenu == null) {
            settingsMenu = new SettingsPopup(this);
            // On dismissal the start date and the whole list are rebuilt, so the screen follows
            // the preferences as they stand after the popup closes.
            settingsMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    bindStartOrInitialize();
                    createTimelineList();
                }
            });
        }
        settingsMenu.showAsDropDown(toolbar);
    }

    /**
     * A null moment gives a null adapter, which leaves the list empty. Otherwise a DayAdapter over
     * the built day items and the start date is returned, and a moments-viewed event is tracked
     * only when there are items.
     */
    private RecyclerView.Adapter getRecyclerAdapter(Moment momentToDisplay) {
        if (momentToDisplay != null) {
            if (mDayListItems.size() > 0) {
                Analytics.getInstance(this).trackMomentsViewed();
            }

            return new DayAdapter(mDayListItems, startCal);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.settings_full:
                openSettingsMenu();
                break;
            case R.id.returnView:
                Log.d(TAG, "Clicked return to early access screen");
                createTimelineList();
                AudioPlayer.getInstance(this).playSound(R.raw.stop);
                // Early access is turned off after the list is rebuilt. The header and list then
                // show only currentMoment, which is null, and the list empty, when nothing has
                // passed yet.
                Preferences.getInstance(this).setEarlyAccess(false);
                headerView.setMomentToDisplay(currentMoment);
                headerView.setupMomentsDisplay();
                mRecyclerView.setAdapter(getRecyclerAdapter(currentMoment));
                headerView.requestFocus();
                returnView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        //region Animate just the title
        // Scroll position as a fraction of the total scroll range
        double position = (double) scrollY / nestedScrollView.computeVerticalScrollRange();
        // The settings icon and the return view move up by the full scroll distance. Example:
        // scrollY 300 over a range of 6,000 gives position 0.05.
        settings.setTranslationY(-scrollY);
        returnView.setTranslationY(-scrollY);

        // Only the first 5% of the scroll range changes the header text. Example: position 0.02
        // gives opacity 0.6 and scale 0.9; position 0.01 gives opacity 0.8 and scale 1.2, clamped
        // to 1.
        if (position < 0.05) {
            if (mRecyclerView != null) {
                if (mRecyclerView.getAdapter() != null) {
                    if (mRecyclerView.getAdapter().getItemCount() > 0) {

                        float nextMomentOpac = (float) (1.0 - position / 0.05);
                        // The header keeps full size until its opacity drops below two thirds
                        float nextMomentScale = nextMomentOpac * 1.5f;

                        if (nextMomentScale > 1.0f) {
                            nextMomentScale = 1.0f;
                        }

                        LinearLayout nextMomentLayout = headerView.getHeaderText();
                        nextMomentLayout.setAlpha(nextMomentOpac);
                        nextMomentLayout.setScaleY(nextMomentScale);
                        nextMomentLayout.setScaleX(nextMomentScale);
                    }
                }
            }
        }
        //endregion

        if (position > 0.095 && appBar.getTranslationY() < -1 && !isToolbarAnimating) {
            // Past 9.5% of the range with the bar hidden, the bar slides back to zero and fades
            // in; the flag blocks further slides until mScrollListener clears it.
            isToolbarAnimating = true;
            appBar.animate().translationY(0)
                    .setDuration(mShortAnimationDuration)
                    .alpha(1)
                    .setListener(mScrollListener)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else if (position < 0.095 && appBar.getTranslationY() == 0 && !isToolbarAnimating) {
            // Near the top with the bar fully shown, the bar slides up by one and a half toolbar
            // heights and fades out. A position of exactly 0.095 triggers neither branch.
            isToolbarAnimating = true;
            appBar.animate().translationY(-toolbar.getHeight() * 1.5f)
                    .setDuration(mShortAnimationDuration)
                    .alpha(0)
                    .setListener(mScrollListener)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    @Override
    public void onEarlyAccess(Moment momentToDisplay) {
        // Called through TimelineHeaderView.AccessListener; shows the list for the given moment
        // and reveals the return button, which turns early access off when clicked.
        returnView.setVisibility(View.VISIBLE);
        mRecyclerView.setAdapter(getRecyclerAdapter(momentToDisplay));
        headerView.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onResume starts a new countdown through createTimelineList.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Analytics are flushed before the activity is torn down, and the shared Database instance
        // is then closed if one exists.
        Analytics.getInstance(this).flush();
        super.onDestroy();
        if (Database.getInstance() != null) {
            Database.getInstance().closeInstance();
        }
    }

    @Override
    public void onMomentClick(String title) {
        // The moment's title is the identifier that MomentActivity receives under the
        // momentIdentifier extra.
        AudioPlayer.getInstance(MainActivity.this).playSound(R.raw.select);
        Analytics.getInstance(this).trackMomentSelected(title);
        Intent intent = new Intent(this, MomentActivity.class);
        intent.putExtra("momentIdentifier", title);
        startActivity(intent);
    }
}
