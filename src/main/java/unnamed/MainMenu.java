package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import framework.MIDletTemplate;
import root.PetMIDlet;

/**
 * The main menu and its pages, drawn on the menu chrome. Each page builds a new Menu; the number
 * of a page is the select index of its entry on the main page (0 is the main page itself). A
 * page with hints has a last, empty item of type 7 whose caption box shows them, so the box is
 * painted over the other items.
 */
public final class MainMenu extends BaseScreen {

    private static final StringBuffer[] hillLabels = new StringBuffer[]{
        Strings.zakopaneHillLabel,
        Strings.predazzoHillLabel,
        Strings.sapporoHillLabel,
        Strings.harrachovHillLabel,
        Strings.planicaHillLabel
    };

    public PetMIDlet midlet;
    Menu menu;
    int page;
    // set when a jump is started, so that "continue" can go back to it
    boolean jumpStarted = false;
    // the edit field taking typed characters, or null
    TextItem editing;
    TextItem hintItem;
    private StringBuffer name;
    private StringBuffer city;
    private int[] rowHeights = new int[37];

    public MainMenu(String name, ScreenManager canvas, PetMIDlet midlet) {

        super(name, canvas);
        this.midlet = midlet;

        // Row 0 reaches the black panel; rows 1 to 35 are 5 px apart on it.
        this.rowHeights[0] = 90;
        for (int i = 1; i < 36; i++) {
            this.rowHeights[i] = 5;
        }
        this.rowHeights[36] = -1;
    }

    public final boolean canHandle(Object o) {

        this.open(0);
        return true;
    }

    private TextItem add(int type, int selectIndex, int row, StringBuffer text, StringBuffer valueText) {

        TextItem item = this.menu.getItem(this.menu.addItem(type, selectIndex, row, 0, null, text));
        item.valueText = valueText;
        return item;
    }

    private void open(int page) {

        this.page = page;
        this.editing = null;
        this.hintItem = null;
        this.menu = Menu.create(9, this.rowHeights, new int[]{0, -1}, 240, 297, (byte) Graphics.HCENTER, (byte) 0);

        if (page == 0) {

            StringBuffer[] labels = new StringBuffer[]{Strings.continueLabel, Strings.newGameLabel, Strings.editNickLabel,
                Strings.settingsLabel, Strings.helpLabel, Strings.onlineResultsLabel, Strings.aboutLabel, Strings.exitLabel};
            int row = 2;
            for (int i = this.jumpStarted ? 0 : 1; i < labels.length; i++, row += 4) {
                this.add(4, i, row, labels[i], null);
            }

        } else if (page == 1) {

            for (int i = 0; i < 5; i++) {
                this.add(7, i, 2 + 6 * i, hillLabels[i],
                    new StringBuffer(Strings.bestLabel + GameState.formatDistance(LevelProgress.progressValues[i]) + " m"));
            }
            this.hintItem = this.add(7, -1, 9, Strings.emptyText, Strings.emptyText);

        } else if (page == 2) {

            // Edits go to copies; save hands them over.
            this.name = new StringBuffer(Strings.defaultPlayerName.toString());
            this.city = new StringBuffer(Strings.defaultCity.toString());
            this.add(1, -1, 2, Strings.editPlayerHint, null);
            this.add(7, 0, 8, Strings.nameLabel, this.name);
            this.add(7, 1, 15, Strings.cityLabel, this.city);
            this.add(4, 2, 23, Strings.saveLabel, null);
            this.hintItem = this.add(7, -1, 23, Strings.emptyText, Strings.emptyText);

        } else if (page == 3) {

            this.add(7, 0, 4, Strings.musicLabel, null);
            this.add(7, 1, 11, Strings.vibrationsLabel, null);
            this.add(7, 2, 18, Strings.detailsLabel, null);
            this.showSettings();

        } else if (page == 4) {

            // As many lines as fit above the scroll arrow; up and down move scrollOffset.
            Settings font = Settings.getInstance();
            TextItem help = this.add(6, -1, 2, Strings.helpText, null);
            help.width = 220;
            help.visibleCount = (267 - MenuRenderer.arrowImage.getHeight() - help.originY) / font.lineHeight;
            help.height = help.visibleCount * font.lineHeight;
            help.lineCount = font.wrapLines(help.width, help.height, Strings.helpText, true);
            help.layout(0, 0, font);

        } else if (page == 6) {

            this.add(1, -1, 3, Strings.creditsText, null);
        }
    }

