import game.engine.core.GameState;
import game.engine.core.Renderable;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the continue prompt, skip hint, result screens and menu. Several screens hold back parts
 * of their content until progress[index] passes a threshold (20, 30 or 40), so content appears in
 * stages.
 */
public class GameCanvas extends FullCanvas implements Renderable, Runnable {
  GameState state;
  public int width;
  public int height;
  public int centerX;
  Graphics graphics;
  DirectGraphics directGraphics;
  int[] progress;
  String[] menuItems2;
  String[] names;
  int index;
  Image[][] images;
  final byte variant;
  private int textColor;
  private int[][] grid;
  private String chronicleText;
  short[][][] shapeData;
  private byte[][] animFrames;
  private byte[][] enemySlots;
  short[][][] enemyLayouts;
  int[] counters;

  // Shifts delta by (offset - 3) and wraps the result into [0, size).
  private int wrapIndex(int delta, int offset, int size) {
    int idx = delta;
    if (offset < 3)
      idx -= 3 - offset;
    else
      idx += offset - 3;
    if (idx < 0)
      idx = size + idx;
    return idx % size;
  }

  public void idle(int value) {}

  public void drawContinuePrompt(int sel) {
    // Returns without drawing when there is no graphics context.
    if (this.graphics == null) return;
    this.clearBackground();
    this.graphics.setColor(0xFF0000);
    drawSprites(11, this.enemyLayouts[3]);
    // The dialog appears only once progress[index] passes 30. Before that only the background and
    // sprites show.
    if (progress[index] > 30) {
      drawDialog(8, 64, width - 8, 160, 2, "");
      this.graphics.setColor(textColor);
      // Image 19 marks the selected button and 18 the other. sel 0 is the left "yes" and sel 1 the
      // right "no".
      this.graphics.drawImage(this.images[10][sel == 0 ? 19 : 18], centerX - 30, 144, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[10][sel == 1 ? 19 : 18], centerX + 30, 144, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.setColor(textColor);
      this.graphics.drawString("是否继续挑战?", centerX, 110, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.setColor(sel == 0 ? 0xFFFFFF : textColor);
      this.graphics.drawString("是", centerX - 30, 141, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.setColor(sel == 1 ? 0xFFFFFF : textColor);
      this.graphics.drawString("否", centerX + 30, 141, Graphics.HCENTER | Graphics.BOTTOM);
      drawButtons("ok", "cancel");
    }
  }

  public void drawSkipHint() {
    if (this.graphics == null) return;
    this.clearBackground();
    drawSprites(11, this.enemyLayouts[0]);
    drawTextLine(this.graphics, chronicleText, 20 + progress[index], 2, width - 40, height - 40, 0xFFFFFF);
    this.graphics.drawString("5键加速 0键跳过", centerX, height - 5, Graphics.HCENTER | Graphics.BOTTOM);
  }

  public void drawResultScreen(int mode, int star) {
    drawScene(3);
    // Horizontal offsets for a row of grade icons, indexed by icon count. Rows 2 to 5 centre their
    // icons 25 px apart around centerX, e.g. three icons at +25, 0 and -25.
    final byte[][] b = {{}, {}, {13, -13}, {25, 0, -25}, {38, 13, -13, -38}, {50, 25, 0, -25, -50}};
    this.graphics.setColor(textColor);
    // The banner image is drawn twice, mirrored about centerX, and then again 6 px further out on
    // each side to widen it.
    this.graphics.drawImage(this.images[10][17], centerX, 45, Graphics.BOTTOM | Graphics.RIGHT);
    this.drawTransformed(this.images[10][17], centerX, 45, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    this.graphics.drawImage(this.images[10][17], centerX - 6, 45, Graphics.BOTTOM | Graphics.RIGHT);
    this.drawTransformed(this.images[10][17], centerX + 6, 45, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    if (mode == 0) {
      String[] r = {"九", "八", "七", "六", "五", "四", "三", "二", "一", "极"};
      this.graphics.drawString(names[state.currentStage], centerX, 43, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[13][state.player.x == 0 ? 0 : 1], 35, 111, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[13][12], 35, 111, Graphics.LEFT | Graphics.BOTTOM);
      this.drawTransformed(this.images[13][12], 35, 111,  Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
      this.graphics.drawString("获得杀气：", 66, 68, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("武将击破：", 66, 90, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("杂兵击破：", 66, 112, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("残余体力：", 66, 134, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("综合评价：", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
      if (progress[index] > 20) {
        // count the displayed score up one digit at a time, then the percentages
        if (state.resultStats[0] % 10 > state.resultStats[4] % 10) state.resultStats[4]++;
        else if (state.resultStats[0] / 10 % 10 > state.resultStats[4] / 10 % 10) state.resultStats[4] += 10;
        else if (state.resultStats[0] / 100 % 10 > state.resultStats[4] / 100 % 10) state.resultStats[4] += 100;
        else if (state.resultStats[0] / 1000 % 10 > state.resultStats[4] / 1000 % 10) state.resultStats[4] += 1000;
        else if (state.resultStats[1] <= state.resultStats[5] && state.resultStats[2] <= state.resultStats[6] && state.resultStats[3] <= state.resultStats[7]) {
          // Reached once all three percentages match their targets. resultStats[8] counts down
          // first, is then set from evaluate(0), and the resultStats[9] branches run only while it
          // is negative.
          if (state.resultStats[8] > 0) {
            state.resultStats[8]--;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 163, width, 0);
          } else if (state.resultStats[8] == 0) state.resultStats[8] = state.evaluate(0);
          else if (state.resultStats[9] > 0) {
            state.resultStats[9]--;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.fillRect(0, 170, width, 4);
            for (int t = 0; t < this.animFrames[star].length; t++)
              if (animFrames[star][t] != -1)
                this.graphics.drawImage(this.images[10][animFrames[star][t]], centerX + b[animFrames[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
          } else {
            for (int t = 0; t < this.animFrames[star].length; t++)
              if (animFrames[star][t] != -1)
                this.graphics.drawImage(this.images[10][animFrames[star][t]], centerX + b[animFrames[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
            // Redraws the label at the same spot with the grade appended. star must index r (0 to
            // 9 here).
            this.graphics.drawString("综合评价：" + r[star] + "品", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
          }
        } else {
          // Percentages count up by 1 per frame. The second and third start only after
          // progress[index] passes 30 and 40, which staggers them.
          if (state.resultStats[1] > state.resultStats[5]) state.resultStats[5]++;
          if (progress[index] > 30 && state.resultStats[2] > state.resultStats[6]) state.resultStats[6]++;
          if (progress[index] > 40 && state.resultStats[3] > state.resultStats[7]) state.resultStats[7]++;
        }
      }
      this.graphics.drawString(state.resultStats[4] + "", 182, 68, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[5] + "%", 182, 90, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[6] + "%", 182, 112, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[7] + "%", 182, 134, Graphics.RIGHT | Graphics.BOTTOM);
    } else if (mode == 1) {
      final String[] r = {"六", "五", "四", "三", "二", "一"};
      this.graphics.drawString("死斗模式", centerX, 43, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[13][state.player.x == 0 ? 0 : 1], 35, 111, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawImage(this.images[13][12], 35, 111,  Graphics.LEFT | Graphics.BOTTOM);
      this.drawTransformed(this.images[13][12], 35, 111,  Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
      this.graphics.drawImage(this.images[13][12], 29, 111, Graphics.LEFT | Graphics.BOTTOM);
      this.drawTransformed(this.images[13][12], 41, 111,  Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
      this.graphics.drawString("武将击破：", 66, 81, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("敌人击破：", 66, 106, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("获得分数：", 66, 131, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString("综合评价：", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[0] + "", 180, 81, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[1] + "", 180, 106, Graphics.RIGHT | Graphics.BOTTOM);
      this.graphics.drawString(state.resultStats[2] + "", 180, 131, Graphics.RIGHT | Graphics.BOTTOM);
      if (progress[index] > 20) {
        if (state.resultStats[3] > 0) {
          state.resultStats[3]--;
          this.graphics.setColor(0xFFFFFF);
          this.graphics.fillRect(0, 163, width, 13 + 7);
        } else if (state.resultStats[3] == 0) state.resultStats[3] = -4;
        else if (state.resultStats[4] > 0) {
          state.resultStats[4]--;
          this.graphics.setColor(0xFFFFFF);
          this.graphics.fillRect(0, 170, width, 4);
          for (int t = 0; t < this.enemySlots[star].length; t++)
            if (enemySlots[star][t] != -1)
              this.graphics.drawImage(this.images[10][enemySlots[star][t]], centerX + b[enemySlots[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
        } else {
          for (int t = 0; t < this.enemySlots[star].length; t++)
            if (enemySlots[star][t] != -1)
              this.graphics.drawImage(this.images[10][enemySlots[star][t]], centerX + b[enemySlots[star].length][t],  174, Graphics.HCENTER | Graphics.VCENTER);
          // star must index r (0 to 5 in this mode).
          this.graphics.drawString("综合评价：" + r[star] + "阶", 16, 156, Graphics.LEFT | Graphics.BOTTOM);
        }
      }

    }
    // Once waitTicks is negative, the prompt blinks: shown for 3 steps of progress[index], hidden
    // for 3.
    if (progress[index] > 20 && state.waitTicks < 0 && progress[index] / 3 % 2 == 0) {
      this.graphics.setColor(0xFFFFFF);
      this.graphics.drawString("按5键继续", centerX, height - 5, Graphics.HCENTER | Graphics.BOTTOM);
    }
  }

  public void drawMenu(int sel) {
    drawScene(2);
    // Menu selections arrive offset by 10, so row t is highlighted when sel == t + 10.
    sel -= 10;
    this.graphics.setColor(textColor);
    for (int t = 0; t < menuItems2.length; t++) {
      // Rows are 28 px apart. The banner top is at 24 + 28t and the label baseline 12 px below it.
      this.graphics.drawImage(this.images[10][t == sel ? 14 : 13], centerX, 24 + 28 * t, Graphics.RIGHT | Graphics.TOP);
      this.drawTransformed(this.images[10][t == sel ? 14 : 13], centerX, 24 + 28 * t, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

      this.graphics.drawImage(this.images[10][t == sel ? 14 : 13], centerX - 6, 24 + 28 * t, Graphics.RIGHT | Graphics.TOP);
      this.drawTransformed(this.images[10][t == sel ? 14 : 13], centerX + 6, 24 + 28 * t, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

      this.graphics.drawString(menuItems2[t], centerX, 36 + 28 * t, Graphics.HCENTER | Graphics.BASELINE);
    }
    final String[] rumors = {
            "常升级可使游戏更轻松",
            "濒死状态怒气自动增加",
            "多走动,别被围",
            "不要吝啬无双攻击",
            "顶级武器属性非常强大",
            "要合理安排经验分配",
            "选关时可以更换角色",
            "蓄力攻击不会被打断",
            "击破武将士兵停止刷新"
    };
    this.graphics.setColor(0xFFFFFF);
    // tipIndex must stay within 0 to 8, the range of rumors.
    this.graphics.drawString(rumors[state.tipIndex], centerX, 140, Graphics.TOP | Graphics.HCENTER);
    drawButtons("ok", "");
  }
}
