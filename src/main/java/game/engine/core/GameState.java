package game.engine.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The game's state and rules: which screen is up, what the keys do there, and what the canvas
 * draws each frame. update runs once a frame, render from the canvas's paint.
 */
public class GameState {

    /** Screens, the values of gameState. 0, 1 and 7 are fixed by the canvas's hideNotify. */
    static final int LOADING = 0, SOUND = 1, TITLE = 2, MENU = 3, CAMPAIGN = 4, DUEL = 5, RANK = 6, PAUSE = 7,
            SETTINGS = 8, HELP = 9, ABOUT = 10, EXIT = 11, NEW_GAME = 12, STAGE_LOADING = 13, PLAY = 14, MAP = 15,
            HELP_PAGE = 16, CONTINUE = 17, RESULT = 18, ENDING = 19, UPGRADE = 20;

    /** The screen each main menu item opens, in the order of the canvas's menuItems. */
    static final int[] MENU_SCREENS = {CAMPAIGN, DUEL, RANK, SETTINGS, HELP, ABOUT, EXIT, NEW_GAME};

    /** The record store that keeps the save. */
    static final String SAVE = "save";

    /** Actions the canvas maps its keys to. */
    static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, FIRE = 4, SOFT_LEFT = 5, SOFT_RIGHT = 6, KEY_1 = 10,
            KEY_3 = 11, KEY_7 = 12, KEY_9 = 13, KEY_0 = 14;

    /**
     * Per stage, its generals in the order they are met: {room, character (the canvas's
     * characterNames), dialog played on entering the room}. Generals without a name of their own
     * are 杂将.
     */
    static final int[][][] GENERALS = {
        {{2, 7, 0}, {4, 7, 1}, {5, 6, 2}},
        {{2, 7, 3}, {4, 2, 4}},
        {{2, 7, 5}, {4, 3, 6}},
        {{2, 7, 7}, {4, 7, 8}},
        {{2, 7, 9}, {5, 4, 10}},
        {{2, 7, 11}, {4, 4, 12}},
        {{2, 7, 13}, {3, 7, 14}, {4, 5, 15}},
        {{2, 7, 16}, {5, 4, 17}}
    };

    /** Per hero and weapon level 1 to 5: attack, crit and life bonuses, as the upgrade menu shows them. */
    static final short[][] WEAPON_BONUSES = {
        {80, 0, 0, 180, 0, 100, 300, 1, 400, 600, 3, 700, 1000, 10, 1000},
        {80, 0, 0, 200, 1, 0, 350, 3, 100, 700, 6, 400, 1200, 15, 700}
    };

    /** The 死斗 score each title 0 to 5 (the canvas's rankNames) needs. */
    static final int[] TITLE_SCORES = {0, 200, 500, 1000, 2000, 4000};

    /** What each title adds to the hero: life, attack and crit, as messages 42 to 46 say. */
    static final int[][] TITLE_REWARDS = {{0, 0, 0}, {100, 0, 0}, {200, 0, 0}, {300, 0, 0}, {400, 20, 0}, {500, 40, 10}};

    /** Ticks the ending's text runs before it ends by itself. */
    static final int ENDING_TICKS = 1400;

    /** The world's tile rows and columns, wide enough for every stage's rooms. */
    static final int MAP_ROWS = 36, MAP_COLUMNS = 60;

    /** How far the hero keeps from a room's sides, from its top (the wall) and from its bottom. */
    static final int SIDE_MARGIN = 12, TOP_MARGIN = 40, BOTTOM_MARGIN = 4;

    /** The hero and the enemies. */
    public static class Actor {
        public int heroType, x, y, life, attack, critRate, portrait, status, hp, maxHp, trailHp;
        /** 0 facing left, 1 facing right: the row of the canvas's facingTransforms it is drawn with. */
        public int facing;
        /** The action group shown and the ticks it has run. */
        public int action, actionTime;
        public boolean general;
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
    /** The screen a fade shows once it covers the old one (-1 none), and the pause menu's row. */
    public int pendingScreen = -1, pauseRow;
    /** Whether up, down, left and right are held. */
    boolean[] held = new boolean[4];
    /** One row per thing the play screen draws, in depth order. */
    public int[][] elements;
    /** Messages waiting for the current one to close: {num, value}. */
    Vector queuedMessages = new Vector();
    /** The upgrade menu's page (0 人物升级, 1 物品收集) and row. */
    public int upgradeType, upgradeRow;
    /** The result screen's grade, and the ticks since the last general fell (0 before). */
    public int grade, winTimer;
    /** Per room of the stage: cleared of enemies, item taken. */
    public boolean[] roomCleared;
    /** What the stage's result counts. */
    public int generalsBeaten, soldiersBeaten, soldiersTotal, experienceWon;
    /** 死斗's wave and score, how strong enemies come (the stage, or the wave), and whether the last title was new. */
    public int wave, score, strength;
    boolean newTitle;
    /** Food lying in the room: {x, y, kind}. */
    Vector drops = new Vector();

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
    public int[][][][] doors, exitArrows;
    public int[][] layers, mapObjects, effects;
    public int[][][] layerTiles, tileDefs;
    public int[][][] spriteClips;
    public short[][][][] frameParts;
    public short[][][] spriteDefs;
    public int viewX, viewY, topBarHeight, bottomBarHeight, mapOffsetX, mapOffsetY, originX, originY;
    public int charge, maxCharge = 1000, energy, targetEnemy = -1, boostState = 1, slowdownLevel;
    public int shakeTimer, flashTimer, mode, finalMode = 1, modeTimer;
    public boolean flashBars, showExitArrows, showHints, showFoodText, energyHidden, expHidden;
    public int foodIndex, foodTextX, foodTextY, foodTextRise;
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
        // Sprite packs 0 to 6 are cut into 24 by 32 cells, eight to a row. Each cell is a sprite of
        // its own, and each frame of a sprite set draws one of them with its top left corner 12
        // left of and 32 above the feet.
        int[] spriteCounts = GameData.SPRITE_COUNTS;
        spriteClips = new int[7][][];
        spriteDefs = new short[7][][];
        for (int pack = 0; pack < spriteClips.length; pack++) {
            spriteClips[pack] = new int[spriteCounts[pack]][];
            spriteDefs[pack] = new short[spriteCounts[pack]][];
            for (int i = 0; i < spriteCounts[pack]; i++) {
                spriteClips[pack][i] = new int[]{pack, i % 8 * 24, i / 8 * 32, 24, 32};
                spriteDefs[pack][i] = new short[]{(short) pack, 0, 0, 0, 0, (short) i};
            }
        }
        frameParts = new short[GameData.spriteSetIndex.length][][][];
        for (int set = 0; set < frameParts.length; set++) {
            frameParts[set] = new short[spriteCounts[GameData.spriteSetIndex[set]]][][];
            for (int frame = 0; frame < frameParts[set].length; frame++) {
                frameParts[set][frame] = new short[][]{{(short) frame, 0, -12, -32}};
            }
        }
        topBarHeight = 32;
        bottomBarHeight = 48;
        mapThemes = new int[]{0, 1, 2, 0, 1, 2, 0, 1};
        altMapThemes = new int[]{0, 1, 2};
        buildDoors();
        load();
        canvas.setTicks(ticks);
    }

