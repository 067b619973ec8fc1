package unnamed;

/**
 * The chosen hill and the best distance reached on each of the five hills. SettingsStore saves
 * and loads every field but levelId, which follows levelIndex.
 */
public final class LevelProgress {

    // chosen hill, 0..4
    public static int levelIndex = 0;
    // the ranking's id of the chosen hill: levelIndex + 1
    public static int levelId = 1;
    // best distance per hill, in metres
    public static double[] progressValues = new double[5];
    public static boolean recordFlag = false;
    public static long lastSaveTime = 0;
}
