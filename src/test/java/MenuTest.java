/*
 * Checks the menus and the host lifecycle: wrapping cursors, the items each place offers, level
 * select, help paging, saved sound and progress, pause and resume, and quitting. Each test builds
 * its own Game, mostly on an in-memory store, and @After ends it.
 */
import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
	private Game game;

	@After
	public void quit() {
		game.quit();
	}

	private void assertItems(String[] items) throws Exception {
		game.settle();
		// assertSame checks it is the very same array, not equal contents.
		assertSame(items, game.canvas.currentMenuItems);
	}

	@Test
	public void theMenuWrapsAndOffersTheItemsOfItsPlace() throws Exception {
		game = Game.started();
		game.openMenu();
		assertItems(game.canvas.mainMenuItems);
		// Up from item 0 wraps to 4; down wraps back to 0.
		game.play("u");
		assertEquals(4, game.engine.menuCursor);
		game.play("d");
		assertEquals(0, game.engine.menuCursor);
		game.play("b");
		assertFalse(game.engine.menuOpen);
		assertEquals(1, game.engine.screen);

		// With progress saved, select on the title opens a different item list.
		game.unlock(1);
		game.play("s");
		assertItems(game.canvas.levelMenuItems);
		game.play("u");
		assertEquals(5, game.engine.menuCursor);
		game.play("ds");
		game.waitFor("level 1", () -> game.engine.screen == 3);
		game.play("m");
		assertItems(game.canvas.gameMenuItems);
		game.play("u");
		assertEquals(6, game.engine.menuCursor);
	}

	@Test
	public void levelSelectListsTheUnlockedLevelsAndWraps() throws Exception {
		game = Game.started();
		game.unlock(3);
		game.openMenu();
		// The list starts on the highest unlocked level, 3; down wraps to 1, up goes back to 3,
		// and up again gives 2.
		game.play("ds");
		assertEquals(10, game.engine.screen);
		assertEquals(3, game.canvas.levelIndex);
		game.play("d");
		assertEquals(1, game.canvas.levelIndex);
		game.play("u");
		assertEquals(3, game.canvas.levelIndex);
		game.play("u");
		assertEquals(2, game.canvas.levelIndex);
		game.play("b");
		assertTrue(game.engine.menuOpen);
		assertEquals(1, game.engine.screen);

		game.play("s");
		// On the list again, up from 3 gives 2, which select starts.
		game.play("us");
		game.waitFor("level 2", () -> game.engine.screen == 3);
		assertEquals(2, game.board.level);
	}

	@Test
	public void helpPagesForwardAndBackAndLeavesPastEitherEndOrWithBack() throws Exception {
		game = Game.started();
		game.openMenu();
		game.play("ds");
		assertEquals(9, game.engine.screen);
		// Right and down both page forward, and five turns reach page 6, so the first page is 1;
		// left and up page back.
		game.play("rrdrr");
		assertEquals(6, game.engine.helpPage);
		game.play("lu");
		assertEquals(4, game.engine.helpPage);
		// From 4, two rights reach 6 and the third leaves past the end.
		game.play("rrr");
		assertTrue(game.engine.menuOpen);
		assertEquals(1, game.engine.screen);

		game.play("s");
		// Left on the first page leaves too.
		game.play("l");
		assertTrue(game.engine.menuOpen);
		game.play("s");
		game.play("b");
		assertTrue(game.engine.menuOpen);
		assertEquals(1, game.engine.screen);
	}

	@Test
	public void soundAndProgressAreSavedAndReadBackAtTheNextStart() throws Exception {
		File home = new File("target/home");
		System.setProperty("user.home", home.getAbsolutePath());
		// Deleting the record store file makes this run start with nothing saved; the second Game
		// reads what the first wrote.
		new File(home, ".microemulator/suite-null/GRIDLOCKSAVE.rs").delete();

		game = new Game("file");
		game.openMenu();
		// The third item toggles sound; two ups then return to New Game.
		game.play("dds");
		assertFalse(game.canvas.soundOn);
		assertEquals("is off", game.canvas.soundStateLabel());
		game.play("uus");
		game.waitFor("level 1", () -> game.engine.screen == 3);
		game.quit();

		game = new Game("file");
		game.waitFor("the title", () -> game.engine.screen == 1);
		assertFalse(game.canvas.soundOn);
		assertEquals(1, game.board.unlockedLevel);
		assertEquals(1, game.engine.maxLevel);
	}

	@Test
	public void pausingStopsTheGameAndResumingReturnsToTheSameScreen() throws Exception {
		game = Game.started();
		game.newGame();
		MIDletAccess host = MIDletBridge.getMIDletAccess(game.midlet);

		host.pauseApp();
		// A key pressed while paused is ignored, so Freddie stays at 0,7.
		Thread.sleep(100);
		game.canvas.keyPressed(50);
		Thread.sleep(100);
		game.canvas.keyReleased(50);
		assertEquals("0,7", game.at(1));
		host.startApp();
		game.settle();
		assertEquals(3, game.engine.screen);
		game.play("u");
		assertEquals("0,6", game.at(1));

		game.play("m");
		host.pauseApp();
		Thread.sleep(100);
		host.startApp();
		game.settle();
		// The menu and its cursor survive the pause: down moves from 0 to 1.
		game.play("d");
		assertEquals(1, game.engine.menuCursor);
		game.play("b");
		assertFalse(game.engine.menuOpen);
		assertEquals(3, game.engine.screen);
	}

	@Test
	public void quitEndsTheGame() throws Exception {
		game = Game.started();
		game.openMenu();
		game.play("ddd");
		assertNotNull(MIDletBridge.getMIDletContext(game.midlet));
		// A raw press, since tap would wait on a game that has ended; the MIDlet context becomes
		// null once it is destroyed.
		game.canvas.keyPressed(53);
		game.waitFor("the end of the MIDlet", () -> MIDletBridge.getMIDletContext(game.midlet) == null);
		game.canvas.keyReleased(53);
		assertTrue(game.engine.stopped);
	}
}
