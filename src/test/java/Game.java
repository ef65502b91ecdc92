import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts Gridlock the way the host does, in MicroEmulator headless, and drives it through the
 * keys of its canvas.
 */
public class Game {
	public Gridlock midlet;
	public GameCanvas canvas;
	public GameEngine engine;
	public Renderer board;

	public interface Check {
		boolean ok();
	}

	public Game(String rms) throws Exception {
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "Gridlock"});
		midlet = (Gridlock)MIDletBridge.getCurrentMIDlet();
		waitFor("the canvas", () -> Display.getDisplay(midlet).getCurrent() != null);
		canvas = (GameCanvas)Display.getDisplay(midlet).getCurrent();
		engine = canvas.state;
		board = engine.renderer;
	}

	public static Game started() throws Exception {
		return new Game("memory");
	}

	public void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!check.ok()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
	}

	/**
	 * Presses a key until the game has taken it, releases it, and waits until nothing moves.
	 */
	public void tap(int key) throws Exception {
		String before = state();
		canvas.keyPressed(key);
		long end = System.currentTimeMillis() + 3000;
		while (canvas.keyHeld != 0 && state().equals(before) && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		canvas.keyReleased(key);
		settle();
	}

	/**
	 * Taps keys named by letters: u d l r (2 8 4 6), s select (5), z undo (7), f Freddie (9),
	 * m menu and b back (the soft keys). Spaces are skipped.
	 */
	public void play(String keys) throws Exception {
		String names = "udlrszfmb";
		int[] codes = {50, 56, 52, 54, 53, 55, 57, -6, -7};
		for (int i = 0; i < keys.length(); i++) {
			if (keys.charAt(i) != ' ') {
				tap(codes[names.indexOf(keys.charAt(i))]);
			}
		}
	}

	/**
	 * Like play, but closes every message that shows on the way.
	 */
	public void walk(String keys) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			play(keys.substring(i, i + 1));
			while (engine.messageShown) {
				play("s");
			}
		}
	}

	/**
	 * Waits until the game stays the same for a while, on a screen that waits for keys, with
	 * nothing moving.
	 */
	public void settle() throws Exception {
		waitFor("the game to settle", () -> {
			String before = state();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
			}
			int s = engine.screen;
			if (!state().equals(before)) {
				return false;
			}
			if (s == 2 || s == 4 || s == 5 || s == 6 || s == 8) {
				return false;
			}
			AnimatedSprite[] sprites = canvas.levelSprites;
			for (int i = 0; s == 3 && sprites != null && i < sprites.length; i++) {
				if (sprites[i] == null || sprites[i].moving || sprites[i].playing) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Opens the menu from the title, without waiting for its animation.
	 */
	public void openMenu() throws Exception {
		waitFor("the title", () -> engine.screen == 1);
		play("s");
		waitFor("the menu", () -> engine.menuOpen);
	}

	/**
	 * Starts level 1 from the title through New Game.
	 */
	public void newGame() throws Exception {
		openMenu();
		play("s");
		waitFor("level 1", () -> engine.screen == 3);
	}

	/**
	 * Saves progress up to level n through the game's own save, before the splash reads it.
	 */
	public void unlock(int n) throws Exception {
		board.level = n;
		assertTrue(midlet.saveGame());
	}

	/**
	 * Starts level n from the title through Select Level.
	 */
	public void startLevel(int n) throws Exception {
		unlock(n);
		openMenu();
		play("ds");
		while (canvas.levelIndex != n) {
			play("d");
		}
		play("s");
		waitFor("level " + n, () -> engine.screen == 3 && board.level == n);
	}

	public Cell cell(int i) {
		return board.getCell(i);
	}

	public String at(int i) {
		return cell(i).col + "," + cell(i).row;
	}

	public void quit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/**
	 * What a key can change, or "loading" while a level is being built.
	 */
	private String state() {
		StringBuffer s = new StringBuffer();
		s.append(engine.screen).append(engine.menuOpen).append(engine.menuCursor).append(engine.messageShown);
		s.append(engine.removingMode).append(board.cursor).append(canvas.levelIndex).append(engine.helpPage);
		s.append(canvas.soundOn).append(canvas.dialogBox.isShowing()).append(canvas.dialogBox.hasNext());
		try {
			for (int i = 0; engine.screen == 3 && i < board.cells.size(); i++) {
				s.append(at(i)).append(canvas.levelSprites[i].playing);
			}
		} catch (RuntimeException e) {
			return "loading";
		}
		return s.toString();
	}
}
