import game.core.data.GameData;
import game.core.data.GameState;
import game.core.data.LevelData;
import game.core.data.Renderable;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Renderable, Runnable{

	GameState state;
	public int width, height;
	public int centerX;
	
	Graphics graphics;
	DirectGraphics directGraphics;
	int[] progress;
	String[] names;
	int index,timerIndex;
	Image[][] images;
	final byte configByte;
	final byte optionByte;

	public byte[] kinds;
	private short[] frameCounts;
	short[][] iconPositions;
	private int textColor;
	private int[][] grid;
	private String[] descriptions;
	private byte[][] indices;
	private int[][][] frames;
	short[][][] spriteTable;
	int cellWidth, tileHeight;
	int[] rotates;
	int[] isFlip;
	int[][] anchorA;
	int[] objectAnchors;
	Image backBuffer;
	
	public void drawCell(int col,int row){
			short startX=LevelData.mapBounds[col][row][0],startY=LevelData.mapBounds[col][row][1];
			// Bounds hold x0, y0, x1, y1, so width and height are x1-x0 and y1-y0. In game mode 4
			// the alternate bounds replace them.
			int width=LevelData.mapBounds[col][row][2]-LevelData.mapBounds[col][row][0],
				height=LevelData.mapBounds[col][row][3]-LevelData.mapBounds[col][row][1];
			if(state.gameMode == 4){
				startX=LevelData.altMapBounds[col][row][0];
				startY=LevelData.altMapBounds[col][row][1];
				width=LevelData.altMapBounds[col][row][2]-LevelData.altMapBounds[col][row][0];
				height=LevelData.altMapBounds[col][row][3]-LevelData.altMapBounds[col][row][1];
			} 
		
		 
			// Everything in this method goes to the back buffer, so backBuffer must be set again
			// after resetBuffer before this runs.
			Graphics g = backBuffer.getGraphics(); //画在缓冲区 
			DirectGraphics shuijing = DirectUtils.getDirectGraphics(g);
			
			//background tiles
			for(int i=0;i<width/cellWidth;i++){
				// The extra row covers a partly visible tile at the bottom edge.
				for(int j=0;j<height/tileHeight+1;j++){
					Image img =images[7+ (state.gameMode == 4 ? state.altMapThemes[col] : state.mapThemes[col]) ][0];
					int x    =   i*cellWidth  ; 
					int  y    =   j*tileHeight ; 
					g.drawImage (img, x, y, Graphics.TOP|Graphics.LEFT); 
				}
				
			}
			Image img = null; 
 			int index=0;
 			int kind=7+ (state.gameMode == 4 ? state.altMapThemes[col] : state.mapThemes[col]);
			for (int a = 0; a < state.layers.length; a++) {
				int grid_startX=state.layers[a][0]*state.layers[a][4],
					grid_startY=state.layers[a][1]*state.layers[a][5];
				// Rows above the layer's origin clamp to 0; for example, startY 100 over a layer
				// at y 0 with 16-pixel tiles starts at row 6.
				int startRow = (startY-grid_startY) < 0 ? 0
						: (startY-grid_startY) / tileHeight;
				int startCol = startX < 0 ? 0 : startX / cellWidth;
					
				int rows = height / tileHeight;
				int cols = width / cellWidth;
				// End indices are inclusive, so one more row and column than fit the view are
				// drawn to cover a partly visible tile. Both are then clamped to the layer's last
				// row and column.
				int endCol = startCol + cols;
				int endRow = startRow + rows;

				if (endCol > state.layers[a][2] - 1) {
					endCol = state.layers[a][2] - 1;
				}

				if (endRow >= state.layers[a][3] - 1) {
					endRow = state.layers[a][3] - 1;
				}
				 
 
				for (int i = startRow; i <= endRow; i++) {
					for (int j = startCol; j <= endCol; j++) {
						// A tile value of -1 marks an empty cell. Otherwise the tile's definition
						// gives the frame index in slot 2 and the rotation index into rotates in
						// slot 3.
						if (state.layerTiles[a][i][j] != -1) {
						 
							index = state.tileDefs[a][state.layerTiles[a][i][j]][2];
							int rotateIndex = state.tileDefs[a][state.layerTiles[a][i][j]][3];
							img = images[kind][index];
							int x = (grid_startX+ j * cellWidth)-startX;
							int y = (grid_startY+ i * tileHeight)-startY;
							shuijing.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT,  rotates[rotateIndex]);
						}
					}
				}
			}
 	 
 
		// 各地图装饰图
		final short[][][] mpDecItems =
		{
				{{18,0,272,0},{18,223,272,2},
				{19,272,98,0},
				{18,272,416,0},{18,495,416,2},
				{18,544,128,0},{18,767,128,2},
				{19,545,160,0},{20,640,160,0},{19,767,160,2},{18,545,464,0},
				{18,1073,128,0},{18,1291,128,2}},
				{{19,144,-46,0},{18,64,120,2}}};
		if(col==5){
			for(short a=0;a<mpDecItems[0].length;a++){
			// items 5 and 6 are skipped when the stage type is 2
			if (!(state.stageType==2&&(a==5||a==6))) {
					// Decoration entries are image, x, y and an anchor selector that picks both
					// the anchor and the flip.
					shuijing.drawImage(images[16][mpDecItems[0][a][0]], mpDecItems[0][a][1]-startX, mpDecItems[0][a][2]-startY,
							anchorA[0][mpDecItems[0][a][3]], isFlip[mpDecItems[0][a][3]]);
				}
			}
		}
		if(state.gameMode==4&&state.mapVariant==2){
			for(short a=0;a<mpDecItems[1].length;a++){
				
				shuijing.drawImage(images[16][mpDecItems[1][a][0]], mpDecItems[1][a][1]-startX, mpDecItems[1][a][2]-startY,
						anchorA[0][mpDecItems[1][a][3]], isFlip[mpDecItems[1][a][3]]);
			 
			} 	
		}
 
		// map objects, mirrored when their direction is 0
		if (state.mapObjects != null) {
			for (int i = 0; i < state.mapObjects.length; i++) {
				int ii=0; 
				if(state.mapObjects[i][4]==0)
				 
					ii=shuijing.FLIP_HORIZONTAL;
				
				// Objects are stored as image, x, y, direction. Each is drawn higher by that
				// image's objectOffsets entry, and direction also picks the anchor.
				shuijing.drawImage(images[16][state.mapObjects[i][1]], state.mapObjects[i][2]-startX, state.mapObjects[i][3]-startY-GameData.objectOffsets[state.mapObjects[i][1]], objectAnchors[state.mapObjects[i][4]], ii);

			}
		}

		img = null;
		g=null;
	  
	}
	
	
	
	void buildSprites(int index, Image image) {

		int frameCount = frameCounts[index];
		images[index] = new Image[frameCount];
		for (int i = 0; i < frameCount; i++) {
			images[index][i] = drawTransformed(image, state.spriteClips[index][i][1],
					state.spriteClips[index][i][2], state.spriteClips[index][i][3],
					state.spriteClips[index][i][4], graphics);
		}

	}
	
	void loadSpriteSet(int index, Image image) {

		int type=0;
		
		// Kinds not listed keep type 0, the same rows as kind 10. frameCounts[index] must not
		// exceed the chosen frameRects row count.
		switch(kinds[index]){
		case 15:type=4; break;
		case 10:type=0; break; 
		case 11:type=7; break; 
		case 12: type=1;  break;
		case 13:type=2; break;
		case 14:type=3; break;
		case 16:type=5; break;
		case 18:type=6; break;
		}
		int frameCount = frameCounts[index];
		images[index] = new Image[frameCount];
		for (int i = 0; i < frameCount; i++) {
			images[index][i] = drawTransformed(image, GameData.frameRects[type][i][0],
					GameData.frameRects[type][i][1], GameData.frameRects[type][i][2],
					GameData.frameRects[type][i][3], graphics);
		}

	}

	
