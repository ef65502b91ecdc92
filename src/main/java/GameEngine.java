/*
 * Runs the game's main loop on its own thread and drives a screen state machine kept in plain
 * ints. Each pass of run() sleeps about 5 ms, calls handleInput() to turn the canvas's last key
 * into one-shot flags, then does one screen's work and repaints. Screen 0 counts down before
 * loading the save, 1 and 2 refresh canvas views, 3 is play, 4 waits after a solve, 5 reloads into
 * play, 6 and 7 lead to the ending, 9 is help, 10 is level select, and 8 hands over to
 * returnScreen on the next pass. The public fields are shared with the canvas, which reaches this
 * object through canvas.state.
 */
import javax.microedition.lcdui.Canvas;

public class GameEngine implements Runnable {
	//Gridlock settings
	public int maxLevel;
	/**
	 * Highest menu index, not the item count: menuCursor wraps within 0..menuSize, and handleInput
	 * overwrites this from canvas.updateMenuItems() whenever the open menu takes a key.
	 */
	public int menuSize = 4;

	// Splash settings
	public int splashTimer = 73;

	private Gridlock midlet;
	private GameCanvas canvas;
	
	public Renderer renderer;
	public MessageBank messages;
	
	/**
	 * Polled by run() once per pass, so the loop ends after the current pass and a new thread is
	 * needed to resume.
	 */
	public boolean stopped = false;
	public boolean removingMode;        //holds mode/flag
	public boolean placingMode;
	public boolean solving;           //solving the puzzle
	public boolean menuOpen;
	public boolean messageShown;        //indicates current encouragement
	public boolean hintsEnabled;
	/**
	 * Set from Gridlock.initStore(); while false, run() skips all screen work and handleInput only
	 * waits for select, menu or back.
	 */
	public boolean running;
	public boolean hintShown;
	
	/**
	 * startBounce, startFall and startFinish set 13, 14 and 15; a value of 21 suppresses the idle
	 * and bounce logic, and 15 pauses the screen 3 ticks in run().
	 */
	public int animState;            
	public int timer;                 //used for timing the idle animation
	public int screen;                //holds screen type
	/**
	 * Counts run-loop passes on screen 4 after a solve; it is reset to 30 only when another level
	 * is loaded.
	 */
	public int delayFrames;               //used for level change delay
	public int menuCursor;               //holds location of cursor for menu selections
	public int moveCounter;
	/**
	 * While positive, updateCounter spends its calls decrementing this instead of advancing
	 * moveCounter.
	 */
	public int cooldown;
	public int hintIndex;
	/**
	 * Moves left before the default hint; checkHints decrements it once per move and fires only at
	 * exactly zero.
	 */
	public int hintTimer;
	/**
	 * Screen resumed after passing through screen 8, or after leaving help or level select.
	 */
	public int returnScreen;
	public int helpPage;                     
	
	/**
	 * Registers itself as canvas.state so the canvas can read engine fields while painting; starts
	 * in placing mode with the idle countdown at 1500 passes and the post-solve delay at 30.
	 */
	public GameEngine(Gridlock midlet, GameCanvas canvas) { 
		this.midlet = midlet;
		this.canvas = canvas;
		renderer = new Renderer(this, this.canvas);
		messages = new MessageBank(this.canvas.resourceDir);
		
		this.canvas.state = this;
		screen = 0;
		removingMode = false;
		placingMode = true;
		
		timer = 1500;
		delayFrames = 30;
		
		screen = 0;		
	}
	
	/**
	 * Each call spawns a fresh thread running run(); stopped must be cleared first or the new loop
	 * exits at once, as Gridlock.startApp does.
	 */
	public void start() {
		Thread t = new Thread(this);    
		t.start();
	}
	
	public void stop() {
		stopped = true;
	}
	
	public void quit() {
		stop();
	}
	
