/*
 * Runs the screens of a grid puzzle whose pieces can move in four directions. It loads images from
 * a resource folder into sprite lists and maps raw key codes to internal codes. It paints the
 * screen chosen by the shared GameEngine in state, and steps frame-counted animations for the
 * title, intro and ending. paint draws nothing until state is assigned, and the board screen reads
 * levelSprites and cursorFlags, so loadLevelSprites and the flag table must be in place first.
 * loadSceneImages and loadEndImages must run before updateIntro and updateEnding, and
 * loadTitleImages must run before updateTitle.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas
{
    /**
     * Read once in the constructor. Every centred position, the tile map size and the board offset
     * are derived from these two values.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Checked by playSound before any sound is played, and turned into the menu label by
     * soundStateLabel.
     */
    public boolean soundOn = true;
    /**
     * Counts calls while the title sequence sits in stage 13; at 20 it is reset and the menu
     * opens.
     */
    private int delayCounter;
     
    /**
     * paint returns at once while this is null; every other method here dereferences it without a
     * check.
     */
    public GameEngine state;   
    /**
     * Used here only to save progress at the end of the intro sequence.
     */
    private Gridlock midlet;
       
    /**
     * Rebuilt by each loadLevelSprites call and painted at the board offset on the board screens.
     */
    public SpriteList objectSprites;    
    /**
     * Built by loadTitleImages and set to null by releaseResources; paint for screens 0 and 1
     * needs it to be non-null.
     */
    public SpriteList menuSprites;
    public SpriteList sceneSprites;
    public SpriteList endSprites;
    
    /**
     * Parallel to the renderer's cell list: entry i is the sprite for cell i, and its moving flag
     * gates the cursor and arrow drawing.
     */
    public AnimatedSprite[] levelSprites;
    public AnimatedSprite titleChocSprite;
    public AnimatedSprite titleOSprite;
    public AnimatedSprite titleBlocSprite;
    public AnimatedSprite titleFreddieSprite;
    public AnimatedSprite morphemeSprite;
    public AnimatedSprite extraSprite;
    public AnimatedSprite endBannerSprite;
      
    public CakeCounter sceneBackground;
    public TileMap tileBackground;
    
    public TextBox dialogBox;
    
    public Image cursorImage;
    public Image arrowsImage;
    public Image cursorSolidImage;
    public Image instructionImage;
    public Image shapesImage;
    
    public Image cursorDottedUpImage;
    public Image cursorDottedDownImage;
    public Image cursorDottedLeftImage;
    public Image cursorDottedRightImage;
    public Image borderImage;
    
    public Image unusedImage;
    
    /**
     * 1 from a key press until any key is released; the board's selection cursor is drawn only
     * while this is 0.
     */
    public int keyHeld = 0;
    /**
     * Holds the mapped code from the latest press: a Canvas game action, 1111 or 9999, or the raw
     * code.
     */
    public int lastKey;
    
    /**
     * Pixel position of the board's top-left corner, set by centerOffset so the grid sits centred.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Position that centres the logo image, computed in loadTitleImages from the screen and image
     * sizes.
     */
    public int logoX;
    public int logoY;
    /**
     * Both are set to 0 in loadTitleImages, and the title, scene and ending sprites are placed
     * relative to them.
     */
    public int titleX;
    public int titleY;
    
    /**
     * Current step of updateTitle's sequence: 1 to 10, then 13, then 14, where the sequence stops.
     */
    public int titleStage;
    /**
     * Step of updateIntro: 0, 1, 10 and 11, returning to 0 when the intro ends.
     */
    public int sceneStage;
    public int sceneTimer;
    /**
     * Step of updateEnding, reset to 0 with levelTimer whenever level sprites are loaded.
     */
    public int levelStage;
    public int levelTimer;
    /**
     * Selects which 8-pixel-high strip of the dotted cursor images drawTileCursor shows, because
     * the images are drawn shifted up by cursorOffset*8.
     */
    public int cursorOffset;
    /**
     * Recomputed for each cell in paint as 0, 4 or 8, and added to a direction index of 0 to 3 to
     * pick an arrow icon.
     */
    public int spriteFrameOffset;
    /**
     * Vertical offset applied to the ending sprites on screen 7.
     */
    public int scrollOffset;
    /**
     * Blink counter for the selection cursor, cycling 0 to 21.
     */
    public int animFrame;
    
    public int firstShownLevel;
    public int lastShownLevel;
    /**
     * Level shown in the highlighted middle row of the Select Level screen.
     */
    public int levelIndex;
    
    /**
     * Index of the item in the top visible menu row; the highlighted middle row follows it.
     */
    public int menuIndex;
    
    public Font bigFont;
    public Font smallFont;
    
    //Per-tile cursor edge flags: [column][row][up, down, left, right]
    public int [][][] cursorFlags;
    		
    //Source rectangle (x, y, width, height) of each shape in the shapes image
    public short [][] shapeRects = 
    				  {{0,0,8,8},{0,0,8,32},{8,0,24,16},{32,0,24,16},{96,16,24,16},{80,0,16,16},{16,56,16,24},{24,16,16,24},
    				   {40,16,16,24},{56,16,16,24},{72,16,16,24},{0,40,24,16},{24,40,24,16},{48,40,24,16},{72,40,24,16},
    				   {96,32,24,24},{0,56,16,24},{16,56,16,24},{32,56,16,24},{48,56,24,16},{48,72,32,8},{80,56,16,24},
    				   {96,56,24,24},{0,80,16,24},{16,80,24,16},{40,80,24,16},{64,80,16,24},{80,80,24,24},{56,0,8,8},{64,0,16,16},
    				   {96,0,16,16},{8,16,16,16},{104,80,16,16},{0,104,24,24},{24,104,24,24}};
    
        public int [][] cursorSizes = { {0,0},{28,13},{29,35},{20,22},{20,22},{18,12},{10,14},{8,10}};
    
        /**
         * Points at one of the three item arrays, chosen by updateMenuItems on each menu paint.
         */
        public String[] currentMenuItems;

        //Resource directory
        public String resourceDir;
        /**
         * The trailing space in "Sound " matters: paint matches this exact string and appends
         * soundStateLabel to it.
         */
        public String [] mainMenuItems ={
            "New Game",
            "Help", 
            "Sound ",             
            "Quit",
            "Back"};
        
            /**
             * Used once renderer.unlockedLevel is above 0 and the board screen is not showing.
             */
            public String [] levelMenuItems = {
                "New Game",
                "Select Level",
                "Help",
                "Sound ",
                "Quit",
                "Back"};
        
            /**
             * Used while the board screen (screen 3) is active.
             */
            public String [] gameMenuItems = {
                "New Game",
                "Restart Level",
                "Select Level",
                "Help",
                "Sound ",
                "Quit",                 
                "Back"};
            
            /**
             * Drawn one per row, 10 pixels apart, when the engine reports it is not running.
             */
            public String [] loadErrorMessages =
            {
                "Not enough application",
                "memory to save game",
                "progress. Remove ",
                "applications to enable",
                "save feature."
            };
                               
    /**
     * The order matters: the screen size must be known before centerOffset and loadTitleImages,
     * and resourceDir must be set before the image paths are built.
     */
    public GameCanvas(Gridlock midlet) 
    {
        SoundPlayer.init();
           
        this.midlet = midlet;

        screenWidth = getWidth();
        screenHeight = getHeight();
        // Every resource path is built as "/" + resourceDir + "/" + name, and some names repeat
        // the folder value as a suffix.
        resourceDir = "S";
        // Centres an 8 by 8 tile board; on a 96-pixel-wide screen offsetX is (96 - 64) / 2 = 16.
        centerOffset(8, 8);
        
        loadTitleImages();
        bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Dialogs use the plain small font; showDialog sets the box's position and size when it is
        // shown.
        dialogBox = new TextBox(smallFont, 8);
        
        // These paths use a fixed folder rather than resourceDir. A failure is only printed and
        // leaves the image null, so shape cells (type 12) in loadLevelSprites would then have no
        // source image.
        try {
        shapesImage = Image.createImage("/S/smallshapes1.png");
        borderImage = Image.createImage("/S/border.png");
        } catch (Exception ex){
        	System.out.println(ex);
        }
    }
    
    /**
     * Any release clears the held flag, whichever key was pressed.
     */
    public void keyReleased(int keyCode)
    {
        keyHeld = 0;
    }
    
    public void keyPressed(int keyCode)
    {
    	// Raw codes are mapped to internal ones: the Canvas game actions UP, DOWN, LEFT, RIGHT and
    	// FIRE, and 1111 and 9999 for the soft keys. Codes not listed keep their raw value.
    	lastKey = keyCode;
    	
        switch(lastKey) {
		
          case -6:  
              lastKey = 1111;
              break;
          case -7: 
              lastKey = 9999;
               break;

		// Only the up and down raw codes are mapped here. Left and right come only from keys 4 and
		// 6, and other negative codes pass through unchanged.
		case -1:   // UP
		case KEY_NUM2:  //UP Pressed
			lastKey = UP;
		break;
		case -2:   // Down
		case KEY_NUM8:   // DOWN Pressed
			lastKey = DOWN;
		break;
		case KEY_NUM4:  //LEFT
			lastKey = LEFT;
		break;
		case KEY_NUM6:  //RIGHT
			lastKey = RIGHT;
		break;
		case KEY_NUM5:  //Fire
			lastKey = FIRE;
		break;
                // Keys 9 and 7 map to their own codes, the same result as the pass-through for
                // unlisted codes.
                case KEY_NUM9:
			lastKey = KEY_NUM9;
		break;
                case KEY_NUM7:
			lastKey = KEY_NUM7;
		break;
	}
        // Set after mapping; while it stays 1 the board paint skips the selection cursor.
        keyHeld = 1;
    }
    
    /**
     * Dispatches on the engine state. A null state draws nothing, and a stopped engine shows the
     * error text. An open menu takes precedence over every screen number, and then each screen
     * number has its own branch.
     */
    public void paint(Graphics graphics)
    {
        
        if(state == null) {
            return;
        }
        if(state.running == false)
        {
            graphics.setColor(0);
            // Clears a fixed 96 by 65 area rather than the measured screen size.
            graphics.fillRect(0, 0, 96, 65);                
            graphics.setColor(0xFFFFFF);
            graphics.setFont(smallFont);
            
            for(int j = 0; j < loadErrorMessages.length; j++)
            {
                // Five lines at y = 0, 10, 20, 30 and 40, all left-aligned at x = 0.
                graphics.drawString(loadErrorMessages[j], 0, j*10, Graphics.LEFT | Graphics.TOP);
            }
            
            return;
        }
       
       if(state.menuOpen)
       {        
    	   // Must run before the items are read, so the list matches the current screen and unlock
    	   // state.
    	   updateMenuItems();
    	   
           graphics.setColor(0x80D9FA); 
           graphics.setClip(0, 0, screenWidth, screenHeight);
           graphics.fillRect(0, 0, screenWidth, screenHeight);
           graphics.setColor(0xFFFFFF);
           graphics.setFont(bigFont);     
           // The heading's x is offsetX - 5 + 32 minus half the width of the first item in the
           // current list.
           graphics.drawString("-Main Menu-", offsetX-5+(32-bigFont.stringWidth(currentMenuItems[0])/2), 5, Graphics.LEFT | Graphics.TOP);
           graphics.setFont(smallFont);            
                 
           
        // Chooses the item above the cursor, wrapping, so the middle row always shows item
        // menuCursor % length. With 5 items, a cursor of 0 gives rows 4, 0, 1, and a cursor of 3
        // gives rows 2, 3, 4.
        if(state.menuCursor == 0) menuIndex = (currentMenuItems.length - 1);
        else menuIndex = (state.menuCursor-1)%currentMenuItems.length;
        	
           
           // Three rows at y = 17, 29 and 41 (5 + 12 * (k + 1)).
           for(int k = 0; k < 3; k++)
           {
        	   String menuItem = currentMenuItems[(menuIndex+k)%currentMenuItems.length];        	   
        	   // Turns the item into "Sound is on" or "Sound is off" for display only; the stored
        	   // array is unchanged.
        	   if(menuItem.equals("Sound ")) menuItem += soundStateLabel();
        	   
               // The middle row gets a full-width highlight band starting 2 pixels above its text.
               if(k == 1)
               {
                   graphics.setColor(0x00AEEF);
                   graphics.fillRect(0, 5+12*(k+1)-2, 96, 12);
                   graphics.setColor(0xFFFFFF);

                   graphics.drawString(menuItem, (screenWidth-smallFont.stringWidth(menuItem))/2, 5+12*(k+1), Graphics.LEFT | Graphics.TOP);
               } else
               {
                   graphics.setColor(0xFFFFFF);
                   graphics.drawString(menuItem, (screenWidth-smallFont.stringWidth(menuItem))/2, 5+12*(k+1), Graphics.LEFT | Graphics.TOP);
               }
           }           
       } else
       if(state.screen == 0)
       {  
            // Title screen: a white clear, then the title sprites, which updateTitle moves between
            // calls.
            graphics.setColor(0xFFFFFF); 
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            menuSprites.paint(graphics, 0, 0);            
       } else
       if(state.screen == 1)
       {            
            // Same drawing as the title screen; the clip is narrowed afterwards to a strip
            // starting 20 pixels above the bottom.
            graphics.setColor(0xFFFFFF); 
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            menuSprites.paint(graphics, 0, 0);
            graphics.setClip(0, screenHeight-20, screenWidth, screenHeight);
       } else
       if(state.screen == 2)
       {
            // Intro scene, whose background updateIntro makes visible.
            graphics.setColor(0xFFFFFF); 
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            sceneSprites.paint(graphics, 0, 0);         
       } else
       if(state.screen == 5)
       {
          // Plain white screen with nothing drawn on it.
          graphics.setColor(0xFFFFFF); 
          graphics.setClip(0, 0, screenWidth, screenHeight);
          graphics.fillRect(0, 0, screenWidth, screenHeight);                
       } else
       if(state.screen == 6)
       {
            // Ending sprites drawn in place; screen 7 draws the same list shifted down by
            // scrollOffset.
            graphics.setColor(0xFFFFFF); 
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            endSprites.paint(graphics, 0, 0); 
       } else
       if(state.screen == 7)
       {
            graphics.setColor(0xFFFFFF); 
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            endSprites.paint(graphics, 0, scrollOffset);         
       } else
       if(state.screen == 10)
       {           
           // Level picker. It shows up to three rows around levelIndex, and only as many rows as
           // there are unlocked levels.
           graphics.setColor(0x80D9FA); 
           graphics.setClip(0, 0, screenWidth, screenHeight);
           graphics.fillRect(0, 0, screenWidth, screenHeight);
           graphics.setColor(0xFFFFFF);
           graphics.setFont(bigFont);     
           graphics.drawString("-Select Level-", offsetX+(32-(bigFont.stringWidth("-Select Level-")/2)), 5, Graphics.LEFT | Graphics.TOP);
           graphics.setFont(smallFont);
           int levelTextX;           
           // All labels share the left edge measured from "Level 0", so one- and two-digit numbers
           // line up on the left.
           levelTextX = (screenWidth-smallFont.stringWidth("Level 0"))/2;
           
        // With exactly one unlocked level, a single highlighted "Level 1" row is drawn in the
        // middle-row position.
        if(state.renderer.unlockedLevel != 1)
        {
           for(int k = 0; k < 3; k++)
           {
               // Rows at index unlockedLevel or above are skipped. With 2 unlocked, only the top
               // row and the highlighted middle row appear.
               if(k >= state.renderer.unlockedLevel) continue;
                                             
               if(k == 1)
               {                   
                   graphics.setColor(0x00AEEF);
                   graphics.fillRect(0, 5+12*(k+1)-1, 96, 12);
                   graphics.setColor(0xFFFFFF);
                   // The middle row shows levelIndex itself (levelIndex - 1 + 1) without wrapping.
                   graphics.drawString("Level "+(levelIndex-1+k), levelTextX, 5+12*(k+1), Graphics.LEFT | Graphics.TOP);
               } else
               {
                   graphics.setColor(0xFFFFFF);                   
                   // The neighbour rows wrap within 1..unlockedLevel, with 0 mapped to the last
                   // level above and to the first level below. With 5 unlocked, levelIndex 1 shows
                   // 5, 1, 2 and levelIndex 5 shows 4, 5, 1.
                   int z = (levelIndex-1+k)%(state.renderer.unlockedLevel+1);
                   if(z==0)
                   {
                       if(k == 0) z = state.renderer.unlockedLevel;
                       else z = 1;
                   }                      
                   graphics.drawString("Level "+(z), levelTextX, 5+12*(k+1), Graphics.LEFT | Graphics.TOP);
               }
           }            
        }   else
        {          
               graphics.setColor(0x00AEEF);
               graphics.fillRect(0, 28, 96, 12);
               graphics.setColor(0xFFFFFF);
               graphics.drawString("Level 1", levelTextX, 29, Graphics.LEFT | Graphics.TOP);
        }
       } else
       if(state.screen == 9)
       {
            // Draws the help image with no background clear; loadInstructionImage must have set it
            // first.
            graphics.drawImage(instructionImage, 0, 0, Graphics.LEFT  | Graphics.TOP);
       } else
       if(state.screen == 8)
       {
         // Draws nothing when returning to screen 1. Otherwise it clears to white and shows the
         // border at the board's vertical offset when returning to the board.
         if(state.returnScreen == 1) return;
         graphics.setClip(0, 0, screenWidth, screenHeight);
   	     graphics.setColor(0xFFFFFF);
	     graphics.fillRect(0, 0, screenWidth, screenHeight);
         if(state.returnScreen == 3 || state.screen == 3) 
         {
            graphics.drawImage(borderImage, 0, offsetY, Graphics.LEFT  | Graphics.TOP);
         }
       } else       
       if(state.screen == 3) 
       { 
           // Board screen. The order is border, then piece sprites one pixel below the board
           // offset, then a clip to the board with a 1-pixel margin so the cursors and arrows stay
           // inside it.
           graphics.drawImage(borderImage, 0, 0, Graphics.LEFT  | Graphics.TOP);
           objectSprites.paint(graphics, offsetX, offsetY+1);
           graphics.setClip(offsetX-1, offsetY-1, state.renderer.width*8+2, state.renderer.height*8+2);
            
           // w and h are the current piece's size in tiles, used to walk its tiles for the
           // outline.
           Cell piece = state.renderer.getCell(state.renderer.currentPiece);
           int pieceNum = piece.shape;
           int w = state.renderer.pieceWidth(pieceNum);
           int h = state.renderer.pieceHeight(pieceNum);
            
           // The selection cursor is drawn only while the current piece is still and no key is
           // held.
           if(!levelSprites[state.renderer.currentPiece].moving)
            if(keyHeld == 0)
            {
               // Outside removing mode the cursor blinks: animFrame runs 1 to 21 and wraps to 0,
               // and the cursor is drawn only for 17 to 21, so 5 frames of every 22.
               if(!state.removingMode)
                {
                    animFrame++;
                    
                    if(animFrame >= 22) animFrame = 0; else                        
                    if(animFrame >= 17)
                    {
                        // Other pieces get a dotted outline drawn tile by tile from cursorFlags;
                        // the player piece gets the single cursor image at its top-left tile.
                        if(state.renderer.currentPiece != state.renderer.playerPiece)
                        {
                        for(int j = 0; j < h; j++)                        
                        {
                          for(int k = 0; k < w; k++)
                          {
                              // Passes the row j and the column k; drawTileCursor reads the flags
                              // as cursorFlags[column][row].
                              drawTileCursor(graphics, offsetX+(piece.x+k)*8, offsetY+(piece.y+j)*8, j, k, 0);
                          }
                        }
                        } else
                        {                            
                            graphics.drawImage(cursorImage, offsetX+piece.x*8, offsetY+piece.y*8, Graphics.LEFT  | Graphics.TOP);
                        }                            
                    } 
                } else
                {
                    // In removing mode the outline is drawn on every frame, without the blink
                    // counter.
                    if(state.renderer.currentPiece != state.renderer.playerPiece)
                    {
                        for(int j = 0; j < h; j++)
                        {
                          for(int k = 0; k < w; k++)
                          {
                              drawTileCursor(graphics, offsetX+(piece.x+k)*8, offsetY+(piece.y+j)*8, j, k, 1);
                          }
                        }
                    } else
                    {                            
                        // In removing mode the player piece uses only its top-left tile's flags
                        // instead of the cursor image.
                        drawTileCursor(graphics, offsetX+piece.x*8, offsetY+piece.y*8, 0, 0, 0);
                    }                      
                }
            }    
            
            // Draws the movement arrows for every cell, indexed in step with levelSprites.
            for(int i = 0; i < state.renderer.cells.size(); i++)
            {
                Cell c = state.renderer.getCell(i);
                pieceNum = c.shape;
                w = state.renderer.pieceWidth(pieceNum);
                h = state.renderer.pieceHeight(pieceNum);
                
                // A selected cell uses arrow icons 0 to 3, an unselected enabled cell 4 to 7, and
                // an unselected disabled cell 8 to 11. For example, a disabled cell's left arrow
                // is 2 + 8 = 10.
                spriteFrameOffset = 0;
                if(!c.selected)
                {   
                    spriteFrameOffset += 4;
                    if(!c.enabled)
                    {
                        spriteFrameOffset += 4;
                    }
                }   
                
                // Arrows are hidden while that cell's sprite is moving.
                if(!levelSprites[i].moving)
                {                    
                   for(int k = 0; k < h; k++)
                    {                           
                        for(int q = 0; q < w; q++)
                        {
                            // layout[q][k] marks which tile carries each direction's arrow: 1 up,
                            // 2 down, 3 left, 4 right. An arrow is drawn only if that move is
                            // allowed, and the extra 1 pixel matches the sprites' offsetY + 1.
                            if(c.layout[q][k] == 1 && c.canMoveUp) drawCursor(graphics, offsetX+(c.x+q)*8, offsetY+(c.y+k)*8+1, 0+spriteFrameOffset);
                            if(c.layout[q][k] == 2 && c.canMoveDown) drawCursor(graphics, offsetX+(c.x+q)*8, offsetY+(c.y+k)*8+1, 1+spriteFrameOffset);
                            if(c.layout[q][k] == 3 && c.canMoveLeft) drawCursor(graphics, offsetX+(c.x+q)*8, offsetY+(c.y+k)*8+1, 2+spriteFrameOffset);
                            if(c.layout[q][k] == 4 && c.canMoveRight) drawCursor(graphics, offsetX+(c.x+q)*8, offsetY+(c.y+k)*8+1, 3+spriteFrameOffset);
                        }
                    }
                }
            }            
            // The dialog is painted last so it covers the board, and it is hidden while the
            // current piece moves.
            if(state.messageShown && !levelSprites[state.renderer.currentPiece].moving) dialogBox.paint(graphics);
       } else
       if(state.screen == 4)
       {
            // Board drawn without cursors, arrows or dialog.
            graphics.drawImage(borderImage, 0, 0, Graphics.LEFT  | Graphics.TOP);
            objectSprites.paint(graphics, offsetX, offsetY+1);
       }
    }
    
    /**
     * Loads "Instruct" + i + ".png" from the resource folder. On failure the exception is
     * swallowed and the previous image stays in place.
     */
    public void loadInstructionImage(int i)
    {
        try
        {
               instructionImage = Image.createImage("/"+ resourceDir +"/Instruct"+i+".png");            
        } catch(Exception e)
        {}
    }
    
    /**
     * Builds a fresh scene list on each call, holding only the background. It uses titleX and
     * titleY, so loadTitleImages must have run first.
     */
    public void loadSceneImages()
    {
        try
        {
            sceneSprites = new SpriteList();
            Image sceneBackgroundImage;            
            sceneBackgroundImage = Image.createImage("/"+ resourceDir +"/scene1.png");                
            sceneBackground = new CakeCounter(sceneBackgroundImage,1);            
            sceneBackground.setPosition(titleX, titleY);
            // Hidden until updateIntro's first step shows it.
            sceneBackground.setVisible(false);
            sceneSprites.append(sceneBackground);
        } catch(Exception e)
        {
            System.out.println("LIG "+e);
        }
    }
    
    /**
     * Builds a fresh ending list holding the banner, placed 7 pixels right of and 16 below the
     * title anchor.
     */
    public void loadEndImages()
    {
        try
        {
            endSprites = new SpriteList();
            Image endBannerImage;
            endBannerImage = Image.createImage("/"+ resourceDir +"/allmadeit.png");
            
            endBannerSprite = new AnimatedSprite(endBannerImage, 2, 12, 3);  
            endBannerSprite.setPosition(titleX+7, titleY+16);
            // Hidden until updateEnding reaches its fifth call.
            endBannerSprite.setVisible(false);
            endBannerSprite.setFrameRange(0, 1);
            endSprites.append(endBannerSprite);                
        } catch(Exception e)
        {
            System.out.println("LGOG "+e);
        }        
    }
    
    /**
     * Drops the title sprites and the menu list, then asks for garbage collection. Afterwards
     * updateTitle and the paint of screens 0 and 1 need loadTitleImages again.
     */
    public void releaseResources()
    {
    	for(int i = 0; i < menuSprites.size(); i++)
    	{
    		menuSprites.remove(i);
    	}
        
    	morphemeSprite = null;
    	extraSprite = null;
    	tileBackground = null;
    	titleChocSprite = null;
    	titleOSprite = null;
    	titleBlocSprite = null;
    	unusedImage = null;
    	titleFreddieSprite = null;
    	menuSprites = null;
    	
    	// Only a request; the VM decides whether to collect.
    	System.gc();
    }
    
    /**
     * Builds the title list: a centred visible logo, a hidden tile background, and four title
     * sprites placed off-screen for updateTitle to move in. It also loads the cursor and arrow
     * images that the board uses. Any failure is printed and stops the remaining loads.
     */
    public void loadTitleImages()
    {
        try
        {
            menuSprites = new SpriteList();
            
            Image morphemeImage, backgroundImage, titleChocImage, titleBlocImage, titleOImage, titleFreddieImage;
            morphemeImage = Image.createImage("/"+ resourceDir +"/morpheme.png");            
            
            // Example: a 96-pixel-wide screen and a 40-pixel-wide logo give logoX = 28.
            logoX = (screenWidth-morphemeImage.getWidth()) / 2;
            logoY = (screenHeight-morphemeImage.getHeight()) / 2;
            
            morphemeSprite = new AnimatedSprite(morphemeImage, 1);
            morphemeSprite.setPosition(logoX, logoY);
            morphemeSprite.setVisible(true);
            menuSprites.append(morphemeSprite);
               
            backgroundImage = Image.createImage("/"+ resourceDir +"/backgrounds"+resourceDir+".png");
            
            // One extra column and row cover partial tiles: a 96 by 65 screen gives 13 by 9, so
            // 117 tiles.
            int mapColumns = (screenWidth/8+1);
            int mapRows = (screenHeight/8+1);
            int tileCount = mapColumns*mapRows;
            
            byte[] map = new byte[tileCount];
            // New byte arrays already hold zeros, so this loop only spells out that every tile
            // uses tile 0.
            for(int i = 0; i < tileCount; i++)
            {
               map[i] = 0; 
            }
            
            tileBackground = new TileMap(backgroundImage, 8, 8, map, mapColumns, mapRows);
            tileBackground.setVisible(false);
            menuSprites.append(tileBackground);
            
            titleChocImage = Image.createImage("/"+ resourceDir +"/titlechoc.png");            
          
            titleChocSprite = new AnimatedSprite(titleChocImage, 2, 12, 2);   
            // The title sequence places everything relative to this zero anchor.
            titleX = 0;
            titleY = 0;
            // Starts exactly one image width left of the screen, so it slides in from the left
            // edge.
            titleChocSprite.setPosition(titleX-titleChocImage.getWidth(), titleY + 15);
            titleChocSprite.setVisible(false);
            titleChocSprite.setFrameRange(0, 1);
            menuSprites.append(titleChocSprite);                                    
            titleOImage = Image.createImage("/"+ resourceDir +"/titleo.png");                      
            titleOSprite = new AnimatedSprite(titleOImage, 1, 12, 2);  
            // The O and Bloc sprites start below the bottom of the screen; stage 3 of updateTitle
            // repositions the O.
            titleOSprite.setPosition(74, screenHeight + titleChocImage.getHeight());
            titleOSprite.setVisible(false);
            menuSprites.append(titleOSprite);
            
            titleBlocImage = Image.createImage("/"+ resourceDir +"/titlebloc.png");
            titleBlocSprite = new AnimatedSprite(titleBlocImage, 2, 12, 2);   
            titleBlocSprite.setPosition(74, screenHeight + titleChocImage.getHeight());
            titleBlocSprite.setVisible(false);
            titleBlocSprite.setFrameRange(0, 1);
            menuSprites.append(titleBlocSprite);
            
            titleFreddieImage = Image.createImage("/"+ resourceDir +"/titlefreddie.png");
            titleFreddieSprite = new AnimatedSprite(titleFreddieImage, 2, 12, 2);   
            titleFreddieSprite.setFrameRange(0, 0);
            // Starts 12 pixels further left than the Choc sprite's width, so it stays off-screen.
            titleFreddieSprite.setPosition(-titleChocImage.getWidth()-12, logoY+titleChocImage.getHeight()-8);
            titleFreddieSprite.setVisible(false);
            menuSprites.append(titleFreddieSprite);
                     
            // One dotted edge image for each side of a tile, chosen by the four cursorFlags
            // entries in drawTileCursor.
            cursorDottedUpImage = Image.createImage("/"+ resourceDir +"/cursorDottedUP"+resourceDir+".png");
            cursorDottedDownImage = Image.createImage("/"+ resourceDir +"/cursorDottedDOWN"+resourceDir+".png");
            cursorDottedLeftImage = Image.createImage("/"+ resourceDir +"/cursorDottedLEFT"+resourceDir+".png");
            cursorDottedRightImage = Image.createImage("/"+ resourceDir +"/cursorDottedRIGHT"+resourceDir+".png");
                 
            cursorImage = Image.createImage("/"+ resourceDir +"/cursor"+resourceDir+".png");
            cursorSolidImage = Image.createImage("/"+ resourceDir +"/cursorSolid"+resourceDir+".png");
            arrowsImage = Image.createImage("/"+ resourceDir +"/arrows"+resourceDir+".png");
            
        } catch(Exception e)
        {
            System.out.println("LOG "+e);
        }
    }
    
    /**
     * Builds one sprite per cell by type: 10 start, 11 exit, 12 a rectangle of the shapes image,
     * 13 switch, 14 cake counter. Positions are in board pixels (tile * 8), so the list must be
     * painted at the board offset.
     */
    public void loadLevelSprites(Vector cells, int w, int h, int x)
    {
        
        try
        {
            // A new list on every call, so sprites from the previous level are no longer painted.
            objectSprites = new SpriteList();

            // One sprite per cell, at the same index as in cells. paint relies on this when
            // it reads levelSprites[i] for cell i and levelSprites[currentPiece].
            levelSprites = new AnimatedSprite[cells.size()];
            for(int i = 0; i < cells.size(); i++)
            {
                Cell c = (Cell)cells.elementAt(i);
                int k = c.shape;
                int iType = c.type;
                
    			// The start sprite sits one pixel higher than the other types.
    			if(iType == 10)    			
    			{
                    // The image is loaded again for each start cell; the exit, switch and cake
                    // types do the same.
                    Image startImage = Image.createImage("/"+ resourceDir +"/start"+resourceDir+".png");            
                    levelSprites[i] = new AnimatedSprite(startImage, 11, 12, 2);                    
                    levelSprites[i].setPosition(c.x*8, c.y*8-1);
                    levelSprites[i].setFrameRange(0, 0);           
                    levelSprites[i].setVisible(true);                      
    			} else
    			if(iType == 11)
    			{
                    Image exitImage = Image.createImage("/"+ resourceDir +"/exit"+resourceDir+".png");            
                    levelSprites[i] = new AnimatedSprite(exitImage, 5, 10, 2);
                    levelSprites[i].setFrameRange(0, 0);                                                                      
                    levelSprites[i].setPosition(c.x*8, c.y*8);
                    levelSprites[i].setVisible(true);                                          
      
    			} else
                if(iType == 12)    			
    			{                
    				// shapeRects[shape] gives the source x, y, width and height, so shape must be
    				// from 0 to 34, the 35 rows of the table.
    				levelSprites[i] = new AnimatedSprite(shapesImage, shapeRects[k][0],shapeRects[k][1],shapeRects[k][2],shapeRects[k][3], 1, 10);						
                    levelSprites[i].setFrame(0);
                    levelSprites[i].setVisible(true);
                    levelSprites[i].setPosition(c.x*8, c.y*8);              
    			}
    			else if(iType == 13)    			
    			{                
    				Image switchImage = Image.createImage("/"+ resourceDir +"/switch"+resourceDir+".png");            
                    levelSprites[i] = new AnimatedSprite(switchImage, 2, 10, 2);
                    levelSprites[i].setFrame(0);
                    levelSprites[i].setVisible(true);
                    levelSprites[i].setPosition(c.x*8, c.y*8);              
    			} else
    			if(iType == 14)    			
    			{    				
    				Image cakeImage = Image.createImage("/"+ resourceDir +"/cake"+resourceDir+".png");
    				    
    				levelSprites[i] = new CakeCounter(cakeImage, 2);					
                    levelSprites[i].setFrame(0);
                    levelSprites[i].setVisible(true);
                    levelSprites[i].setPosition(c.x*8, c.y*8);              
    			} 
            // The list order matches cell order and levelSprites indices.
            objectSprites.append(levelSprites[i]);                                                                                        
            }             
            // Resets the ending counters so updateEnding starts from step 0 for this level.
            levelStage = 0;
            levelTimer = 0;
            
        } catch(Exception e)
        {
            System.out.println("LLG "+e);
        }
    }
    
    /**
     * Centres a board of xOffset by yOffset 8-pixel tiles. An odd remainder rounds down: a
     * 65-pixel height with 8 rows gives (65 - 64) / 2 = 0.
     */
    public void centerOffset(int xOffset, int yOffset)
    {
        offsetX = (screenWidth-8*xOffset)/2;
        offsetY = (screenHeight-8*yOffset)/2;
    }
    
    /**
     * Advanced once per call, with an 80 ms pause while the menu is closed. Most steps wait until
     * Freddie's move ends. While screen is 0, the first branch runs again and restarts the first
     * moves, so the later steps proceed only after the screen changes.
     */
    public void updateTitle()
    {
        try
        {
            if(!state.menuOpen) Thread.sleep(80L);
        } catch(Exception e){}
        
        if(state.screen == 0)
        {
            if(!titleFreddieSprite.moving)
            {
               // Swaps the logo for the tile background, then slides Choc and Freddie to their
               // places.
               morphemeSprite.setVisible(false);
               playSound(0);               
               tileBackground.setVisible(true);
               titleChocSprite.setVisible(true);
               titleChocSprite.moveTo(titleX+13, titleY-3);
               titleChocSprite.speed = 5;         
               titleFreddieSprite.setVisible(true);
               titleFreddieSprite.moveTo(titleX+5-8, titleY+4);
               titleFreddieSprite.speed = 5;            
               titleFreddieSprite.setFrameRange(1, 1);                
            }
            titleStage = 1;
        } else
        if(titleStage == 1)
        {
            if(!titleFreddieSprite.moving)
            {
                titleFreddieSprite.setFrameRange(0, 0);
                titleStage = 2;
            }
        } else
        if(titleStage == 2)
        {
            if(!titleFreddieSprite.moving)
            {
                titleFreddieSprite.setFrameRange(0, 0);
                titleFreddieSprite.moveTo(-12, titleY+4);
                titleStage = 3;
            }
        } else        
        if(titleStage == 3)
        {
            if(!titleFreddieSprite.moving)
            {
                // Jumps the still-hidden O to just below the screen, with Freddie 16 pixels lower.
                titleOSprite.setPosition(titleX+40, screenHeight);
                titleOSprite.speed = 5;
                titleFreddieSprite.setPosition(titleX+40, screenHeight+16);
                titleFreddieSprite.setFrameRange(0, 0);
                titleFreddieSprite.speed = 5;
                titleStage = 4;
            }
        } else
        if(titleStage == 4)
        {
            if(!titleFreddieSprite.moving)
            {
                // Shows the O and moves both sprites up together, keeping the 16-pixel gap.
                titleOSprite.setVisible(true);
                titleOSprite.moveTo(titleX+40, titleY+25);
                titleFreddieSprite.moveTo(titleX+40, titleY+25+16);
                titleStage = 5;
            }
        } else
        if(titleStage == 5)
        {   
            if(!titleFreddieSprite.moving)
            {
                titleStage = 6;
            }
        } else
        if(titleStage == 6)
        {
            if(!titleFreddieSprite.moving)
            {
              titleFreddieSprite.setFrameRange(1, 1);
              titleFreddieSprite.moveTo(screenWidth, titleY+25+16);
              titleStage = 7;
            }
        } else
        if(titleStage == 7)
        {
            if(!titleFreddieSprite.moving)
            {
               // Places Bloc at the right edge, with Freddie 67 pixels further right.
               titleBlocSprite.setVisible(true);
               titleBlocSprite.setPosition(screenWidth, titleY+35);
               titleBlocSprite.speed = 5;
               titleFreddieSprite.setFrameRange(0, 0);
               titleFreddieSprite.setPosition(screenWidth+67, titleY+40);
               titleStage = 8;
            }
        } else
        if(titleStage == 8)
        {
            if(!titleFreddieSprite.moving)
            {
                // Both sprites keep the 67-pixel gap as they move left.
                titleBlocSprite.moveTo(titleX+12, titleY+35);
                titleFreddieSprite.moveTo(titleX+14+67, titleY+40);
                titleStage = 9;
            }
        } else
        if(titleStage == 9)
        {
            if(!titleFreddieSprite.moving)
            {
                titleFreddieSprite.setFrameRange(1, 1);							
                titleFreddieSprite.moveTo(titleX+14+67, titleY+44);
                titleStage = 10;
            }
        } else
        if(titleStage == 10)
        {
            if(!titleFreddieSprite.moving)
            {
                titleFreddieSprite.setFrameRange(0, 0);
                // Steps 11 and 12 are skipped, and the sequence goes straight to the menu delay.
                titleStage = 13;
            }
        } else
        if(titleStage == 13)
        {
            // 20 calls, each sleeping 80 ms while the menu is closed, so at least 1.6 seconds.
            delayCounter++;                
            if(delayCounter >= 20)
            {
                delayCounter = 0;
                // Stage 14 has no branch, so later calls only sleep while the menu is closed.
                if(!state.menuOpen) state.menuOpen = true;
                titleStage = 14;                
            }
        } 
    }

    /**
     * sceneTimer is incremented before each check. The scene shows on the first call, holds for 70
     * calls, and the level then loads. On the next call the game is saved and screen 5 is
     * selected, with both counters reset for the next intro.
     */
    public void updateIntro()
    {
        sceneTimer++;        
        if(sceneStage == 0)
        {
            if(sceneTimer == 1)
            {               
               sceneBackground.setVisible(true);               
               sceneStage = 1;
               sceneTimer = 0;
            }
        } else
        if(sceneStage == 1)
        {
            if(sceneTimer == 70)
            {                
                sceneStage = 10;
                sceneTimer = 0;                 
            }
        } else
        if(sceneStage == 10)
        {
            // Runs on the first call after the 70-call hold, whatever the timer value.
            state.renderer.loadLevel(state.renderer.level);
            sceneStage = 11;
            sceneTimer = 0;                      
        } else
        if(sceneStage == 11)
        {
            if(sceneTimer == 1)
            {                
                // Saving comes after the level load, on the following call.
                midlet.saveGame();
                state.screen = 5;
                sceneStage = 0;
                sceneTimer = 0;                  
            }
        } 
    }
    
    /**
     * After 5 calls it plays sound 0 and shows the banner. Step 10 has no branch, so later calls
     * only count.
     */
    public void updateEnding()
    {
        levelTimer++;
        if(levelStage == 0)
        {
            if(levelTimer == 5)
            {                
                playSound(0);   
                endBannerSprite.setVisible(true);
                levelStage = 10;
                levelTimer = 0;
            }
        } 
    }

    /**
     * arrowsImage is a vertical strip of 8 by 8 icons. Shifting it up by offset*8 under an 8 by 8
     * clip shows icon number offset; for example, icon 10 is drawn 80 pixels up. The caller's clip
     * is saved and restored.
     */
    public void drawCursor(Graphics g, int x, int y, int offset)
    {
        int cx, cy, cw, ch;
        cx = g.getClipX(); cy = g.getClipY();
        cw = g.getClipWidth(); ch = g.getClipHeight();
        
        g.setClip(x, y, 8, 8);
        g.drawImage(arrowsImage, x, y - offset*8, Graphics.LEFT  | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }
    
    /**
     * Draws each edge flagged for this tile from the matching dotted image. The clips start 1
     * pixel left of the tile and are 10 pixels wide, so the edges reach into the neighbouring
     * tiles. cursorFlags must cover the column, row and all four sides.
     */
    public void drawTileCursor(Graphics g, int x, int y, int row, int column, int cKey)
    {
    	 int cx, cy, cw, ch;
         cx = g.getClipX(); cy = g.getClipY();
         cw = g.getClipWidth(); ch = g.getClipHeight();       
        
        int offset = cursorOffset;      
        
        if(cursorFlags[column][row][0] > 0) {                	        	
            g.setClip(x-1, y, 10, 8);
        	g.drawImage(cursorDottedUpImage, x-1, y - offset*8, Graphics.LEFT  | Graphics.TOP);        	
        }
        if(cursorFlags[column][row][1] > 0) {
        	// The bottom edge uses a 9-pixel-high clip and an image drawn 1 pixel lower than the
        	// others.
        	g.setClip(x-1, y+1, 10, 9);
        	g.drawImage(cursorDottedDownImage, x-1, y - offset*8+1, Graphics.LEFT  | Graphics.TOP);
        }
        if(cursorFlags[column][row][2] > 0) {
        	g.setClip(x-1, y+1, 10, 8);
        	g.drawImage(cursorDottedLeftImage, x-1, y - offset*8, Graphics.LEFT  | Graphics.TOP);
        }
        if(cursorFlags[column][row][3] > 0) {
        	g.setClip(x-1, y+1, 10, 8);
        	// The right edge image is drawn at x, not x - 1 like the other three.
        	g.drawImage(cursorDottedRightImage, x, y - offset*8, Graphics.LEFT  | Graphics.TOP);
        }       
        
        // Restores the board clip that paint set, so the later arrow drawing stays inside the
        // board.
        g.setClip(cx, cy, cw, ch);
        
    }
    
    /**
     * Puts the dialog on the half of the screen away from the player piece. On a board 8 tiles
     * high, a piece at row 3 (3 <= 4) sends the box to screenHeight / 2 - 4, and a piece at row 6
     * sends it to the top.
     */
    public void showDialog(String text)
    {
        Cell n = state.renderer.getCell(state.renderer.playerPiece);           
        int xPos = n.x;
        int yPos = n.y;
        
        int x = 0;
        int y;
        // The box spans the screen width minus 8 pixels and is 38 pixels high, starting at x = 0.
        int w = screenWidth-8;
        int h = 38;
        
        if(yPos <= state.renderer.height/2)
        {            
            y = screenHeight/2-4;        
        } else
        {
            y = 0;
        }
        dialogBox.show(text, x, y, w, h);
    }
    
    
    /**
     * The board screen always gets the in-game list. Otherwise any unlocked level selects the
     * level list. Returns the last index, for example 6 for the seven in-game items.
     */
    public int updateMenuItems()
    {
    	 if(state.screen == 3)
    	 {
    	     currentMenuItems = gameMenuItems;    	     
    	 }
    	 else if(state.renderer.unlockedLevel > 0)
    	 {
    	     currentMenuItems = levelMenuItems;    	     
    	 } else
    	 {
    	     currentMenuItems = mainMenuItems;    	     
    	 }
    	 	 
    	 return (currentMenuItems.length-1);
    }
    
    /**
     * Does nothing while sound is off; otherwise it passes the number straight to SoundPlayer.
     */
    public void playSound(int num)
    {
	if(this.soundOn)
	{	
		SoundPlayer.playSound(num);
	}
    }
    /**
     * Text appended after "Sound " in the menu rows.
     */
    public String soundStateLabel()
    {
    	if(this.soundOn)
        {
    		return "is on";
    	} else
    	{
    		return "is off";    		
    	}
    }
}
