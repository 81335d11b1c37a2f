/*
 * Declares what a game state needs from its screen: it can hand over a tick array, load images and
 * buffers, and draw each screen. Those screens run from loading and title through menus, dialogs,
 * rooms, map, HUD, result and ending. It can also advance a transition and request exit. Arguments
 * are plain ints or int tables naming a page, selection, stage or room, so the implementation
 * decides every pixel.
 */
package game.engine.core;

/**
 * The screen as GameState sees it: the canvas methods the game's states call.
 */
public interface Renderable {

    void setTicks(int[] ticks);

    void loadImage(int i);

    void drawLoadingScreen(int i);

    void drawLoadingPercent(int packs);

    void drawSoundPrompt(int elapsed);

    void drawTitleScreen();

    void drawMenuPage(int page, int selected);

    void drawExitDialog(int leftOrRight);

    void drawClearArchiveDialog(int clearOrNo);

    void showMessage(int num, int index);

    void requestExit();

    void drawCharSelect(int index);

    void resetBuffer();

    void createBackBuffer();

    void drawRoom(int stage, int room);

    void drawStageLoading();

    void drawHud(int[][] elements);

    void drawMap(int stage, int room);

    void drawPauseMenu(int sel);

    void drawUpgradeMenu(int menuType, int selected);

    void drawHelpPage(int index);

    void updateTransition();

    void drawContinuePrompt(int sel);

    void drawResultScreen(int mode, int star);

    void drawEnding();

    void drawDuelSelect(int index);

    void drawDuelHud(int[][] elements);
}