	/**
	 * Maps canvas.lastKey to one flag per call, but acts only while canvas.keyHeld is nonzero.
	 * Most branches clear keyHeld once they act, so a press fires once even though run() calls
	 * this every pass. Branches that leave keyHeld set, such as an unblocked move in placing mode,
	 * repeat on each pass while the key stays held.
	 */
	public void handleInput() {
		int selKey = 0, upKey = 0, downKey = 0, leftKey = 0, rightKey = 0;
		int backKey = 0, menuKey = 0;
		int key4 = 0, key5 = 0, key6 = 0, key7 = 0, key9 = 0;
		
		switch (canvas.lastKey) {
			case Canvas.UP:
				upKey++;
				break;
			case Canvas.LEFT:
				leftKey++;
				break;
			case Canvas.RIGHT:
				rightKey++;
				break;
			case Canvas.DOWN:
				downKey++;
				break;
			case Canvas.FIRE:
				selKey++;
				break;
			// Key code 32 is a second select key alongside FIRE.
			case 32:
				selKey++;
				break;
			case Canvas.KEY_NUM4:
				key4++;
				break;
			case Canvas.KEY_NUM5:
				key5++;
				break;
			case Canvas.KEY_NUM6:
				key6++;
				break;
			case Canvas.KEY_NUM7:
				key7++;
				break;
			case Canvas.KEY_NUM9:
				key9++;
				break;
			case 1111:      // opens the menu
				menuKey++;
				break;
			case 9999:      // goes back
				backKey++;
				break;
			default:
				break;
		}
		
		if (canvas.keyHeld != 0) {
		
			// Before running is set, only select, menu or back do anything: they set running and
			// pass through screen 8 to returnScreen.
			if (!running) {
				if (selKey != 0 || menuKey != 0 || backKey != 0) {
				
	                running = true;
	                screen = 8;
					canvas.repaint();
					canvas.serviceRepaints();
					canvas.keyHeld = 0;
				}	
				return;
			}
			
			// These screens take no keys here, and keyHeld is left as it is.
			if (screen == 0) {
				// do nothing
			}
			else if (screen == 2) {
				// do nothing
			}
			else if (screen == 6) {
				// do nothing
			}
			else if (screen == 4) {
				// do nothing
			}
			else if (screen == 8) {
				// do nothing
			}
			else {				
	

				// Up and down wrap the cursor over 0..menuSize; with menuSize 6, up from 0 jumps
				// to 6 and down from 6 returns to 0.
				if (menuOpen) {
					menuSize = canvas.updateMenuItems();
					if (upKey != 0) {
						menuCursor--;
						if (menuCursor < 0) {
							menuCursor = menuSize;
						}
					}
					else if (downKey != 0) {
						menuCursor++;
						if (menuCursor > menuSize) {
							menuCursor = 0;
						}
					}
					else if (selKey != 0 || menuKey != 0) {
					
						// During play the menu has seven actions, 0 to 6: new game, reload the
						// level, level select, help, sound toggle, exit and close. Outside play
						// the level select entry exists only when the save store has records, and
						// without it every later index shifts down by one.
						if (screen == 3) {
							if (menuCursor == 0) {
								startNewGame();
							}
							else if (menuCursor == 1){
								// Reloading goes through screen 5, which run() turns into screen 8
								// and then back into play.
								renderer.loadLevel(renderer.level);
		
								screen = 5;
								canvas.keyHeld = 0; // so you dont exit immediately 
								menuOpen = false;
							}
							else if (menuCursor == 2) {
								returnScreen = screen;
								openLevelSelect();
							}
							else if (menuCursor == 3) {
								openHelp();
							}
							else if (menuCursor == 4) {
								canvas.soundOn = !canvas.soundOn;
							}
							else if (menuCursor == 5) {
								// destroyApp stops the loop before notifyDestroyed; returning at
								// once skips the keyHeld reset below.
								midlet.destroyApp(true);
								midlet.notifyDestroyed();
								return;
							}
							else if (menuCursor == 6) {
								// Closing sets returnScreen to the current screen and passes
								// through screen 8, so run() resumes the same screen on its next
								// pass.
								menuOpen = false;
								returnScreen = screen;
								screen = 8;
								canvas.repaint();
								canvas.serviceRepaints();
							}
						}
						else {
							if (midlet.hasRecords(midlet.saveName)) {
								if (menuCursor == 0) {
									startNewGame();
								}
								
								else if (menuCursor == 1) {
									openLevelSelect();
								}

								else if (menuCursor == 2) {
									openHelp();
								}
								
								else if (menuCursor == 3) {
									canvas.soundOn = !canvas.soundOn;
								}
								else if (menuCursor == 4) {
									midlet.destroyApp(true);
									midlet.notifyDestroyed();
									return;
								}
								else if (menuCursor == 5) {
									menuOpen = false;
									returnScreen = screen;
									screen = 8;
									canvas.repaint();
									canvas.serviceRepaints();
								}
							}
							else {
								if (menuCursor == 0) {
									startNewGame();
								}
								else if (menuCursor == 1) {
									openHelp();
								}
								else if (menuCursor == 2) {
									canvas.soundOn = !canvas.soundOn;
								}
								else if (menuCursor == 3) {
									midlet.destroyApp(true);
									midlet.notifyDestroyed();
									return;
								}
								else if (menuCursor == 4) {
									menuOpen = false;
									returnScreen = screen;
									screen = 8;
									canvas.repaint();
									canvas.serviceRepaints();
								}
							}
						}				
					}
					else if (backKey != 0) {
						// Back closes the menu the same way as the close entry.
						menuOpen = false;
						returnScreen = screen;
						screen = 8;
						canvas.repaint();
						canvas.serviceRepaints();
					}
					canvas.keyHeld = 0;
				}			
				// ELSE if the menu is not open
				else if (menuKey != 0 && !menuOpen && screen != 9 && screen != 10) {
					menuOpen = true;
					menuCursor = 0;
					canvas.keyHeld = 0;
				}
				else if (screen == 1) {					
	
					if (selKey != 0 || menuKey != 0) {								
						menuOpen = true;
						menuCursor = 0;
					}
					canvas.keyHeld = 0;
				}
				
				else if (screen == 3) {						
					// While a solve runs or the cursor's sprite is still animating, gameplay keys
					// are ignored and keyHeld stays set, so a held key acts as soon as the
					// animation ends.
					if (solving || canvas.levelSprites[renderer.cursor].playing) {
						return;
					}
					
					// Any gameplay key restarts the idle-animation countdown.
					resetTimer();
					// Directions are coded 1 up, 2 down, 3 left and 4 right in every renderer call
					// below.
					if (upKey != 0) {
						if (messageShown == false) {
							// A legal move clears the selection, applies the move, then checks the
							// exit and hint dialogs; keyHeld is cleared only when the way is
							// blocked, so holding the key keeps moving each pass until blocked.
							if (placingMode) {
								if (renderer.canMoveTo(1, renderer.cursor)) {		//placing blocks
									renderer.clearSelection();
									renderer.applyMove(1);
									checkExit();
									checkHints();
								}
								
								renderer.refresh(); 
								if (renderer.isBlocked(1)) {
									canvas.keyHeld = 0;
								}
							}
							else if (removingMode) {
								// Each press pushes only once because keyHeld is cleared right
								// after.
								renderer.pushCell(1);					//removal of blocks
								canvas.keyHeld = 0;
							}
		
						}
						else if (canvas.dialogBox.hasNext()) {
							canvas.dialogBox.advance();
							canvas.keyHeld = 0;
						}
					}					
					else if (downKey != 0) {
						if (messageShown == false) {
							if (placingMode) {
								if (renderer.canMoveTo(2, renderer.cursor)) {
									renderer.clearSelection();
									renderer.applyMove(2);
							
									checkExit();
									checkHints();
								}
								renderer.refresh();
								if (renderer.isBlocked(2)) {
									canvas.keyHeld = 0;
								}
							}
							else if (removingMode) {
								renderer.pushCell(2);
								canvas.keyHeld = 0;
							}	
						}
						else if (canvas.dialogBox.isShowing()) {
							canvas.dialogBox.close();

							canvas.keyHeld = 0;
						}
					}						
					else if (leftKey != 0) {
						if (messageShown == false) {
							if (placingMode) {
								if (renderer.canMoveTo(3, renderer.cursor)) {
									renderer.clearSelection();
									renderer.applyMove(3);
							
									checkExit();
									checkHints();
								}
								
								renderer.refresh();
								if (renderer.isBlocked(3)) {
									canvas.keyHeld = 0;
								}
							}
							else if (removingMode) {
								renderer.pushCell(3);
								canvas.keyHeld = 0;
							}
						}
					}						
					else if (rightKey != 0) {
						if (messageShown == false) {
							if (placingMode) {
								if (renderer.canMoveTo(4, renderer.cursor)) {
									renderer.clearSelection();
									renderer.applyMove(4);

									checkExit();
									checkHints();
								}
								
								renderer.refresh();
								if (renderer.isBlocked(4)) {
									canvas.keyHeld = 0;
								}								
							}
							else if (removingMode) {
								renderer.pushCell(4);
								canvas.keyHeld = 0;
							}
						}
					}
					else if (selKey != 0 || backKey != 0) {
						// Select switches between placing and removing only when renderer.canMove
						// is set; only the switch back to placing refreshes canvas.cursorFlags
						// from toggleMode().
						if (messageShown == false && selKey != 0) {
							if (placingMode && renderer.canMove) {
				                removingMode = true;
				                placingMode = false;
							
								canvas.keyHeld = 0;
							}
							else if (removingMode && renderer.canMove) {
								placingMode = true;
								removingMode = false;
				                canvas.cursorFlags = renderer.toggleMode();
			
								canvas.keyHeld = 0;
							}
						}
						else if (canvas.dialogBox.isShowing()) {
							canvas.dialogBox.close();
						}
						else {
							messageShown = false;
							returnScreen = 3;
							screen = 8;
							canvas.repaint();
							canvas.serviceRepaints();
						}
						canvas.keyHeld = 0;		
						hintShown = false;
					}
					else if (key4 != 0) {			
						renderer.setAnimating(false);
						renderer.loadLevel(renderer.level);
						screen = 5;
						canvas.keyHeld = 0; // so you dont exit immediately 							
					}						
					else if (key5 != 0) {
						renderer.loadLevel(renderer.level);
						screen = 5;
						canvas.keyHeld = 0; // so you dont exit immediately 
					}						
					else if (key6 != 0) {
						renderer.setAnimating(true);
						renderer.loadLevel(renderer.level);
						screen = 5;
						canvas.keyHeld = 0; // so you dont exit immediately 
					}	
					else if (key7 != 0) {
						// Undoes one step per press.
						renderer.undo();
						canvas.keyHeld = 0;
					}
					else if (key9 != 0) {
						// Moves the cursor onto the selected cell and toggles mode only if that
						// cell is selectable.
						if (renderer.getSelectedCell().selectable) {
							renderer.cursor = renderer.selectedCell;
							renderer.toggleMode();
						} 
						
						canvas.keyHeld = 0; // so you dont exit immediately 
					}
				}
				
				
				// If we're in level select screen
				
				
				else if (screen == 10) {

					// Up steps back through levels and wraps from level 1 to
					// renderer.unlockedLevel.
					if (upKey != 0) {
						
						if (canvas.levelIndex > 1) {		//scolling with up or down keys
							canvas.levelIndex--;
							
							if (8 > 8) {
								if (canvas.levelIndex < canvas.firstShownLevel) {
									canvas.firstShownLevel = canvas.levelIndex;
									canvas.lastShownLevel = canvas.levelIndex + 9;
								} 
							}
							else {
								if (canvas.levelIndex < 1) {
									canvas.levelIndex = renderer.unlockedLevel;	
								}
							}
						} 
						else {
								if (renderer.unlockedLevel < 3) {
									canvas.levelIndex = renderer.unlockedLevel;
								}
								else {
									canvas.levelIndex = renderer.unlockedLevel;
							
								}
						}
					}
					if (downKey != 0) {
						if (8 > 8) {
							if(canvas.levelIndex < maxLevel) {
								canvas.levelIndex++;
								
								if ( canvas.levelIndex > canvas.firstShownLevel + 9) {
									canvas.firstShownLevel = canvas.levelIndex - 9;
									canvas.lastShownLevel = canvas.levelIndex;							
								}
							}
						}
						else {
							// Down wraps past the unlocked level back to 1: with unlockedLevel 5,
							// down from 5 gives 6 and then 1; with unlockedLevel 2, down from 1
							// gives 2 and down from 2 gives 1.
							canvas.levelIndex++;
							
							if (canvas.levelIndex >= renderer.unlockedLevel) {
								if (renderer.unlockedLevel < 3) {
									if (canvas.levelIndex == renderer.unlockedLevel) {
										canvas.levelIndex = renderer.unlockedLevel;
									}
									else {
										canvas.levelIndex = 1;
									}
								}
								else if (canvas.levelIndex > renderer.unlockedLevel) {
									canvas.levelIndex = 1;
								}
							}
						}
					}
					// Select or menu sets renderer.level, loads that level and enters play through
					// screen 8 without going through screen 5.
					if (selKey != 0 || menuKey != 0) {
						renderer.level = canvas.levelIndex;

						renderer.loadLevel(canvas.levelIndex);
						returnScreen = 3;
						screen = 8;
					}
					
					//return to menu 
					else if (backKey != 0) {
						// Back returns to the screen that opened level select, with the menu
						// reopened.
						screen = returnScreen;
						canvas.repaint();
						canvas.serviceRepaints();
						menuOpen = true;
					}
					
					// This screen clears keyHeld and repaints on every key, whether or not it
					// acted.
					canvas.keyHeld = 0;
					canvas.repaint();
					canvas.serviceRepaints();
				}
				
				else if (screen == 9) {
					
					if (rightKey != 0 || downKey != 0) {
						int tutorialTotal;

						if (8 == 8) {
							tutorialTotal = 7;
						}
						else {
							tutorialTotal = 8;
						}
						
						// Pages run from 1 to 6. Stepping past 6 (helpPage reaches 7) or below
						// 1 leaves help.
						helpPage++;
						if (helpPage < tutorialTotal) {
							canvas.loadInstructionImage(helpPage);
						}
						else {
							screen = returnScreen;
							canvas.repaint();
							canvas.serviceRepaints();
							menuOpen = true;
						}
						canvas.repaint();
						canvas.serviceRepaints();
					}
					else if (leftKey != 0 || upKey != 0) {
						helpPage--;
						if (helpPage > 0) {
							canvas.loadInstructionImage(helpPage);
						}
						else {
							screen = returnScreen;
							canvas.repaint();
							canvas.serviceRepaints();
							menuOpen = true;
						}
						canvas.repaint();
						canvas.serviceRepaints();
					}
					else if (backKey != 0) {
						// Back leaves help at once from any page.
						screen = returnScreen;
						canvas.repaint();
						canvas.serviceRepaints();
						menuOpen = true;
					}
					canvas.keyHeld = 0;
				}
				
				else if (screen == 4) {
					if (selKey != 0) {
						renderer.setAnimating(true);
						renderer.loadLevel(renderer.level);
						screen = 5;
						canvas.keyHeld = 0; // so you dont exit immediately 
						
					}
				} 
			}
		}
		
	}

