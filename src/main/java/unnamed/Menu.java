package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A grid of TextItems. Rows have the heights given to create, from the top of the screen; a column
 * is an x offset from the menu's anchor point (with HCENTER, the middle of the menu). Items that
 * take part in the up/down order get a select index; the highlighted one is drawn with icon state
 * 1. Holding up or down longer than BaseScreen.defaultDelay repeats the move.
 */
public final class Menu {

    public TextItem[] items;
    public int itemCount;
    // select index and item index of the highlighted item
    public int activeId = -1;
    public int activeIndex = -1;
    private int[] selectIndexes;
    private int[] rowTops;
    private int[] columns;
    private int width;
    private int height;
    private byte anchor;
    private byte align;
    private int heldKeys;
    private int heldTime;

    public static Menu create(int capacity, int[] rowHeights, int[] columns, int width, int height, byte anchor, byte align) {

        Menu menu = new Menu();
        menu.items = new TextItem[capacity];
        menu.selectIndexes = new int[capacity];
        int rows = 0;
        while (rowHeights[rows] != -1) {
            rows++;
        }
        menu.rowTops = new int[rows + 1];
        for (int i = 0; i < rows; i++) {
            menu.rowTops[i + 1] = menu.rowTops[i] + rowHeights[i];
        }
        int count = 0;
        while (columns[count] != -1) {
            count++;
        }
        menu.columns = new int[count];
        System.arraycopy(columns, 0, menu.columns, 0, count);
        menu.width = width;
        menu.height = height;
        menu.anchor = anchor;
        // no horizontal align bits means centred
        menu.align = (align & 7) == 0 ? (byte) (align | 2) : align;
        return menu;
    }

    /**
     * Adds an item and returns its index in items. The first selectable item becomes the
     * highlighted one.
     */
    public final int addItem(int type, int selectIndex, int row, int column, MenuItem overlay, StringBuffer text) {

        TextItem item = new TextItem();
        item.type = type;
        item.visible = true;
        item.anchor = this.anchor;
        item.align = this.align;
        item.overlay = overlay;
        item.text = text;
        item.width = this.width;
        item.height = this.height - this.rowTops[row];
        if ((this.anchor & Graphics.HCENTER) != 0) {
            item.originX = this.width / 2 + this.columns[column];
        } else if ((this.anchor & Graphics.RIGHT) != 0) {
            item.originX = this.width + this.columns[column];
        } else {
            item.originX = this.columns[column];
        }
        item.originY = this.rowTops[row];
        item.normalEffect = Settings.getFont("FONT_NORMAL");
        item.activeEffect = Settings.getFont("FONT_ACTIVE");
        item.pressedEffect = Settings.getFont("FONT_PRESSED");
        item.layout(0, 0, Settings.getInstance());
        this.items[this.itemCount] = item;
        this.selectIndexes[this.itemCount] = selectIndex;
        if (selectIndex != -1 && this.activeIndex == -1) {
            this.activeIndex = this.itemCount;
            this.activeId = selectIndex;
        }
        return this.itemCount++;
    }

    public final TextItem getItem(int i) {

        return this.items[i];
    }

    public final void pressKey(int keyCode) {

        // a new press starts the hold over, so quick presses do not add up to a repeat
        this.heldTime = 0;
        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            this.move(-1);
        } else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
            this.move(1);
        }
    }

    // Moves the highlight to the nearest visible selectable item before or after the current one.
    private void move(int direction) {

        int best = -1;
        for (int i = 0; i < this.itemCount; i++) {
            int id = this.selectIndexes[i];
            if (id == -1 || !this.items[i].visible || (id - this.activeId) * direction <= 0) {
                continue;
            }
            if (best == -1 || (id - this.selectIndexes[best]) * direction < 0) {
                best = i;
            }
        }
        if (best != -1) {
            this.activeIndex = best;
            this.activeId = this.selectIndexes[best];
        }
    }

    public final void handleKeys(int keyStates) {

        this.heldKeys = keyStates & (GameCanvas.UP_PRESSED | GameCanvas.DOWN_PRESSED);
    }

    public final void update(int ms) {

        if (this.heldKeys == 0) {
            this.heldTime = 0;
            return;
        }
        this.heldTime += ms;
        if (this.heldTime > BaseScreen.defaultDelay) {
            this.move((this.heldKeys & GameCanvas.UP_PRESSED) != 0 ? -1 : 1);
            this.heldTime = 0;
        }
    }

    public final void paint(Graphics g) {

        Settings font = Settings.getInstance();
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i].iconState = i == this.activeIndex ? 1 : 0;
            this.items[i].draw(g, font);
        }
    }
}
