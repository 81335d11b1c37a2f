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
            SETTINGS = 8, HELP = 9, ABOUT = 10, EXIT = 11, NEW_GAME = 12, STAGE_LOADING = 13, PLAY = 14, MAP = 15,
            HELP_PAGE = 16;

    /** The screen each main menu item opens, in the order of the canvas's menuItems. */
    static final int[] MENU_SCREENS = {CAMPAIGN, DUEL, RANK, SETTINGS, HELP, ABOUT, EXIT, NEW_GAME};

    /** The record store that keeps the save. */
    static final String SAVE = "save";

    /** Actions the canvas maps its keys to. */
    static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, FIRE = 4, SOFT_LEFT = 5, SOFT_RIGHT = 6, KEY_1 = 10;

    /** The world's tile rows and columns, wide enough for every stage's rooms. */
    static final int MAP_ROWS = 36, MAP_COLUMNS = 60;

    /** How far the hero keeps from a room's sides, from its top (the wall) and from its bottom. */
    static final int SIDE_MARGIN = 12, TOP_MARGIN = 40, BOTTOM_MARGIN = 4;

    /** The hero and the enemies. */
    public static class Actor {
        public int heroType, x, y, life, attack, critRate, portrait, status, hp, maxHp, trailHp;
        /** 0 facing left, 1 facing right: the row of the canvas's spawnPoints it is drawn with. */
        public int facing;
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
        // Each sprite pack's images are sprites of their own; each frame of a sprite set draws one
        // of them with its top left corner 12 left of and 32 above the feet.
        spriteDefs = new short[7][][];
        for (int pack = 0; pack < spriteDefs.length; pack++) {
            spriteDefs[pack] = new short[spriteCounts[pack]][];
            for (int i = 0; i < spriteCounts[pack]; i++) {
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
        canvas.setChars(ticks);
    }

    /**
     * Joins each stage's consecutive rooms with a door on either side of their shared edge, and
     * points each room's exit arrow at its door to the next room.
     */
    void buildDoors() {
        short[][][] rooms = LevelData.rooms;
        doors = new int[rooms.length][][][];
        cellSprites = new int[rooms.length][][][];
        for (int s = 0; s < rooms.length; s++) {
            doors[s] = new int[rooms[s].length][][];
            cellSprites[s] = new int[rooms[s].length][][];
            for (int r = 0; r < rooms[s].length; r++) {
                int[] next = r + 1 < rooms[s].length ? door(rooms[s][r], r + 1, rooms[s][r][4]) : null;
                int[] back = r > 0 ? door(rooms[s][r], r - 1, (rooms[s][r - 1][4] + 2) % 4) : null;
                doors[s][r] = next == null ? new int[][]{back} : back == null ? new int[][]{next} : new int[][]{next, back};
                cellSprites[s][r] = next == null ? new int[0][] : new int[][]{{next[3] - rooms[s][r][0], next[4] - rooms[s][r][1], rooms[s][r][4]}};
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
                } else if (ticks[0] == 3) {
                    enterStage();
                } else if (ticks[0] > 3) {
                    setScreen(PLAY);
                }
                break;
            case PLAY:
                play();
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
            case CAMPAIGN:
                canvas.drawCharSelect(stage);
                break;
            case STAGE_LOADING:
                canvas.redraw();
                break;
            case PLAY:
                canvas.drawHud(elements);
                break;
            case MAP:
                canvas.drawMap(stage, room);
                break;
            case PAUSE:
                canvas.drawMenu(10 + pauseRow);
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
                if (markerDirection != 0 || scrollDirection != 0) {
                    break;
                }
                if (back) {
                    setScreen(MENU);
                } else if (sideways) {
                    markerDirection = action == LEFT ? -1 : 1;
                    if (markerDirection == 1) {
                        selectedHero = 1 - selectedHero;
                    }
                } else if (action == UP && stage > 0 || action == DOWN && stage < 7) {
                    scrollDirection = action == UP ? -1 : 1;
                } else if ((action == FIRE || action == SOFT_LEFT) && stage > playerStats[selectedHero][11]) {
                    showMessage(52, 0);
                } else if (action == FIRE || action == SOFT_LEFT) {
                    fadeTo(STAGE_LOADING);
                }
                break;
            case PLAY:
                if (action == SOFT_LEFT) {
                    previousState = PLAY;
                    tipIndex = Math.abs(random.nextInt()) % 9;
                    pauseRow = 0;
                    setScreen(PAUSE);
                } else if (action == KEY_1) {
                    setScreen(MAP);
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

    /** Sets up the chosen stage for play in its first room. */
    void enterStage() {
        gameMode = 8;
        player.heroType = player.portrait = selectedHero;
        player.nameIndex = (short) selectedHero;
        player.maxHp = player.hp = player.trailHp = 1000;
        player.facing = 1;
        roomVisited = new boolean[LevelData.rooms[stage].length];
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
        }
        // The map shows the stage at a sixth of its size, centred above the mission text.
        mapOffsetX = (screenWidth - (maxRight - minLeft) / 6) / 2 - minLeft / 6;
        mapOffsetY = (screenHeight - 52 - (maxBottom - minTop) / 6) / 2 - minTop / 6;
        short[] first = LevelData.rooms[stage][0];
        enterRoom(0, (first[0] + first[2]) / 2, (first[1] + first[3]) / 2);
    }

    /** Moves the hero to (x, y) in room r and draws that room into the canvas's back buffer. */
    void enterRoom(int r, int x, int y) {
        room = r;
        player.x = x;
        player.y = y;
        roomVisited[r] = true;
        canvas.drawCell(stage, r);
        updateView();
    }

    static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(value, high));
    }

    /** Keeps the hero in view inside the room, between the HUD's bars. */
    void updateView() {
        short[] b = LevelData.rooms[stage][room];
        int viewHeight = screenHeight - topBarHeight - bottomBarHeight;
        int left = clamp(player.x - screenWidth / 2, b[0], b[2] - screenWidth);
        int top = clamp(player.y - viewHeight / 2, b[1], b[3] - viewHeight);
        viewX = -left;
        viewY = topBarHeight - bottomBarHeight - top;
        originX = b[0] + viewX;
        originY = b[1] + viewY + bottomBarHeight;
    }

    /** One frame of play: the hero walks while a direction is held and goes through open doors. */
    void play() {
        short[] b = LevelData.rooms[stage][room];
        int dx = (held[RIGHT] ? 4 : 0) - (held[LEFT] ? 4 : 0);
        int dy = (held[DOWN] ? 3 : 0) - (held[UP] ? 3 : 0);
        if (dx != 0) {
            player.facing = dx > 0 ? 1 : 0;
        }
        player.x = clamp(player.x + dx, b[0] + SIDE_MARGIN, b[2] - SIDE_MARGIN);
        player.y = clamp(player.y + dy, b[1] + TOP_MARGIN, b[3] - BOTTOM_MARGIN);
        int[][] roomDoors = doors[stage][room];
        for (int i = 0; i < roomDoors.length; i++) {
            int[] d = roomDoors[i];
            if (player.x >= d[3] && player.x < d[5] && player.y >= d[4] && player.y < d[6]) {
                enterRoom(d[0], d[1], d[2]);
                break;
            }
        }
        updateView();
        int group = dx != 0 || dy != 0 ? 1 : 0;
        elements = new int[][]{{player.heroType, group, ticks[1] / 2 % GameData.GROUP_FRAMES, 0, player.x, player.y, player.y, player.facing, 0, 0, 0}};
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