    private void showSettings() {

        this.menu.items[0].valueText = Config.musicEnabled ? Strings.onLabel : Strings.offLabel;
        this.menu.items[1].valueText = Config.sfxEnabled ? Strings.onLabel : Strings.offLabel;
        this.menu.items[2].valueText = Config.highQuality ? Strings.highLabel : Strings.lowLabel;
    }

    private void hint(StringBuffer text) {

        if (this.hintItem != null) {
            this.hintItem.setCaption(text);
        }
    }

    public final void handleInput(int keyStates) {

        this.menu.handleKeys(this.editing == null ? keyStates : 0);
    }

    public final void advance(int ms) {

        this.menu.update(ms);
    }

    public final void paint(Graphics g) {

        // The main page has no page to go back to, so it shows the left soft key only.
        MenuRenderer.getInstance().paint(g, this.page == 0 ? 5 : 4, true);
        this.menu.paint(g);
    }

    public final void handleKey(int keyCode) {

        // A hint shows until the next key.
        this.hint(null);

        if (keyCode == -7) {

            if (this.page != 0) {
                this.open(0);
            }

        } else if (this.editing != null) {

            // Fire or the left soft key ends the edit; other keys go to the field.
            if (keyCode == -5 || keyCode == -6) {
                this.editing.editMode = 0;
                this.editing = null;
            } else {
                this.edit(keyCode);
                this.editing.cursorIndex = this.editing.valueText.length();
            }

        } else if (this.page == 4 && (keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == -2 || keyCode == Canvas.KEY_NUM8)) {

            // TextItem.draw keeps scrollOffset within 0..lineCount - visibleCount.
            this.menu.items[0].scrollOffset += keyCode == -1 || keyCode == Canvas.KEY_NUM2 ? -1 : 1;

        } else {

            this.menu.pressKey(keyCode);

            if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
                this.choose(this.menu.activeId);
            }
        }
    }

    private void edit(int keyCode) {

        StringBuffer value = this.editing.valueText;
        boolean isName = value == this.name;

        // Backspace (8) or clear (-8) deletes the last character, down to the minimum length.
        if (keyCode == 8 || keyCode == -8) {

            if (value.length() > (isName ? TextInputConfig.minNameLength : TextInputConfig.minCityLength)) {
                value.setLength(value.length() - 1);
            } else {
                this.hint(isName ? TextInputConfig.minNameHint : TextInputConfig.minCityHint);
            }
            return;
        }

        for (int i = 0; i < TextInputConfig.allowedChars.length; i++) {

            if (TextInputConfig.allowedChars[i] == keyCode) {

                if (value.length() < (isName ? TextInputConfig.maxNameLength : TextInputConfig.maxCityLength)) {
                    value.append((char) keyCode);
                } else {
                    this.hint(isName ? TextInputConfig.maxNameHint : TextInputConfig.maxCityHint);
                }
                return;
            }
        }
    }

    private void choose(int id) {

        if (this.page == 0) {

            if (id == 0) {
                this.canvas.showScreen("Game");
            } else if (id == 5) {
                this.midlet.openUrl(MIDletTemplate.rankingUrl, "" + LevelProgress.levelId);
            } else if (id == 7) {
                this.midlet.destroyApp(true);
            } else {
                this.open(id);
            }

        } else if (this.page == 1) {

            // Hill 1 is always open; each other opens once the best on the hill before reaches
            // that hill's K point.
            if (id > 0 && LevelProgress.progressValues[id - 1] < GameState.K_POINTS[id - 1]) {
                this.hint(Strings.unlockHint);
                return;
            }
            LevelProgress.levelIndex = id;
            LevelProgress.levelId = id + 1;
            this.jumpStarted = true;
            this.canvas.resetRequested = true;
            this.canvas.showScreen("Game");

        } else if (this.page == 2) {

            if (id == 2) {
                Strings.defaultPlayerName = this.name;
                Strings.defaultCity = this.city;
                SettingsStore.save();
                this.open(0);
            } else {
                // the fields follow the title item
                this.editing = this.menu.items[id + 1];
                // editMode 10 draws the field as edited, with the cursor in cell cursorIndex
                this.editing.editMode = 10;
                this.editing.cursorIndex = this.editing.valueText.length();
            }

        } else if (this.page == 3) {

            if (id == 0) {
                Config.musicEnabled = !Config.musicEnabled;
                if (Config.musicEnabled) {
                    Config.play(PetMIDlet.music);
                } else {
                    Config.stop();
                }
            } else if (id == 1) {
                Config.sfxEnabled = !Config.sfxEnabled;
            } else {
                Config.highQuality = !Config.highQuality;
            }
            this.showSettings();
        }
    }
}