public void drawMarker(int color,int x,int y){
		
		this.graphics.setColor(0);
		// Clears the 44x32 area above the point so earlier marker frames do not show through.
		this.graphics.fillRect(x - 22, y - 32, 44, 32);
		// 画前景

		this.graphics.drawImage(images[13][color], x, y-1, Graphics.BOTTOM |Graphics.HCENTER);
		this.graphics.drawImage(images[13][12], x, y, Graphics.BOTTOM
				| Graphics.LEFT);
		// The same piece is drawn left of x and mirrored right of x, giving a frame symmetric
		// about x.
		this.drawFlipped(images[13][12], x, y, Graphics.BOTTOM | Graphics.RIGHT,
				directGraphics.FLIP_HORIZONTAL);
		
	}

	
	public void drawCharSelect(int index) {
		drawScene(1);
		

		byte[][] updown = {{0,2,4,6,8,10,-1,-1}, {-1,-1,10,8,6,4,2,0}};
		
		int steps=6-state.scrollStep;
		
		int a=state.markerDirection==-1?0:1,updownPos=(state.markerDirection==-1)?0:1;
		// The two markers move in opposite directions by offX. With direction -1 and step 3, offX
		// is 6*-1*-1 = 6; with direction 1 and step 3 it is 8. Steps 6 and 7 read the -1 entries.
		int offY=updown[a][state.markerStep]*state.markerDirection,offX=(updownPos==0)?updown[updownPos][state.markerStep]*
				state.markerDirection*-1:updown[updownPos][state.markerStep]*state.markerDirection;
		//choose marker
				 
			drawMarker((state.selectedHero==1)?0:1,50-offX,113-offX);
			drawMarker((state.selectedHero==0)?0:1,40+offX,103+offX);
				
		
		//draw box	
		 
		if(progress[this.index]/5%2==0){  
		this.graphics.drawImage(images[13][33], 74, 99,  Graphics.LEFT  | Graphics.BOTTOM);
		this.drawFlipped(images[13][33], 16, 99, Graphics.RIGHT | Graphics.BOTTOM,
				directGraphics.FLIP_HORIZONTAL );}
		
		//draw result   
		this.graphics.drawImage(images[10][13], 40, 139, Graphics.BOTTOM  | Graphics.RIGHT);
		this.drawFlipped(images[10][13], 40, 139, Graphics.BOTTOM | Graphics.LEFT,
				directGraphics.FLIP_HORIZONTAL );
		
		graphics.setColor(textColor);
		
		//draw name 
		graphics.drawString(state.selectedHero==0?"赵  云":"孙尚香",40,136, Graphics.BOTTOM | Graphics.HCENTER);
		
		this.graphics.setClip(62, 30, 140, 116);
		
		for (int i = 0; i < 6; i++) {
			int item =wrapIndex(index, i, 11),//超出上下项无效选项参差不齐 ,所以要处理
					color=13 ;
			int[] off = {15,15};
			int x = iconPositions[i][0];
			int y = iconPositions[i][1];
	            switch(state.scrollDirection){
	                    case -1:// go up 
	                    	// Icons sit steps positions away from rest while scrolling. Up shows
	                    	// the previous of the 11 items, wrapping -1 to 10, and down shows the
	                    	// next.
	                    	x=iconPositions[i][0] + steps * iconPositions[i][4];
	                		y=iconPositions[i][1] - steps * iconPositions[i][3];
	                		item-=1;
	                        if (item < 0) {
	                                item = 11 + item;  
	                        }
	                    break;
	                    case 1:// go down
	                    	x=iconPositions[i][0] + steps * iconPositions[i][2];
	                		y=iconPositions[i][1] + steps * iconPositions[i][3];
	                        item= (item + 1 )%  11 ;
	                    break; 
	                    case 0: //normal
	    				if(i == 3&&progress[this.index]/3%2==0){
	    					color=14;
	                        } 
	                    	break;
	    			}
			// Only items 0 to 7 are drawn. Those above the hero's slot-11 stat are grey.
			if (item < 8) { 
				int border_offset=6;
				graphics.drawImage(images[10][color], x+54, y, Graphics.TOP | Graphics.RIGHT );
					this.drawFlipped(images[10][color], x+54, y, Graphics.TOP | Graphics.LEFT,
							directGraphics.FLIP_HORIZONTAL );
				
					// Drawing the frame again at ±6 pixels widens it.
					graphics.drawImage(images[10][color], x +54-border_offset, y, Graphics.TOP | Graphics.RIGHT );
					this.drawFlipped(images[10][color], x +54+border_offset, y, Graphics.TOP | Graphics.LEFT,
							directGraphics.FLIP_HORIZONTAL );
					
							graphics.setColor(textColor);
							
					//图标灰/亮色显示
					if (item > state.heroStats[state.selectedHero][11]) {
						graphics.setColor(0x808080);//灰色
					}
					graphics.drawString(names[item],  off[0] + x+40, off[1]+y, Graphics.HCENTER|Graphics.BOTTOM);
				}
			
		}
		
		
		//文字说明区
		this.graphics.setClip(32, 161, this.width - 64, 45);

		String info =this.descriptions[this.indices[state.selectedHero][index]];

		this.drawWrappedText(this.graphics,info,
					32,
					205 - progress[timerIndex] % (info.length() * 3),
					this.width - 64, 45,
					this.textColor);
		// The full clip is restored so the buttons are not cut off.
		this.graphics.setClip(0, 0, width, height);
		this.drawButtons("ok", "cancel");
}
	

	public void drawBattleInfo(int index) {
		 
	 drawScene(2);
		
		graphics.setColor(textColor);
		 
		byte[][] updown = {{0,2,4,6,8,10,-1,-1}, {-1,-1,10,8,6,4,2,0}};
	
		int a=state.markerDirection==-1?0:1,updownPos=(state.markerDirection==-1)?0:1;
		int offY=updown[a][state.markerStep]*state.markerDirection,offX=(updownPos==0)?
				updown[updownPos][state.markerStep]*state.markerDirection*-1
				:updown[updownPos][state.markerStep]*state.markerDirection;
		//choose marker
 
			drawMarker((state.battleHero==1)?0:1,50-offX,93-offX);
			drawMarker((state.battleHero==0)?0:1,40+offX,83+offX);
				
		
		
		
		if(progress[this.index]/5%2==0){  
			this.graphics.drawImage(images[13][33], 74, 79,  Graphics.LEFT  | Graphics.BOTTOM);
			this.drawFlipped(images[13][33], 16, 79, Graphics.RIGHT | Graphics.BOTTOM,
					directGraphics.FLIP_HORIZONTAL );}
		
		
		this.graphics.drawImage(images[10][13], 40, 119, Graphics.BOTTOM  | Graphics.RIGHT);
		this.drawFlipped(images[10][13], 40, 119, Graphics.BOTTOM | Graphics.LEFT,
				directGraphics.FLIP_HORIZONTAL );
		graphics.setColor(textColor);
		
		//draw name 
		graphics.drawString(state.battleHero==0?"赵  云":"孙尚香",40,118, Graphics.BOTTOM | Graphics.HCENTER);
		
		
		//draw result   
				this.graphics.drawImage(images[10][13], 127, 78, Graphics.BOTTOM  | Graphics.RIGHT);
				this.drawFlipped(images[10][13], 127, 78, Graphics.BOTTOM | Graphics.LEFT,
						directGraphics.FLIP_HORIZONTAL );
				
				graphics.drawString("死  斗",127,77, Graphics.BOTTOM | Graphics.HCENTER);
		
		
		this.drawWrappedText(this.graphics,
				"源源不断的敌人！|考验你的生存能力！|获得称号会有属性奖励！",
				26, 125, 172, 45, textColor);

		this.drawButtons("ok", "cancel");
}

	public void resetBuffer() {
		// Dropping the only reference lets the buffer be collected.
		backBuffer = null;
		collectGarbage();
	}

	
	public void drawHelpPage(int index) {
		
		
		drawScene(2);
		this.graphics.setColor(this.textColor);
		this.graphics.drawString("按5键返回", this.centerX, 90,Graphics.BOTTOM | Graphics.HCENTER);
		this.drawButtons("ok", "");
	}

}
