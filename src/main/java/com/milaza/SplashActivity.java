/*
 * Shows a full-screen splash, initializes the mobile ads library, then waits on a background
 * thread for about 2500 ms before opening SongPlayActivity. The thread's finally always finishes
 * the splash, whether the player was started or the wait was interrupted.
 */
package com.milaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {
    private Thread splashTimer;

    private void startSplashTimer() {
        splashTimer = new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Splash screen pause time
                    while (waited < 2500) {
                        sleep(100);
                        waited += 100;
                    }
                    Intent intent = new Intent(SplashActivity.this,
                            SongPlayActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (InterruptedException IE) {
                    // do nothing
                } finally {
                    // Runs on both paths, so the splash never stays on the back stack.
                    finish();
                }
            }
        };
        splashTimer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        // Initialized here, before the player screen loads its banner and interstitials.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_unit_id));
        startSplashTimer();
    }

    /**
     * Leaving the splash (back) interrupts the wait, so the player is not opened. A configuration
     * change keeps the timer running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            splashTimer.interrupt();
        }
    }
}
