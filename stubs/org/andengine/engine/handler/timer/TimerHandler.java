// Stand-in for the 2D engine's TimerHandler (not served by any registry): one-shot or auto-reset timer.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * Fires its callback once the time has passed. Set to auto-reset (even by the callback itself at
 * its first firing) it fires once for every whole period passed, several times in one tick if
 * need be. Time is summed in double with a tiny tolerance, so float rounding of the tick length
 * neither loses nor adds a firing.
 */
public class TimerHandler implements IUpdateHandler {
    private static final double EPSILON = 1e-6;

    private final float mTimerSeconds;
    private final ITimerCallback mTimerCallback;
    private boolean mAutoReset;
    private boolean mFired;
    private double mSecondsElapsed;

    public TimerHandler(float pTimerSeconds, ITimerCallback pTimerCallback) {
        mTimerSeconds = pTimerSeconds;
        mTimerCallback = pTimerCallback;
    }

    public void setAutoReset(boolean pAutoReset) {
        mAutoReset = pAutoReset;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (mFired && !mAutoReset) {
            return;
        }
        mSecondsElapsed += pSecondsElapsed;
        // The library compares without this tolerance, so here a timer may fire up to a
        // microsecond early.
        while (mSecondsElapsed + EPSILON >= mTimerSeconds) {
            mSecondsElapsed -= mTimerSeconds;
            mFired = true;
            mTimerCallback.onTimePassed(this);
            if (!mAutoReset) {
                return;
            }
        }
    }

    @Override
    public void reset() {
        mFired = false;
        mSecondsElapsed = 0;
    }
}
