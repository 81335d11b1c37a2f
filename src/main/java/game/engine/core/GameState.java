package game.engine.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * The game's state and rules: which screen is up, what the keys do there, and what the canvas
 * draws each frame. update runs once a frame, render from the canvas's paint.
 */
public class GameState {

    /** Screens, the values of gameState. 0, 1 and 7 are fixed by the canvas's hideNotify. */
    static final int LOADING = 0, SOUND = 1, TITLE = 2, MENU = 3, CAMPAIGN = 4, DUEL = 5, RANK = 6, PAUSE = 7,
            SETTINGS = 8, HELP = 9, ABOUT = 10, EXIT = 11, NEW_GAME = 12;

    /** The screen each main menu item opens, in the order of the canvas's menuItems. */
    static final int[] MENU_SCREENS = {CAMPAIGN, DUEL, RANK, SETTINGS, HELP, ABOUT, EXIT, NEW_GAME};

    /** The record store that keeps the save. */
    static final String SAVE = "save";

    /** Actions the canvas maps its keys to. */
    static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, FIRE = 4, SOFT_LEFT = 5, SOFT_RIGHT = 6;

    /** The hero and the enemies. */
    public static class Actor {
        public int heroType, x, y, life, attack, critRate, portrait, status, hp, maxHp, trailHp;
        public short nameIndex;
        public boolean hasUpgrade, active;
    }

    Renderable canvas;
    public int screenWidth, screenHeight, centerX, baseY;
    public Random random = new Random();
    /** [0] ticks since the current screen began, [1] ticks since start. */
    int[] ticks = new int[2];

    public int gameState, previousState, gameMode;
    public boolean soundOn;
    /** The main menu's item, and its ring's slide. */
    public int menuItem;
    public int slideDirection, slideStep;
    /** Packs loaded so far, -1 while the loading screen shows. */
    int loadedPacks = -1;
    /** The message shown over the screen (-1 none) and the value its placeholders read. */
    public int message = -1, messageValue;
    /** The 是 (0) / 否 (1) choice of a dialog, and the screen the settings return to. */
    public int choice, backScreen;

    // Menus and select screens
    public int settingsSelection, helpTopic, rankMode, rankSlideDirection, rankSlideStep, tipIndex;
    public int markerDirection, markerStep, scrollDirection, scrollStep, selectedHero;
    public int[] rankTable = new int[12];
    public int[][] unlockFlags = new int[1][8];
    public int[][] playerStats = new int[2][21];
    public int[] resultStats = new int[10];
    public int waitTicks;

    // Play
    public Actor player = new Actor();
    public Actor[] enemies;
    public int stage, room, scene, stageType, mapVariant, missionProgress;
    public int[] mapThemes, altMapThemes;
    public boolean[] roomVisited;
    public int[][][][] doors, cellSprites;
    public int[][] layers, mapObjects, effects;
    public int[][][] layerTiles, tileDefs;
    public int[][][] spriteClips;
    public short[][][][] frameParts;
    public short[][][] spriteDefs;
    public int viewX, viewY, topBarHeight, bottomBarHeight, mapOffsetX, mapOffsetY, originX, originY;
    public int charge, maxCharge = 100, energy, targetEnemy = -1, boostState, slowdownLevel;
    public int shakeTimer, flashTimer, mode, finalMode, modeTimer;
    public boolean flashBars, showEffect, showHints, showSkillName, energyHidden, expHidden;
    public int skillIndex, skillTextX, skillTextY, skillTextRise;
    public int[] tutorialSteps = new int[11];
    public int tutorialTime;
    public boolean inDialog;
    public int dialogId, dialogLine, dialogStage, dialogTicks, nextDialogId, dialogTrigger;

    // Fades
    public int transitionMode, transitionStep;
    public boolean fadingOut;

    public GameState(Renderable canvas) {
        this.canvas = canvas;
        screenWidth = screenHeight = 208;
        centerX = screenWidth / 2;
        baseY = screenHeight / 2;
        // Sprite packs 0 to 6 are cut into 24 by 32 cells, eight to a row.
        spriteClips = new int[7][][];
        int[] spriteCounts = {88, 60, 29, 53, 41, 66, 30};
        for (int pack = 0; pack < spriteClips.length; pack++) {
            spriteClips[pack] = new int[spriteCounts[pack]][];
            for (int i = 0; i < spriteCounts[pack]; i++) {
                spriteClips[pack][i] = new int[]{pack, i % 8 * 24, i / 8 * 32, 24, 32};
            }
        }
        load();
        canvas.setChars(ticks);
    }

    /** Sets the save's contents to those of a new game. */
    void newGame() {
        unlockFlags = new int[1][8];
        playerStats = new int[2][21];
        for (int hero = 0; hero < 2; hero++) {
            for (int level = 2; level <= 5; level++) {
                playerStats[hero][level] = 1;
            }
        }
        rankTable = new int[]{8, 0, 9, 0, 10, 0, 0, 0, 0, 0, 0, 0};
    }

    /** The saved numbers, in the order the record holds them after soundOn. */
    int[][] savedArrays() {
        return new int[][]{unlockFlags[0], playerStats[0], playerStats[1], rankTable};
    }

