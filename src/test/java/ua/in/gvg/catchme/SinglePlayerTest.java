/*
 * Plays the single-player level against the computer, moving time forward in 20 ms ticks through
 * Play.idle. Private fields are read and set by reflection to jump straight to a state: teleported
 * bodies, a clock about to run out, chosen possession times. start builds the level, and startAs
 * rebuilds it until the random side is the one wanted. untilStarted, untilGrabbed and untilActive
 * poll with tick limits, so a stalled game fails instead of hanging. Times are in hundredths of a
 * second, and clock gives the text they should show. layout calls mapVariant, so it moves the
 * map's sprites before reading them back.
 */
package ua.in.gvg.catchme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Arrays;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The single-player level (pvaLevel) against the computer. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
    /**
     * Replaced by each start; the stop method destroys whichever one is current.
     */
    private ActivityController<pvaLevel> controller;
    private pvaLevel level;

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void placesLayoutCountsDownThenRunsClock() {
        start();
        // One tick lets the first frame place the sprites.
        tick();
        // The layout drawn is one of the five, told by where its speed-up stands, and all of it
        // (the sprites stand where their bodies are).
        maps map = level.mMap;
        // Where the speed-up stands in variants 0 to 4, which tells the variant drawn.
        float[][] speedUps = {{313, 1611}, {193, 962}, {781, 604}, {963, 999}, {2173, 1773}};
        int v = -1;
        IEntity su = map.mSpeedUpSprite;
        for (int i = 0; i < 5; i++) {
            if (su.getX() == speedUps[i][0] && su.getY() == speedUps[i][1]) v = i;
        }
        assertTrue("speed-up at an unknown place", v >= 0);
        float[] drawn = positions(map);
        // Applying the found variant again must leave every sprite where it already was.
        assertArrayEquals(layout(map, v), drawn, 0);

        assertEquals("3", text("m321Text"));
        assertEquals(" 2: 0: 0", text("textCountDown"));
        // "3" at start, "2" after 1.3 s, "1" after 2.5 s; the count is gone at 3.7 s.
        Play.idle(1.3);
        assertEquals("2", text("m321Text"));
        Play.idle(1.2);
        assertEquals("1", text("m321Text"));
        assertEquals(" 2: 0: 0", text("textCountDown"));
        Play.idle(1.2);
        // The countdown is gone and the clock runs, 100 ticks a second.
        assertEquals(4330, Play.<Text>get(level, "m321Text").getX(), 0);
        long t0 = Play.get(level, "mGameTime");
        // 12000 hundredths is two minutes, so a smaller value means the clock has started.
        assertTrue(t0 < 12000);
        Play.idle(1);
        long t1 = Play.get(level, "mGameTime");
        // One second takes exactly 100 off the clock.
        assertEquals(t0 - 100, t1);
        assertEquals(clock(t1), text("textCountDown"));
        // minutes:seconds:hundredths, padded with spaces
        Play.set(level, "mGameTime", 6545L);
        // One tick takes 2 hundredths, giving 6543: 6543 / 6000 = 1 minute, 6543 / 100 % 60 = 5
        // seconds, 6543 % 100 = 43.
        tick();
        assertEquals(" 1: 5:43", text("textCountDown"));
    }

    @Test
    public void joystickMovesOwnPlayerOnceCountdownEndsOnEitherSide() {
        for (boolean up : new boolean[] {true, false}) {
            startAs(up);
            IEntity mine = Play.get(level, up ? "mUpPlayerSprite" : "mDownPlayerSprite");
            float x0 = mine.getX();
            float y0 = mine.getY();
            // Full right on the stick, already during the countdown.
            Play.touch(level, MotionEvent.ACTION_DOWN, 816, 428);
            // 80 px right of the 816 centre is a full throw.
            Play.touch(level, MotionEvent.ACTION_MOVE, 896, 428);
            // 3.4 s is still inside the countdown, so the held stick has no effect yet.
            Play.idle(3.4);
            assertEquals(x0, mine.getX(), 0);
            untilStarted();
            Play.idle(0.5);
            // Half a second at full throw covers more than 150 px.
            assertTrue(mine.getX() > x0 + 150);
            assertEquals(y0, mine.getY(), 0);
            // The camera follows, 140 px ahead.
            assertEquals(mine.getX() + 140, Play.<Camera>get(level, "mCamera").getCenterX(), 0.01);
            // Let go: the player stops.
            Play.touch(level, MotionEvent.ACTION_UP, 896, 428);
            Play.idle(0.2);
            float x1 = mine.getX();
            Play.idle(0.5);
            assertEquals(x1, mine.getX(), 0.01);
            // Full left into the left wall: it stops the player, bouncing, at the map's edge.
            body(up).setTransform(3, body(up).getPosition().y, 0);
            Play.touch(level, MotionEvent.ACTION_DOWN, 816, 428);
            Play.touch(level, MotionEvent.ACTION_MOVE, 736, 428);
            float least = x1;
            for (int n = 0; n < 25; n++, tick()) least = Math.min(least, mine.getX());
            // The lowest x seen over 25 ticks stays between 0 and 3: the wall stops the player
            // before the edge.
            assertTrue(least >= 0 && least < 3);
        }
    }

    @Test
    public void computerChasesBallGrabsItAndFleesOnEitherSide() {
        for (boolean up : new boolean[] {true, false}) {
            startAs(up);
            untilStarted();
            Body mine = body(up);
            Body his = body(!up);
            // Up to 500 ticks, which is 10 s of play.
            untilGrabbed();
            // The computer reached the ball first; the ball is pinned on it.
            assertEquals(!up, Play.<Boolean>get(level, "mUpPlayerHaveBall"));
            assertNotNull(Play.get(level, "mJoint"));
            Body ball = Play.get(level, "mBallBody");
            assertEquals(0, ball.getPosition().dst(his.getPosition()), 0.05);
            // It runs away from me with it (along x; in y the map's edge rules may turn it), and
            // its possession time counts.
            float d0 = Math.abs(his.getPosition().x - mine.getPosition().x);
            Play.idle(0.6);
            assertTrue(Math.abs(his.getPosition().x - mine.getPosition().x) > d0 + 3);
            assertEquals(0, ball.getPosition().dst(his.getPosition()), 0.1);
            long his0 = Play.get(level, up ? "mDownPlayerTime" : "mUpPlayerTime");
            // At least 60 hundredths, the 0.6 s just waited, have counted for the holder.
            assertTrue(his0 >= 60);
            assertEquals(clock(his0), text(up ? "textDownPlayerTime" : "textUpPlayerTime"));
            assertEquals(" 0: 0: 0", text(up ? "textUpPlayerTime" : "textDownPlayerTime"));
        }
    }

    @Test
    public void touchPassesBallThenLocksPassesFor06s() {
        start();
        untilStarted();
        untilGrabbed();
        boolean up = me();
        Body mine = body(up);
        Body his = body(!up);
        Body ball = Play.get(level, "mBallBody");
        String myTime = up ? "mUpPlayerTime" : "mDownPlayerTime";
        String hisTime = up ? "mDownPlayerTime" : "mUpPlayerTime";
        // The holder at this point is the computer, because untilGrabbed waited for its grab.
        boolean holder = Play.get(level, "mUpPlayerHaveBall");
        int first = -1;
        int second = -1;
        long mine0 = 0;
        long his0 = 0;
        // Keep the players touching for 40 ticks (0.8 s).
        for (int i = 0; i < 40; i++) {
            Vector2 p = his.getPosition();
            // Kept 1.5 m to the right of the other player every tick so the bodies stay in
            // contact.
            mine.setTransform(p.x + 1.5f, p.y, 0);
            mine.setLinearVelocity(0, 0);
            his.setLinearVelocity(0, 0);
            tick();
            boolean now = Play.get(level, "mUpPlayerHaveBall");
            if (now == holder) continue;
            holder = now;
            if (first < 0) {
                first = i;
                // Passed to me: the ball is on me and my time counts from now.
                assertEquals(up, now);
                assertEquals(0, ball.getPosition().dst(mine.getPosition()), 0.01);
                mine0 = Play.get(level, myTime);
                his0 = Play.get(level, hisTime);
            } else if (second < 0) {
                second = i;
                // My time grows by 2 hundredths per tick held: 30 ticks between the passes add 60.
                assertEquals(mine0 + 2 * (second - first), (long) Play.get(level, myTime));
                assertEquals(his0, (long) Play.get(level, hisTime));
            } else {
                fail("passed a third time at tick " + i);
            }
        }
        assertTrue(first <= 1);
        // The pass back comes about 30 ticks later (0.6 s, within one tick), so no pass happens
        // during the lock.
        assertEquals(30, second - first, 1);
        assertEquals(clock(Play.get(level, myTime)), text(up ? "textUpPlayerTime" : "textDownPlayerTime"));
    }

    @Test
    public void speedUpDownCountOnceAndTornadoTeleports() {
        start();
        boolean up = me();
        Body mine = body(up);
        Body speedUp = Play.get(level, "mSpeedUpBody");
        Body speedDown = Play.get(level, "mSpeedDownBody");
        Body tornado = Play.get(level, "mTornadoBody");
        // During the countdown nobody else moves: drive onto the speed-up, then the speed-down.
        onto(mine, speedUp);
        // The pickup time, used later to measure when the speed-up wears off.
        long picked = SystemClock.uptimeMillis();
        // Taking the speed-up doubles the force from 20 to 40.
        assertEquals(40, kForce(), 0);
        assertFalse(speedUp.isActive());
        onto(mine, speedDown);
        assertEquals(20, kForce(), 0);
        assertFalse(speedDown.isActive());

        // Mine, then the computer's: each shrinks, is put on a random whole metre, grows back.
        untilStarted();
        int n;
        for (boolean side : new boolean[] {up, !up}) {
            Body b = body(side);
            IEntity sprite = Play.get(level, side ? "mUpPlayerSprite" : "mDownPlayerSprite");
            onto(b, tornado);
            assertFalse(tornado.isActive());
            // Up to 75 ticks (1.5 s) for the body to be put on a whole-metre spot.
            for (n = 0; !whole(b.getPosition()) && n < 75; n++) tick();
            assertTrue("not teleported", whole(b.getPosition()));
            // Just after the teleport the sprite is still shrunk, below a tenth of its size.
            assertTrue(sprite.getScaleX() < 0.1f);
            // Landed on the tornado itself, it would start again once back on: step aside.
            Vector2 at = b.getPosition();
            // A body within 2.2 m of the tornado is moved 5 m aside so it does not set it off
            // again.
            if (at.dst(tornado.getPosition()) < 2.2f) b.setTransform(at.x + 5, at.y, 0);
            // 1.1 s is enough for the sprite to grow back to full size.
            Play.idle(1.1);
            assertEquals(1, sprite.getScaleX(), 0);
            assertTrue(tornado.isActive());
            assertTrue(Play.<Boolean>get(level, "mStartGame"));
        }

        // ~21 s after its pickup each effect ends, the speed-up first: it halves the speed back,
        // the speed-down doubles it back.
        float[] k = untilActive(speedUp);
        assertEquals(k[0] / 2, k[1], 0);
        // The speed-up turns back on 20.9 s after pickup, within 0.1 s.
        assertEquals(20900, SystemClock.uptimeMillis() - picked, 100);
        assertFalse(speedDown.isActive());
        k = untilActive(speedDown);
        assertEquals(k[0] * 2, k[1], 0);
        // The match goes on.
        long t = Play.get(level, "mGameTime");
        Play.idle(0.1);
        // 0.1 s takes 10 hundredths off the clock.
        assertEquals(t - 10, (long) Play.get(level, "mGameTime"));
    }

    @Test
    public void matchEndsWithWinRecordLeaderboardThenReloadRestarts() {
        // Signed in, so the final score also reaches the single-player leaderboard.
        RuntimeEnvironment.getApplication().getSharedPreferences("game_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("signedIn", true).commit();
        start();
        untilStarted();
        boolean up = me();
        Scene game = Play.get(level, "scene");
        // 118 s into the round, the game scene is still shown.
        Play.idle(118);
        assertSame(game, level.getEngine().getScene());
        // Near the end, I lead.
        Play.set(level, up ? "mUpPlayerTime" : "mDownPlayerTime", 9000L);
        Play.set(level, up ? "mDownPlayerTime" : "mUpPlayerTime", 0L);
        // 2.5 s covers the rest of the two minutes.
        Play.idle(2.5);
        assertSame(Play.get(level, "mFinalScene"), level.getEngine().getScene());
        assertEquals(" 0: 0: 0", text("textCountDown"));
        assertEquals("YOU WIN!", text("mWinText"));
        long upTime = Play.get(level, "mUpPlayerTime");
        long downTime = Play.get(level, "mDownPlayerTime");
        long mine = up ? upTime : downTime;
        assertEquals(clock(upTime), text("mFinTextUpPlayerTime"));
        assertEquals(clock(downTime), text("mFinTextDownPlayerTime"));
        assertEquals(400, Play.<Text>get(level, "mFinTextUpPlayerTime").getX(), 0);
        assertEquals(400, Play.<Text>get(level, "mFinTextDownPlayerTime").getX(), 0);
        // The single-player record is saved under r as my possession time.
        assertEquals(mine, prefs().getInt("r", 0));
        GoogleApiClient client = level.getGameHelper().getApiClient();
        assertEquals(mine, Games.Leaderboards.getLeaderboardIntent(client, "single_player_leaderboard")
                .getBundleExtra("scores").getLong(Games.Players.getCurrentPlayerId(client)));

        // Reload: a new round from the start.
        Play.tap(level, 650, 440);
        // Reload keeps the same scene object and starts a new countdown in it.
        assertSame(game, level.getEngine().getScene());
        assertEquals(" 2: 0: 0", text("textCountDown"));
        assertEquals("3", text("m321Text"));
        assertNotNull(Play.<Camera>get(level, "mCamera").getHUD().getChildScene());
        assertNull(Play.get(level, "mJoint"));
        assertFalse(Play.<Boolean>get(level, "mBallIsGrabbed"));
        Play.idle(1);
        // After reload, the players and the ball go back to these starting points in metres.
        assertEquals(new Vector2(45, 7), body(true).getPosition());
        assertEquals(new Vector2(45, 54), body(false).getPosition());
        assertEquals(new Vector2(62, 31), Play.<Body>get(level, "mBallBody").getPosition());
        untilStarted();
        Play.idle(1);
        assertTrue(text("textCountDown").startsWith(" 1:59:"));
    }

    @Test
    public void tieLosesAndOnlyBetterWinIsSavedOnEitherSide() {
        for (boolean up : new boolean[] {true, false}) {
            // Raised by 1000 over what the last pass left: the first pass starts at 1000, and the
            // second at 1001 + 1000 = 2001.
            int record = prefs().getInt("r", 0) + 1000;
            prefs().edit().putInt("r", record).commit();
            startAs(up);
            // Speed-up taken in the countdown, still on when the round ends.
            Body speedUp = Play.get(level, "mSpeedUpBody");
            onto(body(up), speedUp);
            // A tie at record + 500 counts as a loss, so the record is not saved even though it is
            // higher.
            endRound(up, record + 500, record + 500);
            assertEquals("YOU LOST!", text("mWinText"));
            assertEquals(record, prefs().getInt("r", 0));
            // Reload takes it back: speed as before, the bonus at rest and on again.
            Play.tap(level, 650, 440);
            Play.idle(1);
            assertEquals(20, kForce(), 0);
            assertTrue(speedUp.isActive());
            assertEquals(1, level.mMap.mSpeedUpSprite.getScaleX(), 0);
            // A win below the record does not replace it.
            endRound(up, record - 1, 100);
            assertEquals("YOU WIN!", text("mWinText"));
            assertEquals(record, prefs().getInt("r", 0));
            Play.tap(level, 650, 440);
            // A win one above the record is saved.
            endRound(up, record + 1, record);
            assertEquals("YOU WIN!", text("mWinText"));
            assertEquals(record + 1, prefs().getInt("r", 0));
        }
        // Exit finishes the level.
        Play.tap(level, 310, 440);
        assertTrue(level.isFinishing());
    }

    @Test
    public void unknownVariantGetsLayoutZero() {
        start();
        maps map = level.mMap;
        float[] zero = layout(map, 0);
        // Out-of-range variants 5 and -1 give the same layout as 0.
        assertArrayEquals(zero, layout(map, 5), 0);
        assertArrayEquals(zero, layout(map, -1), 0);
        for (int v = 1; v < 5; v++) assertFalse(Arrays.equals(zero, layout(map, v)));
    }

    private void start() {
        controller = Play.level(pvaLevel.class);
        level = controller.get();
    }

    /** Starts levels until the local player is on the given side. */
    private void startAs(boolean up) {
        // Each start draws the side at random; 40 tries must hit the wanted side.
        for (int i = 0; i < 40; i++) {
            if (controller != null) controller.pause().stop().destroy();
            start();
            if (me() == up) return;
        }
        fail("side never drawn");
    }

    /** Plays a round to its end right after the countdown, with the possession times given. */
    private void endRound(boolean up, long mine, long his) {
        untilStarted();
        // Two hundredths left is one tick, so the 0.04 s wait ends the round.
        Play.set(level, "mGameTime", 2L);
        Play.set(level, up ? "mUpPlayerTime" : "mDownPlayerTime", mine);
        Play.set(level, up ? "mDownPlayerTime" : "mUpPlayerTime", his);
        Play.idle(0.04);
        assertSame(Play.get(level, "mFinalScene"), level.getEngine().getScene());
        assertEquals(clock(up ? mine : his), text("mFinTextUpPlayerTime"));
        assertEquals(clock(up ? his : mine), text("mFinTextDownPlayerTime"));
    }

    private static void tick() {
        // One tick is 0.02 s, which is 2 hundredths on the clock.
        Play.idle(0.02);
    }

    private void untilStarted() {
        // Up to 250 ticks, 5 s, for the countdown to end.
        for (int i = 0; i < 250 && !Play.<Boolean>get(level, "mStartGame"); i++) tick();
        assertTrue(Play.<Boolean>get(level, "mStartGame"));
    }

    private void untilGrabbed() {
        for (int i = 0; i < 500 && !Play.<Boolean>get(level, "mBallIsGrabbed"); i++) tick();
        assertTrue(Play.<Boolean>get(level, "mBallIsGrabbed"));
    }

    /** Puts the body against another, lets two ticks pass and stops it. */
    private static void onto(Body body, Body target) {
        // Offset 1.5 m in x and 0.3 m in y, so the bodies touch in the next step.
        body.setTransform(target.getPosition().x + 1.5f, target.getPosition().y + 0.3f, 0);
        tick();
        tick();
        // Stopped so the body does not slide on past the target.
        body.setLinearVelocity(0, 0);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Ticks until the body is on again; gives the speed factor before and after that tick. */
    private float[] untilActive(Body b) {
        float before = kForce();
        // before keeps the value from the tick just before the body turned back on; the loop gives
        // up after 1500 ticks, 30 s.
        for (int n = 0; !b.isActive() && n < 1500; n++) {
            before = kForce();
            tick();
        }
        assertTrue(b.isActive());
        return new float[] {before, kForce()};
    }

    private boolean me() {
        return Play.get(level, "mIAmUpPlayer");
    }

    private Body body(boolean up) {
        return Play.get(level, up ? "mUpPlayerBody" : "mDownPlayerBody");
    }

    private float kForce() {
        return Play.get(level, "kForce");
    }

    private String text(String field) {
        return Play.<Text>get(level, field).getText().toString();
    }

    private static boolean whole(Vector2 p) {
        // Whole metres are how a tornado teleport is recognised.
        return p.x == Math.rint(p.x) && p.y == Math.rint(p.y);
    }

    private static String clock(long t) {
        // Worked: 6543 gives " 1: 5:43", each field padded to two characters.
        return String.format("%2d:%2d:%2d", t / 6000 % 60, t / 100 % 60, t % 100);
    }

    /** Where layout v puts the obstacles and bonuses. */
    private static float[] layout(maps map, int v) {
        // This moves the map's sprites to variant v, so later reads see that layout.
        map.mapVariant(v);
        return positions(map);
    }

    private static float[] positions(maps map) {
        // Two numbers per obstacle, then x and y for each of the three bonuses, hence the extra 6.
        float[] p = new float[2 * map.maxPrep + 6];
        for (int i = 0; i < map.maxPrep; i++) {
            p[2 * i] = map.mPrepSprite[i].getX();
            p[2 * i + 1] = map.mPrepSprite[i].getY();
        }
        IEntity[] bonus = {map.mSpeedUpSprite, map.mSpeedDownSprite, map.mTornadoSprite};
        for (int i = 0; i < 3; i++) {
            p[2 * map.maxPrep + 2 * i] = bonus[i].getX();
            p[2 * map.maxPrep + 2 * i + 1] = bonus[i].getY();
        }
        return p;
    }
}
