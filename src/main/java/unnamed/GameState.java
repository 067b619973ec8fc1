package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import framework.MIDletTemplate;
import root.PetMIDlet;

/**
 * One ski jump on the chosen hill: the skier waits at the gate, runs down the in-run, takes off
 * in the take-off zone, flies while the player holds the lean and lands with the action key.
 * VoxelRenderer sets the key flags, calls step once a frame and paint on top of the landscape.
 * Positions are in pixels, PX pixels to the metre; trackData holds the hill's height in pixels
 * for each metre from the gate.
 */
public final class GameState {

    // K points of hills 1..5, as their Strings labels name them; MainMenu unlocks a hill by them
    static final int[] K_POINTS = {90, 100, 120, 185, 200};
    private static final int PX = 3;
    // the take-off edge, in metres from the gate; the take-off zone is the last 12 metres before it
    private static final int EDGE = 78;
    // pixels per frame squared
    private static final double GRAVITY = 0.047;
    // a landing started higher than this, in metres, ends in a crash
    private static final double LANDING_HEIGHT = 5;

    public Image tree1Image;
    public Image tree2Image;
    public Image tree3Image;
    public Image gorkaImage;
    public Image gorkaBigImage;
    public Image skierImage;
    public int gorkaOffsetY;
    public int gorkaBigOffsetY;
    public int gorkaWidth;
    public int gorkaBigWidth;

    public Random random = new Random();
    public int screenWidth;
    public int cameraX;
    public int scrollY;
    public int backLayerStart = EDGE;

    // 1-based hill number
    public int hillNumber;
    public int[] trackData;
    public int minDistance;
    public int segmentIndex;
    public double speed;
    public double jumpSpeed;
    // -50..50; above zero is the forward wind that lengthens the flight
    public int windStrength;
    public double distance;
    public int score;

    public boolean atTakeoff;
    public boolean jumpRequested;
    public boolean isCharging;
    public boolean airborne;
    public boolean landed;
    public boolean crashed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean paused;
    public boolean menuOpen;
    public boolean postRequested;
    public boolean scoreSubmitted;

    private VoxelRenderer renderer;
    private ParticleCanvas scenery;
    private MenuItem font;
    private int kPoint;
    private double maxSpeed;
    private double x;
    private double y;
    private double vx;
    private double vy;
    // the ball of the pitch indicator, -1 (back) .. 1 (forward); the green area is -0.3 .. 0.3
    private double lean;
    private double landingHeight;
    private int windTarget;
    private StringBuffer label;

    public GameState(VoxelRenderer renderer, PetMIDlet midlet) {

        this.renderer = renderer;
        this.screenWidth = renderer.screenWidth;

        try {

            this.tree1Image = Image.createImage("/game/tree1.png");
            this.tree2Image = Image.createImage("/game/tree2.png");
            this.tree3Image = Image.createImage("/game/tree3.png");
            this.gorkaImage = Image.createImage("/game/gorka.png");
            this.gorkaBigImage = Image.createImage("/game/gorkabig.png");
            this.skierImage = Image.createImage("/game/skier.png");

        } catch (Exception e) {

            throw new RuntimeException("blad ladowania grafik skoczni " + e);
        }

        this.gorkaOffsetY = this.gorkaImage.getHeight();
        this.gorkaBigOffsetY = this.gorkaBigImage.getHeight();
        this.gorkaWidth = this.gorkaImage.getWidth();
        this.gorkaBigWidth = this.gorkaBigImage.getWidth();
        this.font = Settings.getFont("FONT_NORMAL");
        this.scenery = new ParticleCanvas(this, 0);
        this.startLevel(1);
        this.reset();
    }

    /**
     * Builds the profile of hill 1..5: a 35 degree in-run, a flatter take-off table ending at the
     * edge, a 3 m drop, the landing slope (knoll, steep part down to the K point, flattening over
     * another quarter of K) and a flat outrun.
     */
    public void startLevel(int hill) {

        this.hillNumber = hill;
        this.kPoint = K_POINTS[hill - 1];
        this.minDistance = EDGE - 12;
        // an in-run speed with which a perfect jump in calm air lands near the K point
        this.maxSpeed = 6.2 * Math.sqrt(this.kPoint);
        this.trackData = new int[EDGE + this.kPoint * 5 / 4 + 60];

        double height = 0;

        for (int i = 1; i < this.trackData.length; i++) {

            int d = i - EDGE;
            double slope;

            if (d <= -18) {
                slope = 0.7;
            } else if (d <= 0) {
                slope = 0.18;
            } else if (d == 1) {
                slope = 3;
            } else if (d < this.kPoint * 15 / 100) {
                slope = 0.25 + 0.4 * d / (this.kPoint * 0.15);
            } else if (d <= this.kPoint) {
                slope = 0.65;
            } else {
                slope = Math.max(0, 0.65 * (this.kPoint * 1.25 - d) / (this.kPoint * 0.25));
            }

            height += slope;
            this.trackData[i] = (int) (height * PX);
        }
    }

