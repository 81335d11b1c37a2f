package game.engine.core;

import java.util.Random;

/**
 * The game's state and rules: which screen is up, what the keys do there, and what the canvas
 * draws each frame. update runs once a frame, render from the canvas's paint.
 */
public class GameState {

    /** Screens, the values of gameState. 0, 1 and 7 are fixed by the canvas's hideNotify. */
    static final int LOADING = 0, SOUND = 1, TITLE = 2, MENU = 3, PAUSE = 7;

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
        canvas.setChars(ticks);
    }

    /** Shows screen next, its tick count starting again. */
    void setScreen(int next) {
        gameState = next;
        ticks[0] = 0;
    }

    public void update() {
        ticks[0]++;
        ticks[1]++;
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
        }
    }

    public void keyPressed(int action) {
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
                if (slideDirection == 0 && (action == UP || action == DOWN)) {
                    slideDirection = action == DOWN ? 1 : -1;
                    slideStep = 0;
                }
                break;
        }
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
