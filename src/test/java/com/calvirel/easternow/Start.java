/*
 * Runs the launcher activity in native graphics mode and reports what it shows: the text of every
 * visible TextView and the value of every ProgressBar go to standard output, and the drawn window
 * is saved as target/start.png. It extends no base class, so it registers the app's sounds itself
 * and leaves its singletons in place.
 */
package com.calvirel.easternow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone does (mvn test -Dtest=Start): the launcher activity, its texts printed,
 * a screenshot in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (int sound : new int[]{R.raw.select, R.raw.stop, R.raw.success}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launch intent, loaded by name.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // idle() runs only what is due now; 20 rounds with 100 ms of real sleep give work on other
        // threads about 2 s to post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        print(root);
        // createBitmap throws if the decor view has not been laid out to a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id are printed under the name text.
        String name = view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(name + ": " + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            System.out.println(name + ": " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