    /**
     * Joins each stage's consecutive rooms with a door on either side of their shared edge, and
     * points each room's exit arrow at its door to the next room.
     */
    void buildDoors() {
        short[][][] rooms = LevelData.rooms;
        doors = new int[rooms.length][][][];
        exitArrows = new int[rooms.length][][][];
        for (int s = 0; s < rooms.length; s++) {
            doors[s] = new int[rooms[s].length][][];
            exitArrows[s] = new int[rooms[s].length][][];
            for (int r = 0; r < rooms[s].length; r++) {
                int[] next = r + 1 < rooms[s].length ? door(rooms[s][r], r + 1, rooms[s][r][4]) : null;
                int[] back = r > 0 ? door(rooms[s][r], r - 1, (rooms[s][r - 1][4] + 2) % 4) : null;
                doors[s][r] = next == null ? new int[][]{back} : back == null ? new int[][]{next} : new int[][]{next, back};
                // Down and up arrows stand at their door's centre, the down one over its door's foot.
                int side = rooms[s][r][4];
                exitArrows[s][r] = next == null ? new int[0][] : new int[][]{{(side % 2 == 0 ? next[3] : (next[3] + next[5]) / 2) - rooms[s][r][0], (side == 1 ? next[6] - 25 : next[4]) - rooms[s][r][1], side}};
            }
        }
    }

