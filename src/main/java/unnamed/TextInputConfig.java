/*
 * Holds the settings for player name and city entry: length limits, hint texts built from those
 * limits, layout values, and the alphabet of characters that can be typed and drawn.
 */
package unnamed;

import java.util.Random;

public final class TextInputConfig {

    private static Random rand = new Random();
    
    
    private static StringBuffer title = new StringBuffer("");
    public static boolean enabled = true;
    public static int maxNameLength = 10;
    public static int maxCityLength = 10;
    public static int minNameLength = 3;
    public static int minCityLength = 3;
    public static int defaultLength = 12;    
    /**
     * The hints are built once, when the class loads, so changing a length limit later leaves its
     * hint text unchanged.
     */
    public static StringBuffer minNameHint = new StringBuffer("minimum "+minNameLength+ " chars");
    public static StringBuffer minCityHint = new StringBuffer("minimum "+minCityLength+ " chars");
    public static StringBuffer maxNameHint = new StringBuffer("maximum "+maxNameLength+ " chars");
    public static StringBuffer maxCityHint = new StringBuffer("maximum "+maxCityLength+ " chars");
    public static StringBuffer editHint = new StringBuffer("wcisnij fire lub lewy softkey aby zako\u0144czyc edycj\u0119");
    public static int margin = 20;
    /**
     * Computed at class load as 240 minus margin, which gives 220 with the defaults; changing
     * margin afterwards does not update it.
     */
    public static int contentWidth = 240 - margin;
    public static  int rowHeight = 20;
    /**
     * The order matters: Settings uses each character's position here as its glyph index, so
     * reordering or inserting characters changes the index of every character after the change.
     * New characters go at the end, and the font's glyph strip follows the same order.
     */
    public static final char[] allowedChars = {' ', '!', '-', '.', ',', '?', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', ':', '(', ')', '/', '@', '\u00a9', '`', '_'};    
}
