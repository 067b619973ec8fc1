/*
 * Renders bitmap-font text as a lazily created singleton. setResourcesPoolId must be called first,
 * and setAlphabet only before the first getInstance. Creation loads the first pool resource whose
 * name starts with "FONT_". It then maps each alphabet character and its upper-case form to the
 * character's index, which becomes the glyph index passed to drawChar. Character width and line
 * height come from the font plus the spacing from setSpacing, and every drawing method advances by
 * them. drawWrapped counts and draws word-wrapped text; wrapLines only counts.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class Settings {

    

    private static Settings instance;
    /**
     * The value -1 means unset, and getInstance refuses to run until a pool ID has been given.
     */
    private static short resourcesPoolId = -1;
    private static char[] alphabet = TextInputConfig.allowedChars;
    public MenuItem font;
    private int charGap;
    private int lineGap;
    public int lineHeight;
    public int charWidth;
    private CharHashtable charMap;
    private StringBuffer wrapBuffer;
    public long lastBlinkTime = System.currentTimeMillis();
    public boolean cursorVisible = false;
    public int textStartX;

    private Settings() {
        Enumeration enumerator = ResourceLoader.getInstance().getResourceNames(resourcesPoolId);

        String element = null;
        // use the first resource whose name starts with FONT_
        do {
            // nextElement is called before hasMoreElements is checked, so the pool must hold at
            // least one resource name. The loop ends at the first "FONT_" name, because loadFont
            // either sets font or throws.
            element = (String) enumerator.nextElement();
            if (element.regionMatches(true, 0, "FONT_", 0, 5)) {
                loadFont(element);
            }
        } while (enumerator.hasMoreElements() && font == null);

        // The glyph index is the position in alphabet. With the default allowedChars, 'a' sits at
        // index 16, after six punctuation marks and ten digits, and 'A' also maps to 16.
        charMap = new CharHashtable(alphabet.length);

        for (int i = 0; i < alphabet.length; i++) {
            charMap.put(alphabet[i], i);
            charMap.put(Character.toUpperCase(alphabet[i]), i);
        }

        wrapBuffer = new StringBuffer();
    }

    public static void setResourcesPoolId(short resourcesPoolId) {
        Settings.resourcesPoolId = resourcesPoolId;
    }

    public static void setAlphabet(char[] alphabet) {
        if (instance != null) {
            // A later alphabet change would not rebuild the character table of the existing
            // instance, hence this check.
            throw new RuntimeException("You only can invoke TextRenderer.setResourcesPoolId() before first use of TextRender!");
        }

        Settings.alphabet = alphabet;
    }

    public static synchronized Settings getInstance() {
        if (resourcesPoolId == -1) {
            throw new RuntimeException("You have to invoke TextRenderer.setResourcesPoolId() before calling TextRenderer for the first time.");
        }

        if (instance == null) {
            // Only the first call builds the instance; after clearInstance the next call builds a
            // new one with the current pool and alphabet.
            instance = new Settings();
        }

        return instance;
    }

    /**
     * The horizontal value widens each character cell and the vertical value adds to the line
     * height; updateMetrics folds both in.
     */
    public final void setSpacing(int numPixelsH, int numPixelsV) {
        this.charGap = numPixelsH;
        this.lineGap = numPixelsV;

        updateMetrics();
    }

    public final int textWidth(int numOfChars) {
        return charWidth * numOfChars;
    }

    public final int textHeight(int numOfChars) {
        return lineHeight * numOfChars;
    }

    public static MenuItem getFont(String fontName) {
        return (MenuItem) ResourceLoader.getInstance().getResource(fontName, resourcesPoolId);
    }

    public final void applyEffect(MenuItem font) {
        if (font != null) {
            this.font = font;
            updateMetrics();
        } else {
            System.out.println("TextRenderer couldn't set font to <reference> : " + font);
        }
    }

    private void loadFont(String fontName) {
        MenuItem font = (MenuItem) ResourceLoader.getInstance().getResource(fontName, resourcesPoolId);

        if (font != null) {
            this.font = font;
            updateMetrics();
        } else {
            throw new RuntimeException("TextRenderer couldn't change font to : " + fontName);
        }
    }

    /**
     * Draws on a single line with no wrapping, one glyph per character, each placed charWidth to
     * the right of the previous one.
     */
    public final void drawText(Graphics graphics, int x, int y, StringBuffer text) {
        for (int i = 0; i < text.length(); i++) {
            font.drawChar(graphics, x, y, charMap.get(text.charAt(i)));
            x += charWidth;
        }

    }

    /**
     * Draws a label and an input field. The description always uses FONT_NORMAL and starts at x,y;
     * the text starts at left,top in the font that was current on entry.
     */
    public final void drawLabelled(Graphics graphics, int x, int y, int left, int top, StringBuffer description, StringBuffer text, boolean editable, int textIndex, boolean bullets) {
        textStartX = left;

        MenuItem original = font;
        // loadFont throws if FONT_NORMAL is missing from the pool.
        loadFont("FONT_NORMAL");
        for (int i = 0; i < description.length(); i++) {
            font.drawChar(graphics, x, y, charMap.get(description.charAt(i)));
            x += charWidth;
        }
        font = original;
        updateMetrics();

        if (editable) {
            for (int i = 0; i < text.length(); i++) {
                font.drawChar(graphics, left, top, charMap.get(text.charAt(i)));
                left += charWidth;
            }
            // The blink state changes only while this is being painted: once more than 400 ms have
            // passed since the last toggle, the cursor flips.
            int deltaTime = (int) (System.currentTimeMillis() - lastBlinkTime);
            if (deltaTime > 400) {
                cursorVisible = !cursorVisible;
                lastBlinkTime = System.currentTimeMillis();
            }
            if (cursorVisible) {
                // The cursor is an underscore two pixels lower, in the textIndex-th cell from
                // left. With left 20, textIndex 3 and charWidth 9 it lands at x 47.
                font.drawChar(graphics, textStartX + textIndex * charWidth, top + 2, charMap.get('_'));
            }
        } else {
            // When bullets is set, non-editable text is shown as one '*' per character, so only
            // its length is visible.
            if (bullets) {
                for (int i = 0; i < text.length(); i++) {
                    font.drawChar(graphics, left, top, charMap.get('*'));
                    left += charWidth;
                }
            } else {
                for (int i = 0; i < text.length(); i++) {
                    font.drawChar(graphics, left, top, charMap.get(text.charAt(i)));
                    left += charWidth;
                }
            }
        }

    }

    // Wraps the text into wrapBuffer and, when graphics is given, draws it starting at line lineOffset.
    // Returns the number of wrapped lines.
    public final int drawWrapped(Graphics graphics, int x, int y,
            int wrapWidth, int wrapHeight, int lineOffset, StringBuffer text,
            boolean justify) {
        int originalX = x;
        // shift is the offset from a position in text to the same character in wrapBuffer: each
        // inserted '\n' adds one and each removed space takes one away.
        int shift = 0;

        // Width and height are converted to whole characters and lines. With wrapWidth 100 and
        // charWidth 10 a line holds 10 characters, and a box smaller than one cell in either
        // direction throws.
        int wrapWidthChars = wrapWidth / charWidth;
        int wrapHeightChars = wrapHeight / lineHeight;

        if (wrapWidthChars == 0 || wrapHeightChars == 0) {
            throw new RuntimeException("TextRenderer cannot render text : " + text.toString());
        }

        int tempLineOffset;
        int textLength = text.length();
        int currLineCharCounter = 0;
        int readBufferPos = 0;
        int lastSpaceLookupIndex = 0;
        int wordLength = 0;
        // Counts explicit and inserted breaks, plus one.
        int numberOfLines = 1;

        wrapBuffer.setLength(0);

        // Text must be non-empty, since charAt(0) is read; a leading space is kept as it is.
        if (text.charAt(0) == ' ') {
            wrapBuffer.append(' ');
            readBufferPos++;
            currLineCharCounter++;
        }

        for (; readBufferPos < textLength; readBufferPos++) {

            if (text.charAt(readBufferPos) == ' ') {
                wordLength = 0;
                lastSpaceLookupIndex = readBufferPos;

                // A space at the start of a wrapped line is dropped, and the counters are adjusted
                // to match.
                if (currLineCharCounter != 0 || readBufferPos == 0) {
                    wrapBuffer.append(' ');
                } else {
                    shift--;
                    currLineCharCounter--;
                }

            } else if (text.charAt(readBufferPos) == '\n') {
                wrapBuffer.append('\n');
                wordLength = 0;
                lastSpaceLookupIndex = readBufferPos + 1;
                currLineCharCounter = -1;
                numberOfLines++;

                // Trailing spaces before an explicit newline are removed from the buffer.
                while (readBufferPos + shift - 1 > 0 && wrapBuffer.charAt(readBufferPos + shift - 1) == ' ') {
                    wrapBuffer.deleteCharAt(readBufferPos + shift - 1);
                    shift--;
                }

            } else {
                wordLength++;
                wrapBuffer.append(text.charAt(readBufferPos));
            }

            // When the line is full, trailing spaces at the last break point are deleted first.
            // The break then goes after the last space, or at the current character when the word
            // alone is at least a line wide; any overflow is carried into the next line's count.
            if (currLineCharCounter >= wrapWidthChars) {

                while (lastSpaceLookupIndex + shift > 0 && lastSpaceLookupIndex + shift < wrapBuffer.length()
                        && wrapBuffer.charAt(lastSpaceLookupIndex + shift) == ' ') {
                    wrapBuffer.deleteCharAt(lastSpaceLookupIndex + shift);
                    shift--;
                }

                if (wordLength >= wrapWidthChars) {

                    wrapBuffer.insert(readBufferPos + shift, '\n');

                    currLineCharCounter = wordLength - wrapWidthChars;
                    wordLength -= wrapWidthChars;
                } else {
                    wrapBuffer.insert(lastSpaceLookupIndex + shift + 1, '\n');
                    currLineCharCounter = wordLength;
                }
                shift++;

                lastSpaceLookupIndex = readBufferPos + shift + 1;
                numberOfLines++;
            } else {
                currLineCharCounter++;
            }
        }

        // In counting mode, with no graphics or with lineOffset -1, nothing is drawn, but
        // wrapBuffer is still rebuilt.
        if (graphics == null || lineOffset == -1) {
            return numberOfLines;
        } else {

            x = originalX;
            tempLineOffset = 0;
            int textBufferLength = wrapBuffer.length();
            // Skips the first lineOffset lines by stepping past that many '\n' characters, which
            // lets a caller scroll through text longer than the box.
            while (lineOffset > 0 && tempLineOffset < textBufferLength) {
                if (wrapBuffer.charAt(tempLineOffset++) == '\n') {
                    lineOffset--;
                }
            }

            // In justify mode each line is centred: x moves right by half the unused width. A
            // 12-character line in a 200-pixel box with charWidth 10 therefore starts 40 pixels
            // in.
            if (justify) {
                tempLineOffset--;
                textBufferLength = 0;
                while (++tempLineOffset < wrapBuffer.length() && wrapBuffer.charAt(tempLineOffset) != '\n') {
                    textBufferLength++;
                }
                tempLineOffset -= textBufferLength;
                x = x + ((wrapWidth - textWidth(textBufferLength)) >> 1);
            } else {
                // Draws characters until wrapHeightChars line breaks have been passed, so at most
                // that many lines are shown.
                while (wrapHeightChars > 0 && tempLineOffset < wrapBuffer.length())
                {
                    if (wrapBuffer.charAt(tempLineOffset) == '\n') {
                        wrapHeightChars--;
                        x = originalX;
                        y += lineHeight;
                    } else {
                        font.drawChar(graphics, x, y, charMap.get(wrapBuffer.charAt(tempLineOffset)));
                        x += charWidth;
                    }
                    tempLineOffset++;
                }
            }
            if (justify) {
                while (wrapHeightChars > 0 && tempLineOffset < wrapBuffer.length())
                {
                    if (wrapBuffer.charAt(tempLineOffset) == '\n') {
                        wrapHeightChars--;
                        textBufferLength = 0;
                        // Measures the next line before its first character is drawn, so that the
                        // line can be centred.
                        while (tempLineOffset + 1 + textBufferLength < wrapBuffer.length() && wrapBuffer.charAt(tempLineOffset + 1 + textBufferLength) != '\n') {
                            textBufferLength++;
                        }
                        x = originalX + ((wrapWidth - textWidth(textBufferLength)) >> 1);

                        y += lineHeight;
                    } else {
                        font.drawChar(graphics, x, y, charMap.get(wrapBuffer.charAt(tempLineOffset)));
                        x += charWidth;
                    }
                    tempLineOffset++;
                }
            }

            // The return value is the line count of the whole text, not the number of lines drawn.
            return numberOfLines;
        }
    }

    public final int wrapLines(int wrapWidth, int wrapHeight, StringBuffer text, boolean justify) {
        return drawWrapped(null, 0, 0, wrapWidth, wrapHeight, -1, text, justify);
    }

    public static void clearInstance() {
        instance = null;
    }

    private void updateMetrics() {
        // With a font 8 pixels wide and a horizontal spacing of 2, charWidth is 9, because one
        // pixel is subtracted.
        this.charWidth = font.charWidth + charGap - 1;
        this.lineHeight = font.charHeight + lineGap;
    }
}
