/*
 * Draws a shared menu backdrop and soft-key icons on a 240×297 screen, using images loaded once
 * from resources. One instance is kept in a static field: getInstance creates it on first use, and
 * the constructor loads every image before any paint. paint can clear to white and draw the
 * background and logo, then always draws a black band and calls drawSoftkeys. The state number
 * passed to paint chooses which soft-key cells appear.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuRenderer {

    /**
     * The constructor sets this itself, so any construction, not only getInstance, replaces the
     * shared instance.
     */
    private static MenuRenderer instance = null;
    public static Image selectedButtonImage;
    public static Image arrowImage;
    private Image backgroundImage;
    public static Image logoImage;
    public static Image softkeysImage;
    public int softkeyX;
    public int softkeyY;
    public boolean highlighted;

    public MenuRenderer() {

        instance = this;
        loadImages();
    }

    /**
     * The constructor stores itself in instance, which is why the new object is not assigned here.
     */
    public static MenuRenderer getInstance() {

        if (instance == null) {

            new MenuRenderer();
        }

        return instance;
    }

    public final void paint(Graphics g, int state, boolean drawBackground) {

        if (drawBackground) {

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 240, 297);

            if (this.backgroundImage != null) {

                g.drawImage(this.backgroundImage, 0, 0, 0);
            }

            if (logoImage != null) {
                g.drawImage(logoImage, 240 / 2, 5, Graphics.HCENTER | Graphics.TOP);
            }
        }

        g.setColor(0);
        // The band spans y 89 to 266 and is drawn even when the background is skipped, so it
        // always covers whatever the caller drew there.
        g.fillRect(0, 89, 240, 178);

        drawSoftkeys(g, state);
    }

    /**
     * softkeysImage is a strip of square cells, each as wide as the image is tall. Every draw
     * clips to one h×h square and shifts the image left by k·h to show cell k. The left slot at x
     * 9 shows cell 0 in states 3, 4 and 5. The right slot at softkeyX shows cell 3 in state 3 and
     * cell 1 in states 2, 4 and 6, so state 4 draws both slots.
     */
    private void drawSoftkeys(Graphics g, int state) {

        if (state == 4 || state == 5) {
            g.setClip(9, this.softkeyY, softkeysImage.getHeight(), softkeysImage.getHeight());
            g.drawImage(softkeysImage, 9, this.softkeyY, 0);
            // Restores the full-screen clip so later drawing is not confined to the icon square.
            g.setClip(0, 0, 240, 297);
        }

        if (state == 3) {
            g.setClip(9, this.softkeyY, softkeysImage.getHeight(), softkeysImage.getHeight());
            g.drawImage(softkeysImage, 9, this.softkeyY, 0);
            g.setClip(this.softkeyX, this.softkeyY, softkeysImage.getHeight(), softkeysImage.getHeight());
            g.drawImage(softkeysImage, this.softkeyX - 3 * softkeysImage.getHeight(), this.softkeyY, 0);
            g.setClip(0, 0, 240, 297);
        }

        if (state == 2 || state == 4 || state == 6) {
            g.setClip(this.softkeyX, this.softkeyY, softkeysImage.getHeight(), softkeysImage.getHeight());
            g.drawImage(softkeysImage, this.softkeyX - 1 * softkeysImage.getHeight(), this.softkeyY, 0);
            g.setClip(0, 0, 240, 297);
        }
    }

    private void loadImages() {

        System.out.println("laduje pamiec menu");

        try {

            selectedButtonImage = Image.createImage("/button_selected.png");
            arrowImage = Image.createImage("/small_arrow_down.png");

            this.backgroundImage = Image.createImage("/background.png");
            logoImage = Image.createImage("/logo.png");

            softkeysImage = Image.createImage("/softkeys.png");

            this.highlighted = false;

            // The right slot sits 9 pixels from the right edge, mirroring the left slot, and both
            // sit 11 pixels above the bottom; a 20-pixel-high strip gives softkeyX 211 and
            // softkeyY 266.
            this.softkeyX = 240 - (softkeysImage.getHeight()) - 9;
            this.softkeyY = 297 - softkeysImage.getHeight() - 11;

        } catch (Exception e) {

            // An image that fails to load stops the ones after it from loading; paint skips
            // background and logo when they are null.
            System.out.println("blad ladowania w main menu " + e);
        }
    }
}