    /**
     * The door in room b on its side (0 right, 1 down, 2 left, 3 up) to room target: {target
     * room, target x, target y, left, top, right, bottom}, the hero landing just past the
     * target's door back.
     */
    static int[] door(short[] b, int target, int side) {
        int midX = (b[0] + b[2]) / 2, midY = (b[1] + b[3] + TOP_MARGIN) / 2;
        switch (side) {
            case 0:
                return new int[]{target, b[2] + SIDE_MARGIN + 16, midY, b[2] - 16, midY - 24, b[2], midY + 24};
            case 1:
                return new int[]{target, midX, b[3] + TOP_MARGIN + 8, midX - 24, b[3] - 16, midX + 24, b[3]};
            case 2:
                return new int[]{target, b[0] - SIDE_MARGIN - 16, midY, b[0], midY - 24, b[0] + 16, midY + 24};
            default:
                return new int[]{target, midX, b[1] - BOTTOM_MARGIN - 16, midX - 24, b[1], midX + 24, b[1] + TOP_MARGIN + 4};
        }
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

    /** Shows message num over the screen until fire closes it, after those already waiting. */
    void showMessage(int num, int value) {
        if (message >= 0) {
            queuedMessages.addElement(new int[]{num, value});
            return;
        }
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
        if (transitionMode == 2 && pendingScreen >= 0) {
            setScreen(pendingScreen);
            pendingScreen = -1;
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
            case CAMPAIGN:
            case DUEL:
                // Like the ranking's titles, the markers swap at the end of a left slide and at
                // the start of a right one.
                if (markerDirection != 0 && ++markerStep > 7) {
                    if (markerDirection == -1) {
                        selectedHero = 1 - selectedHero;
                    }
                    markerDirection = 0;
                    markerStep = 0;
                }
                if (scrollDirection != 0 && ++scrollStep > 6) {
                    stage += scrollDirection;
                    scrollDirection = 0;
                    scrollStep = 0;
                }
                break;
            case STAGE_LOADING:
                if (ticks[0] == 1) {
                    canvas.resetBuffer();
                } else if (ticks[0] == 2) {
                    canvas.createBackBuffer();
                } else if (ticks[0] == 3 && gameMode == 4) {
                    enterDuel();
                } else if (ticks[0] == 3) {
                    enterStage();
                } else if (ticks[0] > 3) {
                    setScreen(PLAY);
                }
                break;
            case PLAY:
                play();
                break;
            case UPGRADE:
                if (slideDirection != 0 && ++slideStep > 7) {
                    if (slideDirection == -1) {
                        upgradeType = 1 - upgradeType;
                        upgradeRow = 0;
                    }
                    slideDirection = 0;
                    slideStep = 0;
                }
                break;
            case RESULT:
                int delays = gameMode == 4 ? 3 : 8;
                if (waitTicks > 0 && resultStats[delays] < 0 && resultStats[delays + 1] <= 0) {
                    waitTicks = -1;
                }
                break;
            case ENDING:
                if (ticks[0] > ENDING_TICKS) {
                    finishCampaign();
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
                canvas.drawTitleScreen();
                break;
            case MENU:
                canvas.drawMenuPage(0, menuItem);
                break;
            case CAMPAIGN:
                canvas.drawCharSelect(stage);
                break;
            case DUEL:
                canvas.drawDuelSelect(0);
                break;
            case STAGE_LOADING:
                canvas.drawStageLoading();
                break;
            case PLAY:
                if (gameMode == 4) {
                    canvas.drawDuelHud(elements);
                } else {
                    canvas.drawHud(elements);
                }
                break;
            case UPGRADE:
                canvas.drawUpgradeMenu(upgradeType, upgradeRow);
                break;
            case CONTINUE:
                canvas.drawContinuePrompt(choice);
                break;
            case RESULT:
                canvas.drawResultScreen(gameMode == 4 ? 1 : 0, grade);
                break;
            case ENDING:
                canvas.drawEnding();
                break;
            case MAP:
                canvas.drawMap(stage, room);
                break;
            case PAUSE:
                canvas.drawPauseMenu(10 + pauseRow);
                break;
            case HELP_PAGE:
                canvas.drawHelpPage(helpTopic);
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
        canvas.updateTransition();
    }

    public void keyPressed(int action) {
        if (action >= UP && action <= RIGHT) {
            held[action] = true;
        }
        if (transitionMode != 0) {
            return;
        }
        if (message >= 0) {
            if (action == FIRE) {
                message = -1;
                if (!queuedMessages.isEmpty()) {
                    int[] next = (int[]) queuedMessages.elementAt(0);
                    queuedMessages.removeElementAt(0);
                    showMessage(next[0], next[1]);
                }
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
            case CAMPAIGN:
            case DUEL:
                if (markerDirection != 0 || scrollDirection != 0) {
                    break;
                }
                boolean campaign = gameState == CAMPAIGN;
                if (back) {
                    setScreen(MENU);
                } else if (sideways) {
                    markerDirection = action == LEFT ? -1 : 1;
                    if (markerDirection == 1) {
                        selectedHero = 1 - selectedHero;
                    }
                } else if (campaign && (action == UP && stage > 0 || action == DOWN && stage < 7)) {
                    scrollDirection = action == UP ? -1 : 1;
                } else if (campaign && (action == FIRE || action == SOFT_LEFT) && stage > playerStats[selectedHero][11]) {
                    showMessage(52, 0);
                } else if (action == FIRE || action == SOFT_LEFT) {
                    gameMode = campaign ? 8 : 4;
                    fadeTo(STAGE_LOADING);
                }
                break;
            case PLAY:
                if (inDialog) {
                    if (action == FIRE && dialogStage == 1 && ++dialogLine >= LevelData.dialogScript[dialogId].length) {
                        dialogLine--;
                        dialogStage = 2;
                        dialogTicks = 0;
                    }
                } else if (action == SOFT_LEFT) {
                    previousState = PLAY;
                    tipIndex = Math.abs(random.nextInt()) % 9;
                    pauseRow = 0;
                    setScreen(PAUSE);
                } else if (action == KEY_1 && gameMode == 8) {
                    setScreen(MAP);
                } else if ((action == KEY_7 || back) && mode != finalMode) {
                    upgradeType = upgradeRow = slideDirection = slideStep = 0;
                    setScreen(UPGRADE);
                    tutorial(6, 18);
                } else if (mode != finalMode) {
                    heroKey(action);
                }
                break;
            case UPGRADE:
                if (slideDirection != 0) {
                    break;
                }
                if (back) {
                    setScreen(PLAY);
                } else if (sideways) {
                    // Like the ranking's titles, the pages swap at the end of a left slide and at
                    // the start of a right one.
                    slideDirection = action == LEFT ? -1 : 1;
                    if (slideDirection == 1) {
                        upgradeType = 1 - upgradeType;
                        upgradeRow = 0;
                    }
                } else if (action == UP || action == DOWN) {
                    int rows = upgradeType == 0 ? 4 : 6;
                    upgradeRow = (upgradeRow + (action == UP ? rows - 1 : 1)) % rows;
                } else if (action == FIRE && upgradeType == 0) {
                    upgrade(upgradeRow);
                } else if (action == FIRE) {
                    showItemInfo(upgradeRow);
                }
                break;
            case CONTINUE:
                if (ticks[0] <= 30) {
                    break;
                }
                if (sideways) {
                    choice = 1 - choice;
                } else if (action == FIRE) {
                    fadeTo(choice == 0 ? STAGE_LOADING : CAMPAIGN);
                }
                break;
            case RESULT:
                if (action == FIRE && waitTicks < 0) {
                    leaveResult();
                }
                break;
            case ENDING:
                if (action == FIRE) {
                    ticks[0] += 20;
                } else if (action == KEY_0) {
                    finishCampaign();
                }
                break;
            case MAP:
                setScreen(PLAY);
                break;
            case PAUSE:
                if (action == UP || action == DOWN) {
                    pauseRow = (pauseRow + (action == UP ? 3 : 1)) % 4;
                } else if (action == FIRE && pauseRow == 0) {
                    setScreen(previousState);
                } else if (action == FIRE && pauseRow == 1) {
                    backScreen = PAUSE;
                    setScreen(SETTINGS);
                } else if (action == FIRE && pauseRow == 2) {
                    setScreen(HELP_PAGE);
                } else if (action == FIRE) {
                    gameMode = 0;
                    fadeTo(MENU);
                }
                break;
            case HELP_PAGE:
                if (action == FIRE) {
                    setScreen(PAUSE);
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
        if (action >= UP && action <= RIGHT) {
            held[action] = false;
        }
    }

    /** Starts a fade that covers the screen and then shows next. */
    void fadeTo(int next) {
        transitionMode = 1;
        fadingOut = false;
        transitionStep = 0;
        pendingScreen = next;
    }

    /** Sets up the chosen stage for play in its first room, the hero at full life. */
    void enterStage() {
        gameMode = 8;
        strength = stage;
        energyHidden = expHidden = false;
        setUpHero();
        roomVisited = new boolean[LevelData.rooms[stage].length];
        roomCleared = new boolean[roomVisited.length];
        for (int r = 0; r < roomVisited.length; r++) {
            short[] items = GameData.roomItems[stage][r];
            for (int j = 0; j < items[0]; j++) {
                items[j * 6 + 3] = 0;
            }
        }
        generalsBeaten = soldiersBeaten = soldiersTotal = experienceWon = 0;
        showHints = stage == 0;
        for (int i = 0; i < tutorialSteps.length; i++) {
            tutorialSteps[i] = showHints ? 1 : -1;
        }
        // One tile layer over the whole world: a wall along the top of every room.
        layers = new int[][]{{0, 0, MAP_COLUMNS, MAP_ROWS, 16, 16}};
        tileDefs = new int[][][]{{{0, 0, 1, 0}}};
        layerTiles = new int[1][MAP_ROWS][MAP_COLUMNS];
        int minLeft = Integer.MAX_VALUE, minTop = Integer.MAX_VALUE, maxRight = 0, maxBottom = 0;
        for (int r = 0; r < roomVisited.length; r++) {
            short[] b = LevelData.rooms[stage][r];
            for (int row = b[1] / 16; row < b[3] / 16; row++) {
                for (int col = b[0] / 16; col < b[2] / 16; col++) {
                    layerTiles[0][row][col] = row - b[1] / 16 < 2 ? 0 : -1;
                }
            }
            minLeft = Math.min(minLeft, b[0]);
            minTop = Math.min(minTop, b[1]);
            maxRight = Math.max(maxRight, b[2]);
            maxBottom = Math.max(maxBottom, b[3]);
            soldiersTotal += soldiersIn(r);
        }
        // The map shows the stage at a sixth of its size, centred above the mission text.
        mapOffsetX = (screenWidth - (maxRight - minLeft) / 6) / 2 - minLeft / 6;
        mapOffsetY = (screenHeight - 52 - (maxBottom - minTop) / 6) / 2 - minTop / 6;
        short[] first = LevelData.rooms[stage][0];
        enterRoom(0, (first[0] + first[2]) / 2, (first[1] + first[3]) / 2);
        tutorial(0, 14);
    }

    /**
     * Sets up 死斗 in an arena of altMapBounds: no experience, and the first wave comes in.
     */
    void enterDuel() {
        scene = mapVariant = Math.abs(random.nextInt()) % LevelData.altMapBounds.length;
        energyHidden = expHidden = true;
        showHints = false;
        setUpHero();
        wave = score = generalsBeaten = soldiersBeaten = 0;
        short[] b = LevelData.altMapBounds[scene][0];
        layers = new int[][]{{0, 0, b[2] / 16, b[3] / 16, 16, 16}};
        tileDefs = new int[][][]{{{0, 0, 1, 0}}};
        layerTiles = new int[1][b[3] / 16][b[2] / 16];
        for (int row = 0; row < layerTiles[0].length; row++) {
            for (int col = 0; col < layerTiles[0][row].length; col++) {
                layerTiles[0][row][col] = row < 2 ? 0 : -1;
            }
        }
        canvas.drawRoom(scene, 0);
        player.x = (b[0] + b[2]) / 2;
        player.y = (b[1] + b[3]) / 2;
        nextWave();
        updateView();
    }

    /** 死斗's next wave: soldiers from both sides and a general among them, stronger each time. */
    void nextWave() {
        short[] b = LevelData.altMapBounds[scene][0];
        strength = Math.min(7, wave / 2);
        enemies = new Actor[4 + wave / 2];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = spawn(i == 0 ? 2 + Math.abs(random.nextInt()) % 6 : 8 + i % 2, i == 0,
                    i % 2 == 0 ? b[2] - SIDE_MARGIN - 8 : b[0] + SIDE_MARGIN + 8, b[1] + TOP_MARGIN + 20 + 30 * (i % 4));
        }
        targetEnemy = -1;
        wave++;
    }

    /** The hero of the select screen, at full life with an empty charge. */
    void setUpHero() {
        player.heroType = player.portrait = selectedHero;
        player.nameIndex = (short) selectedHero;
        applyStats();
        player.hp = player.trailHp = player.maxHp = player.life;
        player.facing = 1;
        player.action = player.actionTime = player.status = 0;
        mode = modeTimer = charge = flashTimer = shakeTimer = slowdownLevel = winTimer = 0;
        targetEnemy = -1;
        inDialog = showFoodText = false;
        dialogTrigger = 0;
        energy = playerStats[player.heroType][1];
    }

    /**
     * Sets the hero's life, attack and crit rate from the levels, the weapon, the charms and the
     * books.
     */
    void applyStats() {
        int[] stats = playerStats[player.heroType];
        int weapon = (stats[5] - 1) * 3;
        player.life = 500 + 100 * stats[2] + WEAPON_BONUSES[player.heroType][weapon + 2] + 100 * stats[15];
        player.attack = 20 * stats[3] + WEAPON_BONUSES[player.heroType][weapon] + 5 * stats[9] + 10 * stats[13];
        player.critRate = 2 * stats[4] + WEAPON_BONUSES[player.heroType][weapon + 1] + stats[10] + stats[14];
        int[] title = TITLE_REWARDS[stats[16]];
        player.life += title[0];
        player.attack += title[1];
        player.critRate += title[2];
        player.hasUpgrade = stats[5] == 5;
    }

    /** The soldiers room r of the current stage starts with. */
    int soldiersIn(int r) {
        return 2 + stage / 3 + (r > 0 ? 1 : 0);
    }

    /** The row of GENERALS for the current stage's room r, or -1. */
    int generalIn(int r) {
        for (int i = 0; i < GENERALS[stage].length; i++) {
            if (GENERALS[stage][i][0] == r) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the hero to (x, y) in room r, draws that room into the canvas's back buffer and, the
     * first time, brings in its enemies and its general's dialog.
     */
    void enterRoom(int r, int x, int y) {
        room = r;
        player.x = x;
        player.y = y;
        roomVisited[r] = true;
        drops.removeAllElements();
        canvas.drawRoom(stage, r);
        short[] b = LevelData.rooms[stage][r];
        int general = generalIn(r);
        enemies = new Actor[roomCleared[r] ? 0 : soldiersIn(r) + (general >= 0 ? 1 : 0)];
        for (int i = 0; i < enemies.length; i++) {
            boolean isGeneral = general >= 0 && i == 0;
            enemies[i] = spawn(isGeneral ? GENERALS[stage][general][1] : 8 + i % 2, isGeneral,
                    b[2] - 40 - 30 * (i % 3), b[1] + TOP_MARGIN + 20 + 40 * (i % 3));
        }
        targetEnemy = -1;
        if (general >= 0 && !roomCleared[r]) {
            inDialog = true;
            dialogId = nextDialogId = GENERALS[stage][general][2];
            dialogLine = dialogStage = dialogTicks = 0;
            dialogTrigger = 1;
        }
        if (r == 3) {
            tutorial(10, 49);
        } else if (r == 2) {
            tutorial(9, 48);
        }
        updateView();
    }

    /** An enemy of character kind at (x, y): soldiers and generals grow with the stage. */
    Actor spawn(int kind, boolean general, int x, int y) {
        Actor enemy = new Actor();
        enemy.heroType = enemy.portrait = kind;
        enemy.nameIndex = (short) kind;
        enemy.general = general;
        enemy.maxHp = enemy.hp = general ? 600 + 300 * strength : 100 + 50 * strength;
        enemy.attack = general ? 40 + 15 * strength : 20 + 10 * strength;
        enemy.x = x;
        enemy.y = y;
        enemy.active = true;
        return enemy;
    }

    /** Shows tutorial message num once, in the stage that teaches the keys. */
    void tutorial(int step, int num) {
        if (showHints && tutorialSteps[step] > 0) {
            tutorialSteps[step] = -1;
            showMessage(num, 0);
        }
    }

    static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(value, high));
    }

    /** The room being played: the stage's current room, or the 死斗 arena. */
    short[] bounds() {
        return gameMode == 4 ? LevelData.altMapBounds[scene][0] : LevelData.rooms[stage][room];
    }

    /** Keeps the hero in view inside the room, between the HUD's bars. */
    void updateView() {
        short[] b = bounds();
        int viewHeight = screenHeight - topBarHeight - bottomBarHeight;
        int left = clamp(player.x - screenWidth / 2, b[0], b[2] - screenWidth);
        int top = clamp(player.y - viewHeight / 2, b[1], b[3] - viewHeight);
        viewX = -left;
        viewY = topBarHeight - bottomBarHeight - top;
        originX = b[0] + viewX;
        originY = b[1] + viewY + bottomBarHeight;
    }

    /** Whether no enemy of the room still stands. */
    boolean roomClear() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].hp > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * One frame of play: the hero acts, the enemies come on, and once the room is clear its doors
     * open; the stage is won when its last general has fallen.
     */
    void play() {
        if (shakeTimer > 0) {
            shakeTimer--;
        }
        if (mode == finalMode) {
            if (++modeTimer > 30 && gameMode == 4) {
                finishDuel();
            } else if (modeTimer > 30) {
                choice = 0;
                setScreen(CONTINUE);
            }
            buildElements();
            return;
        }
        if (inDialog || message >= 0) {
            buildElements();
            return;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (player.trailHp > player.hp) {
            player.trailHp -= Math.max(1, (player.trailHp - player.hp) / 8);
        }
        if (showFoodText && ++foodTextRise > 20) {
            showFoodText = false;
        }
        if (charge == maxCharge) {
            tutorialTime++;
            tutorial(7, 19);
        }
        short[] b = bounds();
        if (player.action > 1) {
            heroAction();
        } else {
            int dx = (held[RIGHT] ? 4 : 0) - (held[LEFT] ? 4 : 0);
            int dy = (held[DOWN] ? 3 : 0) - (held[UP] ? 3 : 0);
            if (dx != 0) {
                player.facing = dx > 0 ? 1 : 0;
            }
            player.action = dx != 0 || dy != 0 ? 1 : 0;
            player.x = clamp(player.x + dx, b[0] + SIDE_MARGIN, b[2] - SIDE_MARGIN);
            player.y = clamp(player.y + dy, b[1] + TOP_MARGIN, b[3] - BOTTOM_MARGIN);
        }
        for (int i = 0; i < enemies.length; i++) {
            enemyAction(enemies[i]);
        }
        takeItems();
        if (gameMode == 4 && roomClear()) {
            nextWave();
        }
        if (gameMode == 8) {
            boolean clear = roomClear();
            showExitArrows = clear && exitArrows[stage][room].length > 0;
            if (clear && !roomCleared[room]) {
                roomCleared[room] = true;
                if (room == 0) {
                    tutorial(2, 16);
                }
            }
            if (winTimer > 0 && ++winTimer > 40) {
                finishStage();
                return;
            }
            int[][] roomDoors = doors[stage][room];
            for (int i = 0; clear && i < roomDoors.length; i++) {
                int[] d = roomDoors[i];
                if (player.x >= d[3] && player.x < d[5] && player.y >= d[4] && player.y < d[6]) {
                    enterRoom(d[0], d[1], d[2]);
                    break;
                }
            }
        }
        updateView();
        buildElements();
    }

    /** Ticks of each hero action group 2 to 11: combo hits, special moves, charged, hurt, fallen, 无双. */
    static final int[] ACTION_TICKS = {0, 0, 6, 6, 6, 10, 10, 10, 10, 6, 30, 12};

    /** The hero's status while his hurt action runs: 死斗's drawDuelHud flashes the bars by it. */
    static final int HURT = 0x10;

    /** Starts the hero's action group, facing as he is. */
    void heroStart(int group) {
        player.action = group;
        player.actionTime = 0;
    }

    /** The hero's attack keys: 5 hits in a combo of three, 3 charges or, inside a combo, a special move. */
    void heroKey(int action) {
        int group = player.action;
        if (action == FIRE && group < 2) {
            heroStart(2);
        } else if (action == FIRE && (group == 2 || group == 3) && player.actionTime >= 3) {
            heroStart(group + 1);
        } else if (action == KEY_3 && group >= 2 && group <= 4) {
            heroStart(group + 3);
            tutorial(8, 47);
        } else if (action == KEY_3 && group < 2) {
            heroStart(8);
        } else if (action == KEY_9 && group < 9 && charge == maxCharge) {
            heroStart(11);
            charge = 0;
            flashTimer = 24;
            slowdownLevel = 1;
            player.status |= boostState;
        }
    }

    /** One tick of the hero's action: attacks strike on their third tick. */
    void heroAction() {
        int group = player.action;
        if (++player.actionTime == 3) {
            if (group >= 2 && group <= 4) {
                strike(1, 40, false);
            } else if (group >= 5 && group <= 7) {
                strike(group - 3, 64, false);
            } else if (group == 8) {
                strike(3, 48, false);
            } else if (group == 11) {
                strike(3, 0, true);
            }
        }
        if (player.actionTime >= ACTION_TICKS[group] && group != 10) {
            if (group == 11) {
                slowdownLevel = 0;
                player.status &= ~boostState;
            }
            player.status &= ~HURT;
            heroStart(0);
        }
    }

    /**
     * Hits the standing enemies within reach in front of the hero, or all of them, for power times
     * the attack, doubled on a critRate % roll.
     */
    void strike(int power, int reach, boolean all) {
        int sign = player.facing == 1 ? 1 : -1;
        for (int i = 0; i < enemies.length; i++) {
            Actor enemy = enemies[i];
            int ahead = (enemy.x - player.x) * sign;
            if (enemy.hp <= 0 || !all && (ahead < -8 || ahead > reach || Math.abs(enemy.y - player.y) > 16)) {
                continue;
            }
            int damage = player.attack * power;
            if (Math.abs(random.nextInt()) % 100 < player.critRate) {
                damage *= 2;
            }
            hit(i, damage);
        }
    }

    /** Takes damage off enemy i; one that falls gives experience and may drop food. */
    void hit(int i, int damage) {
        Actor enemy = enemies[i];
        enemy.hp = Math.max(0, enemy.hp - damage);
        targetEnemy = i;
        charge = Math.min(maxCharge, charge + 50);
        enemy.action = 9;
        enemy.actionTime = 0;
        if (enemy.hp > 0) {
            return;
        }
        enemy.action = 10;
        int experience = enemy.general ? 100 : 10;
        if (!expHidden) {
            playerStats[player.heroType][1] = Math.min(9999, playerStats[player.heroType][1] + experience);
            experienceWon += experience;
            energy = playerStats[player.heroType][1];
            tutorial(4, 38);
            if (energy >= LevelData.thresholds[1][1]) {
                tutorial(5, 17);
            }
        }
        score += enemy.general ? 100 : 10;
        if (enemy.general) {
            generalsBeaten++;
            if (gameMode == 8 && generalsBeaten == GENERALS[stage].length) {
                winTimer = 1;
            }
        } else {
            soldiersBeaten++;
        }
        if (enemy.general || Math.abs(random.nextInt()) % 4 == 0) {
            drops.addElement(new int[]{enemy.x, enemy.y, FOOD[Math.abs(random.nextInt()) % (enemy.general ? 4 : 2)]});
        }
        if (experience > 0 && showHints && soldiersBeaten == 3) {
            tutorial(3, 37);
        }
    }

    /** Food kinds, in the order of the canvas's foodTexts: life +500, +1000, +9999, charge +1000. */
    static final int[] FOOD = {0, 6, 9, 10};

    /** One tick of an enemy: it walks up to the hero and strikes him when in reach. */
    void enemyAction(Actor enemy) {
        if (enemy.hp <= 0) {
            enemy.active = ++enemy.actionTime < 20;
            return;
        }
        if (enemy.action == 2) {
            if (++enemy.actionTime == 8 && Math.abs(enemy.x - player.x) <= 32 && Math.abs(enemy.y - player.y) <= 12) {
                hurtHero(enemy.attack);
            }
            if (enemy.actionTime >= 12) {
                enemy.action = 0;
                enemy.actionTime = -Math.abs(random.nextInt()) % 20;
            }
            return;
        }
        if (enemy.action == 9 || enemy.actionTime < 0) {
            if (++enemy.actionTime >= 6 && enemy.action == 9) {
                enemy.action = 0;
                enemy.actionTime = 0;
            }
            return;
        }
        int dx = player.x - enemy.x, dy = player.y - enemy.y;
        enemy.facing = dx > 0 ? 1 : 0;
        if (Math.abs(dx) <= 28 && Math.abs(dy) <= 10) {
            enemy.action = 2;
            enemy.actionTime = 0;
            tutorial(1, 15);
        } else {
            enemy.action = 1;
            enemy.x += Math.abs(dx) > 24 ? (dx > 0 ? 2 : -2) : 0;
            enemy.y += dy > 0 ? 1 : dy < 0 ? -1 : 0;
        }
    }

    /** Takes damage off the hero, unless a charged or 无双 attack carries him through. */
    void hurtHero(int damage) {
        if (player.action == 8 || player.action == 11 || mode == finalMode) {
            return;
        }
        player.hp = Math.max(0, player.hp - damage);
        shakeTimer = 6;
        flashBars = true;
        player.status |= HURT;
        heroStart(9);
        if (player.hp == 0) {
            heroStart(10);
            mode = finalMode;
            modeTimer = 0;
        }
    }

    /** Takes the food and the room's items the hero stands on. */
    void takeItems() {
        for (int i = drops.size() - 1; i >= 0; i--) {
            int[] drop = (int[]) drops.elementAt(i);
            if (Math.abs(drop[0] - player.x) < 16 && Math.abs(drop[1] - player.y) < 12) {
                drops.removeElementAt(i);
                eat(drop[2]);
            }
        }
        if (gameMode != 8) {
            return;
        }
        short[] items = GameData.roomItems[stage][room];
        if (items[0] > 0 && items[3] < GameData.TAKEN && Math.abs(items[1] - player.x) < 16 && Math.abs(items[2] - player.y) < 12) {
            items[3] = GameData.TAKEN;
            takeItem(items[5], items[4]);
        }
    }

    /** Food heals the hero, or fills his charge, and shows what it gave over him. */
    void eat(int kind) {
        foodIndex = kind == 0 ? 0 : kind == 6 ? 1 : kind == 9 ? 2 : 3;
        if (foodIndex == 3) {
            charge = maxCharge;
        } else {
            player.hp = Math.min(player.maxHp, player.hp + (foodIndex == 0 ? 500 : foodIndex == 1 ? 1000 : 9999));
        }
        showFoodText = true;
        foodTextRise = 0;
        foodTextX = player.x;
        foodTextY = player.y - 32 + bottomBarHeight;
    }

    /** An item of kind at level: charms add up, the hero's book counts to 20, other books keep the highest level. */
    void takeItem(int kind, int level) {
        int[] stats = playerStats[player.heroType];
        if (kind == 1 || kind == 2) {
            stats[8 + kind]++;
            showMessage(38 + kind, 0);
        } else if (kind == 3) {
            stats[12] = Math.min(20, stats[12] + 1);
            showMessage(2 + player.heroType, stats[12]);
            if (stats[12] == 1) {
                showMessage(5 + player.heroType, 0);
            }
            topWeapon();
        } else {
            int book = kind == 4 ? 0 : kind == 5 ? 1 : 2;
            boolean better = level > stats[13 + book];
            if (better) {
                stats[13 + book] = level;
            }
            showMessage(31 + 2 * book + (better ? 0 : 1), BOOK_BONUS[book] * level * 1000 + level);
        }
        applyStats();
        save();
    }

    /**
     * 人物升级 on row (life, attack, crit, weapon): experience moves into the row until the
     * level's threshold is reached, and the level rises.
     */
    void upgrade(int row) {
        int[] stats = playerStats[player.heroType];
        int level = stats[2 + row];
        if (row == 3 && level > 3 || level > 9) {
            showMessage(12, 0);
            if (row == 3) {
                showMessage(level == 5 ? 7 : 54 + player.heroType, 0);
            }
            return;
        }
        if (stats[1] == 0) {
            showMessage(11, 0);
            return;
        }
        int moved = Math.min(stats[1], LevelData.thresholds[row][level] - stats[17 + row]);
        stats[1] -= moved;
        stats[17 + row] += moved;
        energy = stats[1];
        if (stats[17 + row] >= LevelData.thresholds[row][level]) {
            stats[2 + row] = level + 1;
            stats[17 + row] = 0;
            int life = player.life;
            applyStats();
            player.maxHp = player.life;
            player.hp += player.life - life;
            showMessage(23 + row, level + 1);
        }
        save();
    }

    /** 物品收集 on row: the message of that item, with its count or level and what it adds. */
    void showItemInfo(int row) {
        int[] stats = playerStats[player.heroType];
        switch (row) {
            case 0:
                showMessage(0, 5 * stats[9] * 1000 + stats[9]);
                break;
            case 1:
                showMessage(1, stats[10] * 1000 + stats[10]);
                break;
            case 2:
                showMessage(50 + player.heroType, stats[12]);
                break;
            default:
                int book = row - 3;
                showMessage(ITEM_INFO[book], BOOK_BONUS[book] * stats[13 + book] * 1000 + stats[13 + book]);
        }
    }

    /** The messages about the 攻击之书, 重击之书 and 生命之书. */
    static final int[] ITEM_INFO = {9, 10, 8};

    /**
     * The top weapon comes once the hero's 20 books are in and every general of his stage (4
     * for 赵云, 5 for 孙尚香) has fallen; with the books in and that stage still to win, says so.
     */
    void topWeapon() {
        int[] stats = playerStats[player.heroType];
        int stage = 4 + player.heroType;
        if (stats[5] == 5 || stats[12] < 20) {
            return;
        }
        if (stats[11] <= stage) {
            showMessage(41, stage);
            return;
        }
        stats[5] = 5;
        applyStats();
        save();
        showMessage(30, 0);
    }

    /** What one level of the 攻击之书, 重击之书 and 生命之书 adds. */
    static final int[] BOOK_BONUS = {10, 1, 100};

    /** The things the play screen draws, nearest the top first. */
    void buildElements() {
        Vector rows = new Vector();
        rows.addElement(actorRow(player, player.heroType));
        for (int i = 0; enemies != null && i < enemies.length; i++) {
            if (enemies[i].active) {
                rows.addElement(actorRow(enemies[i], enemies[i].heroType));
            }
        }
        for (int i = 0; i < drops.size(); i++) {
            int[] drop = (int[]) drops.elementAt(i);
            rows.addElement(new int[]{-10, 0, drop[2], 0, drop[0], drop[1], drop[1], 0, 1, 0, 0});
        }
        if (gameMode == 8 && GameData.roomItems[stage][room][0] > 0 && GameData.roomItems[stage][room][3] < GameData.TAKEN) {
            short[] item = GameData.roomItems[stage][room];
            rows.addElement(new int[]{-10, 0, item[5], 0, item[1], item[2], item[2], 0, 1, 0, 0});
        }
        elements = new int[rows.size()][];
        for (int i = 0; i < elements.length; i++) {
            int at = i;
            while (at > 0 && elements[at - 1][5] > ((int[]) rows.elementAt(i))[5]) {
                elements[at] = elements[at - 1];
                at--;
            }
            elements[at] = (int[]) rows.elementAt(i);
        }
    }

    /** An actor's row of elements: its sprite set, action group and frame, feet and facing. */
    int[] actorRow(Actor actor, int set) {
        int group = actor.action;
        int frame = group < 2 ? ticks[1] / 2 % GameData.GROUP_FRAMES
                : Math.max(0, Math.min(GameData.GROUP_FRAMES - 1, actor.actionTime * GameData.GROUP_FRAMES / 12));
        int ahead = actor.facing == 1 ? 48 : -48;
        return new int[]{set, group, frame, 0, actor.x, actor.y, actor.y, actor.facing, 0, actor.x + ahead, actor.y};
    }

    /** The stage is won: its result, counted from what fell and what is left of the hero. */
    void finishStage() {
        resultStats = new int[]{Math.min(9999, experienceWon), 100 * generalsBeaten / GENERALS[stage].length,
            Math.min(100, 100 * soldiersBeaten / Math.max(1, soldiersTotal)), 100 * player.hp / player.maxHp, 0, 0, 0, 0, 10, 20};
        waitTicks = 1;
        setScreen(RESULT);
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

    /**
     * Fixes the stage's grade from its result, records it in the ranking, opens the next stage
     * and saves; the result screen then shows the grade.
     */
    public int evaluate(int kind) {
        int[] stats = playerStats[player.heroType];
        if (kind == 1) {
            // 死斗: the title follows the score, the best title stays with the hero, and the
            // ranking keeps the three best scores.
            grade = 0;
            while (grade < 5 && score >= TITLE_SCORES[grade + 1]) {
                grade++;
            }
            newTitle = grade > stats[16];
            if (newTitle) {
                stats[16] = grade;
                applyStats();
            }
            for (int row = 0; row < 3; row++) {
                if (score > rankTable[7 + 2 * row]) {
                    System.arraycopy(rankTable, 6 + 2 * row, rankTable, 8 + 2 * row, 4 - 2 * row);
                    rankTable[6 + 2 * row] = grade;
                    rankTable[7 + 2 * row] = score;
                    break;
                }
            }
            save();
            return -1;
        }
        int percent = (resultStats[1] + resultStats[2] + resultStats[3]) / 3;
        grade = Math.min(9, percent / 10);
        for (int row = 0; row < 3; row++) {
            if (percent > rankTable[2 * row + 1] || rankTable[2 * row] >= 8) {
                System.arraycopy(rankTable, 2 * row, rankTable, 2 * row + 2, 4 - 2 * row);
                rankTable[2 * row] = stage;
                rankTable[2 * row + 1] = percent;
                break;
            }
        }
        opened = stage < 7 && stats[11] == stage;
        if (opened) {
            stats[11] = stage + 1;
        }
        save();
        return -1;
    }

    /** Whether the last result opened a stage. */
    boolean opened;

    /** The hero has fallen in 死斗: its result. */
    void finishDuel() {
        resultStats = new int[]{generalsBeaten, generalsBeaten + soldiersBeaten, score, 10, 20, 0, 0, 0, 0, 0};
        evaluate(1);
        waitTicks = 1;
        setScreen(RESULT);
    }

    /** After a stage's result: the ending after the last stage, else the select with what opened. */
    void leaveResult() {
        if (gameMode == 4) {
            // gameMode stays 4 while the fade covers the result, which it picks.
            fadeTo(MENU);
            if (newTitle) {
                showMessage(41 + grade, 0);
            }
            return;
        }
        gameMode = 0;
        if (stage == 7) {
            setScreen(ENDING);
            return;
        }
        fadeTo(CAMPAIGN);
        if (opened) {
            showMessage(20, stage + 1);
        }
        showMessage(22, 0);
        topWeapon();
    }

    /** The campaign is won: 死斗 opens, and the main menu comes back. */
    void finishCampaign() {
        unlockFlags[0][6] = 1;
        save();
        setScreen(MENU);
        showMessage(21, 0);
    }
}
