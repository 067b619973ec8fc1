/*
 * Renders a scrolling voxel landscape for the game screen and routes its input, per-tick updates
 * and end-of-run menu. When the screen manager requests a reset, canHandle reloads the 256×256
 * height and color maps plus a per-level sky image, places the camera with applyPreset and
 * restarts GameState. Each advance toggles parity, adjusts horizon and sky scroll from speed, hill
 * and wind, and castRays marches one ray per pixel column (the even or odd half per tick) into
 * frameBuffer, front to back. paint blits frameBuffer under a colored bar, then overlays GameState
 * and, when open, the results menu, whose choices may post an encrypted score.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import root.PetMIDlet;

public final class VoxelRenderer extends BaseScreen {

    /**
     * This is the same object passed to the superclass; it is used for reset requests and screen
     * switching.
     */
    public ScreenManager screenManager;

    public PetMIDlet midlet;
    public int screenWidth = 240;
    public int screenHeight = 297;

    /**
     * renderColumn resets this to 80 steps per column in high quality and 70 otherwise, and
     * applyFog scales its blend by it.
     */
    public int stepCount = 0;

    /**
     * Camera position in map units with 10 fractional bits, so 1024 is one height map cell;
     * castRays moves it and every ray starts from it.
     */
    public int worldXOffset;
    /**
     * This is added to every height sample before projection, so a larger value moves terrain
     * lower in the buffer; advance recomputes it each tick from hill number and wind.
     */
    public int horizon;
    public int worldYOffset = 0;
    /**
     * Both are whole degrees, and the rays span cameraAngle plus or minus fieldOfView / 2.
     */
    public int cameraAngle = 90;
    public int fieldOfView = 70;
    public int depthOffset = 0;

    public int altitude = 100;
    /**
     * While shaking, castRays records the start time on first use and clears shaking after
     * shakeDuration milliseconds; paint jitters the frame in the meantime.
     */
    public long shakeStartTime = 0;
    public int shakeDuration = 500;
    public boolean shaking = false;

    /**
     * One ray per pixel column; this initializer depends on screenWidth being initialized above
     * it.
     */
    public int columnCount = screenWidth;
    /**
     * The constructor overwrites this to 71% of screenHeight, which is 210 rows.
     */
    public int bufferHeight = 188;
    public int mapSize = 256;

    /**
     * Masking wraps map coordinates so the terrain repeats every 256 cells, which works only while
     * mapSize is a power of two.
     */
    public int mapMask = mapSize - 1;
    public int scrollSpeed = 0;
    public int columnIndex;
    public int rayAngle;
    public int angleStep;

    public int rayDx;
    public int rayDy;
    public int rayX;
    public int rayY;

    public int projectionScale;
    public int columnTop;
    public int columnBottom;

    /**
     * This is distance along the view direction, not along the ray: each step adds depthStep, the
     * cosine of the ray's angle from the camera, so edge columns do not bulge.
     */
    public int depthAccumulator;
    public int depthStep;
    public int horizonOffset;

    public int fogInverse = 0;
    /**
     * parity picks the even columns (0) or the odd columns (1) for the current tick.
     */
    public int parity = 0;

    public int skyWidth;
    public int skyHeight = 0;
    /**
     * skyScroll shifts every sky sample horizontally and wraps to 0 once it passes skyWidth.
     */
    public int skyScroll = 0;

    public int sampleColor = 0;
    public int heightSample = 0;
    public int fogAmount = 0;
    public int skyPixel = 0;
    public int mapX;
    public int mapY;
    /**
     * Height of the solid bar painted above the terrain; frameBuffer is drawn starting at this y.
     */
    public int menuBarHeight = 30;

    public GameState game;

    public int menuBarColor = 0;
    public Image colorImage;
    public Image skyImage;

    /**
     * heightMap and colorMap hold mapSize×mapSize cells, and frameBuffer is
     * columnCount×bufferHeight; loadLevel allocates columnOffsets zeroed, one vertical offset per
     * column.
     */
    public byte[] heightMap = null;
    public int[] colorMap = null;
    public int[] frameBuffer = null;
    public int[] skyPixels = null;
    public int[] columnOffsets = null;
    public boolean fogEnabled = true;
    public boolean fillBelow = true;
    /**
     * This is set from the bottom-left sky pixel; fog fades distant terrain toward it, and
     * fillGround paints it where the sky image runs out.
     */
    public int groundColor = 0;
    public Random random;
    /**
     * One entry per whole degree from 0 to 360 inclusive, filled in the constructor.
     */
    public double[] sinTable = new double[361];
    public double[] cosTable = new double[361];

    public VoxelRenderer(String name, ScreenManager sm, PetMIDlet m) {

        super(name, sm);
        this.midlet = m;
        this.screenManager = sm;

        // Distance from the eye to the projection plane in columns: half the column count times
        // the tangent of half the field of view (TrigTable results carry 10 fractional bits, like
        // the angles).
        this.projectionScale = (this.columnCount / 2) * TrigTable.tan(this.fieldOfView / 2);
        // Replaced on the first advance by the hill and wind formula.
        this.horizon = -100;
        // In high quality, cells whose inverted height is below 83 show reflected sky.
        this.reflectionLevel = 83;
        // This is the angle advanced per column in 10-bit fixed point: (70 << 10) / 240 = 298, so
        // the 240 rays cover 71520 of the 71680 units in the field of view.
        this.angleStep = (this.fieldOfView << 10) / this.columnCount;
        this.bufferHeight = 71 * this.screenHeight / 100;
        // It is negated so the projection adds bufferHeight: a projected value of 0 lands at row
        // (0 + 210) >> 2 = 52.
        this.horizonOffset = -this.bufferHeight;

        this.random = new Random();

        this.game = new GameState(this, m);

        for (int angle = 0; angle <= 360; angle++) {

            this.sinTable[angle] = Math.sin(Math.toRadians(angle));
            this.cosTable[angle] = Math.cos(Math.toRadians(angle));
        }

        int menuSpacing = Settings.getInstance().textHeight(1);
        // The menu has one header row eight text heights tall, one row a single text height tall,
        // then thirteen rows each a text height plus 2 pixels.
        int[] columns = new int[]{0, 0, -1};
        int[] rowHeights = new int[]{
            menuSpacing * 8,
            menuSpacing * 1,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            menuSpacing + 2,
            -1
        };

        this.menu = Menu.create(5, rowHeights, columns, screenWidth, screenHeight, (byte) Graphics.HCENTER, (byte) 0);
        this.menu.addItem(2, -1, 4, 1, null, Strings.defaultPlayerName);
        this.menu.addItem(2, -1, 6, 1, null, Strings.restartLabel);
        // The indexes returned for these three choices are compared with menu.activeIndex in
        // handleMenuAction.
        this.menuItemTop = this.menu.addItem(4, 0, 9, 1, null, Strings.restartLabel);
        this.menuItemMiddle = this.menu.addItem(4, 1, 11, 1, null, Strings.sendResultLabel);
        this.menuItemBottom = this.menu.addItem(4, 2, 13, 1, null, Strings.exitLabel);

    }

    /**
     * Puts the player name and the run distance followed by " m" into items 0 and 1, lays each out
     * again, and hides item 3 once scoreSubmitted is set.
     */
    private void updateMenuLabels() {

        this.menu.items[0].text = Strings.defaultPlayerName;
        this.menu.items[0].layout(0, 0, Settings.getInstance());

        this.menu.items[1].text = new StringBuffer(GameState.formatDistance(this.game.distance) + " m");
        this.menu.items[1].layout(0, 0, Settings.getInstance());

        if (this.game.scoreSubmitted) {

            this.menu.getItem(3).visible = false;

        } else {

            this.menu.getItem(3).visible = true;
        }
    }

    private int reflectionLevel = 0;
    /**
     * flipSky decides how reflected sky is sampled: true reads sky row columnTop / 4 directly, and
     * false mirrors that row from the bottom of the sky image.
     */
    private boolean flipSky = false;
    private Menu menu;
    private int menuItemTop = 0;
    private int menuItemMiddle = 0;
    private int menuItemBottom = 0;

    /**
     * Drops the level arrays before loadLevel allocates new ones, so the old and new maps need not
     * be held at once.
     */
    private void releaseResources() {

        this.clearBuffers();
    }

    /**
     * Every level uses the same height map and color image, and only the sky differs, with level 3
     * reusing the level 0 sky. The color image is read with its own width as scan length, so it
     * must be mapSize pixels wide for its rows to line up with heightMap cells.
     */
    private void loadLevel(int globallevel) {

        this.heightMap = new byte[this.mapSize * this.mapSize];

        loadHeightMap("/game/map2.h");

        this.colorMap = new int[this.mapSize * this.mapSize];
        this.columnOffsets = new int[this.columnCount];
        this.frameBuffer = new int[this.columnCount * this.bufferHeight];

        try {


            this.colorImage = Image.createImage("/game/bigc2.png");
            if (globallevel == 0) {

                this.skyImage = Image.createImage("/game/sky.jpg");

            } else if (globallevel == 1) {

                this.skyImage = Image.createImage("/game/sky2.jpg");

            } else if (globallevel == 2) {

                this.skyImage = Image.createImage("/game/sky3.jpg");

            } else if (globallevel == 3) {

                this.skyImage = Image.createImage("/game/sky.jpg");

            } else if (globallevel == 4) {

                this.skyImage = Image.createImage("/game/sky4.jpg");

            }

            this.skyWidth = this.skyImage.getWidth();
            this.skyHeight = this.skyImage.getHeight();
            this.skyPixels = new int[this.skyWidth * this.skyHeight];

            try {

                VoxelRenderer.readPixels(this.skyImage, this.skyPixels, 0, this.skyWidth, 0, 0, this.skyWidth, this.skyHeight);

                VoxelRenderer.readPixels(this.colorImage, this.colorMap, 0, this.colorImage.getWidth(), 0, 0, this.colorImage.getWidth(), this.colorImage.getHeight());

            } catch (Exception e) {

                System.out.println("blad ladowania grafik do tablic");
                e.printStackTrace();
            }

            // The pixel arrays now hold all the data, so the images are released and a collection
            // is requested to save memory.
            this.skyImage = null;
            this.colorImage = null;
            System.gc();
            System.out.println("zaladowane grafiki voxel");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bottom-left sky pixel becomes the ground and fog color, and the top-left pixel
        // colors the bar above the terrain.
        this.groundColor = this.skyPixels[(this.skyHeight - 1) * this.skyWidth];

        this.menuBarColor = this.skyPixels[0];
    }

    /**
     * Sets the starting camera for each level, with positions in 1024-per-cell units: 51200 is
     * cell 50, 225280 cell 220, 92160 cell 90 and 102400 cell 100. Any other type leaves the
     * previous camera unchanged.
     */
    public final void applyPreset(int type) {

        if (type == 0) {

            this.cameraAngle = 90;
            this.worldYOffset = 51200;
            this.worldXOffset = 0;
            this.flipSky = true;

        } else if (type == 1) {

            this.cameraAngle = 70;
            this.worldYOffset = 51200;
            this.worldXOffset = 51200;
            this.flipSky = true;

        } else if (type == 2) {

            this.cameraAngle = -35;
            this.worldYOffset = 1440;
            this.worldXOffset = 225280;
            this.flipSky = false;


        } else if (type == 3) {

            this.cameraAngle = 35;
            this.worldYOffset = 0;
            this.worldXOffset = 92160;
            this.flipSky = true;


        } else if (type == 4) {

            this.cameraAngle = -15;
            this.worldYOffset = 102400;
            this.worldXOffset = 0;
            this.flipSky = true;

        }

    }

    /**
     * Rebuilds the level only when the screen manager asked for a reset, then clears the request
     * so later calls leave the running level untouched. Buffers are freed before the new level
     * loads, and GameState receives a one-based level number before its reset.
     */
    public final boolean canHandle(Object o) {

        if (this.screenManager.resetRequested) {

            this.releaseResources();
            this.loadLevel(LevelProgress.levelIndex);
            this.applyPreset(LevelProgress.levelIndex);
            this.game.startLevel(LevelProgress.levelIndex + 1);
            this.game.reset();
            this.screenManager.resetRequested = false;

            System.out.println("resetuje");
        }

        return true;
    }

    private void clearBuffers() {

        this.heightMap = null;
        this.colorMap = null;
        this.columnOffsets = null;
        this.frameBuffer = null;
        this.skyPixels = null;
        System.gc();
        System.out.println("clean memory");
    }

    public final void onEnter() {
    }

    /**
     * Polled key states matter only to the menu; gameplay keys arrive through handleKey and
     * keyReleased.
     */
    public final void handleInput(int keyStates) {

        if (this.game.menuOpen) {

            this.menu.handleKeys(keyStates);
        }
    }

    public final void advance(int ticks) {

        // Alternating parity makes castRays redraw even columns on one tick and odd columns on the
        // next; the other half keeps last tick's pixels in frameBuffer.
        if (this.parity == 0) {

            this.parity = 1;

        } else {

            this.parity = 0;
        }

        if (this.game.menuOpen) {

            this.menu.update(ticks);
        }

        if (this.game.postRequested) {

            try {

                Cipher cipher = new Cipher("ENCRYPTION_KEY_PLACEHOLDER".getBytes());
                // The record sent is level id, the player's name and city, the score and the
                // zero-based hill number, separated by commas.
                String dataToSend = "" + LevelProgress.levelId + "," + Strings.defaultPlayerName + "," + Strings.defaultCity + "," + this.game.score + "," + (this.game.hillNumber - 1);
                byte[] data = dataToSend.getBytes();
                data = cipher.encrypt(data);
                // A failed post leaves send result in the menu.
                if (this.midlet.post(data)) {
                    this.game.scoreSubmitted = true;
                    this.updateMenuLabels();
                }

            } catch (Exception e) {
            }
            // This is cleared whether the post succeeded, failed or threw, so each request posts
            // at most once and a new request must come from the menu.
            this.game.postRequested = false;
        }


        if (!this.game.paused) {

            // The cast applies before the division: a speed of 7.9 gives 7 / 2 = 3.
            this.scrollSpeed = (int) this.game.speed / 2;

        } else {

            this.scrollSpeed = 0;
        }

        // Wind lowers the horizon by a divisor that depends on the hill: on the first hill, a wind
        // strength of 40 gives 150 - 10 = 140.
        if ((this.game.hillNumber - 1) == 0) {

            this.horizon = 150 - this.game.windStrength / 4;

        } else if (((this.game.hillNumber - 1) == 1) || ((this.game.hillNumber - 1) == 2)) {

            this.horizon = 150 - this.game.windStrength / 6;

        } else if ((this.game.hillNumber - 1) == 3) {

            this.horizon = 120 - this.game.windStrength / 15;


        } else if ((this.game.hillNumber - 1) == 4) {

            this.horizon = 120 - this.game.windStrength / 20;

        } else {

            this.horizon = 150 - this.game.windStrength / 6;
        }

        // The sky drifts one pixel per tick until landing, plus a quarter of the speed while
        // unpaused.
        if (!this.game.landed) {

            this.skyScroll++;
        }

        if (!this.game.paused) {

            this.skyScroll = (int) (this.skyScroll + this.game.speed / 4);
        }

        if (this.skyScroll > this.skyWidth) {

            this.skyScroll = 0;
        }



        // While the menu is open no rays are cast and the game does not step, so the last frame
        // stays frozen behind the menu.
        if (!this.game.menuOpen) {

            this.castRays();


            if (!this.game.paused) {

                this.game.step();
            }
        }


        // Reaching either of the last two track segments ends the run: labels refresh and the menu
        // opens, and this repeats every later tick while the index stays there.
        if (this.game.segmentIndex > this.game.trackData.length - 3) {

            this.updateMenuLabels();
            this.game.menuOpen = true;

        }


    }


    private void castRays() {

        try {

            // Movement uses the negated camera angle. With TrigTable values scaled by 1024, a
            // scrollSpeed of 4 at angle 0 adds 4 × 1024 >> 2 = 1024 to worldYOffset, one cell per
            // tick.
            int cosAngle = TrigTable.cos(90 - this.cameraAngle - 90);
            int sinAngle = TrigTable.sin(90 - this.cameraAngle - 90);


            this.worldXOffset += this.scrollSpeed * sinAngle >> 2;
            this.worldYOffset += this.scrollSpeed * cosAngle >> 2;

            // angles are fixed point with 10 fractional bits; every other column is rendered per frame
            for (this.columnIndex = 0, this.rayAngle = this.cameraAngle - this.fieldOfView / 2 << 10; this.columnIndex < this.columnCount; ++this.columnIndex) {


                if (this.parity == 0) {

                    if ((this.columnIndex % 2) < 1) {
                        renderColumn();
                    }

                } else {

                    //alternatywna wersja
                    if ((this.columnIndex % 2) > 0) {
                        renderColumn();
                    }

                }


                // rayAngle advances for skipped columns too, so every column keeps its own
                // direction.
                this.rayAngle += this.angleStep;
            }

            // Shake timing is checked only here, so it advances only while rays are being cast.
            if (this.shaking) {

                if (this.shakeStartTime == 0) {

                    this.shakeStartTime = System.currentTimeMillis();
                }

                if (System.currentTimeMillis() - this.shakeStartTime > this.shakeDuration) {

                    this.shaking = false;
                    this.shakeStartTime = 0;
                }
            }


        } catch (Exception e) {
            // The exception is printed and the partly drawn frame is kept.
            e.printStackTrace();
        }
    }

    private void renderColumn() {

        this.rayX = this.worldXOffset;
        this.rayY = this.worldYOffset;
        // Only the whole-degree part of rayAngle selects the direction, so three or four adjacent
        // columns share one ray direction.
        this.rayDx = TrigTable.cos(this.rayAngle >> 10);
        this.rayDy = TrigTable.sin(this.rayAngle >> 10);
        this.depthStep = TrigTable.cos((this.rayAngle >> 10) - this.cameraAngle);
        this.depthAccumulator = this.depthStep;
        // columnBottom is the lowest buffer row still free in this column; each drawn slab moves
        // it up to that slab's top.
        this.columnBottom = this.bufferHeight - this.columnOffsets[this.columnIndex];

        if (Config.highQuality) {

            this.stepCount = 80;

        } else {

            this.stepCount = 70;
        }

        // The first 20 steps only advance the ray, so terrain that near is never drawn. From step
        // 55 on, each step covers twice the distance, reaching farther with the same step count.
        for (int step = 0; step < this.stepCount; ++step) {

            if (step >= 20) {

                this.mapX = this.rayX >> 10 & this.mapMask;
                this.mapY = this.rayY >> 10 & this.mapMask;

                if (Config.highQuality) {

                    this.heightSample = this.sampleHeight(this.rayX, this.rayY);
                    // Projection is ((height + horizon) × projectionScale / depth + bufferHeight)
                    // >> 2, so farther samples divide by a larger depth and approach row 52.
                    this.columnTop = (this.heightSample + this.horizon) * this.projectionScale / this.depthAccumulator - this.horizonOffset >> 2;

                } else {

                    // The stored byte is inverted: an unsigned byte value v gives 255 - v, so a
                    // byte of 0 gives 255 and 0xFF gives 0, and larger bytes project higher on
                    // screen.
                    this.heightSample = this.mapMask - this.heightMap[this.mapY * mapSize + this.mapX] & this.mapMask;
                    this.columnTop = ((this.heightSample & 255) + this.horizon) * this.projectionScale / this.depthAccumulator - this.horizonOffset >> 2;
                }

                // Because drawing runs front to back, a sample is visible only if its top is above
                // everything nearer in this column; hidden samples draw nothing.
                if (this.columnTop < this.columnBottom) {

                    if (Config.highQuality) {

                        int skyIndex = this.skyScroll + this.columnIndex + this.skyWidth * (this.columnTop >> 2);

                        // Cells lower than reflectionLevel get their color map entry replaced by a
                        // sky pixel, so these cells show reflected sky; this changes colorMap for
                        // the rest of the level.
                        if (this.mapMask - this.heightSample < this.reflectionLevel) {

                            if (this.flipSky) {

                                if (skyIndex < this.skyPixels.length) {

                                    this.skyPixel = this.skyPixels[skyIndex];

                                } else {

                                    // A sky index past the end of the array falls back to the
                                    // array's last pixel.
                                    this.skyPixel = this.skyPixels[this.skyWidth * this.skyHeight - 1];
                                }

                            } else if (this.skyScroll + this.columnIndex + this.skyWidth * (this.skyHeight - (this.columnTop >> 2)) < this.skyPixels.length) {

                                this.skyPixel = this.skyPixels[this.skyScroll + this.columnIndex + this.skyWidth * (this.skyHeight - (this.columnTop >> 2))];


                            } else {

                                this.skyPixel = this.skyPixels[this.skyWidth * this.skyHeight - 1];
                            }

                            this.colorMap[this.mapY * mapSize + this.mapX] = this.skyPixel;
                        }
                    }

                    if (Config.highQuality) {

                        // High quality blends the four surrounding cells by the ray's fractional
                        // position, while low quality takes their plain average.
                        this.sampleColor = this.sampleColor(this.rayX, this.rayY, this.colorMap);

                    } else {

                        this.sampleColor = this.sampleColorAverage(this.rayX, this.rayY, this.colorMap);
                    }

                    if (this.fogEnabled) {

                        this.applyFog(step);
                    }

                    for (int row = 0; row < this.columnBottom - this.columnTop; ++row) {

                        int pixelIndex = (this.columnTop + row) * this.columnCount + this.columnIndex;

                        // Rows above the buffer top, and rows at or below bufferHeight, are
                        // skipped.
                        if (this.columnTop + row + this.columnOffsets[this.columnIndex] > 0 && this.columnTop + row < this.bufferHeight) {

                            this.frameBuffer[pixelIndex] = this.sampleColor;

                            if (this.columnTop + row > this.bufferHeight - 10) {

                                // The bottom nine rows fade toward white because the weight 26 ×
                                // (bufferHeight - y) - 255 keeps only its low byte. The last row
                                // gives -229 & 255 = 27, mostly white; the ninth row from the
                                // bottom gives -21 & 255 = 235, mostly terrain.
                                this.frameBuffer[pixelIndex] = VoxelRenderer.blendColors(this.frameBuffer[pixelIndex], 0xFFFFFF, 26 * (this.bufferHeight - (this.columnTop + row)) - this.mapMask);
                            }
                        }
                    }

                    this.columnBottom = this.columnTop;
                }
            }

            if (step < 55) {

                this.rayX += this.rayDx;
                this.rayY += this.rayDy;
                this.depthAccumulator += this.depthStep;

            } else {

                this.rayX += this.rayDx << 1;
                this.rayY += this.rayDy << 1;
                this.depthAccumulator += this.depthStep << 1;
            }
        }

        // Whatever is left above the terrain in this column is filled next.
        this.fillGround();
    }

    /**
     * Fills buffer rows from columnBottom up to the top with sky pixels from the same row, shifted
     * by column and skyScroll, and checks every index against both arrays. With zero offsets,
     * buffer rows at or below skyHeight - 1, which the sky image is too short to cover, get
     * groundColor instead.
     */
    private void fillGround() {

        int startIndex = (this.columnBottom + this.columnOffsets[this.columnIndex] - this.depthOffset) * this.columnCount + this.columnIndex;

        if (this.fillBelow) {

            for (int row = 0; row <= this.columnBottom + this.columnOffsets[this.columnIndex] - this.depthOffset; ++row) {

                int skyIndex = (this.columnBottom - row) * this.skyWidth + this.columnIndex + this.skyScroll;

                if (this.columnBottom - row >= 0 && (this.columnBottom - row) * this.columnCount + this.columnIndex < this.frameBuffer.length && skyIndex >= 0 && skyIndex < this.skyPixels.length && (this.columnBottom - row) * this.columnCount + this.columnIndex >= 0) {

                    this.frameBuffer[startIndex - row * this.columnCount] = this.skyPixels[skyIndex];
                }

                if (this.columnBottom - row + 1 + this.columnOffsets[this.columnIndex] > this.skyHeight + this.columnOffsets[this.columnIndex] - 2 && (this.columnBottom - row + 1 + this.columnOffsets[this.columnIndex] - this.depthOffset) * this.columnCount + this.columnIndex < this.frameBuffer.length) {

                    this.frameBuffer[(this.columnBottom - row + 1 + this.columnOffsets[this.columnIndex] - this.depthOffset) * this.columnCount + this.columnIndex] = this.groundColor;
                }
            }
        }
    }

    /**
     * Only the last 30 steps get fog: fogAmount grows by 3 per step, capped at 70, and each
     * channel becomes (ground × fogAmount + sample × (stepCount - fogAmount)) / stepCount. With 80
     * steps, step 60 gives 30/80 ground, and from step 74 on the cap of 70/80 applies.
     */
    private void applyFog(int step) {

        if (step > this.stepCount - 30) {

            this.fogAmount = (step - (this.stepCount - 30)) * 3;

            if (this.fogAmount > 70) {

                this.fogAmount = 70;
            }

            this.fogInverse = this.stepCount - this.fogAmount;
            this.sampleColor = ((this.groundColor & 255) * this.fogAmount + (this.sampleColor & 255) * this.fogInverse) / this.stepCount + ((((this.groundColor >> 8 & 255) * this.fogAmount + (this.sampleColor >> 8 & 255) * this.fogInverse) / this.stepCount) << 8) + ((((this.groundColor >> 16 & 255) * this.fogAmount + (this.sampleColor >> 16 & 255) * this.fogInverse) / this.stepCount) << 16);
        }

        if (this.fogAmount > this.stepCount) {

            this.fogAmount = this.stepCount;
        }
    }

    public final void paint(Graphics g) {

        g.setColor(0xFFFFFF);
        // The white fill covers the rows below the 240 used by the bar (30) and frameBuffer (210).
        g.fillRect(0, 0, this.columnCount, this.screenHeight);
        g.setColor(this.menuBarColor);
        g.fillRect(0, 0, this.columnCount, this.menuBarHeight);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);

        if (this.shaking) {

            // While shaking, this offsets the whole frame by 0 to 4 pixels on each axis.
            g.translate(this.randomInt(4), this.randomInt(4));

        }
        g.drawRGB(this.frameBuffer, 0, this.columnCount, 0, this.menuBarHeight, this.columnCount, this.bufferHeight, false);

        this.game.paint(g);

        if (this.game.menuOpen) {

            try {
                // State 4 draws both soft-key icons without the white clear, background or logo;
                // the black band at y 89 to 266 is still drawn.
                MenuRenderer.getInstance().paint(g, 4, false);

                this.menu.paint(g);

            } catch (Exception e) {
            }
        }

    }

    /**
     * Acts only on the menu's own id. The first choice restarts the run and closes the menu, and
     * the second asks advance to post the score unless it was already sent. The third closes the
     * menu and returns to MainMenu.
     */
    private void handleMenuAction(int selectedMenu, int selectedItem) {

        if (selectedMenu == this.menu.activeId) {
            if (selectedItem == this.menuItemTop) {
                this.game.reset();
                this.game.menuOpen = false;
            } else if (selectedItem == this.menuItemMiddle) {
                if (!this.game.scoreSubmitted) {
                    this.game.postRequested = true;
                }
            } else if (selectedItem == this.menuItemBottom) {
                this.game.menuOpen = false;
                this.screenManager.showScreen("MainMenu");
            }
        }

    }

    /**
     * Key -7 switches to MainMenu but does not return, so the same key still reaches the checks
     * below. While the menu is open every key goes to it, the select keys -6, -5 and 5 trigger the
     * active choice, and gameplay keys are skipped.
     */
    public final void handleKey(int keyCode) {

        if (keyCode == -7) {

            this.screenManager.showScreen("MainMenu");
        }

        if (this.game.menuOpen) {

            this.menu.pressKey(keyCode);

            if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {

                this.handleMenuAction(this.menu.activeId, this.menu.activeIndex);
            }

            return;
        }

        // The steering flags stay set until keyReleased clears them.
        if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {

            this.game.leftPressed = true;
        }

        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {

            this.game.rightPressed = true;
        }

        if (keyCode == Canvas.KEY_STAR) {

            if (this.game.paused) {

                this.game.paused = false;

            } else {

                this.game.paused = true;

            }

        }

        // These checks are independent, so one press may trigger more than one of them when the
        // game state allows.
        if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {

            if (!this.game.atTakeoff && this.game.segmentIndex > this.game.minDistance) {
                this.game.isCharging = true;
            }
            if (this.game.atTakeoff) {
                this.game.jumpRequested = true;
                this.game.jumpSpeed = 30d;
            }
            if (this.game.crashed) {
                this.updateMenuLabels();
                this.game.menuOpen = true;
            }
            if (this.game.airborne && !this.game.landed) {
                this.game.landed = true;
                this.game.playEffect(0, 4, 100);
            }
        }

    }

    public final void keyReleased(int keyCode) {

        if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {

            this.game.leftPressed = false;
        }

        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {

            this.game.rightPressed = false;
        }

        // Releasing fire stops charging whatever state the game is in.
        if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {

            this.game.isCharging = false;
        }
    }

    public final void onPause(boolean pausing) {
    }

    private static void readPixels(Image image, int[] rgb, int offset, int scanLength, int x, int y, int width, int height) throws Exception {

        image.getRGB(rgb, offset, scanLength, x, y, width, height);
    }

    /**
     * Returns the bilinear height at a fixed-point position, with heights inverted as in the
     * low-quality path and neighbour indexes wrapped by mapMask. The four weights always sum to
     * 1024, so with both fractions at 512 each corner gets 256 and the result is their average.
     */
    private int sampleHeight(int x, int y) {

        int cellX = x >> 10;
        int cellY = y >> 10;
        int fracX = x - (cellX << 10);
        int fracY = y - (cellY << 10);
        int fracXY = fracX * fracY >> 10;

        return (this.mapMask - this.heightMap[this.mapSize * (cellY & this.mapMask) + (cellX & this.mapMask)] & 255) * (1024 - fracY - fracX + fracXY) + (this.mapMask - this.heightMap[this.mapSize * (cellY & this.mapMask) + (cellX + 1 & this.mapMask)] & 255) * (fracX - fracXY) + (this.mapMask - this.heightMap[this.mapSize * (cellY + 1 & this.mapMask) + (cellX + 1 & this.mapMask)] & 255) * fracXY + (this.mapMask - this.heightMap[this.mapSize * (cellY + 1 & this.mapMask) + (cellX & this.mapMask)] & 255) * (fracY - fracXY) >> 10;
    }

    /**
     * Applies the same bilinear weights to blue, green and red separately and drops alpha, so the
     * top byte of the result is always 0.
     */
    private int sampleColor(int x, int y, int[] colors) {

        int cellX = x >> 10;
        int cellY = y >> 10;
        int fracX = x - (cellX << 10);
        int fracY = y - (cellY << 10);
        int fracXY = fracX * fracY >> 10;
        int topLeft = colors[this.mapSize * (cellY & this.mapMask) + (cellX & this.mapMask)];
        int topRight = colors[this.mapSize * (cellY & this.mapMask) + (cellX + 1 & this.mapMask)];
        int bottomRight = colors[this.mapSize * (cellY + 1 & this.mapMask) + (cellX + 1 & this.mapMask)];
        int bottomLeft = colors[this.mapSize * (cellY + 1 & this.mapMask) + (cellX & this.mapMask)];

        return (topLeft & 255) * (1024 - fracY - fracX + fracXY) + (topRight & 255) * (fracX - fracXY) + (bottomRight & 255) * fracXY + (bottomLeft & 255) * (fracY - fracXY) >> 10 | (((topLeft >> 8 & 255) * (1024 - fracY - fracX + fracXY) + (topRight >> 8 & 255) * (fracX - fracXY) + (bottomRight >> 8 & 255) * fracXY + (bottomLeft >> 8 & 255) * (fracY - fracXY)) >> 10) << 8 | (((topLeft >> 16 & 255) * (1024 - fracY - fracX + fracXY) + (topRight >> 16 & 255) * (fracX - fracXY) + (bottomRight >> 16 & 255) * fracXY + (bottomLeft >> 16 & 255) * (fracY - fracXY)) >> 10) << 16;
    }

    /**
     * Ignores the fractional position and averages the four cells around it per channel, dropping
     * alpha.
     */
    private int sampleColorAverage(int x, int y, int[] colors) {

        int cellX = x >> 10;
        int cellY = y >> 10;

        int topLeft = colors[this.mapSize * (cellY & this.mapMask) + (cellX & this.mapMask)];
        int topRight = colors[this.mapSize * (cellY & this.mapMask) + (cellX + 1 & this.mapMask)];
        int bottomRight = colors[this.mapSize * (cellY + 1 & this.mapMask) + (cellX + 1 & this.mapMask)];
        int bottomLeft = colors[this.mapSize * (cellY + 1 & this.mapMask) + (cellX & this.mapMask)];

        return (((topLeft >> 16 & 255) + (topRight >> 16 & 255) + (bottomRight >> 16 & 255) + (bottomLeft >> 16 & 255)) >> 2) << 16 | (((topLeft >> 8 & 255) + (topRight >> 8 & 255) + (bottomRight >> 8 & 255) + (bottomLeft >> 8 & 255)) >> 2) << 8 | ((topLeft & 255) + (topRight & 255) + (bottomRight & 255) + (bottomLeft & 255)) >> 2;
    }

    /**
     * Gives weight to c1 and 256 - weight to c2 for all four bytes, alpha included, using only the
     * low byte of alpha. A weight of 0 returns c2 unchanged.
     */
    private static int blendColors(int c1, int c2, int alpha) {

        int weight = alpha & 255;
        int inverseWeight = 256 - weight;

        return ((c1 >> 24 & 255) * weight + (c2 >> 24 & 255) * inverseWeight) >> 8 << 24 | ((c1 >> 16 & 255) * weight + (c2 >> 16 & 255) * inverseWeight) >> 8 << 16 | ((c1 >> 8 & 255) * weight + (c2 >> 8 & 255) * inverseWeight) >> 8 << 8 | ((c1 >> 0 & 255) * weight + (c2 >> 0 & 255) * inverseWeight) >> 8;
    }

    /**
     * Returns a value from 0 to max inclusive.
     */
    private int randomInt(int max) {

        return this.random.nextInt(max + 1);
    }

    /**
     * Reads mapSize × mapSize bytes column by column, so the first 256 bytes of the file fill
     * column 0 at indexes row × 256. A read failure is printed and leaves the remaining cells at
     * 0.
     */
    private void loadHeightMap(String path) {

        InputStream resourceStream = null;

        try {

            resourceStream = this.midlet.getClass().getResourceAsStream(path);
            DataInputStream dataStream = new DataInputStream(resourceStream);

            for (int column = 0; column < this.mapSize; ++column) {

                for (int row = 0; row < this.mapSize; ++row) {

                    this.heightMap[row * this.mapSize + column] = dataStream.readByte();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (resourceStream != null) {

                try {
                    resourceStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
