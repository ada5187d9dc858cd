package com.milaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waynell.library.DropAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SongPlayActivityTest {
    /**
     * Length in ms that the shadow player reports for every source; the repeat tests idle past it
     * to reach the track's end.
     */
    private static final int DURATION = 120500;
    private ActivityController<SongPlayActivity> controller;
    private SongPlayActivity activity;
    private MediaPlayer player;

    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer gets a length, and names a file by its offset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(DURATION, 0));
        // Descriptors are keyed by their offset, so a source the activity set from an asset and
        // one built by asset() compare equal when both point at the same offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        // setup() runs create, start and resume, so the track is already loaded and playing when a
        // test begins.
        controller = Robolectric.buildActivity(SongPlayActivity.class).setup();
        activity = controller.get();
        player = ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that comes due; this is
        // what moves the shadow player's position and the verse updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private DataSource asset(String name) throws IOException {
        // Builds the DataSource the shadow player records for that asset, so it can be compared
        // with getDataSource().
        try (AssetFileDescriptor afd = activity.getAssets().openFd(name)) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    private int icon(int buttonId) {
        // Resource id the button's current drawable was made from, for example R.drawable.pause
        // while the track plays.
        return shadowOf(((ImageButton) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    private void assertVerse(int shlokId, String count) {
        assertEquals(activity.getString(shlokId), ((TextView) activity.findViewById(R.id.textViewShlok)).getText().toString());
        // The counter reads the verse number over 8, for example 2/8; past the last verse it is
        // empty.
        assertEquals(count, ((TextView) activity.findViewById(R.id.textViewCount)).getText().toString());
    }

    private ShadowAudioManager audio() {
        return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
    }

    private ListView openMenu() {
        activity.findViewById(R.id.btnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu button shows a popup window whose content is a ListView of MenuItem rows.
        return (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the menu item with that title and returns the activity it started, if any. */
    private Intent tapMenuItem(int titleId) {
        ListView list = openMenu();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(activity.getString(titleId))) {
                // Every row with a matching title is clicked; when no title matches, nothing is
                // clicked.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no activity was started; reading it also removes it, so each call sees only
        // the next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openingPlaysTheTrackWithItsAnimationsAdAndFocus() throws IOException {
        assertTrue(player.isPlaying());
        assertEquals(asset("song.mp3"), shadowOf(player).getDataSource());
        assertEquals(R.drawable.pause, icon(R.id.btnPlay));
        Animation diya = activity.findViewById(R.id.imageDiya).getAnimation();
        assertTrue(diya instanceof OrbitAnimation);
        assertEquals(8000, diya.getDuration());
        assertEquals(Animation.INFINITE, diya.getRepeatCount());
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.image_god).getBackground()).isRunning());
        // One AdView log means the banner requested exactly one ad.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        // The activity itself must be the focus listener; the focus and leaving tests rely on
        // that.
        assertSame(activity, audio().getLastAudioFocusRequest().listener);
    }

    @Test
    public void verseTextFollowsTheTrack() {
        // At 0.1 s the track is in verse 1; after a further 30 s, at 30.1 s, it has passed 26971
        // ms, the start of verse 2.
        idle(100);
        assertVerse(R.string.shlok1, "1/8");
        idle(30000);
        assertVerse(R.string.shlok2, "2/8");
    }

    @Test
    public void verseBoundariesAndTheEnd() {
        // Each row is position in ms, verse and verse number. 26970 is the last ms of verse 1 and
        // 26971 the first of verse 2; 117904 is the last ms of verse 8.
        int[][] cases = {{26970, R.string.shlok1, 1}, {26971, R.string.shlok2, 2},
                {100000, R.string.shlok7, 7}, {117904, R.string.shlok8, 8}};
        for (int[] c : cases) {
            // Pausing first keeps the position fixed while idle lets the verse update run.
            player.pause();
            player.seekTo(c[0]);
            idle(100);
            assertVerse(c[1], c[2] + "/8");
        }
        // From 117905 ms to the end, the finish text shows and the counter is empty.
        player.seekTo(117905);
        idle(100);
        assertVerse(R.string.shlokFinish, "");
    }

    @Test
    public void playButtonPausesResumesAndLoadsWhatWasNeverLoaded() {
        View play = activity.findViewById(R.id.btnPlay);
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.btnPlay));
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.btnPlay));

        // After 5 s of play the track is paused and isPrepared is cleared. The next tap must load
        // the track anew and play from 0 rather than resume at 5 s.
        idle(5000);
        play.performClick();
        activity.isPrepared = false;
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void repeatTogglesAndReplaysTheTrackAtItsEnd() {
        View repeat = activity.findViewById(R.id.btnRepeat);
        repeat.performClick();
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_repeat_focused, icon(R.id.btnRepeat));
        // Idles to 100 ms past the end. With repeat on, the track starts over, so its position is
        // back under 1 s. By then the interstitial has been shown with the text-and-image unit id.
        idle(DURATION - player.getCurrentPosition() + 100);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
        assertEquals("show " + activity.getString(R.string.interstitial_ad_unit_id_text_image),
                ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);

        repeat.performClick();
        assertEquals("Repeat is OFF", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_repeat, icon(R.id.btnRepeat));
        // With repeat off, a whole length plus 100 ms reaches the end wherever the track was, and
        // the track stays stopped.
        idle(DURATION + 100);
        assertFalse(player.isPlaying());
    }

    @Test
    public void languageButtonsSwitchTheVerseAndTheChoiceIsKept() {
        activity.findViewById(R.id.btntext2).performClick();
        idle(100);
        // The second language button swaps in the Marathi verse text.
        assertTrue(((TextView) activity.findViewById(R.id.textViewShlok)).getText().toString().startsWith("प्रणम्य"));
        // A new activity, built but not yet created, already has an mr locale in its resources, so
        // the choice outlived this activity.
        SongPlayActivity next = Robolectric.buildActivity(SongPlayActivity.class).get();
        assertEquals("mr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());

        activity.findViewById(R.id.btntext1).performClick();
        idle(100);
        // The first button brings back the English verse 1; only 200 ms of play have passed, so
        // the counter still reads 1/8.
        assertVerse(R.string.shlok1, "1/8");
    }

    @Test
    public void tappingTheLanguageInUseChangesNothing() {
        // resourceLocal must stay the same object, so no localized resources are rebuilt for the
        // language already shown.
        Object resources = ReflectionHelpers.getField(activity, "resourceLocal");
        activity.findViewById(R.id.btntext1).performClick();
        assertSame(resources, ReflectionHelpers.getField(activity, "resourceLocal"));
    }

    @Test
    public void seekBarMovesTheTrackAndTheVerseFollows() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // Progress 50 must land the track in verse 4; the verse text changes only once the looper
        // runs.
        seekBar.setProgress(50);
        listener.onStopTrackingTouch(seekBar);
        idle(100);
        assertVerse(R.string.shlok4, "4/8");
    }

    /** Taps the button and checks that its sound plays on its own player, the track untouched. */
    private void assertTapPlays(int buttonId, String sound) throws IOException {
        // Plays 5 s first so the track has a position that the tap must not move back.
        idle(5000);
        int position = player.getCurrentPosition();
        activity.findViewById(buttonId).performClick();
        MediaPlayer soundPlayer = ReflectionHelpers.getField(activity, "soundPlayer");
        // The sound needs a second player, so the track player keeps its source and position.
        assertNotSame(player, soundPlayer);
        assertTrue(soundPlayer.isPlaying());
        assertEquals(asset(sound), shadowOf(soundPlayer).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= position);
    }

    @Test
    public void bellRingsOnItsOwnPlayer() throws IOException {
        assertTapPlays(R.id.btnBell, "soundbell.mp3");
    }

    @Test
    public void conchSoundsOnItsOwnPlayer() throws IOException {
        assertTapPlays(R.id.btnShanka, "soundshankh.mp3");
    }

    @Test
    public void flowerButtonStartsThenStopsTheDrop() {
        DropAnimationView drop = activity.findViewById(R.id.drop_animation_view);
        View flower = activity.findViewById(R.id.btnFlower);
        flower.performClick();
        // Six drops means six drawables were set, one falling view each. Each drop repeats
        // endlessly until the second tap clears them.
        assertEquals(6, drop.getChildCount());
        assertEquals(Animation.INFINITE, drop.getChildAt(0).getAnimation().getRepeatCount());
        flower.performClick();
        assertEquals(0, drop.getChildCount());
    }

    @Test
    public void allNamesOpensTheListOfNames() {
        activity.findViewById(R.id.btnAllNames).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllNamesActivity.class.getName(), next.getComponent().getClassName());
        ListView names = Robolectric.buildActivity(AllNamesActivity.class, next).setup().get()
                .findViewById(R.id.listNames);
        // The names screen lists 12 entries, starting with Vakratunda.
        assertEquals(12, names.getCount());
        assertEquals("Vakratunda", names.getItemAtPosition(0).toString());
    }

    private void assertMenuItemViews(int titleId, String uri) {
        Intent view = tapMenuItem(titleId);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getDataString());
    }

    @Test
    public void rateOpensTheMarketPage() {
        assertMenuItemViews(R.string.item_rate, "market://details?id=com.milaza");
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAMarketApp() {
        // checkActivities(true) makes starting an intent fail when no activity handles it. Only a
        // browser for https is registered, so the market: intent fails and the app must fall back
        // to the https store page.
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertMenuItemViews(R.string.item_rate, "https://play.google.com/store/apps/details?id=com.milaza");
    }

    @Test
    public void shareOffersTheStoreLink() {
        Intent chooser = tapMenuItem(R.string.item_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text ends with the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.milaza"));
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        assertMenuItemViews(R.string.item_more, "https://play.google.com/store/apps/developer?id=Example+Developer");
    }

    @Test
    public void feedbackWritesAMailWithTheVersion() {
        Intent mail = tapMenuItem(R.string.item_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.email_id)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject joins the app name, the installed versionName 1.0 and the Android release.
        assertEquals(activity.getString(R.string.app_name) + " Feedback: 1.0 (Android " + Build.VERSION.RELEASE + ")",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With no mail app the user is told so, and the app keeps running.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Now no activity handles mailto:, so nothing is started and a toast tells the user.
        assertNull(tapMenuItem(R.string.item_feedback));
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckTellsTheResult() {
        tapMenuItem(R.string.item_update);
        // AppUpdater.latestVersion is null here, so the manual check finds nothing newer and
        // toasts the installed version. That toast is posted to a handler, which the idle in
        // tapMenuItem runs.
        assertEquals("You have the latest version (1.0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactOpensTheContactScreen() {
        Intent contact = tapMenuItem(R.string.item_contact);
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class, contact).setup().get();
        // The contact screen's root view is a TextView that shows the mail address.
        TextView email = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.email_id), email.getText().toString());
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhatTheLossPaused() {
        AudioManager.OnAudioFocusChangeListener focus = audio().getLastAudioFocusRequest().listener;
        // A transient loss pauses the track and shows the play icon; the gain that follows resumes
        // it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.btnPlay));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.btnPlay));

        // This time the user pauses before the loss, so the gain must leave the track paused.
        activity.findViewById(R.id.btnPlay).performClick();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player.isPlaying());
    }

    @Test
    public void leavingStopsPollingBeforeReleaseAndAbandonsFocus() {
        activity.onBackPressed();
        // Idling a second after back runs any polling still pending once the activity is
        // finishing; a failure there fails the test.
        idle(1000);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroy must give up audio focus for the same listener that requested it.
        assertSame(activity, audio().getLastAbandonedAudioFocusListener());
    }
}