	/**
	 * Counts down once per gameplay pass unless animState is 21; after 1500 passes, at least 7.5 s
	 * given the 5 ms sleep, it plays the idle animation on the selected cell's sprite and restarts
	 * the count.
	 */
	public void tickTimer() {
		if (animState != 21) {
			timer--;
			if (timer == 0) {
				timer = 1500;

				if (8 > 8) {
					canvas.levelSprites[renderer.selectedCell].play(1, 4);
				}
				else {
					canvas.levelSprites[renderer.selectedCell].play(1, 2);
				}
			}
		}
	}
	
		
	/**
	 * Once a bounce (13) or fall (14) animation stops playing, restarts the selected sprite with
	 * play(0, 0), and does so on each pass where that sprite is idle and animState is unchanged.
	 */
	public void tickAnimation() {
		if (animState != 21) {
		    
			if (animState == 13) {
				if (!canvas.levelSprites[renderer.selectedCell].playing) {
					canvas.levelSprites[renderer.selectedCell].play(0, 0);
				}
			}
			else if (animState == 14) {
				if (!canvas.levelSprites[renderer.selectedCell].playing) {
					canvas.levelSprites[renderer.selectedCell].play(0, 0);
				}
			}
		}
	}
	
		
	/**
	 * Plays a direction-specific animation on the selected cell's sprite and sets animState 13 so
	 * tickAnimation resets it afterwards; nothing happens when animState is 21.
	 */
	public void startBounce(int direction) {
		if (animState != 21) {
			if (8 > 8) {
				if (direction == 1) {
					canvas.levelSprites[renderer.selectedCell].play(7, 8);
				}
				else if (direction == 2) {
					canvas.levelSprites[renderer.selectedCell].play(9, 10);
				}
				else if (direction == 3) {
					canvas.levelSprites[renderer.selectedCell].play(11, 12);
				}
				else if (direction == 4) {
					canvas.levelSprites[renderer.selectedCell].play(13, 14);
				}
			}
			
			else {
				if (direction == 1) {	
				canvas.levelSprites[renderer.selectedCell].play(3, 4);
				}
				else if (direction == 2) {
					canvas.levelSprites[renderer.selectedCell].play(3, 4);
				}
		 		else if (direction == 3) {
		 			canvas.levelSprites[renderer.selectedCell].play(5, 6);
		 		}
		 		else if (direction == 4) {
		 			canvas.levelSprites[renderer.selectedCell].play(3, 4);
				}
			}
			
			animState = 13;
		}
	}

