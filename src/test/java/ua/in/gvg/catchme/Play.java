package ua.in.gvg.catchme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the tests share: game time, touches on the render view (the screen is 960x540, so view
 * pixels are camera pixels), and a look at the game's own fields.
 */
final class Play {
    private Play() {}

    /** Host set-up, as the app's host does: media clips get a length. */
    static void host() {
        // Every clip is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts a level as the app does: the menu has set the sounds up before. */
    static <T extends Activity> ActivityController<T> level(Class<T> level) {
        host();
        // A level started alone needs the sounds loaded just as the menu would have loaded them.
        sounds.initSounds(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(level).setup();
    }

    static void idle(double seconds) {
        // Rounded to whole milliseconds; advances the clock and runs everything due on the main
        // looper, which drives the engine here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
    }

    /** Sends one touch at camera coordinates (x, y) to the activity's render view. */
    static void touch(Activity activity, int action, float x, float y) {
        // The render view is the first child of the content view's first child; any other layout
        // breaks these casts.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view = ((ViewGroup) view).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched.
        event.recycle();
    }

    static void tap(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            return (T) field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            // A reflection failure becomes a test failure.
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        // Walks up the superclasses so fields declared in a base class are found; the nearest
        // declaration wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