    /** Reads the save, or starts a new game where there is none. */
    public void load() {
        newGame();
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                soundOn = in.readBoolean();
                int[][] arrays = savedArrays();
                for (int a = 0; a < arrays.length; a++) {
                    for (int i = 0; i < arrays[a].length; i++) {
                        arrays[a][i] = in.readInt();
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes soundOn, unlockFlags, both heroes' playerStats and rankTable to the save. */
    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundOn);
            int[][] arrays = savedArrays();
            for (int a = 0; a < arrays.length; a++) {
                for (int i = 0; i < arrays[a].length; i++) {
                    out.writeInt(arrays[a][i]);
                }
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SAVE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows message num over the screen until fire closes it. */
    void showMessage(int num, int value) {
        message = num;
        messageValue = value;
        dialogTicks = 0;
    }

    /** Shows screen next, its tick count starting again. */
    void setScreen(int next) {
        gameState = next;
        ticks[0] = 0;
    }

    public void update() {
        ticks[0]++;
        ticks[1]++;
        if (message >= 0) {
            dialogTicks++;
        }
        switch (gameState) {
            case LOADING:
                if (loadedPacks < 0 && ticks[0] >= 80) {
                    loadedPacks = 0;
                    ticks[0] = 0;
                } else if (loadedPacks >= 0 && loadedPacks < 19) {
                    canvas.loadImage(loadedPacks++);
                } else if (loadedPacks == 19 && ticks[0] > 20) {
                    setScreen(SOUND);
                }
                break;
            case MENU:
                if (slideDirection != 0 && ++slideStep > 6) {
                    menuItem = (menuItem + slideDirection + 8) % 8;
                    slideDirection = 0;
                    slideStep = 0;
                }
                break;
            case RANK:
                // Sliding left swaps the tables at the end, sliding right at the start.
                if (rankSlideDirection != 0 && ++rankSlideStep > 7) {
                    if (rankSlideDirection == -1) {
                        rankMode = 1 - rankMode;
                    }
                    rankSlideDirection = 0;
                    rankSlideStep = 0;
                }
                break;
        }
    }

    public void render() {
        switch (gameState) {
            case LOADING:
                if (loadedPacks < 0) {
                    canvas.drawLoadingScreen(ticks[0]);
                } else {
                    canvas.drawLoadingPercent(19);
                }
                break;
            case SOUND:
                canvas.drawSoundPrompt(ticks[0]);
                break;
            case TITLE:
                canvas.drawEffects();
                break;
            case MENU:
                canvas.drawMenuPage(0, menuItem);
                break;
            case RANK:
                canvas.drawMenuPage(4, 0);
                break;
            case SETTINGS:
                canvas.drawMenuPage(1, 0);
                break;
            case HELP:
                canvas.drawMenuPage(2, 0);
                break;
            case ABOUT:
                canvas.drawMenuPage(3, 0);
                break;
            case EXIT:
                canvas.drawExitDialog(choice);
                break;
            case NEW_GAME:
                canvas.drawClearArchiveDialog(choice);
                break;
        }
        if (message >= 0) {
            canvas.showMessage(message, messageValue);
        }
    }

    public void keyPressed(int action) {
        if (message >= 0) {
            if (action == FIRE) {
                message = -1;
            }
            return;
        }
        boolean back = action == SOFT_RIGHT;
        boolean sideways = action == LEFT || action == RIGHT;
        switch (gameState) {
            case SOUND:
                if (action == SOFT_LEFT || action == SOFT_RIGHT) {
                    soundOn = action == SOFT_LEFT;
                    setScreen(TITLE);
                }
                break;
            case TITLE:
                if (action == FIRE) {
                    setScreen(MENU);
                }
                break;
            case MENU:
                if (slideDirection != 0) {
                    break;
                }
                if (action == UP || action == DOWN) {
                    slideDirection = action == DOWN ? 1 : -1;
                    slideStep = 0;
                } else if (back) {
                    choice = 0;
                    setScreen(EXIT);
                } else if (action == FIRE || action == SOFT_LEFT) {
                    openMenuItem();
                }
                break;
            case RANK:
                if (back) {
                    setScreen(MENU);
                } else if (sideways && rankSlideDirection == 0) {
                    rankSlideDirection = action == LEFT ? -1 : 1;
                    rankSlideStep = 0;
                    if (rankSlideDirection == 1) {
                        rankMode = 1 - rankMode;
                    }
                }
                break;
            case SETTINGS:
                if (back) {
                    setScreen(backScreen);
                } else if (sideways) {
                    soundOn = !soundOn;
                    save();
                }
                break;
            case HELP:
                if (back) {
                    setScreen(MENU);
                } else if (sideways) {
                    helpTopic = (helpTopic + (action == LEFT ? -1 : 1) + TextData.helpEntries.length) % TextData.helpEntries.length;
                }
                break;
            case ABOUT:
                if (back) {
                    setScreen(MENU);
                }
                break;
            case EXIT:
            case NEW_GAME:
                if (sideways) {
                    choice = 1 - choice;
                } else if (back || action == FIRE && choice == 1) {
                    setScreen(MENU);
                } else if (action == FIRE && gameState == EXIT) {
                    canvas.requestExit();
                } else if (action == FIRE) {
                    newGame();
                    save();
                    setScreen(MENU);
                }
                break;
        }
    }

    /** Opens the main menu's current item. */
    void openMenuItem() {
        int next = MENU_SCREENS[menuItem];
        if (next == DUEL && unlockFlags[0][6] == 0) {
            showMessage(53, 0);
            return;
        }
        backScreen = MENU;
        choice = 0;
        setScreen(next);
    }

    public void keyReleased(int action) {
    }

    /** Whether status holds the state flag. */
    public boolean hasState(int status, int flag) {
        return (status & flag) != 0;
    }

    /** Whether values holds value. */
    public boolean contains(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public int evaluate(int kind) {
        return -1;
    }
}
