/*
 * Shows a full-screen settings popup whose views come from an inflated layout. It loads the saved
 * start date into a Calendar and the saved sound flag into a Switch, and writes both back only
 * when the save control is tapped. init binds views, fonts and listeners before setting the
 * content view, and every tappable view routes through the single onClick switch on view id. The
 * date picker changes only the in-memory Calendar through onDateSet, so cancelling leaves stored
 * settings untouched. Resetting progress deletes every stored Entry in one database transaction
 * after a confirmation dialog; the other taps open external links, an email chooser or a licenses
 * dialog.
 */
package com.calvirel.easternow;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.calvirel.easternow.app.Analytics;
import com.calvirel.easternow.app.Preferences;
import com.calvirel.easternow.app.UserDatabase;
import com.calvirel.easternow.models.Entry;
import com.calvirel.easternow.utilities.AudioPlayer;
import com.calvirel.easternow.utilities.Font;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Iterator;

public class SettingsPopup extends PopupWindow
        implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Inflated root of the settings layout; every bound view is looked up inside it, and it
     * becomes the popup content at the end of init.
     */
    private View mLayout;
    private Context mContext;
    private Preferences prefs;
    /**
     * Working copy of the start date: filled from preferences in init, changed by onDateSet, and
     * written back only by the save tap.
     */
    private Calendar cal;

    private ImageButton cancelSettings;

    private TextView
            saveSettings,
            aboutHeaderTx,
            settingsTitle,
            soundHeader,
            effectsLabel,
            dateHeader,
            dateLabel,
            dateChange,
            progressHeader,
            resetProgress,
            broughtToYouByTx,
            designedByTx,
            developedByTx,
            licensesLinkTx;

    private Switch  effectsSwitch;

    private LinearLayout
            webLinkLl,
            facebookLinkLl,
            twitterLinkLl,
            emailLinkLl;

    private TextView
            webLinkTx,
            facebookLinkTx,
            twitterLinkTx,
            emailLinkTx;

    /**
     * Created fresh on each date-change tap, seeded from cal, with this popup as its date
     * listener.
     */
    private DatePickerDialog mDatePicker;

    public SettingsPopup(Context context) {
        // Passes a null content view, match-parent width and height, and focusable false; the real
        // content is set at the end of init once the layout is built.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayout = inflater.inflate(R.layout.content_settings_menu, null);

        prefs = Preferences.getInstance(mContext);
        cal = Calendar.getInstance();
        // A stored value of 0 or less leaves cal at the current time, so the date picker then
        // opens on today.
        long startDate = prefs.getLong("com.calvirel.easternow.startDate");
        if ( startDate > 0 ) cal.setTimeInMillis(startDate);


        // bindViews reads prefs to set the switch, so prefs must be loaded first; applyFonts uses
        // the views bindViews assigns, so it must run after it.
        bindViews();

        applyFonts();

        // Attached after bindViews has called setChecked, so loading the stored value is not
        // reported as a toggle; the listener only records analytics, and the switch state is read
        // again at save time.
        effectsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                Analytics.getInstance(mContext).trackSettingsToggleSound();
            }
        });

        setContentView(mLayout);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.cancelSettings:
                AudioPlayer.getInstance(mContext).playSound(R.raw.select);
                dismiss();
                break;
            case R.id.saveSettings:
                // Persists the date picked in this session, or the loaded one if none was picked,
                // before the edit, put and commit sequence that writes the sound flag.
                prefs.setStartTime(cal.getTimeInMillis());
                prefs.edit();
                // The switch shows the inverse of the stored flag, so the value is inverted back
                // here: a checked switch stores false, and bindViews turns that false back into a
                // checked switch on the next open.
                prefs.put("com.calvirel.easternow.soundEffects", !effectsSwitch.isChecked());
                prefs.commit();
                AudioPlayer.getInstance(mContext).playSound(R.raw.success);
                dismiss();
                break;
            case R.id.webLink:
                Analytics.getInstance(mContext).trackSettingsTappedLink();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-app.example"));
                mContext.startActivity(intent);
                break;
            case R.id.facebookLink:
                Analytics.getInstance(mContext).trackSettingsTappedLink();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp"));
                mContext.startActivity(intent);
                break;
            case R.id.twitterLink:
                Analytics.getInstance(mContext).trackSettingsTappedLink();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_app"));
                mContext.startActivity(intent);
                break;
            case R.id.emailLink:
                Analytics.getInstance(mContext).trackSettingsTappedLink();
                // ACTION_SENDTO with a mailto URI limits handlers to email apps, and the chooser
                // lets the user pick one; the same address is also passed as EXTRA_EMAIL.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@sample-app.example", null));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@sample-app.example"});
                mContext.startActivity(Intent.createChooser(intent, "Send email..."));
                break;
            case R.id.dateChange:
                // Opens on the date cal holds; Calendar months are zero-based and the picker uses
                // the same numbering, so the values pass through unchanged.
                mDatePicker = new DatePickerDialog(mContext, this,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                Analytics.getInstance(mContext).trackSettingsChangeStartDate();
                mDatePicker.show();
                break;
            case R.id.resetProgress:
                // Dialog asking if the user is sure
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Are you Sure?")
                        .setMessage("Resetting your progress cannot be undone.")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Reset Progress", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requires mContext to be a MainActivity; any other context makes
                                // this cast throw when the user confirms the reset.
                                UserDatabase.with((MainActivity) mContext).getRealm().executeTransaction(
                                        new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm bgRealm) {
                                                // Runs inside executeTransaction because deleting
                                                // Realm objects needs a write transaction; all
                                                // stored entries are removed in that one
                                                // transaction.
                                                Iterator<Entry> completed =
                                                        UserDatabase.with((MainActivity) mContext).getEntries().iterator();
                                                while (completed.hasNext()) {
                                                    completed.next().deleteFromRealm();
                                                }
                                            }
                                        }
                                );
                                // Sound and analytics run only after executeTransaction has
                                // returned, that is, after the deletion has run.
                                AudioPlayer.getInstance(mContext).playSound(R.raw.stop);
                                Analytics.getInstance(mContext).trackSettingsResetProgress();
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            case R.id.licensesLink:
                displayLicensesAlertDialog();
                break;
        }
    }

    /**
     * Shows bundled license HTML in a WebView inside an alert dialog; the OK button has a null
     * listener, so it only closes the dialog.
     */
    private void displayLicensesAlertDialog() {
        // Inflate and set the layout for the dialog
        LayoutInflater inflater = LayoutInflater.from(mContext);
        WebView view = (WebView) inflater.inflate(R.layout.dialog_licenses, null);
        view.loadUrl("file:///android_asset/licenses.html");
        new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.action_licenses)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Looks up every view inside mLayout and registers this popup as the click listener of each
     * tappable one; the link rows are wired on their LinearLayout so the whole row responds, not
     * just its text.
     */
    private void bindViews() {
        aboutHeaderTx = (TextView) mLayout.findViewById(R.id.aboutHeader);
        webLinkLl = (LinearLayout) mLayout.findViewById(R.id.webLink);
        webLinkTx = (TextView) mLayout.findViewById(R.id.webLink_tx);
        facebookLinkLl = (LinearLayout) mLayout.findViewById(R.id.facebookLink);
        facebookLinkTx = (TextView) mLayout.findViewById(R.id.facebookLink_tx);
        twitterLinkLl = (LinearLayout) mLayout.findViewById(R.id.twitterLink);
        twitterLinkTx = (TextView) mLayout.findViewById(R.id.twitterLink_tx);
        emailLinkLl = (LinearLayout) mLayout.findViewById(R.id.emailLink);
        emailLinkTx = (TextView) mLayout.findViewById(R.id.emailLink_tx);
        soundHeader = (TextView) mLayout.findViewById(R.id.soundHeader);
        effectsLabel = (TextView) mLayout.findViewById(R.id.effectsLabel);
        dateHeader = (TextView) mLayout.findViewById(R.id.dateHeader);
        progressHeader = (TextView) mLayout.findViewById(R.id.progressHeader);
        broughtToYouByTx = (TextView) mLayout.findViewById(R.id.brought_to_you_by_text);
        designedByTx = (TextView) mLayout.findViewById(R.id.designed_by_text);
        developedByTx = (TextView) mLayout.findViewById(R.id.developed_by);
        settingsTitle = (TextView) mLayout.findViewById(R.id.settingsTitle);
        dateLabel = (TextView) mLayout.findViewById(R.id.dateLabel);
        cancelSettings = (ImageButton) mLayout.findViewById(R.id.cancelSettings);
        saveSettings = (TextView) mLayout.findViewById(R.id.saveSettings);
        licensesLinkTx = (TextView) mLayout.findViewById(R.id.licensesLink);

        dateChange = (TextView) mLayout.findViewById(R.id.dateChange);
        resetProgress = (TextView) mLayout.findViewById(R.id.resetProgress);

        effectsSwitch = (Switch) mLayout.findViewById(R.id.effectsSwitch);
        // Checked means the stored soundEffects flag is false, the inverse that the save branch in
        // onClick undoes.
        effectsSwitch.setChecked(!prefs.getBoolean("com.calvirel.easternow.soundEffects"));

        // Bind listeners
        cancelSettings.setOnClickListener(this);
        saveSettings.setOnClickListener(this);
        webLinkLl.setOnClickListener(this);
        facebookLinkLl.setOnClickListener(this);
        twitterLinkLl.setOnClickListener(this);
        emailLinkLl.setOnClickListener(this);
        dateChange.setOnClickListener(this);
        resetProgress.setOnClickListener(this);
        licensesLinkTx.setOnClickListener(this);
    }

    /**
     * Headers use light Work Sans, body text and links regular Open Sans, the title semi-bold and
     * the save control bold Open Sans.
     */
    private void applyFonts() {
        settingsTitle.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_SEMI_BOLD));
        saveSettings.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_BOLD));
        aboutHeaderTx.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_LIGHT));
        webLinkTx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        facebookLinkTx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        twitterLinkTx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        emailLinkTx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        soundHeader.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_LIGHT));
        effectsLabel.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        dateHeader.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_LIGHT));
        dateLabel.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        dateChange.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        progressHeader.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_LIGHT));
        resetProgress.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        broughtToYouByTx.setTypeface(Font.getTypeFace(mContext, Font.WORK_SANS_LIGHT));
        designedByTx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        developedByTx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
        licensesLinkTx.setTypeface(Font.getTypeFace(mContext, Font.OPEN_SANS_REGULAR));
    }
}