    public void reset() {

        this.atTakeoff = true;
        this.jumpRequested = false;
        this.isCharging = false;
        this.airborne = false;
        this.landed = false;
        this.crashed = false;
        this.paused = false;
        this.menuOpen = false;
        this.scoreSubmitted = false;
        this.x = 2 * PX;
        this.y = this.groundY(this.x);
        this.segmentIndex = 2;
        this.speed = 0;
        this.lean = 0;
        this.distance = 0;
        this.score = 0;
        this.label = null;
        this.landingHeight = -1;
        this.windStrength = this.random.nextInt(101) - 50;
        this.windTarget = this.windStrength;
        this.moveCamera();

        // back trees beside the slope at the K point, the front layer so that it passes by there
        int k = EDGE + this.kPoint;
        this.scenery.leftX = k * PX;
        this.scenery.topY = this.trackData[k];
        this.scenery.rightX = (k * PX - 90) * 7 / 6 + 190;
        this.scenery.bottomY = (this.trackData[k] - 140) * 7 / 6 + 220;
        this.scenery.spawnParticles();
    }

    public void step() {

        // the wind drifts one step a frame towards a target that changes now and then
        if (this.random.nextInt(30) == 0) {
            this.windTarget = this.random.nextInt(101) - 50;
        }
        this.windStrength += this.windTarget > this.windStrength ? 1 : (this.windTarget < this.windStrength ? -1 : 0);

        if (this.atTakeoff) {

            if (this.jumpRequested) {

                this.atTakeoff = false;
                this.jumpRequested = false;
                this.speed = this.jumpSpeed;
            }

        } else if (this.airborne) {

            this.fly();

        } else if (!this.landed && !this.crashed && this.x < EDGE * PX) {

            this.speed = Math.min(this.speed + 1, this.maxSpeed);
            this.x += this.speed * PX / 90;

            if (this.x >= EDGE * PX) {

                this.takeOff(-1);

            } else if (this.isCharging && this.segmentIndex > this.minDistance) {

                this.takeOff(1 - (EDGE - this.x / PX) / (EDGE - this.minDistance));
            }

        } else {

            // after touchdown a fallen skier slides to a stop; one who landed brakes only on the outrun
            this.speed = Math.max(this.speed - (this.crashed ? 2 : (this.segmentIndex > EDGE + this.kPoint * 5 / 4 ? 1 : 0)), this.crashed ? 0 : 30);
            this.x += this.speed * PX / 90;
        }

        if (!this.airborne) {
            this.y = this.groundY(this.x);
        }
        this.segmentIndex = (int) (this.x / PX);
        this.moveCamera();
    }

    /**
     * Leaves the edge with the in-run speed; quality 0..1 says how near the edge the action key
     * came (1 at the edge), and below zero that it did not come at all.
     */
    private void takeOff(double quality) {

        double v = this.speed * PX / 90;

        this.airborne = true;
        this.y = this.groundY(this.x);

        if (quality < 0) {

            this.label = Strings.missedTakeOffLabel;
            this.vx = 0.8 * v;
            this.vy = 0.18 * v;

        } else {

            this.label = EDGE - this.x / PX <= 3 ? Strings.perfectTakeOffLabel : Strings.goodTakeOffLabel;
            this.vx = (0.7 + 0.3 * quality) * v;
            this.vy = -0.12 * v;
        }
    }

    private void fly() {

        // the ball drifts and runs away from the middle unless left and right hold it
        this.lean += (this.random.nextInt(5) - 2) * 0.01 + this.lean * 0.03;
        if (this.leftPressed) {
            this.lean -= 0.05;
        }
        if (this.rightPressed) {
            this.lean += 0.05;
        }
        this.lean = Math.max(-1, Math.min(1, this.lean));

        double lift = 0.6 + this.windStrength * 0.001;
        if (Math.abs(this.lean) > 0.3) {
            lift -= 0.2;
        }

        if (this.landed) {

            lift = 0;
            if (this.landingHeight < 0) {
                this.landingHeight = (this.groundY(this.x) - this.y) / PX;
            }
        }

        this.vy += GRAVITY * (1 - lift);
        this.x += this.vx;
        this.y += this.vy;
        this.speed = Math.sqrt(this.vx * this.vx + this.vy * this.vy) * 90 / PX;
        this.distance = (this.x - EDGE * PX) / PX;

        if (this.y >= this.groundY(this.x)) {

            this.touchDown();
        }
    }

