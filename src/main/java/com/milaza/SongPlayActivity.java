/*
 * Plays a bundled asset track and keeps a verse label and an "n/8" counter in step with it by
 * polling the position every 100 ms on the main-thread Handler. onCreate wires the views, requests
 * audio focus and calls playSong, which loads, prepares, starts the track and begins polling.
 * Playback state lives in mediaPlayer, isPrepared, pausedByFocus and repeatEnabled, and the
 * polling runnable reads resourceLocal, so a language switch shows on the next tick. The seek bar
 * stops polling while dragged, and onBackPressed and onDestroy remove the runnable before
 * releasing mediaPlayer and setting it to null.
 */
package com.milaza;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.updater.library.core.AppUpdater;
import com.waynell.library.DropAnimationView;

import java.io.IOException;

/**
 * Player screen for the bundled track in url. mediaPlayer plays the track, soundPlayer plays the
 * short bell and conch sounds, and the shlok text follows the playback position.
 */
public class SongPlayActivity extends AppCompatActivity
        implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Becomes null once released in onBackPressed or onDestroy; most uses check for null first.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Plays the bell and conch sounds; each tap stops and releases the previous instance and
     * replaces it.
     */
    private MediaPlayer soundPlayer;
    /**
     * Shared by playSong and the sound handlers; each closes it right after setDataSource.
     */
    private AssetFileDescriptor mAfd;
    private String url;
    private final Handler handler = new Handler();
    private TextView countView;
    private TextView shlokView;
    private ImageButton repeatButton;
    private ImageButton playButton;
    boolean isStarted = true;
    /**
     * playSong sets this true before loading, so the play button only calls playSong while no load
     * has been tried.
     */
    boolean isPrepared = false;
    /**
     * True only when a focus loss paused active playback, so regaining focus does not resume a
     * track the user paused.
     */
    boolean pausedByFocus = false;
    private int playCount = 1;
    Animation diyaAnimation;
    /**
     * Resources from the locale-updated context; the runnable reads the verse strings here, not
     * through the activity.
     */
    private Resources resourceLocal;
    private AppHelper appHelper;
    DropAnimationView dropAnimationView;
    private ImageView imageDiya;
    /**
     * Maps the position in ms to one of eight verse strings by fixed boundaries, e.g. 45000 is
     * above 39792 and at most 53750, giving shlok3 and "3/8". Past 117904 the finish text shows
     * and the counter is cleared. It reposts itself, so it runs until removeCallbacks, and it must
     * be removed before mediaPlayer is released.
     */
    private final Runnable updatePositionRunnable = new Runnable() {
        @Override
        public void run() {
            long currentPosition = mediaPlayer.getCurrentPosition();
            String timePlayed = appHelper.formatTime(currentPosition);
            Log.d("time = ", timePlayed + "=== " + currentPosition);
            // Upper bounds are inclusive: exactly 26970 still shows the first verse.
            if (currentPosition <= 26970) {
                shlokView.setText(resourceLocal.getString(R.string.shlok1));
                countView.setText("1/8");
            } else if (currentPosition > 26970 && currentPosition <= 39792) {
                shlokView.setText(resourceLocal.getString(R.string.shlok2));
                countView.setText("2/8");
            } else if (currentPosition > 39792 && currentPosition <= 53750) {
                shlokView.setText(resourceLocal.getString(R.string.shlok3));
                countView.setText("3/8");
            } else if (currentPosition > 53750 && currentPosition <= 66401) {
                shlokView.setText(resourceLocal.getString(R.string.shlok4));
                countView.setText("4/8");

            } else if (currentPosition > 66401 && currentPosition <= 78254) {
                shlokView.setText(resourceLocal.getString(R.string.shlok5));
                countView.setText("5/8");

            } else if (currentPosition > 78254 && currentPosition <= 92731) {
                shlokView.setText(resourceLocal.getString(R.string.shlok6));
                countView.setText("6/8");

            } else if (currentPosition > 92731 && currentPosition <= 104835) {
                shlokView.setText(resourceLocal.getString(R.string.shlok7));
                countView.setText("7/8");

            } else if (currentPosition > 104835 && currentPosition <= 117904) {
                shlokView.setText(resourceLocal.getString(R.string.shlok8));
                countView.setText("8/8");

            } else if (currentPosition > 117904) {
                shlokView.setText(resourceLocal.getString(R.string.shlokFinish));
                countView.setText("");

            }
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Toggled by the repeat button; onCompletion replays the track while it is true.
     */
    private boolean repeatEnabled = false;
    private boolean flowersVisible = false; // State to track flower drop visibility

    /**
     * Each handled item returns true; any other id returns false and the click is not consumed.
     */
    private void showOverflowMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);

        // Now we need to inflate a menu XML file for this menu
        popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());

        // And finally we set the menuItem click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.item_rate:
                        appHelper.rateApp();
                        return true;
                    case R.id.item_share:
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The share text carries the store listing URL built from this package's
                        // name.
                        String shareBody = "Ganpati Stotra Offline - Android app on Google Play \n" +
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()).toString();
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                "Subject here");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(intent, "Sharing Option"));
                        return true;
                    case R.id.item_more:
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                        return true;
                    case R.id.item_feedback:
                        appHelper.sendFeedback();
                        return true;
                    case R.id.item_update:
                        // The no-argument Handler binds to the looper of the UI thread, where this
                        // runs.
                        AppUpdater appUpdater = new AppUpdater(SongPlayActivity.this, new Handler()).setManualCheck(true);
                        appUpdater.check();
                        return true;
                    case R.id.item_contact:
                        intent = new Intent(SongPlayActivity.this, ContactActivity.class);
                        startActivity(intent);
                        return true;
                }
                return false;
            }
        });
        // showing the popup menu
        popupMenu.show();
    }


    /**
     * Only resourceLocal changes, so the new language appears when the runnable next sets the
     * text, within about 100 ms while polling is running.
     */
    private void switchLanguage(String lang) {
        applyLocale(lang);
        shlokView.setVisibility(View.GONE);
        shlokView.setVisibility(View.VISIBLE);

    }

    /**
     * The activity is not recreated; only the resources used for the verse text are swapped.
     */
    private void applyLocale(String lang) {
        Context contextUpdated = LocaleHelper.updateLocale(this, lang);
        resourceLocal = contextUpdated.getResources();
    }

    /**
     * reset puts the player back to idle so a replay from onCompletion can set the source again.
     * prepare is synchronous, so start follows at once. If mediaPlayer is null nothing plays, yet
     * isPrepared still becomes true.
     */
    private void playSong() {
        try {
            isPrepared = true;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                /* To be used when playing from assets*/
                try {
                    // Assets are read through a descriptor plus offset and length, which openFd
                    // gives only for assets stored uncompressed.
                    mAfd = this.getAssets().openFd(url);
                    mediaPlayer.setDataSource(
                            mAfd.getFileDescriptor(),
                            mAfd.getStartOffset(),
                            mAfd.getLength()
                    );
                    // MediaPlayer keeps its own reference, so the descriptor can be closed once
                    // setDataSource returns.
                    mAfd.close();
                } catch (Exception e) {
                }
                // A source failure is dropped above; prepare then throws IllegalStateException,
                // which the outer catch logs, and the button icon stays unchanged.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.pause);
                scheduleProgress();
            }
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    private void scheduleProgress() {
        handler.postDelayed(updatePositionRunnable, 100);
    }

    /**
     * OrbitAnimation takes the diya around one full circle every 8000 ms.
     */
    private void startDiyaAnimation() {
        imageDiya.setVisibility(View.VISIBLE);
        diyaAnimation.setDuration(8000);
        imageDiya.startAnimation(diyaAnimation);
        diyaAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Every resource lookup through this activity goes through the context
     * LocaleHelper.wrapContext returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Does nothing unless the track is playing, so it is harmless when paused or released.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Gain constants are positive and loss constants negative. Any loss, ducking included, pauses
     * only a playing track; a later gain resumes only what a loss paused.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange > 0) {
            if (mediaPlayer != null && pausedByFocus) {
                mediaPlayer.start();
                pausedByFocus = false;
                playButton.setImageResource(R.drawable.pause);
            }
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausedByFocus = true;
                mediaPlayer.pause();
                playButton.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * The runnable is removed before release so no later tick reads a released player.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacks(updatePositionRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void onClickAllNames(View view) {
        startActivity(new Intent(this, AllNamesActivity.class));

    }
    /**
     * Releasing the old player first means rapid taps restart the sound instead of stacking
     * players; any failure is only logged.
     */
    public void onClickBell(View view) {
        YoYo.with(Techniques.Swing).playOn(view);
        try {
            // make sure to release any existing MediaPlayer
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.release();
            }
            soundPlayer = new MediaPlayer();
            mAfd = this.getAssets().openFd("soundbell.mp3");
            soundPlayer.setDataSource(
                    mAfd.getFileDescriptor(),
                    mAfd.getStartOffset(),
                    mAfd.getLength()
            );
            mAfd.close();
            soundPlayer.prepare();
            soundPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * flowersVisible starts false, so the first tap calls startAnimation(); each tap then flips
     * between the two calls.
     */
    public void onClickFlower(View view) {
        YoYo.with(Techniques.Bounce).playOn(view);
        if (flowersVisible) {
            dropAnimationView.stopAnimation();
        } else {
            dropAnimationView.startAnimation();
        }
        flowersVisible = !flowersVisible;
    }
    /**
     * Same steps as onClickBell, with the conch asset.
     */
    public void onClickShanka(View view) {
        YoYo.with(Techniques.Bounce).playOn(view);
        try {
            // make sure to release any existing MediaPlayer
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.release();
            }
            soundPlayer = new MediaPlayer();
            mAfd = this.getAssets().openFd("soundshankh.mp3");
            soundPlayer.setDataSource(
                    mAfd.getFileDescriptor(),
                    mAfd.getStartOffset(),
                    mAfd.getLength()
            );
            mAfd.close();
            soundPlayer.prepare();
            soundPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the natural end of the track, not on a seek; the icon returns to play before any
     * replay.
     */
    @Override
    public void onCompletion(MediaPlayer completedMediaPlayer) {
        //*** media player did complete, play again if repeat is on
        playButton.setImageResource(R.drawable.play);
        if (repeatEnabled) {
            playSong();
        }
        if (playCount < 1) {
            playSong();
            playCount++;
        }
    }

    /**
     * Order matters: views are found after setContentView, resourceLocal and appHelper exist
     * before playSong starts polling, and the completion listener is set before the first track
     * can end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_song_play);
        dropAnimationView = findViewById(R.id.drop_animation_view);
        dropAnimationView.setDrawables(R.drawable.flower, R.drawable.flower1,
                R.drawable.flower2, R.drawable.flower3, R.drawable.flower, R.drawable.flower);
        // resourceLocal starts in English, so the verses are English until a language button
        // switches them.
        applyLocale("en");
        repeatButton = findViewById(R.id.btnRepeat);
        playButton = findViewById(R.id.btnPlay);
        ImageButton btnMenu = findViewById(R.id.btnMenu);
        FrameLayout imageGodLayout = findViewById(R.id.image_god);
        countView = findViewById(R.id.textViewCount);
        shlokView = findViewById(R.id.textViewShlok);
        ImageButton btnEnglish = findViewById(R.id.btntext1);
        ImageButton btnMarathi = findViewById(R.id.btntext2);
        imageDiya = findViewById(R.id.imageDiya);
        ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);
        // The diya orbits 120 pixels around its own layout centre.
        diyaAnimation = new OrbitAnimation(imageDiya, 120.0f);
        startDiyaAnimation();
        AdView mAdView = findViewById(R.id.adView);
        // The listed device id receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("E78AF4C3B7CD3C01FE73C7B3EBE0EDFF").build();
        mAdView.loadAd(adRequest);
        //*** initialize the media player and fill immediately with first song
        imageGodLayout.setBackgroundResource(R.drawable.slide_show);
        // The cast needs slide_show to be an animation-list drawable; anything else throws
        // ClassCastException.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageGodLayout.getBackground();
        frameAnimation.start();
        url = "song.mp3";
        mediaPlayer = new MediaPlayer();
        //*** retrieve the audio manager and request audio focus
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Later focus changes arrive at onAudioFocusChange.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        appHelper = new AppHelper(getApplicationContext());
        //*** prepare that we will run method when the track is done
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
        }
        playSong();
        //*** finalize the play button listener
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pausePlayback();
                    playButton.setImageResource(R.drawable.play);
                } else {
                    if (!isPrepared) {
                        playSong();
                        return;
                    }
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.pause);
                }
            }
        });
        // Each tap flips the flag, toast and icon, and in either direction also asks for a "text"
        // interstitial, shown once loaded.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatEnabled) {
                    repeatEnabled = false;
                    Toast.makeText(getApplicationContext(), "Repeat is OFF", Toast.LENGTH_SHORT).show();
                    repeatButton.setImageResource(R.drawable.btn_repeat);
                } else {
                    repeatEnabled = true;
                    Toast.makeText(getApplicationContext(), "Repeat is ON", Toast.LENGTH_SHORT).show();
                    repeatButton.setImageResource(R.drawable.btn_repeat_focused);
                }
                appHelper.showInterstitialAd("text");
            }
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowMenu(v);
            }
        });
        // The tap is ignored when LocaleHelper already reports "en", compared without case.
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocaleHelper.getLanguage(SongPlayActivity.this).equalsIgnoreCase("en")) {
                    return;
                } else {
                    switchLanguage("en");
                }
            }
        });
        // The tap is ignored when LocaleHelper already reports "mr", compared without case.
        btnMarathi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocaleHelper.getLanguage(SongPlayActivity.this).equalsIgnoreCase("mr")) {
                    return;
                } else {
                    switchLanguage("mr");
                }

            }
        });

    }

    /**
     * After onBackPressed, mediaPlayer is already null, so it is not released twice; focus is
     * handed back last.
     */
    @Override
    public void onDestroy() {
        /*get rid of the listener*/
        super.onDestroy();
        handler.removeCallbacks(updatePositionRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Seeking happens only when the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Polling stops during the drag so the verse label does not jump while the thumb moves.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(updatePositionRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing pending posts before scheduleProgress leaves one polling chain. Progress is
        // read as a percentage: 25 of a 120000 ms track gives 30000.
        handler.removeCallbacks(updatePositionRunnable);
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = appHelper.computeSeekPosition(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(currentPosition);
        scheduleProgress();
    }

}
