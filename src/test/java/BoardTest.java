/*
 * Drives levels by key taps through Game and checks the board's rules: sliding, undo, what each
 * piece may enter, cakes, switches, the exit, restart and saved progress. In the levels used,
 * piece 0 is the exit and piece 1 is Freddie.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoardTest {
	private Game game;

	@Before
	public void start() throws Exception {
		game = Game.started();
	}

	@After
	public void quit() {
		game.quit();
	}

	@Test
	public void freddieSlidesToHisTileAndStops() throws Exception {
		game.newGame();
		AnimatedSprite freddie = game.canvas.levelSprites[game.board.playerPiece];
		// Sprite y is row times 8, less one for Freddie: row 7 gives 55.
		assertEquals(7 * 8 - 1, freddie.y);

		// A raw press and release instead of tap, so the loop below can watch the slide itself;
		// the board moves at once, and the sprite follows speed pixels a paint.
		game.canvas.keyPressed(50);
		game.waitFor("the move", () -> game.at(1).equals("0,6"));
		game.canvas.keyReleased(50);
		boolean between = false;
		while (freddie.moving) {
			between = between || (freddie.y < 7 * 8 - 1 && freddie.y > 6 * 8 - 1);
			Thread.sleep(1);
		}
		assertTrue(between);
		assertEquals(6 * 8 - 1, freddie.y);
		// With the key already released, later paints must not start a second move.
		Thread.sleep(100);
		assertEquals(6 * 8 - 1, freddie.y);
		assertEquals(0, freddie.x);
	}

	@Test
	public void solvingLevel1LoadsLevel2AndSavesTheProgress() throws Exception {
		game.newGame();
		game.walk("uuuuuuu rrrrrrr");
		game.waitFor("level 2", () -> game.board.level == 2 && game.engine.screen == 3);

		assertEquals(2, game.board.unlockedLevel);
		// Clearing the field proves loadGame reads the value back from the record store.
		game.board.unlockedLevel = 0;
		assertTrue(game.midlet.loadGame());
		assertEquals(2, game.board.unlockedLevel);
	}

	@Test
	public void aBlockIsPickedMovedAndUndoneAnd9GoesBackToFreddie() throws Exception {
		game.startLevel(2);
		game.play("suus");
		assertEquals(4, game.board.cursor);
		assertEquals(4, game.board.currentPiece);
		assertTrue(game.engine.placingMode);

		game.play("u");
		assertEquals("0,2", game.at(4));
		assertTrue(game.cell(4).selected);
		game.play("f");
		assertEquals(1, game.board.cursor);
		game.play("u");
		assertEquals("0,6", game.at(1));

		// Undo restores boards newest first: Freddie's move, then the block's, whose sprite jumps
		// to row 3 times 8 = 24 with no Freddie offset.
		game.play("z");
		assertEquals("0,7", game.at(1));
		game.play("z");
		assertEquals("0,3", game.at(4));
		assertEquals(3 * 8, game.canvas.levelSprites[4].y);
		// History is empty now, so this undo changes nothing.
		game.play("z");
		assertEquals("0,3", game.at(4));
	}

	@Test
	public void restartLevelPutsEveryPieceBack() throws Exception {
		game.newGame();
		game.play("rr");
		game.play("m");
		game.play("ds");
		game.waitFor("the level", () -> game.engine.screen == 3);
		assertFalse(game.engine.menuOpen);
		assertEquals("0,7", game.at(1));
		assertEquals(1, game.board.level);
	}

	@Test
	public void freddieMayEnterFreeTilesCakesAndTheExitOnly() throws Exception {
		game.startLevel(4);
		game.play("rd");
		assertEquals("7,7", game.at(1));
		game.play("u");
		assertEquals("7,7", game.at(1));
		game.play("lllll uu");
		assertEquals("2,6", game.at(1));
		assertTrue(game.cell(2).empty);

		game.play("dll");
		assertTrue(game.cell(3).eaten);
		assertFalse(game.board.hasCakes);
		assertEquals(3, game.board.cakeSprite);
		game.walk("uuuuuuu");
		assertEquals("0,0", game.at(1));
		assertFalse(game.cell(0).empty);
		// No cake is left, so by refresh the exit can only be blocked because a switch is still
		// free.
		assertTrue(game.cell(0).blocked);
		Thread.sleep(100);
		assertEquals(3, game.engine.screen);
		assertFalse(game.engine.solving);
	}

	@Test
	public void aBlockMayEnterFreeTilesAndSwitchesOnly() throws Exception {
		game.startLevel(3);
		game.play("sdds");
		assertEquals(5, game.board.cursor);
		game.play("d");
		assertEquals("3,6", game.at(5));
		// Only the first right is taken; the second is refused.
		game.play("rr");
		assertEquals("4,6", game.at(5));

		game.play("luu");
		assertEquals("3,4", game.at(5));
		// The block now covers switch 2, which then counts as pressed, yet the exit stays blocked.
		assertFalse(game.cell(2).empty);
		assertTrue(game.cell(0).blocked);

		game.play("f sds dd r");
		assertEquals("1,4", game.at(4));
		// Three ups take the block from row 4 to row 1; the fourth is refused.
		game.play("luuuu");
		assertEquals("0,1", game.at(4));
	}

	@Test
	public void solvingTheLastLevelsEndsWithTheBanner() throws Exception {
		game.startLevel(2);
		game.walk("suus u f sus u f rrrrrrr uuuuuuu");
		game.waitFor("level 3", () -> game.board.level == 3 && game.engine.screen == 3);
		game.walk("rrrrrrr ddddddd slsuu");
		game.waitFor("level 4", () -> game.board.level == 4 && game.engine.screen == 3);
		game.walk("lllllll uuuuuuu sdsdd");
		game.waitFor("the ending", () -> game.engine.screen == 7);
		game.waitFor("the banner", () -> game.canvas.endBannerSprite.visible);
	}

	@Test
	public void theExitWarnsWhileACakeIsLeft() throws Exception {
		game.newGame();
		// This route reaches the exit with a cake left, so a message shows instead of the level
		// being solved.
		game.play("rrrrrrr uuuuuuu");
		assertEquals("7,0", game.at(1));
		assertTrue(game.engine.messageShown);
		assertTrue(game.canvas.dialogBox.isShowing());
		assertFalse(game.engine.solving);
	}
}
