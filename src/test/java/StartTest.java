import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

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
		game.waitFor("the title's last stage", () -> game.canvas.titleStage == 14);

		assertEquals(1, game.engine.screen);
		game.waitFor("the menu's rows", () -> game.canvas.currentMenuItems != null);
		assertSame(game.canvas.mainMenuItems, game.canvas.currentMenuItems);
	}
}
