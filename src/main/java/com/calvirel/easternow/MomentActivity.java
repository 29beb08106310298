/*
 * Displays one moment's day, time, text, optional map and related info, and lets the user mark it
 * complete or share it. onCreate only sets up the toolbar and reads the stored start date. Each
 * onResume reloads the moment from Database and its completion Entry from UserDatabase, then binds
 * views, sets fonts and fills the UI, so changes made elsewhere show on return. Completion is
 * stored as the presence of an Entry keyed by the moment identifier, which toggleCompleted creates
 * or deletes inside a Realm transaction. Tapping the map opens MapActivity for the same moment,
 * and onDestroy flushes analytics and closes both databases.
 */
package com.calvirel.easternow;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;
import com.calvirel.easternow.app.Analytics;
import com.calvirel.easternow.app.Database;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.models.Day;
import com.calvirel.easternow.models.Entry;
import com.calvirel.easternow.models.Moment;
import com.calvirel.easternow.receivers.AlarmReceiver;
import com.calvirel.easternow.utilities.AudioPlayer;
import com.calvirel.easternow.utilities.Font;
import com.calvirel.easternow.views.InfoSectionView;
import com.calvirel.easternow.views.MomentSectionHeaderView;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class MomentActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MomentActivity.class.getSimpleName();
    /**
     * Formats the day heading as full month name, two-digit day and year, with US month names
     * whatever the device locale. It is static, so every instance shares it.
     */
    private static final SimpleDateFormat month_date = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

    private MomentSectionHeaderView bodyHeader;
    private MomentSectionHeaderView mapHeader;
    private FrameLayout mapContainer;
    private ImageView mapView;
    private InfoSectionView infoSectionView;

    private String mMomentBody;
    private Moment mMoment;
    private Entry momentEntry;
    private AnimCheckBox checkBox;

    private TextView momentBody;
    private TextView dayTitle;
    private TextView dayDate;
    private TextView completeText;

    /**
     * Holds the stored start date; setUi adds each day's offset to a copy of it.
     */
    private Calendar startCal;

    private String momentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Preferences mPreferences = Preferences.getInstance(this);
        momentId = getIntent().getStringExtra("momentIdentifier");
        startCal = Calendar.getInstance();
        // With no stored value, the default 0 puts the start at the epoch.
        startCal.setTimeInMillis(mPreferences.getLong("com.calvirel.easternow.startDate", 0));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onNewIntent(Intent intent) {
        // Only the field is updated, and getIntent still returns the old intent. onResume runs
        // after this and reloads everything from momentId.
        this.momentId = intent.getStringExtra("momentIdentifier");
        super.onNewIntent(intent);
    }

    protected void onResume() {
        super.onResume();

        // Any Database instance left open is closed before fetchMoment reads the moment again.
        Database database = Database.getInstance();
        if (database != null) {
            database.closeInstance();
        }

        Log.d(TAG, "onResume momentId is " + momentId);

        // Order matters: bindViews reads momentEntry to set the checkbox and setUi reads mMoment,
        // so both fetches come first.
        fetchMoment();
        fetchMomentEntry();
        Analytics.getInstance(this).trackViewMoment(momentId);
        bindViews();
        setFontTypes();
        setUi();
    }

    private void setUi() {
        Day mDay = mMoment.getDay();

        // This works on a copy, so startCal keeps the base date across resumes.
        Calendar momentCal = Calendar.getInstance();
        momentCal.setTime(startCal.getTime());

        // A non-negative offset counts days after the start: offset 3 gives the start date plus
        // three days.
        momentCal.add(Calendar.DATE, mDay.getDayOffset());

        Date dayDate = momentCal.getTime();
        // A negative offset is not counted from the start. Its date comes from AlarmReceiver's map
        // for the year of the shifted date, keyed by the offset itself. dayDate is a fresh Date
        // from getTime, so setTime changes only it and not momentCal.
        if (mDay.getDayOffset() < 0) {
            Map<Integer, Date> dateMap = AlarmReceiver.getDateMap(momentCal.get(Calendar.YEAR));
            dayDate.setTime(dateMap.get(mDay.getDayOffset()).getTime());
        }

        dayTitle.setText(mMoment.getDay().getTitle());
        this.dayDate.setText(month_date.format(dayDate));

        bodyHeader.setLogo(R.drawable.ic_query_builder_black_24dp);
        bodyHeader.setTitle(mMoment.getFormattedTime());
        bodyHeader.setColorScheme(MomentSectionHeaderView.BODY_SCHEME);
        momentBody.setText(mMoment.getBody());

        // With no location, both the map header and its container are hidden, so the map cannot be
        // tapped through to MapActivity.
        if (mMoment.getLocation() == null) {
            mapHeader.setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
        } else {
            mapHeader.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.VISIBLE);
            mapHeader.setLogo(R.drawable.ic_location_pin_icons);
            mapHeader.setTitle(mMoment.getLocation().getName());
            mapHeader.setColorScheme(MomentSectionHeaderView.BODY_SCHEME);
            try {
                 // Both caches are skipped, so every resume decodes the map drawable again rather
                 // than reusing a cached copy.
                 RequestOptions requestOptions = new RequestOptions()
                         .diskCacheStrategy(DiskCacheStrategy.NONE)
                         .skipMemoryCache(true);

                Glide.with(this)
                        .load(R.drawable.passion_map)
                        .apply(requestOptions)
                        .listener(getRequestListener(mMoment.getLocation().getxPercentage(), mMoment.getLocation().getyPercentage()))
                        .into(mapView);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError raised while starting the load is only printed; the
                // related-info section below is still set up.
                e.printStackTrace();
            }
        }

        // With no related info, the section is hidden instead of set up.
        if (mMoment.getRelatedInfo().size() > 0) {
            infoSectionView.setupDisplay(mMoment);
        } else {
            infoSectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a matrix that puts the moment's point at the horizontal centre of the screen and the
     * vertical centre of mapView, then shrinks the map by 0.95. x and y are fractions of the
     * drawable's size.
     */
    private Matrix getMatrix(float x, float y, int height, int width) {
        Matrix newMatrix = new Matrix();

        Display d = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        float half_screen_width = (float) p.x / 2;
        float half_map_height = (float) mapView.getHeight() / 2;

        // center image
        float dx = (0 - (width * x)) + half_screen_width;
        // Example: screen 1080 wide, map 1000 wide and x 0.4 give dx = 540 - 400 = 140, so pixel
        // 400 lands at x 540.
        float dy = (0 - (height * y)) + half_map_height;
        // The translation comes first and the scale after it, around the origin, so the centred
        // point moves to 0.95 of its place: 540 becomes 513.
        newMatrix.preTranslate(dx, dy);

        // zoom out
        newMatrix.postScale(.95f, .95f);

        return newMatrix;
    }

    private void fetchMoment() {
        mMoment = Database.with(this).getMoment(momentId);
        // The body is kept in a field for the share action.
        mMomentBody = mMoment.getBody();
    }

    private void fetchMomentEntry() {
        // A null result means the moment is not complete; bindViews and toggleCompleted both test
        // for null.
        momentEntry = UserDatabase.with(this).getEntry(momentId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_moment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_share) {
            // The share item is not consumed here; every item still goes on to super.
            startShareIntent(mMomentBody);
        }


        return super.onOptionsItemSelected(item);
    }

    private void startShareIntent(String share_text) {
        Analytics.getInstance(this).trackStartShare();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
        sendIntent.setType("text/plain");
        // A chooser is shown each time, so the user picks the receiving app.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_intent_title)));
    }

    private void bindViews() {
        bodyHeader = (MomentSectionHeaderView) findViewById(R.id.bodyHeader);
        mapHeader = (MomentSectionHeaderView) findViewById(R.id.mapHeader);

        mapContainer = (FrameLayout) findViewById(R.id.mapContainer);

        infoSectionView = (InfoSectionView) findViewById(R.id.infoSectionView);

        momentBody = (TextView) findViewById(R.id.momentBody);

        dayTitle = (TextView) findViewById(R.id.dayTitle);
        dayDate = (TextView) findViewById(R.id.dayDate);
        completeText = (TextView) findViewById(R.id.completeText);

        mapView = (ImageView) findViewById(R.id.mapView);

        LinearLayout completeLayout = (LinearLayout) findViewById(R.id.completeLayout);
        checkBox = findViewById(R.id.circle_check);

        // Completion is the presence of an Entry. The label offers the opposite action, so a
        // complete moment shows the mark-incomplete text.
        boolean isComplete = (momentEntry != null);

        String completeTextString = (isComplete) ? getString(R.string.button_mark_incomplete) : getString(R.string.button_mark_complete);
        completeText.setText(completeTextString);
        completeText.setTypeface(Font.getTypeFace(this.getBaseContext(), Font.WORK_SANS_LIGHT));
        // The check is set without animation here; setCheckbox animates it on user toggles.
        checkBox.setChecked(isComplete);

        PulsatorLayout pulsator = (PulsatorLayout) findViewById(R.id.pulsator);
        pulsator.start();

        // Both clicks are handled by this activity's onClick, told apart by view id.
        mapView.setOnClickListener(this);
        completeLayout.setOnClickListener(this);
        checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The toggle fires on ACTION_DOWN; returning true keeps the checkbox's own click
                // from toggling it a second time.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleCompleted();
                }

                return true;
            }
        });
    }

    private void setFontTypes() {
        momentBody.setTypeface(Font.getTypeFace(this.getBaseContext(), Font.OPEN_SANS_REGULAR));
        dayTitle.setTypeface(Font.getTypeFace(this.getBaseContext(), Font.OPEN_SANS_SEMI_BOLD));
        dayDate.setTypeface(Font.getTypeFace(this.getBaseContext(), Font.OPEN_SANS_SEMI_BOLD));
    }

    /**
     * Keeps the label and the checkbox in step, animating the check.
     */
    private void setCheckbox(boolean isComplete) {
        String completeTextString = (isComplete) ? getString(R.string.button_mark_incomplete) : getString(R.string.button_mark_complete);
        completeText.setText(completeTextString);
        checkBox.setChecked(isComplete, true);
    }

    /**
     * Flips completion: with no Entry it creates one keyed by momentId and stamped with the
     * current time, and an existing Entry is deleted. Sound, analytics and the checkbox update all
     * run inside the transaction.
     */
    private void toggleCompleted() {
        UserDatabase.with(this).getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (momentEntry == null) {
                    AudioPlayer.getInstance(MomentActivity.this).playSound(R.raw.success);
                    Analytics.getInstance(MomentActivity.this).trackMomentCompleted(momentId, true);
                    Entry newEntry = realm.createObject(Entry.class, momentId);
                    newEntry.setDate(new Date());
                    setCheckbox(true);
                } else {
                    AudioPlayer.getInstance(MomentActivity.this).playSound(R.raw.stop);
                    Analytics.getInstance(MomentActivity.this).trackMomentCompleted(momentId, false);
                    momentEntry.deleteFromRealm();
                    setCheckbox(false);
                }
            }
        });

        // The entry is re-read after the transaction, so momentEntry is null after a delete and
        // holds the new Entry after a create. Without this, the next toggle would act on the old
        // state.
        fetchMomentEntry();
    }

    @Override
    public void onClick(View v) {
        // Reloads mMoment so the identifier passed to MapActivity is current.
        fetchMoment();

        int id = v.getId();
        if (id == R.id.completeLayout) {
            toggleCompleted();
        } else if (id == R.id.mapView) {
            AudioPlayer.getInstance(this).playSound(R.raw.select);
            Analytics.getInstance(this).trackMapViewed();

            Intent momentIntent = new Intent(this, MapActivity.class);
            // This is the same extra key that MapActivity reads.
            momentIntent.putExtra("momentIdentifier", mMoment.getIdentifier());
            startActivity(momentIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Analytics is flushed before the activity is torn down.
        Analytics.getInstance(this).flush();

        super.onDestroy();
        if (Database.getInstance() != null) {
            Database.getInstance().closeInstance();
        }

        UserDatabase.getInstance().closeInstance();
        // Setting resource 0 drops the map drawable from mapView.
        mapView.setImageResource(0);
    }

    @NonNull
    private RequestListener<Drawable> getRequestListener(final float x, final float y) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                int height = resource.getIntrinsicHeight();
                int width = resource.getIntrinsicWidth();

                // The MATRIX scale type is needed for setImageMatrix to take effect.
                mapView.setScaleType(ImageView.ScaleType.MATRIX);
                mapView.setImageMatrix(getMatrix(x, y, height, width));
                // Returning false lets Glide also deliver the drawable to mapView.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure, mapView keeps its current scale type and no matrix is set.
                return false;
            }
        };
    }
}
