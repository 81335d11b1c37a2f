import game.engine.core.GameData;
import game.engine.core.GameState;
import game.engine.core.LevelData;
import game.engine.core.Renderable;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the play view, HUD bars, dialog boxes, tutorial hints and the
 * sound prompt. Every public draw method does nothing while graphics is null.
 */
public class GameCanvas extends FullCanvas implements Renderable, Runnable {

    GameState state;
    public int width;
    public int height;
    public int centerX;
    public int baseY;
    public final byte modeSettings;
    Graphics graphics;
    DirectGraphics directGraphics;
    int[] progress;
    int index;
    Image[][] images;
    final byte backOffset;
    final byte forOffset;
    private int textColor;
    private int subIndex;
    private int[][] grid;
    private int[][] highlightColors;
    private int[][] shadowColors;
    private int[][] borderColors;
    private int[][] labelColors;
    String[] messages;
    short[][][] spriteFrames;
    private short[][][] bossLayouts;
    byte[] moveDeltas;
    String[] dialogLines;
    public String[] rageTexts;

    public void drawHud(int[][] layers) {
        if (graphics == null) {
            return;
        }
        // Once the final mode has run for more than 10 timer units, only the background is cleared
        // and the whole HUD is skipped.
        if (state.mode == state.finalMode && state.modeTimer > 10) {
            clearBackground();
            return;
        }

        // Vertical offset while the screen shakes
        byte actionIndex = 0;
        // Only shake timer values 1 to 4 shift the frame, and they index moveDeltas 0 to 3. That
        // array must therefore hold at least four entries.
        if (state.shakeTimer >= 1 && state.shakeTimer <= 4) {
            actionIndex = moveDeltas[state.shakeTimer - 1];
        }

        drawFrame(state.viewX, state.viewY + state.bottomBarHeight + actionIndex, layers);

        if (state.showEffect) {
            // The cell frame cycles through 1 to 4 and changes every second progress tick. For
            // example, progress 5 gives 5 / 2 % 4 + 1 = 3.
            drawCells(progress[index] / 2 % 4 + 1, LevelData.levelInfo[state.level][state.area][4]);
        }

        // Skill name above the player
        if (state.showSkillName) {
            int rageX = state.skillTextX + state.viewX;
            // The text rises 2px for each unit of skillTextRise.
            int rageY = state.skillTextY + state.viewY - state.skillTextRise * 2;
            graphics.setColor(0, 128, 0);
            if (state.skillIndex == 3) {
                graphics.setColor(0, 0, 128);
            }
            // Draw the coloured outline (offset 1px each direction), then the white text
            graphics.drawString(rageTexts[state.skillIndex], rageX - 1, rageY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(rageTexts[state.skillIndex], rageX, rageY - 1, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(rageTexts[state.skillIndex], rageX + 1, rageY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(rageTexts[state.skillIndex], rageX, rageY + 1, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(16777215);
            graphics.drawString(rageTexts[state.skillIndex], rageX, rageY, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Clear top and bottom HUD bars (black with optional flicker color)
        graphics.setColor(0);
        // Values 1 to 6 alternate the bar colour: red on even ticks and white on odd ticks.
        if (state.shakeTimer >= 1 && state.shakeTimer <= 6 && state.flashBars) {
            graphics.setColor(state.shakeTimer % 2 == 0 ? 16711680 : 16777215);
        }
        graphics.fillRect(0, 0, width, state.topBarHeight);
        graphics.fillRect(0, height - state.bottomBarHeight, width, state.bottomBarHeight);

        // While a dialog is active, draw the dialog boxes instead of the HUD
        if (state.inDialog) {
            graphics.setColor(0);
            state.dialogTicks++;

            // Opening animation
            if (state.dialogStage == 0 && state.dialogTicks / 3 == 2) {
                state.dialogStage = 1;
                state.dialogTicks = 0;
            }
            // Closing animation: switch to the next dialog once finished
            if (state.dialogStage == 2) {
                // The countdown reaches 0 once dialogTicks is 6 to 8. Before that, the closing
                // stage draws only the cleared bars and returns.
                int countdown = 2 - state.dialogTicks / 3;
                if (countdown == 0) {
                    state.dialogId = state.nextDialogId;
                    state.inDialog = false;
                    // Trigger 1 becomes 2 only when a dialog finishes closing. Any other trigger
                    // value is left alone.
                    if (state.dialogTrigger == 1) {
                        state.dialogTrigger = 2;
                    }
                }
                return;
            }

            if (state.dialogStage != 1) {
                return;
            }

            // Upper dialog box, speaker on the right
            if (LevelData.dialogSpeakers[state.dialogId][0] != -2) {
                graphics.setColor(6842467);
                graphics.fillRect(0, 41, width, 38);
                graphics.setColor(10526880);
                graphics.fillRect(0, 42, width, 36);
                graphics.setColor(6842467);
                graphics.fillRect(0, 43, width, 34);
                graphics.setColor(0);
                graphics.fillRect(0, 44, width, 32);

                graphics.setColor(16777215);

                // Speaker -1 is the player, otherwise an index into the enemies
                int charIndex = LevelData.dialogSpeakers[state.dialogId][0] == -1 ? state.player.portrait : state.enemies[LevelData.dialogSpeakers[state.dialogId][0]].headIndex;
                short nameIndex = LevelData.dialogSpeakers[state.dialogId][0] == -1 ? state.player.nameIndex : state.enemies[LevelData.dialogSpeakers[state.dialogId][0]].nameIndex;

                // The current line belongs to this box when its side is 1
                if (LevelData.dialogScript[state.dialogId][state.dialogLine][1] == 1) {
                    // Column 2 of the script row is added to the base portrait index, so a line
                    // can pick a neighbouring portrait image.
                    charIndex += LevelData.dialogScript[state.dialogId][state.dialogLine][2];
                    graphics.drawString(dialogLines[LevelData.dialogScript[state.dialogId][state.dialogLine][0]], width - 8, 58, Graphics.RIGHT | Graphics.TOP);
                }

                graphics.setColor(0);
                graphics.fillRect(width - 52, 28, 44, 32);

                // Portrait mirrored, with its frame on both sides
                Image charSprite = images[13][charIndex];
                drawManipulated(charSprite, width - 30, 60, Graphics.HCENTER | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
                // Frame image 12 is drawn once left-anchored and once mirrored right-anchored at
                // the same point, so the frame is symmetric around the portrait centre.
                graphics.drawImage(images[13][12], width - 30, 60, Graphics.LEFT | Graphics.BOTTOM);
                Image underlineImage = images[13][12];
                drawManipulated(underlineImage, width - 30, 60, Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);

                // Speaker name left of the portrait
                graphics.setColor(16777215);
                graphics.drawString(GameData.names[nameIndex], width - 53, 58, Graphics.RIGHT | Graphics.BOTTOM);
            }

            // Lower dialog box, speaker on the left
            if (LevelData.dialogSpeakers[state.dialogId][1] != -2) {
                graphics.setColor(6842467);
                graphics.fillRect(0, 129, width, 38);
                graphics.setColor(10526880);
                graphics.fillRect(0, 130, width, 36);
                graphics.setColor(6842467);
                graphics.fillRect(0, 131, width, 34);
                graphics.setColor(0);
                graphics.fillRect(0, 132, width, 32);

                graphics.setColor(16777215);
                int charIndex = 0;
                short nameIndex = 0;
                // Speaker code -4 is accepted only in the lower box. It uses fixed portrait 9 and
                // fixed name 48 instead of an actor lookup.
                if (LevelData.dialogSpeakers[state.dialogId][1] == -4) {
                    charIndex = 9;
                    nameIndex = 48;
                } else {
                    charIndex = LevelData.dialogSpeakers[state.dialogId][1] == -1 ? state.player.portrait : state.enemies[LevelData.dialogSpeakers[state.dialogId][1]].headIndex;
                    nameIndex = LevelData.dialogSpeakers[state.dialogId][1] == -1 ? state.player.nameIndex : state.enemies[LevelData.dialogSpeakers[state.dialogId][1]].nameIndex;
                }
                // The current line belongs to this box when its side is -1
                if (LevelData.dialogScript[state.dialogId][state.dialogLine][1] == -1) {
                    charIndex += LevelData.dialogScript[state.dialogId][state.dialogLine][2];
                    graphics.drawString(dialogLines[LevelData.dialogScript[state.dialogId][state.dialogLine][0]], 8, 146, Graphics.LEFT | Graphics.TOP);
                }

                graphics.setColor(0);
                graphics.fillRect(8, 116, 44, 32);

                Image charSprite = images[13][charIndex];
                graphics.drawImage(charSprite, 30, 148, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(images[13][12], 30, 148, Graphics.LEFT | Graphics.BOTTOM);
                drawManipulated(images[13][12], 30, 148, Graphics.RIGHT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);

                graphics.setColor(16777215);
                graphics.drawString(GameData.names[nameIndex], 53, 146, Graphics.LEFT | Graphics.BOTTOM);
            }
            return;
        }

        // Player portrait, using the alternate set (+10) in the boosted state
        Image playerAvatar = images[13][state.hasState(state.player.status, state.boostState) ? state.player.portrait + 10 : state.player.portrait];
        // Anchor 33 equals Graphics.HCENTER | Graphics.BOTTOM, so the portrait sits centred on x
        // 38 against the bottom edge.
        graphics.drawImage(playerAvatar, 38, height, 33);

        drawLayout(13, bossLayouts[0]);

        // Trailing HP bar
        drawBar(shadowColors, state.player.trailHp * 100 / state.player.maxHp, 0, false);
        // HP bar, blinking when below a fifth
        drawBar(highlightColors, state.player.hp * 100 / state.player.maxHp, 0,
            state.player.hp < state.player.maxHp / 5 && progress[index] % 2 == 0);
        // Charge bar, blinking when full
        drawBar(borderColors, state.charge * 100 / state.maxCharge, 0, state.charge == state.maxCharge && progress[index] % 2 == 1);

        // Energy: vertical bar for the remainder, two digits for the hundreds
        if (!state.energyHidden) {
            // Energy is split into decimal digits. For 1234, prevExp is 1, level is 2 and expStep
            // is 34. The digit images start at index 18, and a leading zero is never drawn.
            int prevExp = state.energy / 100 / 10;
            int level = state.energy / 100 % 10;
            int expStep = state.energy % 100;
            // Multiplying by 100 and dividing by 100 leaves expStep unchanged, so the 0..99
            // remainder is passed straight through as the percent.
            drawBar(labelColors, expStep * 100 / 100, 1, false);
            if (prevExp > 0) {
                graphics.drawImage(images[13][18 + prevExp], 2, height - 32,
                Graphics.TOP | Graphics.LEFT);
            }
            if (level > 0 || prevExp > 0) {
                graphics.drawImage(images[13][18 + level], 9, height - 32,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        // Targeted enemy: portrait, HP bar and name
        if (state.targetEnemy != -1) {
            Image bossAvatar = images[13][state.enemies[state.targetEnemy].headIndex];
            drawManipulated(bossAvatar, width - 53, 1, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

            drawLayout(13, bossLayouts[1]);

            // Blinking marker when the enemy has no HP left
            if (state.enemies[state.targetEnemy].hp <= 0 && progress[index] / 4 % 2 == 0) {
                graphics.drawImage(images[13][13], width - 32, 0, Graphics.RIGHT | Graphics.TOP);
            }

            // Enemy HP bar, shrinking towards the right
            drawBar(grid, state.enemies[state.targetEnemy].hp * 100 / state.enemies[state.targetEnemy].maxHp, 2, false);

            graphics.setColor(16777215);
            graphics.drawString(GameData.names[state.enemies[state.targetEnemy].nameIndex], 128, 28, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // Blinking tutorial hints
        if (state.showHints) {
            // Each hint is hidden on every fourth progress tick, which makes it blink.
            if (state.tutorialSteps[5] < 0 && state.tutorialSteps[6] > 0 && progress[index] % 4 != 0) {
                graphics.setColor(textColor);
                graphics.drawString("\u63097\u952e\u8fdb\u5165\u5347\u7ea7\u754c\u9762!",
                    centerX, baseY - 20, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (state.tutorialSteps[3] < 0 && state.tutorialSteps[8] > 0 && progress[index] % 4 != 0) {
                graphics.setColor(textColor);
                graphics.drawString("\u4f7f\u7528\u62db\u5f0f", 60, baseY,
                    Graphics.HCENTER | Graphics.BOTTOM);
                // Key combination icons
                graphics.drawImage(images[13][38], 88, baseY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][23], 91, baseY - 3, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][39], 101, baseY - 2, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][38], 109, baseY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][23], 112, baseY - 3, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][39], 122, baseY - 2, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][38], 130, baseY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(images[13][21], 133, baseY - 3, Graphics.LEFT | Graphics.BOTTOM);
            }

            if (state.tutorialSteps[6] < 0 && state.tutorialSteps[9] < 0 && state.tutorialSteps[10] > 0
                && progress[index] % 4 != 0) {
                graphics.setColor(textColor);
                graphics.drawString("\u63091\u952e\u53ef\u4ee5\u67e5\u770b\u672c\u5173\u5730\u56fe\uff01",
                    centerX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (state.area == 3) {
                if (state.tutorialSteps[10] < 0 && progress[index] % 4 != 0) {
                    graphics.setColor(textColor);
                    graphics.drawString("\u654c\u5c06\u5f20\u6881\u5c31\u5728\u4e0b\u4e00\u5730\u533a\uff01",
                        centerX, baseY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

            // This icon hint appears only while tutorialTime is below 100 and the charge is full.
            if (state.tutorialSteps[7] == -1 && state.charge == state.maxCharge
                && progress[index] % 4 != 0 && state.tutorialTime < 100) {
                graphics.drawImage(images[13][38], centerX, baseY + 16,
                    Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(images[13][27], centerX, baseY + 13,
                    Graphics.HCENTER | Graphics.BOTTOM);
            }
        }

        // Reset clip to full screen
        graphics.setClip(0, 0, width, height);
    }

    // Each segment row is {color, x, y, width, height}; orientation 0 fills from the left,
    // 1 from the bottom, otherwise from the right
    private void drawBar(int[][] segments, int percent, int orientation, boolean blink) {
        // Each row is drawn in its own colour, or in white for every row while blinking.
        for (int i = 0; i < segments.length; i++) {
            if (blink) graphics.setColor(16777215);
            else graphics.setColor(segments[i][0]);
            
            if (orientation == 0) {
                // The left-anchored fill is skipped at zero or negative percent, so an empty bar
                // draws nothing at all.
                if (percent > 0) graphics.fillRect(segments[i][1], segments[i][2], segments[i][3] * percent / 100, segments[i][4]);
            } else if (orientation == 1) {
                // Orientation 1 grows upward from the segment's bottom edge. With height 20 and
                // percent 25 the fill is 5px high and starts 15px below the segment top. Integer
                // division rounds the filled part down.
                graphics.fillRect(segments[i][1], segments[i][2] + segments[i][4] - percent * segments[i][4] / 100, segments[i][3], percent * segments[i][4] / 100);
            } else {
                // Orientation 2 keeps the right edge fixed and moves the left edge. With width 40
                // and percent 25 the fill starts 30px in and is 10px wide.
                graphics.fillRect(segments[i][1] + segments[i][3] * (100 - percent) / 100, segments[i][2], segments[i][3] - segments[i][3] * (100 - percent) / 100, segments[i][4]);
            }
        }
    }

    public void drawPanel(int[][] layers) {
        if (graphics == null) {
            return;
        }
        byte actionIndex = 0;
        if (state.shakeTimer >= 1 && state.shakeTimer <= 4) {
            actionIndex = moveDeltas[state.shakeTimer - 1];
        }
        drawFrame(state.viewX, state.viewY + state.bottomBarHeight + actionIndex, layers);

        // Clear HUD bars
        graphics.setColor(0);
        // Here the bars flash only when the player status is exactly 0x10, not when flashBars is
        // set.
        if (state.shakeTimer >= 1 && state.shakeTimer <= 6 && state.player.status == 0x10) {
            graphics.setColor(state.shakeTimer % 2 == 0 ? 16711680 : 16777215);
        }
        graphics.fillRect(0, 0, width, state.topBarHeight);
        graphics.fillRect(0, height - state.bottomBarHeight, width, state.bottomBarHeight);

        // Player portrait, using the alternate set (+10) in the boosted state
        Image playerAvatar = images[13][state.hasState(state.player.status, state.boostState) ? state.player.portrait + 10 : state.player.portrait];
        graphics.drawImage(playerAvatar, 38, height, 33);

        drawLayout(13, bossLayouts[0]);

        // Trailing HP bar
        drawBar(shadowColors, state.player.trailHp * 100 / state.player.maxHp, 0, false);
        // HP bar
        drawBar(highlightColors, state.player.hp * 100 / state.player.maxHp, 0, state.player.hp < state.player.maxHp / 5 && progress[index] % 3 == 0);
        // Charge bar
        drawBar(borderColors, state.charge * 100 / state.maxCharge, 0, state.charge == state.maxCharge && progress[index] % 3 == 1);

        // Targeted enemy: portrait, HP bar and name
        if (state.targetEnemy != -1) {
            Image bossAvatar = images[13][state.enemies[state.targetEnemy].headIndex];
            drawManipulated(bossAvatar, width - 53, 1, Graphics.HCENTER | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);

            drawLayout(13, bossLayouts[1]);

            // Show blinking indicator when the enemy has no HP left
            if (state.enemies[state.targetEnemy].hp <= 0 && progress[index] / 4 % 2 == 0) {
                Image bossBlinkIndicator = images[13][13];
                graphics.drawImage(bossBlinkIndicator, width - 32, 0, Graphics.RIGHT | Graphics.TOP);
            }

            drawBar(grid, state.enemies[state.targetEnemy].hp * 100 / state.enemies[state.targetEnemy].maxHp, 2, false);

            graphics.setColor(16777215);
            graphics.drawString(GameData.names[state.enemies[state.targetEnemy].nameIndex], 128, 28, Graphics.RIGHT | Graphics.BOTTOM);
            // Image 28 is drawn and also mirrored about x 108 to make a symmetric ornament under
            // the name.
            graphics.drawImage(images[13][28], 108, 30, Graphics.RIGHT | Graphics.BOTTOM);
            drawManipulated(images[13][28], 108, 30, Graphics.LEFT | Graphics.BOTTOM, DirectGraphics.FLIP_HORIZONTAL);
        }

        // Reset clip to full screen
        graphics.setClip(0, 0, 208, 208);
    }

    public void redraw() {
        if (graphics == null) {
            return;
        }
        clearBackground();
        drawOverlay(images, progress[index]);
    }

    // Asks whether to turn the sound on, after releasing the images of set 17
    public void drawSoundPrompt(int elapsed) {
        clearBackground();

        // Slot 0 serves as the marker, so the three images are released and collected only on the
        // first call while slot 0 is still set.
        if (images[17][0] != null) {
            images[17][0] = null;
            images[17][1] = null;
            images[17][2] = null;
            // All references are dropped before collecting, so the memory of these images can be
            // reclaimed.
            collectGarbage();
        }

        graphics.setColor(16711680);
        graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?",
            centerX, 90, Graphics.HCENTER | Graphics.BOTTOM);
        // The two answer labels sit in the bottom corners, left-aligned and right-aligned
        // respectively.
        graphics.drawString("\u662f", 0, height - 6, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("\u5426", width, height - 6, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Left empty; this class does nothing per tick.
     */
    public void tick(int value) {}
}
