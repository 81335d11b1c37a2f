package game.engine.core;

/**
 * The screen as GameState sees it: the canvas methods the game's states call.
 */
public interface Renderable {

    void setTicks(int[] ticks);

    void loadImage(int i);

    void drawLoadingScreen(int i);

    void drawLoadingPercent(int i);

    void drawSoundPrompt(int elapsed);

    void drawEffects();

    void drawMenuPage(int page, int selected);

    void drawExitDialog(int leftOrRight);

    void drawClearArchiveDialog(int clearOrNo);

    void showMessage(int num, int index);

    void requestExit();

    void drawCharSelect(int index);

    void resetBuffer();

    void createBackBuffer();

    void drawCell(int col, int row);

    void redraw();

    void drawHud(int[][] layers);

    void drawMap(int group, int level);

    void drawMenu(int sel);

    void drawMenu(int menuType, int selected);

    void drawHelpPage(int index);

    void updateTransition();

    void drawContinuePrompt(int sel);

    void drawResultScreen(int mode, int star);

    void drawSkipHint();

    void drawBattleInfo(int index);

    void drawPanel(int[][] layers);
}
