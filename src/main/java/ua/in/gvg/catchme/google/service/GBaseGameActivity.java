package ua.in.gvg.catchme.google.service;

import android.os.Bundle;

import org.andengine.ui.activity.BaseGameActivity;

/**
 * The engine's game activity plus a GameHelper: the client connects on start if the player signed
 * in before and disconnects on stop.
 */
public abstract class GBaseGameActivity extends BaseGameActivity {
    private GameHelper mHelper;

    /**
     * Created on first use, so any caller gets the same helper whether or not onCreate has run
     * yet.
     */
    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(this);
        }
        return mHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGameHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getGameHelper().onStart();
    }

    @Override
    protected void onStop() {
        // The client disconnects before the engine's own stop runs, mirroring onStart, which
        // connects only after super.onStart().
        getGameHelper().onStop();
        super.onStop();
    }
}
