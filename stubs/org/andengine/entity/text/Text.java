// Stand-in for the 2D engine's Text (not served by any registry): a text entity sized by its font.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Width is the widest line as the font measures it, height the number of lines ('\n') times the
 * font's line height. Auto-wrap is not applied and the character capacity is not enforced.
 */
public class Text extends Entity {
    private final Font mFont;
    private CharSequence mText;

    public Text(float pX, float pY, Font pFont, CharSequence pText, int pCharactersMaximum, TextOptions pTextOptions,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, 0, 0);
        mFont = pFont;
        // Unlike the engine, text beyond the character maximum never throws here.
        setText(pText);
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence pText) {
        mText = pText;
        String[] lines = pText.toString().split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, mFont.measureText(line));
        }
        mWidth = width;
        mHeight = lines.length * mFont.getLineHeight();
    }
}
