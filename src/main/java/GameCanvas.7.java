import game.engine.data.GameData;
import game.engine.data.LevelData;
import game.engine.data.GameState;
import game.engine.data.Renderable;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Renderable, Runnable { 

	GameState state;

	public int width;
	public int height;
	public int centerX;

	Graphics graphics;
	DirectGraphics directGraphics;

	int[] progress;
	int index;
	int timerIndex;

	Image[][] images;

	final byte primaryValue;
	final byte secondaryValue;

	// column 0 holds the flip, column 1 the anchor
	private short[][] colorTable;

	public boolean exitRequested;

	Animation titleAnimation;

	private int textColor;
	// row of tiles[3] picked at random for the background animation
	private int rowCount;
	private int[][] valueTable;
	String[] messages;
	short[][][] tiles;
	byte[][] offsets;
	int[] flips;
	int[][] anchors;
	int[] anchorAlign;
	Image backBuffer;

	public void drawClearArchiveDialog(int clearOrNo){
		this.drawScene(2);
		// The highlighted option uses image 19 and the other uses 18; value 0 selects the left
		// option.
		this.graphics.drawImage(images[10][(clearOrNo==0)?19:18], this.centerX-30, 133, Graphics.BOTTOM|Graphics.HCENTER);
		this.graphics.drawImage(images[10][(clearOrNo==1)?19:18], this.centerX+30, 133, Graphics.BOTTOM|Graphics.HCENTER);
		
		this.graphics.setColor(textColor);
		this.graphics.drawString("清除存档开始新游戏？", centerX, 90, Graphics.BOTTOM | Graphics.HCENTER);
		
		this.graphics.setColor((clearOrNo==0)?0xffffff:textColor);
		this.graphics.drawString("是", this.centerX-30, 130, Graphics.BOTTOM|Graphics.HCENTER);

		this.graphics.setColor((clearOrNo==1)?0xffffff:textColor);
		this.graphics.drawString("否", this.centerX+30, 130, Graphics.BOTTOM|Graphics.HCENTER);

		drawButtons("ok", "cancel");
	}
	// sizes the back buffer to the largest room of all levels
	public void createBackBuffer(){
		int maxWidth = 0;
		int maxHeight = 0;
		
		for(int mapIndex = 0; mapIndex < LevelData.rooms.length; mapIndex ++){
			for(int rectIndex = 0; rectIndex < LevelData.rooms[mapIndex].length; rectIndex ++){
				// Each room row is left, top, right, bottom, so [2]-[0] is the width and [3]-[1]
				// the height.
				if(LevelData.rooms[mapIndex][rectIndex][2] - LevelData.rooms[mapIndex][rectIndex][0] > maxWidth){
					maxWidth = LevelData.rooms[mapIndex][rectIndex][2] - LevelData.rooms[mapIndex][rectIndex][0];
				}
				if(LevelData.rooms[mapIndex][rectIndex][3] - LevelData.rooms[mapIndex][rectIndex][1] > maxHeight){
					maxHeight = LevelData.rooms[mapIndex][rectIndex][3] - LevelData.rooms[mapIndex][rectIndex][1];
				}
			}
		}
		
		// Dropping the reference first lets the old image be reclaimed before the new one is
		// allocated.
		backBuffer = null;
		backBuffer = Image.createImage(maxWidth, maxHeight);
	}
	
	public void drawExitDialog(int leftOrRight){
		
		this.drawScene(2);
		this.graphics.setColor(textColor);
		this.graphics.drawImage(images[10][(leftOrRight==0)?19:18], this.centerX-30, 140-7, Graphics.BOTTOM|Graphics.HCENTER);
		this.graphics.drawImage(images[10][(leftOrRight==1)?19:18], this.centerX+30, 140-7, Graphics.BOTTOM|Graphics.HCENTER);		
		this.graphics.drawString("您确定要离开?", centerX, 90, Graphics.BOTTOM | Graphics.HCENTER);
		
		this.graphics.setColor((leftOrRight==0)?0xffffff:textColor);
		this.graphics.drawString("是", this.centerX-30, 129, Graphics.BOTTOM|Graphics.HCENTER);
		this.graphics.setColor((leftOrRight==1)?0xffffff:textColor);
		this.graphics.drawString("否", this.centerX+30, 129, Graphics.BOTTOM|Graphics.HCENTER);
		
		drawButtons("ok", "cancel");
	}
	
	public void drawButtons(String leftButton, String rightButton){
		if(leftButton != ""){
			this.graphics.drawImage(images[10][15], 0, height, Graphics.LEFT | Graphics.BOTTOM);
		}
		if(rightButton != ""){
			this.graphics.drawImage(images[10][16], width, height, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	public void drawSprites(int packageIndex, short[][] sprites){
		for(int i=0; i < sprites.length; i ++){
			// A sprite row holds the image index, the transform index into offsets, anchors and
			// flips, and then x and y.
			this.drawTransformed(
				this.images[packageIndex][sprites[i][0]],
				sprites[i][2] + this.offsets[sprites[i][1]][0],
				sprites[i][3] + this.offsets[sprites[i][1]][1],
				anchors[0][sprites[i][1]],
				flips[sprites[i][1]]
			);
		}
	}
	// during animation times 11..18 the sprites listed for that time show their next frame
	public void drawAnimatedSprites(int packageIndex, short[][] sprites, int animTime){
		// Row animTime-11 of this table is passed to state.contains with the sprite index i; when
		// it matches, the sprite draws image sprites[i][0]+1, so that image must exist in the
		// package. Example: at animTime 14, row 3 {0, 3, 13, 17} is used.
		int[][] table = {
			{ 14 },
			{11, 15},
			{2, 12, 16},
			{0, 3, 13, 17},
			{1, 5, 10, 22},
			{19, 18, 8, 6},
			{20, 21, 7},
			{9, 4}
			
		};
		for(int i=0; i < sprites.length; i ++){
			if(animTime >= 11 && animTime <=18 ){
				this.drawTransformed(
					this.images[packageIndex][
					    (!state.contains(i, table[animTime-11]))?
					    sprites[i][0]:  sprites[i][0]+1
					],
					sprites[i][2],
					sprites[i][3],
					anchors[0][sprites[i][1]],
					flips[sprites[i][1]]
				);
				
			}else{
				this.drawTransformed(
					this.images[packageIndex][sprites[i][0]],
					sprites[i][2],
					sprites[i][3],
					anchors[0][sprites[i][1]],
					flips[sprites[i][1]]
				);
			}
		}
	}
	public void drawScene(int paramInt){
		if(graphics == null){
			return;
		}
		this.graphics.setColor(5455918);
		this.graphics.fillRect(0, 0, width, height);
		// Until package 10 is loaded, only the plain background fill is drawn.
		if(images[10]==null){
			return;
		}
		this.graphics.setColor(8474403);
		this.drawSprites(10, this.tiles[0]);
		
		// The random row is picked again only every 30 ticks; the animated tiles get progress %
		// 30, so their frame changes fall on times 11 to 18 of each 30-tick cycle.
		if(progress[this.index]%30==0){
    		Random random = this.state.random;
    		int nextRandom=Math.abs(random.nextInt());
    		rowCount=nextRandom%this.tiles[3].length;
		}
		this.drawAnimatedSprites(10, this.tiles[3], this.progress[this.index]%30);
		if(paramInt == 1){
			this.drawSprites(10, this.tiles[1]);
		}else if(paramInt == 2){
			this.drawSprites(10, this.tiles[2]);
		}
	}

	public void requestExit() {
		exitRequested = true;
	}

	public void drawFrame(int backgroundIndex, int selectorIndex, int[][] elements) {
		if (backBuffer != null) {
			// origin of the back buffer: the current room in mode 8, the current scene otherwise
			short originX, originY;
			int mode = this.state.gameMode;
			
			if(mode == 8){
				originX = LevelData.rooms[this.state.stage][this.state.room][0];
				originY = LevelData.rooms[this.state.stage][this.state.room][1];
			}else{
				originX = LevelData.scenes[this.state.scene][0][0];
				originY = LevelData.scenes[this.state.scene][0][1];
			}
			
			this.graphics.drawImage(this.backBuffer, 
				originX+backgroundIndex, originY+selectorIndex, Graphics.LEFT|Graphics.TOP);
			// The screen flashes once flashTimer is above 4, switching colour every 4 ticks.
			// Example: 5 to 7 gives 1, which is odd, so red; 8 to 11 gives 2, which is even, so
			// white.
			if(this.state.flashTimer >4){
				this.graphics.setColor((state.flashTimer/4)%2==0?0xffffff:0xff0000);
				this.graphics.fillRect(0, 0, this.width, this.height);
			}
			if(elements != null){
				int nodes = elements.length;
				
				for(int i = 0; i < nodes; i ++){
					// while flashing only the sprite elements are drawn
					if(this.state.flashTimer > 4 && (elements[i][0] <0 )){
						continue;
					}
					// Kinds 0 to 11 are sprite frames, and -10, -11 and -12 are image elements;
					// any other negative kind is not drawn here.
					if(elements[i][0] >=0 && elements[i][0] <= 11){
						this.drawSpriteFrame(elements[i][0], elements[i][3], elements[i][7], 
											elements[i][4] + backgroundIndex, elements[i][5] + selectorIndex, 
											elements[i][1], elements[i][2]);
						if(
							(elements[i][1] == 7||elements[i][1] == 6||elements[i][1] == 5)
						){
							// Actions 5, 6 and 7 get a second frame at position [9], [10]. Frame
							// 21 is used with the upgrade and is drawn while the frame index is
							// below 5; frame 20 is used without it and is drawn while the index is
							// below 4.
							int direction = 21;
							if(!state.player.hasUpgrade){
								direction = 20;
							}
							if((direction==21 && elements[i][2]<5)||(direction==20 && elements[i][2]<4)){
								this.drawSpriteFrame(elements[i][0], elements[i][3],  elements[i][7],
												elements[i][9] + backgroundIndex, elements[i][10] + selectorIndex,
												direction, elements[i][2]);
							}
						}
					}
					else if(elements[i][0] == -10){
						this.drawTransformed(
							this.images[16][elements[i][2]],
							elements[i][4] + backgroundIndex,
							elements[i][6] + selectorIndex - GameData.yOffsets[elements[i][2]],
							this.anchorAlign[elements[i][8]],
							(elements[i][8] == 0)?DirectGraphics.FLIP_HORIZONTAL:0
						);
					}
					else if(elements[i][0] == -11){
						// Image group 4 goes through drawSpriteFrame, with frame 10 until
						// elements[i][3] reaches 17 and frame 11 from then on. Its last argument
						// is the negated value.
						if(elements[i][2] == 4){
							int frame4=0;
							if(elements[i][3]<17){
								frame4=10;
							}else{
								frame4=11;
							}
							this.drawSpriteFrame(6, 4, elements[i][7],
												 elements[i][4] + backgroundIndex,
												 elements[i][6] + selectorIndex,
												 frame4, -elements[i][3]+0);
						}else{
							this.drawTransformed(
								this.images[elements[i][2]][elements[i][3]],
								elements[i][4] + backgroundIndex,
								elements[i][6] + selectorIndex,
								this.colorTable[elements[i][7]][1],//anchor
								this.colorTable[elements[i][7]][0]//flip
							);
						}
					}
					else if(elements[i][0] == -12){
						this.graphics.drawImage(
								this.images[elements[i][3]][elements[i][8]],
								elements[i][4] + backgroundIndex,
								elements[i][5] + selectorIndex,
								Graphics.BOTTOM | Graphics.HCENTER
						);
					}
				}
			}
			// While flashing, the effects overlay is skipped entirely.
			if(this.state.flashTimer > 4){	return;}
			int i = 0;
			if(this.state.effects != null){
				for(i = 0; i < this.state.effects.length; i ++){
					// Only effects of type 3 are drawn, and effect image 12 is never drawn.
					if(this.state.effects[i][0] != 3){
						continue;
					}
					if( this.state.effects[i][1] == 12){
						continue;
					}
					this.drawTransformed(
						this.images[16][this.state.effects[i][1]],
						this.state.effects[i][2] + backgroundIndex,
						this.state.effects[i][3] + selectorIndex - GameData.yOffsets[this.state.effects[i][1]], 
						this.anchorAlign[this.state.effects[i][4]],
						(this.state.effects[i][4] == 0)?DirectGraphics.FLIP_HORIZONTAL:0
					);
				}
			}
			return;
		}
		// Without a back buffer, only the background is cleared.
		this.clearBackground();
	}
	public void drawMap(int group, int level) {
		// Player marker frames run 21, 20, 19, 20, giving a back-and-forth cycle indexed by
		// progress % 4.
		final byte[] temp = {21, 20, 19, 20};
		// the map is drawn at one sixth of the room size
		final int scale = 6;
		this.drawScene(3);
		// Each frame starts 2 pixels before the scaled room and ends 1 pixel past it. Example: a
		// room 120 wide becomes 20 pixels at scale 6, so its frame is 23 pixels wide.
		final int border = 2, borderSize = 2 * border - 1; // borderSize = 3
		// All thick frames are drawn before any thin line, so an overlapping neighbour's thick
		// frame cannot cover a thin line.
		for (int i = 0; i < LevelData.rooms[group].length; i++) {
			this.drawBorder(LevelData.rooms[group][i][0] / scale + this.state.mapOffsetX - border, LevelData.rooms[group][i][1] / scale + this.state.mapOffsetY - border,
				(LevelData.rooms[group][i][2] - LevelData.rooms[group][i][0]) / scale + borderSize,
				(LevelData.rooms[group][i][3] - LevelData.rooms[group][i][1]) / scale + borderSize,
				5395018, 3);
		}
		for (int i = 0; i < LevelData.rooms[group].length; i++) {
			this.drawBorder(LevelData.rooms[group][i][0] / scale + this.state.mapOffsetX - border, LevelData.rooms[group][i][1] / scale + this.state.mapOffsetY - border,
				(LevelData.rooms[group][i][2] - LevelData.rooms[group][i][0]) / scale + borderSize,
				(LevelData.rooms[group][i][3] - LevelData.rooms[group][i][1]) / scale + borderSize,
				14601934, 1);
		}
		
		int frameLeft = (LevelData.rooms[group][level][0] / scale + this.state.mapOffsetX),
			frameTop = (LevelData.rooms[group][level][1] / scale + this.state.mapOffsetY),
			frameWidth = (LevelData.rooms[group][level][2] - LevelData.rooms[group][level][0]) / scale,
			frameHeight = (LevelData.rooms[group][level][3] - LevelData.rooms[group][level][1]) / scale;
		// The current room's frame is drawn again in its own colours, on top of the shared frames.
		this.drawBorder(frameLeft - border, frameTop - border,
			frameWidth + borderSize, frameHeight + borderSize,
			10240518, 3);
		this.drawBorder(frameLeft - border, frameTop - border,
			frameWidth + borderSize, frameHeight + borderSize,
			15772968, 1);
		
		int doorLeft, doorTop, doorWidth, doorHeight;
		for(int i = 0; i < LevelData.rooms[group].length; i++){
			for(int j = 0; j < this.state.doors[group][i].length; j++){
				doorLeft = this.state.doors[group][i][j][3] / scale + this.state.mapOffsetX;
				doorTop = this.state.doors[group][i][j][4] / scale + this.state.mapOffsetY;
				doorWidth = (this.state.doors[group][i][j][5] - this.state.doors[group][i][j][3]) / scale;
				doorHeight = (this.state.doors[group][i][j][6] - this.state.doors[group][i][j][4]) / scale;
				// A door whose map position comes out at 0,0 is skipped.
				if(doorLeft == 0 && doorTop == 0){
					continue;
				}
				if(i > this.state.doors[group][i][j][6]){
					continue;
				}
				this.graphics.setColor(0x000000);
	
				if(group == 5){
					if(i==3 && j==1){
						this.graphics.fillRect(doorLeft, doorTop, doorWidth, doorHeight);
					}else{
						this.graphics.fillRect(doorLeft - 2, doorTop, doorWidth - 2, doorHeight);
					}
				}else{
					this.graphics.fillRect(doorLeft - 1, doorTop - 1, doorWidth + 2, doorHeight + 2);
				}
			}	
		}
		for (int i = 0; i < LevelData.rooms[group].length; i++) {
			int left = LevelData.rooms[group][i][0] / scale + this.state.mapOffsetX,
				top = LevelData.rooms[group][i][1] / scale + this.state.mapOffsetY,
				width = (LevelData.rooms[group][i][2] - LevelData.rooms[group][i][0]) / scale,
				height = (LevelData.rooms[group][i][3] - LevelData.rooms[group][i][1]) / scale;

			this.graphics.setColor(1133658);
			// Colour priority is current room first, then visited, then unvisited.
			if(this.state.roomVisited[i]){	
				this.graphics.setColor(0);
			}
			if(level == i){
				this.graphics.setColor(2036060);
			}
			
			// The fill is inset by 1 pixel and is 3 pixels short in each size, so the thin frame
			// stays visible.
			this.graphics.fillRect(left + 1, top + 1, width - 1 - 2, height - 1 - 2);
		}
		for (int i = 0; i < LevelData.rooms[group].length; i++) {
			int left = (LevelData.rooms[group][i][0] / scale + this.state.mapOffsetX),
				top = (LevelData.rooms[group][i][1] / scale + this.state.mapOffsetY),
			width = (LevelData.rooms[group][i][2] - LevelData.rooms[group][i][0]) / scale,
				height = (LevelData.rooms[group][i][3] - LevelData.rooms[group][i][1]) / scale;
			// first entry is the item count, then six values per item
			short[] temp3 = GameData.roomItems[group][i];
			int limit = temp3[0];
			// Item labels appear only for visited rooms.
			if(!this.state.roomVisited[i]){
				continue;
			}
			for (int j = 0; j < limit; j++) {
				// Scanning stops at the first item whose value at offset 3 is 10 or more.
				if(temp3[j * 6 + 3] >= 10){break;}
				// Item kinds 0, 6 and 9, and kinds above 10, get no label. The others blink, shown
				// only when progress / 2 is odd, which is 2 ticks on and 2 off.
				if( (temp3[j * 6 + 5] > 10) || (temp3[j * 6 + 5] == 0) 
					|| (temp3[j * 6 + 5] == 6) || (temp3[j * 6 + 5] == 9)
					|| (progress[this.timerIndex] /2 %2 == 0)
				){	continue;
				}
				int posX = temp3[j * 6 + 1] / scale + this.state.mapOffsetX;
				int posY = temp3[j * 6 + 2] / scale + this.state.mapOffsetY;
				// outline drawn around the label
				this.graphics.setColor(0x880000);
				graphics.drawString(GameData.itemNames[temp3[j * 6 + 5]], posX - 1, posY - 4, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString(GameData.itemNames[temp3[j * 6 + 5]], posX + 1, posY - 4, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString(GameData.itemNames[temp3[j * 6 + 5]], posX , posY - 5, Graphics.BOTTOM | Graphics.HCENTER);
				graphics.drawString(GameData.itemNames[temp3[j * 6 + 5]], posX , posY -3 , Graphics.BOTTOM | Graphics.HCENTER);
				
				// The dark red is still set here, so the item dot matches the outline.
				this.graphics.fillRect(posX - 2, posY - 2, 4, 4);
				graphics.setColor(16711425);
				graphics.drawString(GameData.itemNames[temp3[j * 6 + 5]], posX, posY - 4, Graphics.BOTTOM | Graphics.HCENTER);
		
			}
		}		

		int posX = state.player.x / scale + this.state.mapOffsetX;
		int posY = state.player.y / scale + this.state.mapOffsetY;
		graphics.setColor(0xffff00);
		graphics.fillRect(posX - 2, posY - 2, 4, 4);
		graphics.drawImage(this.images[15][temp[progress[this.timerIndex]%temp.length]], posX-1,posY-1, Graphics.HCENTER|Graphics.VCENTER);
		graphics.setColor(0xff0000);
		// Only active enemies are marked, each as a 2 by 2 red dot.
		if(state.enemies!=null){
		for(int i=0; i<state.enemies.length;i++){
			if(state.enemies[i].active){
				posX = state.enemies[i].x / scale + this.state.mapOffsetX;
				posY = state.enemies[i].y / scale + this.state.mapOffsetY;
				graphics.fillRect(posX, posY-1, 2, 2);
			}
		}
		}

		String[] temp2 = {
			"击败张宝、张梁、张角三兄弟。",
			"击败华雄、董卓。",
			"击败袁术！",
			"击败所有敌将。",
			"冲出敌军包围！（击败曹操）",
			"击败曹操！",
			"守住街亭，击败所有敌将！",
			"击败曹操！",
		};
		
		String message = "任务：";
		// A negative missionProgress draws the dialog in style 0, otherwise in style 2.
		if(this.state.missionProgress >= 0){
			// temp2 has 8 entries, so stage must be 0 to 7.
			this.drawDialog(8, this.height-52, this.width - 8, this.height-8, 2, message + temp2[this.state.stage]);
		}else{
			this.drawDialog(8, this.height-52, this.width - 8, this.height-8, 0, message + temp2[this.state.stage]);
		}
		// The literal "" matches the check in drawButtons, so no soft key images are drawn.
		drawButtons("", "");
	}
	// level 3 draws a 3 pixel frame, level 1 a 1 pixel frame inset by one pixel
	void drawBorder(int left, int top, int width, int height, int color, int level) {
		this.graphics.setColor(color);
		if (level == 3) {
			this.graphics.fillRect(left, top, 3, height);
			this.graphics.fillRect(left, top, width, 3);
			this.graphics.fillRect(left, top + height - 3, width, 3);
			this.graphics.fillRect(left + width - 3, top, 3, height);
		} else if (level == 1) {
			this.graphics.fillRect(left + 1, top + 1, 1, height - 2);
			this.graphics.fillRect(left + 1, top + 1, width - 2, 1);
			this.graphics.fillRect(left + 1, top + height - 2, width - 2, 1);
			this.graphics.fillRect(left + width - 2, top + 1, 1, height - 2);
		}
	}
	short[][][] enemyLayouts;
	public void drawEffects() {
		if(this.graphics==null){return;}
		
		// The title animation is created on the first call and reused afterwards.
		if(this.titleAnimation==null){
			this.titleAnimation = new Animation(this.state.random);
			this.titleAnimation.init(104, 69, -10, 10, -1, 1, 20, 9);
		}
		this.clearBackground();
		
		this.drawSprites(11, this.enemyLayouts[0]);
		this.titleAnimation.draw(this.graphics, 104, 69, -10, 10, -1, 1, 12, 50, width, height, 20, 9);
		this.drawSprites(11, this.enemyLayouts[1]);
		// The third layer is shown only during the first 12 animation steps.
		if(this.titleAnimation.step < 12){
			this.drawSprites(11, this.enemyLayouts[2]);
		}
		
		this.graphics.setColor(16100610);
		// blinking prompt
		if(this.progress[this.index]/(4|1)%2 == 0){
			this.graphics.drawString("[demo_user分享]按5进入", 
					this.centerX, this.height - 30, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	
	public boolean updateFadeOut(Graphics g) {
		// step counts up as transitionStep counts down. It returns true at once when
		// transitionStep is 0, otherwise after it drops to -1.
		int step = this.animFrames2[1].length - this.state.transitionStep;
		if (step == this.animFrames2[1].length) {
			return true;
		}
		this.drawTransition(1, step);
		if (this.state.transitionStep > -1) {
			this.state.transitionStep--;
		}
		if (this.state.transitionStep <= -1) {
			return true;
		}
		return false;
	}
	private byte[][] animFrames2;

	public boolean updateFadeIn(Graphics g, boolean backOrForward) {
		// The frame is drawn before the increment, so the last step drawn is animFrames2[0].length
		// - 1 before this returns true.
		this.drawTransition(0, this.state.transitionStep);
		if (this.state.transitionStep < this.animFrames2[0].length) {
			this.state.transitionStep++;
		}
		if (this.state.transitionStep >= this.animFrames2[0].length) {
			return true;
		}
		return false;
	}
	
}
