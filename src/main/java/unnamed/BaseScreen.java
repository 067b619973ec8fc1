/*
 * Defines a screen owned by a ScreenManager, with a name, an anchor and a priority. Its lifecycle,
 * per-frame advance, painting and input hooks are empty by default, and subclasses override them
 * as needed. canHandle accepts everything unless overridden, and setActive passes straight through
 * to the shared manager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{
    public static int defaultDelay = 350;
    public String name;
    public ScreenManager canvas;
    public byte anchor;
    public int priority;

    public BaseScreen(String name, ScreenManager canvas, byte anchor, int priority)
    {
        this.name = name;
        this.canvas = canvas;
        this.anchor = anchor;
        this.priority = priority;
    }

    public BaseScreen(String name, ScreenManager canvas)
    {
        // The short form uses anchor 0 and priority 0.
        this(name, canvas, (byte) 0, 0);
    }

    public boolean canHandle(Object param)
    {
        return true;
    }

    public void release()
    {
    }

    public void reset()
    {
    }

    public void advance(int elapsedTime)
    {
    }

    public void paint(Graphics g)
    {
    }

    public void prepare(int priority)
    {
    }

    public void handleKey(int keyCode)
    {
    }

    public void handleInput(int keyStates)
    {
    }

    public void keyReleased(int keyCode)
    {
    }

    public void setActive(boolean active)
    {
        canvas.setActive(active);
    }
}
