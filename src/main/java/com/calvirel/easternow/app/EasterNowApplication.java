package com.calvirel.easternow.app;

import android.app.Application;
import android.graphics.Typeface;

import com.calvirel.easternow.utilities.Font;
import com.calvirel.easternow.utilities.LocalNotificationUtility;

import io.realm.Realm;

/**
 * Starts the database library and the notification channel, and keeps the Lora typefaces the
 * timeline views share.
 */
public class EasterNowApplication extends Application {

    public Typeface LORA_BOLD;
    public Typeface LORA_REGULAR;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        LocalNotificationUtility.registerLocalNotificationChannel(this);
        LORA_BOLD = Font.getTypeFace(this, Font.LORA_BOLD);
        LORA_REGULAR = Font.getTypeFace(this, Font.LORA_REGULAR);
    }
}
