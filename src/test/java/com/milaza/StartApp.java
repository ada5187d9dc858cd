package com.milaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.time.Duration;

/**
 * The README's start command (mvn test -Dtest=StartApp), not a test: starts the launcher activity
 * that the manifest names in Robolectric, lets the splash pass, opens the screen it starts and
 * prints the verse text and counter while the track plays.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Started " + activity.getSimpleName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer is told the track's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(121000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent the manifest declares for this package.
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Wall-clock wait for the splash delay; idle() then runs what the splash posted.
        Thread.sleep(2600);
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the splash started nothing, which makes start throw.
        Activity player = start(shadowOf(app).getNextStartedActivity());
        System.out.println("Splash finished: " + splash.isFinishing());
        TextView shlok = player.findViewById(R.id.textViewShlok);
        TextView count = player.findViewById(R.id.textViewCount);
        for (int i = 0; i < 10; i++) {
            // Ten steps of 12 s cover 120 s of the 121 s track.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            System.out.println("[" + count.getText() + "] " + shlok.getText().toString().replace('\n', ' '));
        }
    }
}
