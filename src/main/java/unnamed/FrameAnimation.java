/*
 * Plays a sequence of full-screen images as a screen. Each frame has its own background colour and
 * display time, and once the frames run out the ScreenManager switches to a named next screen.
 * advance adds the elapsed time and steps at most one frame per call, under a lock it shares with
 * handleKey. paint fills the background and centres the current frame, and finish makes sure the
 * switch happens only once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends BaseScreen
{

    public Image[] frames;
    private int[] backColors;
    private int[] frameDurations;
    private String nextScreenName;
    public int currentFrame;
    private int frameElapsed;
    private boolean timed;
    private Object lock = new Object();
    private boolean finished = false;

    private FrameAnimation(String name, ScreenManager canvas, Image[] frames, int[] backColors, int[] frameDurations, String nextScreenName, boolean timed, byte anchor, int priority)
    {
        super(name, canvas, anchor, priority);
        this.frames = frames;
        this.backColors = backColors;
        this.frameDurations = frameDurations;
        this.nextScreenName = nextScreenName;
        this.timed = timed;
        // frameDurations is not checked here, yet advance reads it on every call, whether the
        // animation is timed or not.
        if (frames == null || backColors == null || frames.length == 0)
        {
            throw new RuntimeException("Neither images nor backColors can be null!");
        }
    }

    public FrameAnimation(String name, ScreenManager canvas, Image[] frames, int[] backColors, int[] frameDurations, String nextScreenName,
                          boolean timed)
    {
        this(name, canvas, frames, backColors, frameDurations, nextScreenName, timed, (byte) 0, 0);
    }

    public final void release()
    {
        // Drops the frame array; advance and paint both read it, so the screen must not run after
        // release.
        frames = null;
        System.gc();
    }

    public final void handleKey(int keyCode)
    {
        if (!timed)
        {
            return;
        }
        synchronized (lock)
        {
            // For timed animations, a key press treats the current frame as already complete, so the
            // next advance moves on to the following frame.
            if (currentFrame < frameDurations.length)
            {
                frameElapsed = frameDurations[currentFrame];
            }
        }
    }

    public final void advance(int elapsedTime)
    {

            synchronized (lock)
            {
                frameElapsed += elapsedTime;
                // Surplus time is discarded when a frame ends: with a duration of 500 and 600 ms
                // elapsed, the next frame starts counting from 0 rather than 100.
                if (currentFrame < frameDurations.length && frameElapsed >= frameDurations[currentFrame])
                {

                    currentFrame++;
                    frameElapsed = 0;
                }
            }

            // Frames stop advancing once currentFrame reaches frameDurations.length, so
            // frameDurations needs at least frames.length entries for finish to be reached.
            if (currentFrame >= frames.length)
            {
                finish();
            }
        
    }

    public final void paint(Graphics g)
    {
        if (currentFrame < frames.length)
        {
            if (frames[currentFrame] == null)
            {
                throw new RuntimeException("There's no image at index " + currentFrame + ".");
            }
            // A back colour of 0xFFFF00FF skips the fill and leaves whatever is already drawn.
            if (backColors[currentFrame] != 0xFFFF00FF)
            {
                g.setColor(backColors[currentFrame]);
                g.fillRect(0, 0, 240, 297);
            }
            Image image = frames[currentFrame];
            g.drawImage(image, 120 - image.getWidth() / 2, 148 - image.getHeight() / 2, 0);
        }
        else
        {
            // Past the last frame, only the last frame's background is painted until the switch
            // takes effect.
            if (backColors[frames.length - 1] != 0xFFFF00FF)
            {
                g.setColor(backColors[frames.length - 1]);
                g.fillRect(0, 0, 240, 297);
            }
        }

    }

    private void finish()
    {
        // advance can keep firing after the end, and the flag stops the next screen from being
        // shown again.
        if (!finished)
        {
            canvas.showScreen(nextScreenName);
            finished = true;
        }
    }
}
