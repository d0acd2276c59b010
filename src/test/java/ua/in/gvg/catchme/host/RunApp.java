package ua.in.gvg.catchme.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import ua.in.gvg.catchme.MainActivity;

/**
 * The app's host: starts MainActivity under Robolectric on a 960x540 landscape screen (robolectric.properties) and lets its
 * menu run for -Dseconds (5 by default) of game time, printing each second where the menu's
 * sprites stand. Not a test: surefire skips it unless it is asked for by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        // Host set-up: Robolectric's media player needs to be told how long a clip lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Integer.getInteger reads the -Dseconds system property; if it is missing or not a
        // number, 5 is used.
        int seconds = Integer.getInteger("seconds", 5);
        for (int second = 1; second <= seconds; second++) {
            // Moves the main looper's clock on by one second and runs what was posted for that
            // span, such as the stubs' room callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StringBuilder line = new StringBuilder("t=" + second + "s");
            for (Field field : MainActivity.class.getDeclaredFields()) {
                // Only entity-typed fields named ...Sprite are printed. A field that is still null
                // would throw at getX.
                if (IEntity.class.isAssignableFrom(field.getType()) && field.getName().endsWith("Sprite")) {
                    field.setAccessible(true);
                    IEntity sprite = (IEntity) field.get(activity);
                    // The name loses every "Sprite" and its first character, so mPlaySprite prints
                    // as Play. Positions are rounded to whole units.
                    line.append(String.format("  %s(%.0f,%.0f)",
                            field.getName().replace("Sprite", "").substring(1), sprite.getX(), sprite.getY()));
                }
            }
            System.out.println(line);
        }
        // Takes the activity through pause, stop and destroy before the runner ends.
        controller.pause().stop().destroy();
    }
}
