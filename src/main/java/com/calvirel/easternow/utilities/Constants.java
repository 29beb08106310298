/*
 * Integer identifiers for database versions, with CURRENT_DB selecting DB_2022 (3), plus string
 * identifiers for messaging and analytics services.
 */
package com.calvirel.easternow.utilities;

public class Constants {

    public static final int ORIGINAL_DB = 0;
    public static final int DB_2018 = 1;
    public static final int DB_2021 = 2;
    public static final int DB_2022 = 3;

    public static final int CURRENT_DB = DB_2022;
    public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
    public static final String MIXPANEL_PROJECT_ID = "YOUR_MIXPANEL_PROJECT_ID";

}
