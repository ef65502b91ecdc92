/*
 * Tests game startup through the Game harness. One test lets the splash and title run unaided
 * until the main menu is open and showing its rows. The other makes the save store impossible to
 * create and checks that the game stays stopped on screen 8 until key 53 is pressed. Each test
 * assigns the shared game field, and quit tears it down afterwards.
 */
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {
	private Game game;

	@After
	public void quit() {
		game.quit();
	}

	@Test
	public void theSplashAndTheTitleRunAndOpenTheMenuByThemselves() throws Exception {
		game = Game.started();
		// startApp shows screen 8 for one tick before the loop hands back to the splash.
		game.waitFor("the splash", () -> game.engine.screen == 0);
		game.waitFor("the title", () -> game.engine.screen == 1);
		assertFalse(game.engine.menuOpen);
		game.waitFor("the menu", () -> game.engine.menuOpen);
		// Waiting for stage 14 shows that the title is still screen 1 at its last stage.
		game.waitFor("the title's last stage", () -> game.canvas.titleStage == 14);

		assertEquals(1, game.engine.screen);
		game.waitFor("the menu's rows", () -> game.canvas.currentMenuItems != null);
		assertSame(game.canvas.mainMenuItems, game.canvas.currentMenuItems);
	}

	@Test
	public void withoutAStoreTheGameWaitsOnItsMessageUntilSelect() throws Exception {
		// A plain file where MicroEmulator keeps its stores: the save store can't be made.
		File home = new File("target/nostore");
		home.mkdirs();
		new FileOutputStream(new File(home, ".microemulator")).close();
		// This property stays set for any later test in the same JVM.
		System.setProperty("user.home", home.getAbsolutePath());

		game = new Game("file");
		assertFalse(game.engine.running);
		// Keys 50 and 56 are each held for 100 ms and must leave the game stopped on screen 8.
		int[] ignored = {50, 56};
		for (int i = 0; i < ignored.length; i++) {
			game.canvas.keyPressed(ignored[i]);
			Thread.sleep(100);
			game.canvas.keyReleased(ignored[i]);
			assertFalse(game.engine.running);
			assertEquals(8, game.engine.screen);
		}

		game.canvas.keyPressed(53);
		// The splash appears while 53 is still held, so running starts on the press, not the
		// release.
		game.waitFor("the splash", () -> game.engine.screen == 0);
		assertTrue(game.engine.running);
		game.canvas.keyReleased(53);
		game.waitFor("the title", () -> game.engine.screen == 1);
	}
}
