/*
 * Checks the hint dialog of level 1: a position hint on its tile, paging and closing by key, and
 * the default text after its delay.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DialogTest {
	private Game game;

	@Before
	public void startLevel1() throws Exception {
		game = Game.started();
		game.newGame();
	}

	@After
	public void quit() {
		game.quit();
	}

	@Test
	public void aHintShowsOnItsTile() throws Exception {
		game.play("u");
		assertFalse(game.engine.messageShown);
		// The second up lands on 0,5, a tile with its own hint line.
		game.play("u");
		assertEquals("0,5", game.at(1));
		assertTrue(game.engine.messageShown);
		assertTrue(game.canvas.dialogBox.isShowing());
		assertEquals(game.engine.messages.find(1, 0, 5), game.engine.hintIndex);
		assertEquals(game.engine.messages.getDelay(0), game.engine.hintTimer);
	}

	@Test
	public void aLongTextPagesWithUpAndClosesWithDownSelectOrBack() throws Exception {
		game.play("uu");
		int pages = 1;
		// While pages are left, up turns the page instead of moving Freddie.
		while (game.canvas.dialogBox.hasNext()) {
			game.play("u");
			pages++;
		}
		assertTrue(pages > 1);
		assertEquals("0,5", game.at(1));

		// Down closes the box, but messageShown holds, so the next up leaves Freddie put until
		// select clears it.
		game.play("d");
		assertFalse(game.canvas.dialogBox.isShowing());
		game.play("u");
		assertEquals("0,5", game.at(1));
		game.play("s");
		assertFalse(game.engine.messageShown);
		game.play("u");
		assertEquals("0,4", game.at(1));

		game.play("uuuu rrr");
		assertTrue(game.canvas.dialogBox.isShowing());
		game.play("b");
		assertFalse(game.canvas.dialogBox.isShowing());
		assertTrue(game.engine.messageShown);
		game.play("b");
		assertFalse(game.engine.messageShown);
	}

	@Test
	public void theDefaultTextShowsAfterItsDelayInMoves() throws Exception {
		int delay = game.engine.messages.defaultDelay;
		// Alternating right and left steps Freddie between two tiles; with a delay of 3, moves 1
		// and 2 show nothing and move 3 shows the text.
		for (int i = 1; i < delay; i++) {
			game.play(i % 2 == 1 ? "r" : "l");
			assertFalse(game.engine.messageShown);
		}
		game.play(delay % 2 == 1 ? "r" : "l");
		assertTrue(game.engine.messageShown);
		assertTrue(game.canvas.dialogBox.isShowing());
		// -1 is what find returns when no hint matches.
		assertEquals(-1, game.engine.hintIndex);
		assertEquals(delay, game.engine.hintTimer);
	}
}
