package com.draderio.alarmflexcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.alarmflexcore.service.MediaPlayerForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, the host here: launches one activity of the manifest
 * (-Dactivity=..., MainActivity when none is named), prints the texts it shows and saves the screen
 * as target/screen-NAME.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        Class<? extends Activity> activityClass =
                Class.forName("com.draderio.alarmflexcore." + name).asSubclass(Activity.class);
        // The host's part for the screens that bind the player service: binding hands them its binder.
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerForegroundService player = Robolectric.buildService(MediaPlayerForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerForegroundService.class), player.onBind(null));
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + name + ", title: " + activity.getTitle());
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = "target/screen-" + name.substring(name.lastIndexOf('.') + 1) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