    private void touchDown() {

        this.airborne = false;

        if (!this.landed || this.landingHeight > LANDING_HEIGHT) {

            // a fall counts for nothing
            this.crashed = true;
            this.playEffect(0, 4, 300);
            return;
        }

        this.score = (int) this.distance;

        if (this.distance > LevelProgress.progressValues[LevelProgress.levelIndex]) {

            LevelProgress.progressValues[LevelProgress.levelIndex] = this.distance;
            this.label = Strings.newRecordLabel;
        }
    }

    private double groundY(double px) {

        int i = Math.max(0, Math.min((int) (px / PX), this.trackData.length - 2));
        double f = px / PX - i;

        return this.trackData[i] + (this.trackData[i + 1] - this.trackData[i]) * f;
    }

    private void moveCamera() {

        this.cameraX = (int) this.x - 90;
        this.scrollY = (int) this.y - 140;
    }

    public void playEffect(int effect, int strength, int duration) {

        this.renderer.shakeDuration = duration;
        this.renderer.shaking = true;
        MIDletTemplate.vibrate(duration);
    }

    public static String formatDistance(double metres) {

        int tenths = (int) (metres * 10 + 0.5);

        return tenths / 10 + "." + tenths % 10;
    }

    public void paint(Graphics g) {

        g.translate(-this.cameraX, -this.scrollY);
        this.scenery.drawBackParticles(g, this.segmentIndex);

        int bottom = this.scrollY + 297;
        int last = Math.min(this.trackData.length - 1, (this.cameraX + this.screenWidth) / PX + 1);

        for (int i = Math.max(0, this.cameraX / PX); i < last; i++) {

            int x0 = i * PX;
            int y0 = this.trackData[i];
            int y1 = this.trackData[i + 1];

            g.setColor(0xE8F0F8);
            g.fillTriangle(x0, y0, x0 + PX, y1, x0 + PX, bottom);
            g.fillTriangle(x0, y0, x0, bottom, x0 + PX, bottom);
            g.setColor(0x6080A0);
            g.drawLine(x0, y0, x0 + PX, y1);
        }

        if (this.crashed) {

            g.drawRegion(this.skierImage, 0, 0, this.skierImage.getWidth(), this.skierImage.getHeight(), Sprite.TRANS_ROT90, (int) this.x, (int) this.y, Graphics.BOTTOM | Graphics.HCENTER);

        } else {

            g.drawImage(this.skierImage, (int) this.x, (int) this.y, Graphics.BOTTOM | Graphics.HCENTER);
        }

        this.scenery.drawParticles(g);
        g.translate(this.cameraX, this.scrollY);

        // wind arrow: green pointing forward, red pointing back
        int length = this.windStrength / 3;
        g.setColor(this.windStrength > 0 ? 0x00C000 : 0xD00000);
        g.fillRect(Math.min(206, 206 + length), 10, Math.abs(length), 4);
        g.fillTriangle(206 + length + (length < 0 ? -6 : 6), 12, 206 + length, 6, 206 + length, 18);

        // pitch indicator
        g.setColor(0xD00000);
        g.fillRect(80, 8, 80, 8);
        g.setColor(0x00C000);
        g.fillRect(108, 8, 24, 8);
        g.setColor(0xFFFFFF);
        g.fillArc(115 + (int) (this.lean * 40), 7, 10, 10, 0, 360);

        Settings text = Settings.getInstance();
        text.applyEffect(this.font);

        if (this.distance > 0) {
            this.drawLabel(g, text, 3, new StringBuffer(formatDistance(this.distance) + " m"));
        }
        if (this.label != null) {
            this.drawLabel(g, text, 17, this.label);
        }
    }

    private void drawLabel(Graphics g, Settings text, int y, StringBuffer s) {

        g.setColor(0);
        g.fillRect(2, y - 1, text.textWidth(s.length()) + 4, text.textHeight(1) + 2);
        text.drawText(g, 4, y, s);
    }
}
