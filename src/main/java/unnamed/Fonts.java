/*
 * Shares one medium system font and the width of its 'M' character.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Fonts {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int charWidth = font.charWidth('M');
}
