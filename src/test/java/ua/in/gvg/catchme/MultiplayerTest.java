/*
 * Plays the multiplayer level with several pvwLevel activities in one process, each with its own
 * GoogleApiClient. A test writes the sign-in flag into the game_helper preferences, starts a
 * waiting player, then meet keeps starting players until one lands on the other side. Private
 * fields are read and written through Play to take shortcuts: moving bodies, shortening mGameTime,
 * reading the outgoing message bytes. Every controller goes into the started list so closeAll can
 * destroy them all. The close overloads keep that list in step when a test ends a player early. In
 * the messages read, the first byte is the type (1 a move, 3 a tornado hit) and the bytes after it
 * are big-endian numbers.
 */
package ua.in.gvg.catchme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The multiplayer level: two pvwLevel activities meet in the in-process room server. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    /**
     * aWinIsRecordedAndSubmitted expects each of these counts to go up by one for a single win.
     */
    private static final String[] ACHIEVEMENTS = {"5_wins", "50_wins", "100_wins", "200_wins", "500_wins"};

    /**
     * Kept in start order; closeAll works from the end.
     */
    private final List<ActivityController<pvwLevel>> started = new ArrayList<>();

    @After
    public void closeAll() {
        // Every client leaves the static room pool.
        while (!started.isEmpty()) {
            // close removes the controller from the list, so the loop ends once every player is
            // gone.
            close(started.get(started.size() - 1));
        }
    }

    private static void signIn(boolean signedIn) {
        // Writes the same preferences file and key GameHelper.onStart reads, so the next level
        // connects on start, or not.
        RuntimeEnvironment.getApplication().getSharedPreferences("game_helper", Context.MODE_PRIVATE)
                .edit().putBoolean("signedIn", signedIn).commit();
    }

    private ActivityController<pvwLevel> start() {
        // Play.level sets up the media length and the sounds before building the level.
        ActivityController<pvwLevel> c = Play.level(pvwLevel.class);
        started.add(c);
        return c;
    }

    private void close(ActivityController<pvwLevel> c) {
        // Removed first so closeAll never destroys the same controller twice.
        started.remove(c);
        c.pause().stop().destroy();
    }

    private void close(pvwLevel a) {
        for (ActivityController<pvwLevel> c : started) {
            if (c.get() == a) {
                close(c);
                // Returning right after close matters, because close changes the list being
                // iterated.
                return;
            }
        }
    }

    /** A signed-in player waiting in a room. */
    private pvwLevel waiting() {
        signIn(true);
        pvwLevel first = start().get();
        // 0.1 s gives the connection and the room join time to run on the main looper.
        Play.idle(0.1);
        return first;
    }

    /** Starts players until one of the other side comes; returns {up, down}, both in the game. */
    private pvwLevel[] meet(pvwLevel first) {
        boolean up = Play.get(first, "mIAmUpPlayer");
        while (true) {
            ActivityController<pvwLevel> c = start();
            // The cast makes the reflected value unbox to boolean before it is compared with up.
            if ((Boolean) Play.get(c.get(), "mIAmUpPlayer") != up) {
                Play.idle(0.1);
                // The result is always {up, down}, whichever of the two was the waiting player.
                return up ? new pvwLevel[] {first, c.get()} : new pvwLevel[] {c.get(), first};
            }
            close(c); // same side: no match
        }
    }

    private static String text(pvwLevel a, String field) {
        return ((Text) Play.get(a, field)).getText().toString();
    }

    private static Scene scene(pvwLevel a) {
        return a.getEngine().getScene();
    }

    private static Body body(pvwLevel a, String field) {
        return Play.get(a, field);
    }

    private static float[] xy(pvwLevel a, String field) {
        IEntity e = Play.get(a, field);
        return new float[] {e.getX(), e.getY()};
    }

    private static void setBoth(pvwLevel[] p, String field, Object value) {
        Play.set(p[0], field, value);
        Play.set(p[1], field, value);
    }

    /** Puts the player's own body on the ball (between ticks): it grabs it in the next steps. */
    private static void grabBall(pvwLevel a, String playerBody) {
        Vector2 ball = body(a, "mBallBody").getPosition();
        // Places the player 1.5 m left of the ball at the same height, close enough for contact in
        // the next physics steps.
        body(a, playerBody).setTransform(ball.x - 1.5f, ball.y, 0);
    }

    private static int rg() {
        // The multiplayer record lives under rg in the default preferences; 0 means none.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("rg", 0);
    }

    private static Bundle achievements(pvwLevel a) {
        // The achievement counts come back in the achievements bundle extra of the achievements
        // intent.
        return Games.Achievements.getAchievementsIntent(a.getGameHelper().getApiClient())
                .getBundleExtra("achievements");
    }

    private static boolean near(Body b, float x, float y) {
        // Positions count as equal within a thousandth of a metre on each axis.
        return Math.abs(b.getPosition().x - x) < 1e-3 && Math.abs(b.getPosition().y - y) < 1e-3;
    }

    @Test
    public void twoPlayersMeetBuildOneLayoutAndCountDown() {
        pvwLevel first = waiting();
        assertEquals(" SEARCHING FOR OPPONENT", text(first, "mMessegeText"));
        // While waiting, the engine shows the message scene instead of the game scene.
        assertSame(Play.get(first, "mMessegeScene"), scene(first));

        pvwLevel[] p = meet(first);
        assertEquals((String) Play.get(p[0], "mRoomId"), Play.get(p[1], "mRoomId"));
        maps up = p[0].mMap;
        maps down = p[1].mMap;
        // The down player built the up player's variant from message 2.
        assertNotEquals(-450f, down.mPrepSprite[0].getX(), 0f);
        // Every obstacle, as well as the tornado below, must stand in the same place on both
        // sides.
        for (int i = 0; i < up.maxPrep; i++) {
            assertEquals(up.mPrepSprite[i].getX(), down.mPrepSprite[i].getX(), 0f);
            assertEquals(up.mPrepSprite[i].getY(), down.mPrepSprite[i].getY(), 0f);
        }
        assertEquals(up.mTornadoSprite.getX(), down.mTornadoSprite.getX(), 0f);
        assertEquals(up.mTornadoSprite.getY(), down.mTornadoSprite.getY(), 0f);

        String[] counts = {"3", "2", "1"};
        for (String count : counts) {
            // The checks fall at 0.6, 1.8 and 3.0 s after meeting, each in the middle of a count
            // step, while the clock still reads 2:00.
            Play.idle(0.6);
            for (pvwLevel a : p) {
                assertSame(Play.get(a, "scene"), scene(a));
                assertEquals(count, text(a, "m321Text"));
                assertEquals(" 2: 0: 0", text(a, "textCountDown"));
            }
            Play.idle(0.6);
        }
        // 3.6 + 0.5 = 4.1 s after meeting, the clock has run under two minutes.
        Play.idle(0.5);
        for (pvwLevel a : p) {
            assertTrue(text(a, "textCountDown").startsWith(" 1:59:"));
        }
    }

    @Test
    public void movesAndTornadoHitsReachTheOtherSide() {
        pvwLevel[] p = meet(waiting());
        pvwLevel up = p[0];
        pvwLevel down = p[1];
        // 3.7 s is past the 3.6 s that the other tests allow for the countdown.
        Play.idle(3.7);

        // The down player pushes its stick left and down by half: the up side moves its copy.
        Play.touch(down, MotionEvent.ACTION_DOWN, 816, 428);
        // The stick centre is (816, 428) and a full throw is 80 px, so this 40 px left and 40 px
        // down is half, giving the copy a velocity of -10 in x and +10 in y.
        Play.touch(down, MotionEvent.ACTION_MOVE, 776, 468);
        Body copy = body(up, "mDownPlayerBody");
        // Up to 10 ticks of 20 ms for the move message to arrive and be applied.
        for (int i = 0; i < 10 && copy.getLinearVelocity().isZero(); i++) {
            Play.idle(0.02);
        }
        assertEquals(-10f, copy.getLinearVelocity().x, 1e-4f);
        assertEquals(10f, copy.getLinearVelocity().y, 1e-4f);
        Play.touch(down, MotionEvent.ACTION_UP, 776, 468);

        // The up player's body is put against the tornado on its own side.
        Body own = body(up, "mUpPlayerBody");
        Vector2 tornado = body(up, "mTornadoBody").getPosition();
        // Stopped first so the body stays where it is put.
        own.setLinearVelocity(0, 0);
        own.setTransform(tornado.x, tornado.y - 1.8f, 0);
        // This is the level's own outgoing buffer, polled until its type byte turns to 3.
        byte[] sent = Play.get(up, "mMessege");
        for (int i = 0; i < 10 && sent[0] != 3; i++) {
            Play.idle(0.02);
        }
        assertEquals(3, sent[0]);
        // The wrap starts at index 1, so the two getInt calls read bytes 1 to 4 and 5 to 8 as
        // big-endian ints.
        ByteBuffer target = ByteBuffer.wrap(sent, 1, 8);
        int toX = target.getInt();
        int toY = target.getInt();

        // Both sides teleport the up player to that target after the shrink (1 s).
        Body other = body(down, "mUpPlayerBody");
        boolean ownThere = false;
        boolean otherThere = false;
        // 75 ticks is 1.5 s, enough for the 1 s shrink. Each hit is latched, so a body that
        // reaches the target still counts if it moves on afterwards.
        for (int i = 0; i < 75 && !(ownThere && otherThere); i++) {
            Play.idle(0.02);
            ownThere |= near(own, toX, toY);
            otherThere |= near(other, toX, toY);
        }
        assertTrue(ownThere);
        assertTrue(otherThere);
    }

    @Test
    public void speedBonusesCountOnceAndWearOff() {
        pvwLevel up = meet(waiting())[0];
        Body own = body(up, "mUpPlayerBody");
        // The speed-up doubles 20 to 40; the speed-down then halves that back to 20.
        float[] kForce = {40, 20};
        String[] bonuses = {"mSpeedUpBody", "mSpeedDownBody"};
        for (int i = 0; i < 2; i++) {
            Vector2 at = body(up, bonuses[i]).getPosition();
            own.setLinearVelocity(0, 0);
            own.setTransform(at.x, at.y - 1.8f, 0);
            Play.idle(0.1);
            // Switched off outside the step, after counting once: doubled, then halved.
            assertFalse(body(up, bonuses[i]).isActive());
            assertEquals(kForce[i], (float) Play.get(up, "kForce"), 0f);
            // Moved off the bonus, to (45, 7), so it is not picked up again.
            own.setTransform(45, 7, 0);
        }
        // Each effect ends about 21 s on, restoring the speed and its bonus; the match goes on.
        Play.idle(22);
        assertEquals(20f, (float) Play.get(up, "kForce"), 0f);
        assertTrue(body(up, "mSpeedUpBody").isActive());
        assertTrue(body(up, "mSpeedDownBody").isActive());
        assertSame(Play.get(up, "scene"), scene(up));
    }

    @Test
    public void aWinIsRecordedAndSubmitted() {
        pvwLevel[] p = meet(waiting());
        pvwLevel up = p[0];
        GoogleApiClient client = up.getGameHelper().getApiClient();
        String player = Games.Players.getCurrentPlayerId(client);
        Bundle before = achievements(up);
        assertEquals(0, rg());

        // The up player takes the ball and keeps it until the end, so all 250 hundredths go to it.
        grabBall(up, "mUpPlayerBody");
        setBoth(p, "mGameTime", 250L);
        // 3.6 s of countdown, 2.5 s for the 250 hundredths on the clock, and 0.2 s to spare.
        Play.idle(3.6 + 2.5 + 0.2);

        assertSame(Play.get(up, "mFinalScene"), scene(up));
        assertEquals("YOU WIN!", text(up, "mWinText"));
        assertEquals("YOU LOST!", text(p[1], "mWinText"));
        assertEquals(250L, (long) Play.get(up, "mUpPlayerTime"));
        // 250 hundredths gives an rg of 2, the same whole-second division as lead / 100 in the
        // opponent-left test.
        assertEquals(2, rg());
        Bundle after = achievements(up);
        for (String a : ACHIEVEMENTS) {
            assertEquals(a, before.getInt(a) + 1, after.getInt(a));
        }
        Bundle scores = Games.Leaderboards.getLeaderboardIntent(client, "multiplayer_leaderboard")
                .getBundleExtra("scores");
        // The leaderboard score for this player is the same 2.
        assertEquals(2L, scores.getLong(player));
    }

    @Test
    public void aReplayStartsOnlyWhenBothPressReload() {
        pvwLevel[] p = meet(waiting());
        // 50 hundredths makes the round 0.5 s long.
        setBoth(p, "mGameTime", 50L);
        Play.idle(3.6 + 0.5 + 0.2);
        for (pvwLevel a : p) {
            assertSame(Play.get(a, "mFinalScene"), scene(a));
        }

        // (650, 440) is the reload button; a player who presses alone only waits.
        Play.tap(p[0], 650, 440);
        assertEquals("< WAIT >", text(p[0], "mWinText"));
        Play.idle(1.0);
        assertSame(Play.get(p[0], "mFinalScene"), scene(p[0]));

        // The second press starts the replay on both sides.
        Play.tap(p[1], 650, 440);
        Play.idle(0.1);
        for (pvwLevel a : p) {
            assertSame(Play.get(a, "scene"), scene(a));
            assertEquals(" 2: 0: 0", text(a, "textCountDown"));
            assertEquals("3", text(a, "m321Text"));
        }
    }

    @Test
    public void aSignedOutPlayerSignsInAndSearches() {
        // With the flag off, the level connects by itself when it starts.
        signIn(false);
        pvwLevel a = start().get();
        Play.idle(0.1);
        assertTrue(a.getGameHelper().isSignedIn());
        assertEquals(" SEARCHING FOR OPPONENT", text(a, "mMessegeText"));
        // Signed in, so the reconnect button stays off the screen.
        assertEquals(-100f, xy(a, "mReconnectButtonSprite")[0], 0f);
    }

    @Test
    public void whenTheOpponentLeavesTheExitRecordsALead() {
        pvwLevel[] p = meet(waiting());
        pvwLevel down = p[1];
        grabBall(down, "mDownPlayerBody");
        // 1.5 s of possession after the countdown, so the lead is well over the 100 checked below.
        Play.idle(3.6 + 1.5);

        // The up player's activity stops: its client leaves the room.
        close(p[0]);
        Play.idle(0.1);
        assertSame(Play.get(down, "mMessegeScene"), scene(down));
        assertEquals("OPPONENT LEFT THE GAME", text(down, "mMessegeText"));
        // The leave button appears at (440, 410); the tap at (480, 450) below falls on it.
        assertEquals(440f, xy(down, "mOpponentLeftButtonSprite")[0], 0f);
        assertEquals(410f, xy(down, "mOpponentLeftButtonSprite")[1], 0f);

        long lead = Play.get(down, "mDownPlayerTime");
        assertTrue(lead >= 100);
        Play.tap(down, 480, 450);
        assertTrue(down.isFinishing());
        // Worked: a lead of 153 hundredths would be saved as 1.
        assertEquals(lead / 100, rg());
    }

    @Test
    public void shortMessagesAreDroppedAndTornadoTargetsRoundTrip() {
        pvwLevel[] p = meet(waiting());
        pvwLevel down = p[1];
        GoogleApiClient client = down.getGameHelper().getApiClient();
        String room = Play.get(down, "mRoomId");
        String to = Play.get(down, "mParticipantId");
        Body copy = body(p[0], "mDownPlayerBody");

        // Eight bytes of a move: dropped (indexing b[8] would throw).
        byte[] move = ByteBuffer.allocate(8).put((byte) 1).putFloat(1f).array();
        // Sent through down's client into down's room, to the participant id down holds.
        Games.RealTimeMultiplayer.sendReliableMessage(client, null, move, room, to);
        Play.idle(0.1);
        // A message this short leaves the copy at rest instead of moving it.
        assertTrue(copy.getLinearVelocity().isZero());

        // Nine bytes of a tornado hit: a target with a high byte over 127 and a negative one.
        byte[] hit = ByteBuffer.allocate(9).put((byte) 3).putInt(0x1C8).putInt(-2).array();
        // 0x1C8 is 456; the bytes of both ints must be put back together as signed big-endian ints
        // to give 456 and -2.
        Games.RealTimeMultiplayer.sendReliableMessage(client, null, hit, room, to);
        // 1.2 s covers the 1 s shrink before the teleport.
        Play.idle(1.2);
        assertEquals(456f, copy.getPosition().x, 1e-3f);
        assertEquals(-2f, copy.getPosition().y, 1e-3f);
    }
}
