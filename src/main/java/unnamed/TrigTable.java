package unnamed;

/**
 * Sine, cosine and tangent of whole degrees as ints with 10 fractional bits (1024 = 1.0). Any int
 * angle is taken, negative ones too: -35 is the same as 325.
 */
public final class TrigTable {

    private static final int[] SIN = new int[360];
    private static final int[] TAN = new int[360];

    static {
        for (int angle = 0; angle < 360; angle++) {
            SIN[angle] = (int) Math.floor(Math.sin(Math.toRadians(angle)) * 1024 + 0.5);
            TAN[angle] = (int) Math.floor(Math.tan(Math.toRadians(angle)) * 1024 + 0.5);
        }
    }

    private static int wrap(int angle) {
        angle %= 360;
        return angle < 0 ? angle + 360 : angle;
    }

    public static int sin(int angle) {
        return SIN[wrap(angle)];
    }

    public static int cos(int angle) {
        return SIN[wrap(angle + 90)];
    }

    public static int tan(int angle) {
        return TAN[wrap(angle)];
    }
}
