// Stand-in for the 2D engine's TextOptions (not served by any registry): kept, but not applied.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
    public TextOptions(AutoWrap pAutoWrap, float pAutoWrapWidth, HorizontalAlign pHorizontalAlign) {
    }
}