	/**
	 * Has no animState 21 guard, and clears keyHeld so a held direction key does not move again
	 * once the fall starts.
	 */
	public void startFall(int direction) {
		if (8 > 8) {
			if (direction == 1) {	
				canvas.levelSprites[renderer.selectedCell].play(15, 18);	
			}
			else if (direction == 2) {
				canvas.levelSprites[renderer.selectedCell].play(19, 20);
			}
			else if (direction == 3) {
				canvas.levelSprites[renderer.selectedCell].play(21, 24);
			}
			else if (direction == 4) {
				canvas.levelSprites[renderer.selectedCell].play(25, 28);
			}
		}
		
		else {
			if (direction == 1) {	
				canvas.levelSprites[renderer.selectedCell].play(7, 7);
			}		
			else if (direction == 2) {
				canvas.levelSprites[renderer.selectedCell].play(8, 8);
			}			
			else if (direction == 3) {
				canvas.levelSprites[renderer.selectedCell].play(9, 9);
			}
			else if (direction == 4) {
				canvas.levelSprites[renderer.selectedCell].play(10, 10);
			}
		}
			animState = 14; 
			canvas.keyHeld = 0;
	}
	
	
	/**
	 * The animState 15 guard keeps a second call from restarting the finish animation.
	 */
	public void startFinish() {
		if (animState != 15) {



			if (8 > 8) {
				canvas.levelSprites[renderer.selectedCell].play(5, 6);
			}
			else {
				canvas.levelSprites[renderer.selectedCell].play(3, 4);
				
			}
			animState = 15;
		}
	}
	
	
	public void resetTimer() {
		timer = 1500;     //time that it waits to animate the cursor
	}
	
	
	/**
	 * Solved means cell 0 is neither empty nor blocked, sits at the selected cell's column and
	 * row, and the selected sprite has stopped playing. It then sets solving, which makes play
	 * ignore keys, and moves to screen 4 for the post-solve delay; the sound plays only for levels
	 * below 58.
	 */
	public void checkSolved() {
		if (!messageShown && !solving && !renderer.getCell(0).empty && !renderer.getCell(0).blocked) {
			int aCol = renderer.getCell(0).col;
			int cCol = renderer.getCell(renderer.selectedCell).col;
			
			int aRow = renderer.getCell(0).row;
			int cRow = renderer.getCell(renderer.selectedCell).row;
			
			if (aCol == cCol && aRow == cRow && !canvas.levelSprites[renderer.selectedCell].playing) {
				
				
				if (renderer.level < 58) {
					canvas.playSound(1);				//puzzle solved sound
				}
				
				startFinish();
				solving = true;
				screen = 4;
			}
		}
	}
	
	
	/**
	 * Runs once per gameplay pass while no message shows, skipping passes where the renderer is
	 * busy or the cursor cell is empty. Cooldown is spent first; the counter then stops once count
	 * reaches 4, so from 0 it takes 12 qualifying passes to reach that cap. count is a local copy,
	 * written back through setValue.
	 */
	public void updateCounter() {
		if(renderer.busy){ return; }
		if(renderer.getCursorCell().empty){ return; }
		
		int count = ((CakeCounter)canvas.levelSprites[renderer.cakeSprite]).count;
		
		// the counter advances one step every third call
		if (8 > 8 && count < 5 || 8 == 8 && count < 4) {
			if (cooldown > 0) {
				cooldown--;
			}
			else {
				moveCounter++;
				if (moveCounter == 3) {
					moveCounter = 0;
					count++;
					canvas.levelSprites[renderer.cakeSprite].setValue(count);
				}
			}
		}
	}
	
	
	/**
	 * Shows the cakes warning once when the cursor cell is not empty, cakes remain and the
	 * selected cell sits at the cursor cell's position; messageShown then blocks moves until the
	 * dialog is dismissed.
	 */
	public void checkExit() {
		Cell cell = renderer.getCursorCell();
		if (!cell.empty && renderer.hasCakes) {
			Cell selected = renderer.getSelectedCell();
			if (selected.col == cell.col && selected.row == cell.row) {
				if (!messageShown) {
					messageShown = true;
					canvas.showDialog(
						"You need to pick up all the cakes to leave!!"
					);
				}
			}
		}
	}
	
