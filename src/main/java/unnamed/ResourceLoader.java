package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the pooled resources on first use and keeps them. POOLS below is the one place that says
 * what each pool holds: per resource its name and its image file.
 */
public final class ResourceLoader {

    public static final short MENU_POOL = 0;

    private static final String[][][] POOLS = {
        // MENU_POOL: the fonts, glyphs in the order of TextInputConfig.allowedChars
        {
            {"FONT_NORMAL", "/font_normal.png"},
            {"FONT_ACTIVE", "/font_active.png"},
            {"FONT_PRESSED", "/font_pressed.png"},
        },
    };

    private static ResourceLoader instance;
    private Hashtable loaded = new Hashtable();

    public static ResourceLoader getInstance() {

        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public final Enumeration getResourceNames(short pool) {

        Vector names = new Vector();
        for (int i = 0; i < POOLS[pool].length; i++) {
            names.addElement(POOLS[pool][i][0]);
        }
        return names.elements();
    }

    /**
     * Returns null for a name the pool does not hold; a listed file that cannot be read throws.
     */
    public final Object getResource(String name, short pool) {

        Object resource = this.loaded.get(pool + name);
        for (int i = 0; resource == null && i < POOLS[pool].length; i++) {
            if (POOLS[pool][i][0].equals(name)) {
                try {
                    resource = new MenuItem(Image.createImage(POOLS[pool][i][1]));
                } catch (IOException e) {
                    throw new RuntimeException("Cannot load " + POOLS[pool][i][1] + ": " + e);
                }
                this.loaded.put(pool + name, resource);
            }
        }
        return resource;
    }
}
