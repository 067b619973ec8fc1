/*
 * Shows a text message on a white screen, one line per newline-separated part. canHandle takes the
 * message, or keeps the previous one when given null, and splits it into lines spaced by the
 * default font height. paint then draws the lines top to bottom from (5, 5).
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends BaseScreen {

    private String message = "Unknown error";
    private String[] lines = null;
    /**
     * layoutLines replaces this with the default font height before any paint.
     */
    private int lineHeight = 15;

    public MessageScreen(String name, ScreenManager sm) {

        super(name, sm);
    }

    public final boolean canHandle(Object o) {

        if (o != null) {

            // The cast requires the argument to be a String.
            this.message = (String) o;
        }

        this.layoutLines();

        return true;
    }

    public final void paint(Graphics g) {

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 297);
        g.setColor(0);
        g.setFont(Font.getDefaultFont());

        // lines is null until canHandle has run, so paint depends on canHandle being called first.
        for (int i = 0; i < this.lines.length; ++i) {

            g.drawString(this.lines[i], 5, 5 + this.lineHeight * i, 0);
        }
    }

    private void layoutLines() {

        this.lineHeight = Font.getDefaultFont().getHeight();
        int count = 0;

        for (int i = 0; i < this.message.length(); ++i) {

            if (this.message.charAt(i) == '\n') {

                ++count;
            }
        }

        // This makes the text end with a newline so the split loop emits the last line. "a\nb" has
        // count 1 and ends in 'b', so it becomes "a\nb\n" with count 2 and yields "a" and "b".
        // "a\n" keeps count 1 and yields only "a".
        if (count == 0 || this.message.charAt(this.message.length() - 1) != '\n') {

            // The added newline stays in message, so a later canHandle(null) reuses the text
            // without adding another.
            this.message = this.message + '\n';
            ++count;
        }

        this.lines = new String[count];
        int lnCount = 0;
        int begin = 0;

        // Each newline closes a line from begin to just before it, and begin then skips the
        // newline; consecutive newlines therefore produce empty lines.
        for (int cEnd = 0; cEnd < this.message.length(); ++cEnd) {

            if (this.message.charAt(cEnd) == '\n') {

                this.lines[lnCount++] = this.message.substring(begin, cEnd);
                begin = cEnd + 1;
            }
        }
    }
}
