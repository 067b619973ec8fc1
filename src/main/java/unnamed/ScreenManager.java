/*
 * The game's one canvas: a full-screen GameCanvas that holds the screens by name and runs the
 * current one. A loop thread started by start calls, every frame, the screen's handleInput with the
 * key states, advance with the milliseconds since the last frame and paint, then flushes the
 * frame. Key presses and releases go to handleKey and keyReleased. An exception thrown by a screen
 * shows the "ErrorAppState" message screen with the exception's text.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScreenManager extends GameCanvas implements Runnable {

    private static final int FRAME_TIME = 40;

    private Hashtable screens = new Hashtable();
    public BaseScreen currentScreen;
    /**
     * Set before showing the game screen when a new run must start; the game screen clears it once
     * it has reloaded its level.
     */
    public boolean resetRequested = false;
    private boolean active = true;
    private boolean running = false;
    private Thread thread;

    public ScreenManager() {

        super(false);
        this.setFullScreenMode(true);
    }

    public final void addScreen(BaseScreen screen) {

        this.screens.put(screen.name, screen);
    }

    public final boolean showScreen(String name) {

        return this.showScreen(name, null);
    }

    /**
     * The new screen is asked first with the parameter; when it refuses, the current screen stays.
     * The screen that is left gets release.
     */
    public final synchronized boolean showScreen(String name, Object param) {

        BaseScreen screen = (BaseScreen) this.screens.get(name);

        if (screen == null || !screen.canHandle(param)) {

            return false;
        }

        if (this.currentScreen != null && this.currentScreen != screen) {

            this.currentScreen.release();
        }

        this.currentScreen = screen;

        return true;
    }

    public final void setActive(boolean active) {

        this.active = active;
    }

    public final void start() {

        if (this.running) {

            return;
        }

        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void stop() {

        this.running = false;
    }

    public final void run() {

        long last = System.currentTimeMillis();

        while (this.running) {

            long now = System.currentTimeMillis();
            int elapsed = (int) (now - last);
            last = now;

            // An inactive canvas keeps its last frame and runs no screen.
            if (this.active) {

                Graphics g = this.getGraphics();

                synchronized (this) {

                    try {

                        if (this.currentScreen != null) {

                            this.currentScreen.handleInput(this.getKeyStates());
                            this.currentScreen.advance(elapsed);
                            this.currentScreen.paint(g);
                        }

                    } catch (Exception e) {

                        this.showError(e);
                    }
                }

                this.flushGraphics();
            }

            long spent = System.currentTimeMillis() - now;

            try {

                Thread.sleep(spent < FRAME_TIME ? FRAME_TIME - spent : 1);

            } catch (InterruptedException e) {
            }
        }
    }

    protected final void keyPressed(int keyCode) {

        synchronized (this) {

            try {

                if (this.currentScreen != null) {

                    this.currentScreen.handleKey(keyCode);
                }

            } catch (Exception e) {

                this.showError(e);
            }
        }
    }

    protected final void keyReleased(int keyCode) {

        synchronized (this) {

            try {

                if (this.currentScreen != null) {

                    this.currentScreen.keyReleased(keyCode);
                }

            } catch (Exception e) {

                this.showError(e);
            }
        }
    }

    private void showError(Exception e) {

        e.printStackTrace();
        this.showScreen("ErrorAppState", e.toString());
    }
}