	/**
	 * Called after each successful move. A message tied to the current level and the selected
	 * cell's position always shows and restarts hintTimer from its delay; otherwise the default
	 * text shows only when hintTimer reaches exactly 0, and then restarts from defaultDelay.
	 * Starting from 0, the first decrement gives -1, so the default cannot appear before a
	 * positional message sets the timer.
	 */
	public void checkHints() {
		if (!hintsEnabled) {
			return;
		}

		Cell cc = renderer.getSelectedCell();
		hintIndex = messages.find(renderer.level, cc.col, cc.row);

		hintTimer--;
		if (hintIndex > -1) {		//shows encouragement when in a new position
			messageShown = true;		//setting when its shown
			String text = messages.getText(hintIndex);
			canvas.showDialog(text);
			hintTimer = messages.getDelay(hintIndex);
		}
		else if (hintTimer == 0 && hintShown == false) {
			messageShown = true;
			String text = messages.defaultText;
			canvas.showDialog(text);
			hintTimer = messages.defaultDelay;		//how many moves separate encouragement
		}
		
	}
	
    /**
     * An open menu outside screen 8 only repaints, freezing the screen beneath it until the menu
     * closes.
     */
    public void run() {   
		while (!stopped) {
			try {
				Thread.sleep(5);
			}
			catch(Exception e) {
			}
			

			handleInput();	
			
			if (!running) { continue; } 
			
			else if (menuOpen && screen != 8) {
			    canvas.repaint();
				canvas.serviceRepaints();
				continue;
			}
			
			else if (screen == 0) {
				canvas.repaint();
				canvas.serviceRepaints();
				splashTimer--;
				if (splashTimer != 0) {
					continue;
				}
				
				// After the countdown, a saved game sets unlockedLevel and maxLevel before the
				// title screen.
				if (midlet.storeExists(midlet.saveName)) {
					midlet.loadGame();
					
					maxLevel = renderer.unlockedLevel;
				}	
				canvas.updateTitle();
				screen = 1;
			}
			else if (screen == 1) {
				canvas.updateTitle();
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			}
			
			else if (screen == 2) {
				canvas.updateIntro();
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			}
			
			else if (screen == 5) {
				// Lasts one pass: it queues play through screen 8, giving one repaint before play
				// resumes.
				returnScreen = 3;
				screen = 8;
				canvas.repaint();
				canvas.serviceRepaints();
			
				continue;
			}
			
			else if (screen == 3) {
				if (animState != 15) {
					tickTimer();
					tickAnimation();
					if (!messageShown) {
						updateCounter();
					}
				}
				
				if (removingMode) {					
					canvas.cursorOffset++;
					if (canvas.cursorOffset >= 4) {
						canvas.cursorOffset = 0;
					}
				}
				
				checkSolved();
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			}
			
			else if (screen == 4) {
				// After 30 passes, an unsolved renderer reloads renderer.level and returns to
				// play, saving when that level exceeds unlockedLevel; a solved renderer moves to
				// the ending screens instead. Only the reload path resets delayFrames to 30.
				delayFrames--;
				if (delayFrames == 0) {
					renderer.setAnimating(true);
					if (!renderer.isSolved()) {
						
						renderer.loadLevel(renderer.level);
						screen = 5;
						
						
						if (renderer.level > renderer.unlockedLevel) {
							midlet.saveGame();
						}
					
						delayFrames = 30;
					}
					else {
						
						
						screen = 6;
						canvas.loadEndImages();
					}
					canvas.keyHeld = 0;
				}
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			}
			
			else if (screen == 6) {
				canvas.repaint();					//end of transition between animation and the ending
				canvas.serviceRepaints();
				screen = 7;
				continue;
			}
			
			else if (screen == 7) {
				canvas.updateEnding();
				canvas.repaint();
				canvas.serviceRepaints();
				continue;
			}
					
			else if (screen == 8) {
				// Only hands control back to returnScreen, one pass after whatever set screen 8.
				screen = returnScreen;
			}
		}
	}
	
