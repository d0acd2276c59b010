// Stand-in for the 2D engine's IUpdateHandler (not served by any registry).
package org.andengine.engine.handler;

/** Called once a tick with the seconds the tick stands for. */
public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);

    void reset();
}
