package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A resource of the pool: an image strip of equal cells. As a font the cells are glyphs in the
 * order of TextInputConfig.allowedChars, each charWidth by charHeight pixels; ascent is the whole
 * cell height, the step from a label down to its value. As an overlay the cells are square
 * frames, one per icon state.
 */
public final class MenuItem {

    private Image strip;
    public int charWidth;
    public int charHeight;
    public int ascent;

    public MenuItem(Image strip) {

        this.strip = strip;
        this.charWidth = strip.getWidth() / TextInputConfig.allowedChars.length;
        this.charHeight = strip.getHeight();
        this.ascent = this.charHeight;
    }

    public final void drawChar(Graphics g, int x, int y, int glyphIndex) {

        this.drawCell(g, x, y, glyphIndex, this.charWidth);
    }

    /**
     * Draws the frame of the icon state with its top left at x, y, moved by the Graphics anchor
     * bits as drawImage would; textLeft is added to x.
     */
    public final void draw(Graphics g, int x, int y, int iconState, int textLeft, int anchor) {

        int size = this.charHeight;
        x += textLeft;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= size / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= size;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= size / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= size;
        }
        this.drawCell(g, x, y, iconState, size);
    }

    private void drawCell(Graphics g, int x, int y, int cell, int width) {

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, this.charHeight);
        g.drawImage(this.strip, x - cell * width, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
