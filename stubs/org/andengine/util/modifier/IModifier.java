// Stand-in for the 2D engine's IModifier (not served by any registry): a change applied to an item over time.
package org.andengine.util.modifier;

public interface IModifier<T> {
    /** Advances by up to pSecondsElapsed and returns the seconds used (less once it finishes). */
    float onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();

    /** Makes it ready to run again from the start. */
    void reset();
}