	/**
	 * Restarts at level 1 on screen 2; resources are released before the scene images load, except
	 * when starting from play (3) or the ending (7).
	 */
	public void startNewGame() {
		renderer.level = 1;

		if (screen != 7 && screen != 3) {
			canvas.sceneStage = 0;
			canvas.releaseResources();
			canvas.loadSceneImages();
			screen = 2;
		}
		else {
			canvas.sceneStage = 0;
			canvas.loadSceneImages();
			screen = 2;
		}
		
		menuOpen = false;
	}
	
	/**
	 * Reloads the save to refresh maxLevel, then shows a window of at most four levels ending at
	 * maxLevel with the cursor on maxLevel; maxLevel 7 shows 4 to 7 and maxLevel 2 shows 1 to 2.
	 */
	public void openLevelSelect() {
		if (midlet.storeExists(midlet.saveName)) {
			midlet.loadGame();
		
			maxLevel = renderer.unlockedLevel;
		}
		
		if (8 == 8) {
			if (maxLevel > 3) {
				canvas.firstShownLevel = maxLevel - 3;
				canvas.lastShownLevel = maxLevel;
			}
			else {
				canvas.firstShownLevel = 1;
				canvas.lastShownLevel = maxLevel;
			}
		}
		else {
			if (maxLevel > 9) {
				canvas.firstShownLevel = maxLevel - 9;
				canvas.lastShownLevel = maxLevel;
			}
			else {
				canvas.firstShownLevel = 1;
				canvas.lastShownLevel = maxLevel;
			}
		}
	
		canvas.levelIndex = maxLevel;
		returnScreen = screen;
		screen = 10;
		menuOpen = false;
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	/**
	 * Starts at page 1 and records the current screen in returnScreen, which every way out of
	 * screen 9 uses.
	 */
	public void openHelp() {
		returnScreen = screen;
		screen = 9;
		helpPage = 1;
		canvas.loadInstructionImage(helpPage);
		menuOpen = false;
		canvas.repaint();
		canvas.serviceRepaints();
	}
}
