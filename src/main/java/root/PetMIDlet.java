/*
 * The start class the host loads. MIDletTemplate builds the canvas and loads the settings; init
 * names the font pool, registers the music and adds the screens: a splash of the logo that hands
 * over to the main menu, the main menu and the game.
 */
package root;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import framework.MIDletTemplate;
import unnamed.Config;
import unnamed.FrameAnimation;
import unnamed.MainMenu;
import unnamed.ResourceLoader;
import unnamed.Settings;
import unnamed.VoxelRenderer;

public final class PetMIDlet extends MIDletTemplate {

    /**
     * The id Config.register gave the music; Config compares ids by reference, so play needs this
     * instance.
     */
    public static Integer music;

    public void init() {

        Settings.setResourcesPoolId(ResourceLoader.MENU_POOL);

        try {

            music = Config.register("/music.mid");
            Config.play(music);

        } catch (Exception e) {

            System.out.println("blad ladowania muzyki " + e);
        }

        Image[] frames = new Image[1];

        try {

            frames[0] = Image.createImage("/logo.png");

        } catch (IOException e) {

            throw new RuntimeException("Cannot load /logo.png: " + e);
        }

        canvas.addScreen(new FrameAnimation("Splash", canvas, frames, new int[]{0xFFFFFF}, new int[]{2000}, "MainMenu", true));
        canvas.addScreen(new MainMenu("MainMenu", canvas, this));
        canvas.addScreen(new VoxelRenderer("Game", canvas, this));
        canvas.showScreen("Splash");
    }
}
