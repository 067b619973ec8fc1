/*
 * Holds the game's user-facing texts as mutable StringBuffers, the form that the text renderer's
 * drawing methods take. Most are fixed labels. defaultPlayerName and defaultCity are also
 * persisted: SettingsStore.save writes them and SettingsStore.load replaces them. A '\n' inside a
 * text acts as a forced line break when the text goes through the wrapping renderer, and a double
 * '\n' leaves an empty line.
 */
package unnamed;

public final class Strings
{
    private static StringBuffer proceedLabel = new StringBuffer("dalej");
    private static StringBuffer versionLabel = new StringBuffer("v.0.1.1");
    private static StringBuffer demoLabel = new StringBuffer("");
    /**
     * Public buffers are shared objects, so appending to or clearing one changes the text
     * everywhere it is shown.
     */
    public static StringBuffer continueLabel = new StringBuffer("continue");
    private static StringBuffer campaignLabel = new StringBuffer("campaign");
    public static StringBuffer settingsLabel = new StringBuffer("settings");
    public static StringBuffer helpLabel = new StringBuffer("help");
    public static StringBuffer onlineResultsLabel = new StringBuffer("online results");
    public static StringBuffer aboutLabel = new StringBuffer("about");
    public static StringBuffer exitLabel = new StringBuffer("exit");
    public static StringBuffer newGameLabel = new StringBuffer("new game");
    public static StringBuffer editNickLabel = new StringBuffer("edit nick");
    public static StringBuffer resumeLabel = new StringBuffer("continue");
    public static StringBuffer newCampaignLabel = new StringBuffer("new campaign");
    public static StringBuffer zakopaneHillLabel = new StringBuffer("zakopane k90");
    public static StringBuffer predazzoHillLabel = new StringBuffer("predazzo k100");
    public static StringBuffer sapporoHillLabel = new StringBuffer("sapporo k120");
    public static StringBuffer harrachovHillLabel = new StringBuffer("harrachov k185");
    public static StringBuffer planicaHillLabel = new StringBuffer("planica k200");
    public static StringBuffer cleanSweepLabel = new StringBuffer("clean sweep");
    private static StringBuffer cleanSweepLabel2 = new StringBuffer("clean sweep");
    public static StringBuffer nextLabel = new StringBuffer("next");
    public static StringBuffer previousLabel = new StringBuffer("previous");
    public static StringBuffer selectLabel = new StringBuffer("select");
    public static StringBuffer loadingHillLabel = new StringBuffer("loading hill...");
    private static StringBuffer congratulationsMessage = new StringBuffer(
            "congratulations pilot!!!\n\nyou have successfully completed the campaign "
                + "and became legendary commanche fighter pilot. quick game option is now unlocked.");

    public static StringBuffer unlockHint = new StringBuffer("reach the K-point distance on previous hill to unlock");
    public static StringBuffer backgroundHint = new StringBuffer("you can adjust game`s 3d background details in settings menu");
    private static StringBuffer demoWinLabel = new StringBuffer("mission completed");
    private static StringBuffer demoLoseLabel = new StringBuffer("mission failed");
    public static StringBuffer missedTakeOffLabel = new StringBuffer("missed take-off");
    public static StringBuffer goodTakeOffLabel = new StringBuffer("good take-off");
    public static StringBuffer perfectTakeOffLabel = new StringBuffer("perfect take-off");
    public static StringBuffer musicLabel = new StringBuffer("music");
    public static StringBuffer musicOptionLabel = new StringBuffer("music");
    public static StringBuffer onLabel = new StringBuffer("on");
    public static StringBuffer offLabel = new StringBuffer("off");
    public static StringBuffer highLabel = new StringBuffer("high");
    public static StringBuffer lowLabel = new StringBuffer("low");
    public static StringBuffer vibrationsLabel = new StringBuffer("vibrations");
    public static StringBuffer detailsLabel = new StringBuffer("details");
    public static StringBuffer newRecordLabel = new StringBuffer("new record!");
    public static StringBuffer nameLabel = new StringBuffer("name:");
    public static StringBuffer cityLabel = new StringBuffer("city:");
    /**
     * SettingsStore.load assigns a new StringBuffer here rather than refilling this one. A
     * reference taken before load keeps showing the default text, so read the field each time
     * instead of caching it.
     */
    public static StringBuffer defaultPlayerName = new StringBuffer("player1");
    /**
     * Works the same way as defaultPlayerName: it is saved alongside it and replaced with a new
     * buffer on load.
     */
    public static StringBuffer defaultCity = new StringBuffer("zakopane");
    public static StringBuffer bestLabel = new StringBuffer("best: ");
    public static StringBuffer bestRecordLabel = new StringBuffer("best: ");
    public static StringBuffer editPlayerHint = new StringBuffer("edit player:\nfor online ranking");
    public static StringBuffer saveLabel = new StringBuffer("save");
    public static StringBuffer restartLabel = new StringBuffer("restart");
    public static StringBuffer sendResultLabel = new StringBuffer("send result");
    public static StringBuffer mainMenuLabel = new StringBuffer("main menu");
    public static StringBuffer creditsText = new StringBuffer("\njan kowalski\n"
                                                    + "\u00a9 2010\n\n"
                                                    + "voxel engine 1.0\n"
                                                    + "\nsupport:\nsupport@mail.example");
    public static StringBuffer emptyText = new StringBuffer("");
    /**
     * Wrapping counts characters against the box width divided by charWidth, so a text this long
     * spans many wrapped lines. The lineOffset parameter of drawWrapped lets a caller start
     * drawing further down it.
     */
    public static StringBuffer helpText = new StringBuffer("to perform a good ski jump wait for strong forward wind "
                                                    + "(green arrow on wind indicator) then press the action key when closest "
                                                    + "to the edge(faster take-off speed) and try to hold correct leaning position "
                                                    + "using left and right arrow keys (keep the ball on the green area of the pitch "
                                                    + "indicator). to land press action key- do it close to the ground to gain distance."
                                                    + "\n\nto unlock next hill you need to reach k-point distance on previous hill"
                                                    + "\n\ncontrols:\n\nleft/right - lean backward/forward"
                                                    + "\n\nfire - take off/landing\n\nright softkey - menu");
}
