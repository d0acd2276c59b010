/*
 * Drives the menu under Robolectric by tapping camera coordinates and checking the results: sprite
 * positions read by reflection, the intents it starts, the saved toggles and the music player.
 * Most tests call launch first, which builds the activity and waits 1.3 s of main-looper time for
 * the slide-in; openSettings only works after that, since it taps the settings button and waits
 * out both slides. The controller and menu fields belong to one test and are destroyed after it.
 * Default preferences hold the sound and music flags. GameHelper's own preferences keep the
 * sign-in choice across two launches inside one test.
 */
package ua.in.gvg.catchme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menu (MainActivity): its slides, buttons, settings toggles, music and sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    // Centres of the buttons in their rows (top-left + half the size).
    private static final float[] SINGLE = {480, 240};
    /**
     * Each row's centre is the landing point plus half the button size: mPVASprite lands at (330,
     * 200), so SINGLE at (480, 240) means a 300 by 80 button, and MULTI and VOTE are that button
     * one and two rows (100 px each) lower.
     */
    private static final float[] MULTI = {480, 340};
    private static final float[] VOTE = {480, 440};
    /**
     * Settings lands at (80, 400) and exit at (800, 400), so both centres are 40 px in, which
     * makes these 80 by 80 buttons.
     */
    private static final float[] SETTINGS = {120, 440};
    private static final float[] EXIT = {840, 440};
    /**
     * The board buttons land at (660, 200), (660, 300) and (220, 300), so these centres are the
     * same 40 px offset.
     */
    private static final float[] SINGLE_BOARD = {700, 240};
    private static final float[] MULTI_BOARD = {700, 340};
    private static final float[] ACHIEVEMENTS = {260, 340};
    // On the settings screen.
    private static final float[] MUSIC = {540, 260};
    /**
     * The toggles land at (500, 220) and (500, 320) on the settings screen, giving these centres.
     */
    private static final float[] SOUND = {540, 360};
    /**
     * On the settings screen the exit sprite is reused at (440, 440), so its centre moves from
     * EXIT to here.
     */
    private static final float[] SETTINGS_EXIT = {480, 480};

    /**
     * Kept so tearDown can take the activity through the rest of its lifecycle; it stays null if a
     * test fails before building one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity menu;

    @After
    public void tearDown() {
        if (controller != null) {
            // stop runs GameHelper.onStop, which disconnects the client, and destroy ends the
            // activity before the next test builds another.
            controller.pause().stop().destroy();
        }
    }

    /** Launches the menu and lets it slide in (the last button lands at 1.2 s). */
    private void launch() {
        // Media clips must have a length before the activity creates its players.
        Play.host();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        menu = controller.get();
        // 1.3 s is 0.1 s past the 1.2 s landing of the last button.
        Play.idle(1.3);
    }

    private void tap(float[] at) {
        // The array holds the x and y of a button centre in camera pixels.
        Play.tap(menu, at[0], at[1]);
    }

    private ShadowActivity screen() {
        return shadowOf(menu);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MediaPlayer music() {
        // Reads the private backMusic field of the sounds singleton; it is null whenever music is
        // off.
        return Play.get(sounds.getInstance(), "backMusic");
    }

    private void assertAt(String sprite, float x, float y) {
        IEntity e = Play.get(menu, sprite);
        assertEquals(sprite + " x", x, e.getX(), 0.5f);
        assertEquals(sprite + " y", y, e.getY(), 0.5f);
    }

    private int tile(String toggle) {
        // Tile 0 shows on and tile 1 shows off, as the toggle test checks against the saved flags.
        return ((TiledSprite) Play.get(menu, toggle)).getCurrentTileIndex();
    }

    /** Settings button, then the settings slide (1 s out, then 1.3 s in). */
    private void openSettings() {
        tap(SETTINGS);
        // 2.4 s is the 1 s slide out plus the 1.3 s slide in, with 0.1 s to spare.
        Play.idle(2.4);
    }

    @Test
    public void menuSlidesIntoItsRows() {
        Play.host();
        // Built without launch so the position before any time passes can be checked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        menu = controller.get();
        assertAt("mPVASprite", 300, -200);
        Play.idle(0.5);
        // Half-way up from y = 550 to row 200.
        assertAt("mPVASprite", 330, 375);
        // 0.5 + 0.8 = 1.3 s in all, past the 1.2 s landing, so every button is in its row.
        Play.idle(0.8);
        assertAt("mPVASprite", 330, 200);
        assertAt("mPVWSprite", 330, 300);
        assertAt("mVoteSprite", 330, 400);
        assertAt("mSettingsSprite", 80, 400);
        assertAt("mExitSprite", 800, 400);
        assertAt("mSingleLeaderboardSprite", 660, 200);
        assertAt("mMultiLeaderboardSprite", 660, 300);
        assertAt("mArchivementsSprite", 220, 300);
        // The settings items stay off-screen.
        assertTrue(((IEntity) Play.get(menu, "mOnSoundSprite")).getX() < 0);
        assertTrue(((IEntity) Play.get(menu, "mText1")).getX() < 0);
    }

    @Test
    public void levelButtonsOpenTheLevelsAndLockTheMenuUntilItResumes() {
        launch();
        tap(SINGLE);
        // getNextStartedActivity removes the intent it returns, so a later null means nothing new
        // was started.
        assertEquals(pvaLevel.class.getName(), screen().getNextStartedActivity().getComponent().getClassName());
        // Locked while the level is in front: another button does nothing.
        tap(MULTI);
        assertNull(screen().getNextStartedActivity());
        // Going to the background and back resumes the menu, which is what unlocks it.
        controller.pause().stop().restart().resume();
        tap(MULTI);
        assertEquals(pvwLevel.class.getName(), screen().getNextStartedActivity().getComponent().getClassName());
        tap(SINGLE);
        // Opening the multiplayer level locks the menu again, just as the single-player one did.
        assertNull(screen().getNextStartedActivity());
    }

    @Test
    public void voteOpensTheStorePage() {
        launch();
        tap(VOTE);
        Intent store = screen().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ua.in.gvg.catchme", store.getDataString());
    }

    @Test
    public void exitOnTheMenuFinishes() {
        launch();
        tap(EXIT);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void settingsSlideInAndExitBringsTheMenuBack() {
        launch();
        tap(SETTINGS);
        // Mid-slide the vote button passes x = 15: a tap on it is blocked.
        Play.idle(0.5);
        assertAt("mVoteSprite", 15, 400);
        // At this moment the vote box spans x 15 to 315 and y 400 to 480, so (100, 440) is inside
        // it and only the lock stops the store page from opening.
        Play.tap(menu, 100, 440);
        assertNull(screen().getNextStartedActivity());
        // 0.5 + 1.9 = 2.4 s, the same wait openSettings uses.
        Play.idle(1.9);
        assertAt("mText1", 380, 150);
        assertAt("mText2", 300, 240);
        assertAt("mText3", 300, 340);
        assertAt("mOnMusicSprite", 500, 220);
        assertAt("mOnSoundSprite", 500, 320);
        assertAt("mExitSprite", 440, 440);
        // The menu buttons are parked at x = -300 while the settings are shown.
        assertAt("mPVASprite", -300, 200);
        assertAt("mSettingsSprite", -300, 400);

        tap(SETTINGS_EXIT);
        assertFalse(menu.isFinishing());
        // The settings leave in 1 s, then the menu rises: blocked until it lands.
        Play.idle(1.5);
        // 1.5 s is the 1 s exit slide plus half of the rise, so the button is again at the
        // half-way y of 375.
        assertAt("mPVASprite", 330, 375);
        // (480, 415) lies inside the single-player box (330 to 630, 375 to 455), so a level would
        // start if the menu were not locked.
        Play.tap(menu, 480, 415);
        assertNull(screen().getNextStartedActivity());
        // 1.5 + 0.8 = 2.3 s, past the 1 s exit plus the 1.2 s rise.
        Play.idle(0.8);
        assertAt("mText1", -300, 150);
        assertAt("mOnSoundSprite", -300, 320);
        assertAt("mPVASprite", 330, 200);
        assertAt("mExitSprite", 800, 400);
        // Unlocked, and exit quits again.
        tap(EXIT);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void soundAndMusicTogglesFlipSaveAndPlay() {
        launch();
        openSettings();
        // First launch: sound on (tile 0), music off (tile 1).
        assertEquals(0, tile("mOnSoundSprite"));
        assertEquals(1, tile("mOnMusicSprite"));

        tap(MUSIC);
        assertEquals(0, tile("mOnMusicSprite"));
        // The default is the opposite of the expected value, so a flag that was never written
        // fails the check.
        assertTrue(prefs().getBoolean("checkboxM", false));
        assertTrue(music().isPlaying());
        tap(MUSIC);
        assertEquals(1, tile("mOnMusicSprite"));
        assertFalse(prefs().getBoolean("checkboxM", true));
        // Turning music off drops the player itself, not just pausing it.
        assertNull(music());

        tap(SOUND);
        assertEquals(1, tile("mOnSoundSprite"));
        assertFalse(prefs().getBoolean("checkboxS", true));
        tap(SOUND);
        assertEquals(0, tile("mOnSoundSprite"));
        assertTrue(prefs().getBoolean("checkboxS", false));
    }

    @Test
    public void savedSettingsAreReadAtStart() {
        // commit writes the flags at once, before the menu reads them on create.
        prefs().edit().putBoolean("checkboxS", false).putBoolean("checkboxM", true).commit();
        launch();
        assertTrue(music().isPlaying());
        openSettings();
        assertEquals(1, tile("mOnSoundSprite"));
        assertEquals(0, tile("mOnMusicSprite"));
        // Sound off: neither the click nor the slide sound played.
        SoundPool pool = Play.get(sounds.getInstance(), "sp");
        // The shadow pool records every resource played, so a click or slide sound would show up
        // even with no audio output.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.movebutton));
    }

    @Test
    public void pauseStopsTheMusicAndResumeRestartsItOnlyWhenOn() {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects every MediaPlayer created from here on, including any made during
        // launch.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        prefs().edit().putBoolean("checkboxM", true).commit();
        launch();
        controller.pause();
        assertNull(music());
        // No track started at launch is left playing or holding its player.
        for (MediaPlayer player : players) {
            // END is the state a player reaches once it is released.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        controller.resume();
        assertTrue(music().isPlaying());
        // Music turned off in the settings: resume leaves it off.
        openSettings();
        tap(MUSIC);
        // With music off in the settings, a pause and resume must not create a player again.
        controller.pause().resume();
        assertNull(music());
    }

    @Test
    public void boardButtonsSignInOnTheFirstTapAndOpenTheirScreensOnTheNext() {
        launch();
        float[][] buttons = {SINGLE_BOARD, MULTI_BOARD, ACHIEVEMENTS};
        // null marks the achievements button, which checks a different action and extra.
        String[] boards = {"single_player_leaderboard", "multiplayer_leaderboard", null};
        for (int i = 0; i < 3; i++) {
            assertFalse(menu.getGameHelper().isSignedIn());
            tap(buttons[i]);
            // The first tap connects the client and shows no screen.
            assertTrue(menu.getGameHelper().isSignedIn());
            assertNull(screen().getNextStartedActivityForResult());
            tap(buttons[i]);
            ShadowActivity.IntentForResult shown = screen().getNextStartedActivityForResult();
            // Each board screen is started for a result with request code 0.
            assertEquals(0, shown.requestCode);
            if (boards[i] != null) {
                assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", shown.intent.getAction());
                assertEquals(boards[i], shown.intent.getStringExtra("leaderboardId"));
            } else {
                assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
                assertNotNull(shown.intent.getBundleExtra("achievements"));
            }
            // Signed out again for the next button's first tap.
            menu.getGameHelper().signOut();
        }
    }

    @Test
    public void signInLastsToTheNextLaunchAndThenOpensAtOnce() {
        launch();
        tap(ACHIEVEMENTS);
        // This first activity is destroyed here; launch then replaces controller, so tearDown only
        // destroys the second one.
        controller.pause().stop().destroy();
        launch();
        // The first tap set signedIn in the game_helper preferences; onStart of the new launch
        // reads it and connects.
        assertTrue(menu.getGameHelper().isSignedIn());
        tap(SINGLE_BOARD);
        assertEquals("single_player_leaderboard",
                screen().getNextStartedActivityForResult().intent.getStringExtra("leaderboardId"));
    }
}
