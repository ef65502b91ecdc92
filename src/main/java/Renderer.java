import java.util.Vector;

/**
 * The board: the pieces of the level being played, and the rules of every move. Levels come from
 * /<resourceDir>/levels.txt, one line a level, its pieces "type,shape,col,row" separated by spaces,
 * the exit first. Directions are 1 up, 2 down, 3 left and 4 right.
 */
public class Renderer {
	public int level;
	public int unlockedLevel;
	public Vector cells = new Vector();
	public int width = 8;
	public int height = 8;

	public int cursor;
	public int selectedCell;
	public int playerPiece;
	public int currentPiece;
	public int cakeSprite;

	public boolean busy;
	public boolean canMove;
	public boolean hasCakes;

	private GameEngine engine;
	private GameCanvas canvas;
	private Vector levels;
	private Vector history = new Vector();

	public Renderer(GameEngine engine, GameCanvas canvas) {
		this.engine = engine;
		this.canvas = canvas;
		levels = MessageBank.readLines("/" + canvas.resourceDir + "/levels.txt");
	}

	public void loadLevel(int n) {
		cells = new Vector();
		cakeSprite = -1;
		Vector pieces = MessageBank.split((String)levels.elementAt(n - 1), ' ');
		for (int i = 0; i < pieces.size(); i++) {
			Vector f = MessageBank.split((String)pieces.elementAt(i), ',');
			int type = Integer.parseInt((String)f.elementAt(0));
			int shape = Integer.parseInt((String)f.elementAt(1));
			cells.addElement(new Cell(type, shape, Integer.parseInt((String)f.elementAt(2)),
				Integer.parseInt((String)f.elementAt(3)), pieceWidth(shape), pieceHeight(shape)));
			if (type == 10) {
				playerPiece = i;
			}
			if (type == 14 && cakeSprite == -1) {
				cakeSprite = i;
			}
		}
		cursor = currentPiece = selectedCell = playerPiece;

		canvas.loadLevelSprites(cells, width, height, n);
		toggleMode();

		engine.solving = false;
		engine.messageShown = false;
		engine.placingMode = true;
		engine.removingMode = false;
		engine.hintsEnabled = true;
		engine.hintTimer = engine.messages.defaultDelay;
		history.removeAllElements();
		refresh();
	}

	public Cell getCell(int i) {
		return (Cell)cells.elementAt(i);
	}

	public Cell getCursorCell() {
		return getCell(cursor);
	}

	public Cell getSelectedCell() {
		return getCell(selectedCell);
	}

	public int pieceWidth(int shape) {
		return canvas.shapeRects[shape][2] / 8;
	}

	public int pieceHeight(int shape) {
		return canvas.shapeRects[shape][3] / 8;
	}

	/**
	 * Piece i may move one tile that way now. When Freddie's way is shut he bounces, or falls at
	 * the board's edge.
	 */
	public boolean canMoveTo(int dir, int i) {
		if (canvas.levelSprites[i].moving) {
			return false;
		}
		if (allowed(dir, i)) {
			return true;
		}
		if (i == playerPiece) {
			Cell c = getCell(i);
			int col = c.col + dx(dir);
			int row = c.row + dy(dir);
			if (col < 0 || row < 0 || col >= width || row >= height) {
				engine.startFall(dir);
			}
			else {
				engine.startBounce(dir);
			}
		}
		return false;
	}

	public void applyMove(int dir) {
		remember();
		Cell c = getCursorCell();
		c.col = c.x = c.col + dx(dir);
		c.row = c.y = c.row + dy(dir);
		canvas.levelSprites[cursor].moveTo(c.x * 8, spriteY(cursor));

		if (cursor == playerPiece) {
			for (int i = 0; i < cells.size(); i++) {
				Cell cake = getCell(i);
				if (cake.type == 14 && !cake.eaten && covers(cake, c.col, c.row, 1, 1)) {
					cake.eaten = true;
					canvas.levelSprites[i].setVisible(false);
					cakeSprite = i;
				}
			}
		}
		c.selected = true;
		refresh();
	}

	public void clearSelection() {
		for (int i = 0; i < cells.size(); i++) {
			getCell(i).selected = false;
		}
	}

	public boolean isBlocked(int dir) {
		return !allowed(dir, cursor);
	}

	/**
	 * Works out what each piece may do now, which pieces share a tile, the switches and the exit.
	 */
	public void refresh() {
		hasCakes = false;
		canMove = false;
		busy = false;
		boolean pressed = true;
		for (int i = 0; i < cells.size(); i++) {
			Cell c = getCell(i);
			c.canMoveUp = allowed(1, i);
			c.canMoveDown = allowed(2, i);
			c.canMoveLeft = allowed(3, i);
			c.canMoveRight = allowed(4, i);
			c.enabled = c.canMoveUp || c.canMoveDown || c.canMoveLeft || c.canMoveRight;
			c.empty = c.eaten || !shared(i);

			if (c.type == 13) {
				canvas.levelSprites[i].setFrame(c.empty ? 0 : 1);
				pressed = pressed && !c.empty;
			}
			hasCakes = hasCakes || (c.type == 14 && !c.eaten);
			canMove = canMove || (c.selectable && i != playerPiece);
			busy = busy || canvas.levelSprites[i].moving;
		}
		getCell(0).blocked = hasCakes || !pressed;
	}

	/**
	 * Moves the cursor to the nearest selectable piece that way, if there is one.
	 */
	public void pushCell(int dir) {
		Cell from = getCursorCell();
		int nearest = -1;
		int distance = 0;
		for (int i = 0; i < cells.size(); i++) {
			Cell c = getCell(i);
			int along = (c.col - from.col) * dx(dir) + (c.row - from.row) * dy(dir);
			int d = Math.abs(c.col - from.col) + Math.abs(c.row - from.row);
			if (c.selectable && along > 0 && (nearest == -1 || d < distance)) {
				nearest = i;
				distance = d;
			}
		}
		if (nearest != -1) {
			cursor = nearest;
			toggleMode();
		}
	}

	/**
	 * Makes the cursor piece the current one and gives its outline: for each of its tiles, [column]
	 * [row][up, down, left, right] is 1 where that edge lies on the piece's border.
	 */
	public int[][][] toggleMode() {
		currentPiece = cursor;
		Cell c = getCell(cursor);
		int w = pieceWidth(c.shape);
		int h = pieceHeight(c.shape);
		int[][][] flags = new int[w][h][4];
		for (int col = 0; col < w; col++) {
			for (int row = 0; row < h; row++) {
				flags[col][row][0] = row == 0 ? 1 : 0;
				flags[col][row][1] = row == h - 1 ? 1 : 0;
				flags[col][row][2] = col == 0 ? 1 : 0;
				flags[col][row][3] = col == w - 1 ? 1 : 0;
			}
		}
		canvas.cursorFlags = flags;
		return flags;
	}

	public void undo() {
		if (history.size() == 0) {
			return;
		}
		int[] board = (int[])history.lastElement();
		history.removeElementAt(history.size() - 1);
		for (int i = 0; i < cells.size(); i++) {
			Cell c = getCell(i);
			c.col = c.x = board[3 * i];
			c.row = c.y = board[3 * i + 1];
			c.eaten = board[3 * i + 2] == 1;
			canvas.levelSprites[i].setPosition(c.x * 8, spriteY(i));
			canvas.levelSprites[i].setVisible(!c.eaten);
		}
		refresh();
	}

	public void setAnimating(boolean on) {
		engine.animState = on ? 0 : 21;
	}

	/**
	 * Moves on to the next level; true when that was the last one.
	 */
	public boolean isSolved() {
		level++;
		return level > levels.size();
	}

	private void remember() {
		int[] board = new int[3 * cells.size()];
		for (int i = 0; i < cells.size(); i++) {
			Cell c = getCell(i);
			board[3 * i] = c.col;
			board[3 * i + 1] = c.row;
			board[3 * i + 2] = c.eaten ? 1 : 0;
		}
		history.addElement(board);
	}

	/**
	 * Piece i may stand one tile that way: inside the board, Freddie on free tiles, cakes and the
	 * exit, a block on free tiles and switches. Nothing else moves.
	 */
	private boolean allowed(int dir, int i) {
		Cell c = getCell(i);
		int col = c.col + dx(dir);
		int row = c.row + dy(dir);
		int w = pieceWidth(c.shape);
		int h = pieceHeight(c.shape);
		if (!c.selectable || col < 0 || row < 0 || col + w > width || row + h > height) {
			return false;
		}
		for (int j = 0; j < cells.size(); j++) {
			Cell other = getCell(j);
			if (j != i && !other.eaten && covers(other, col, row, w, h)) {
				if (c.type == 10 && other.type != 11 && other.type != 14) {
					return false;
				}
				if (c.type == 12 && other.type != 13) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Another piece that still counts shares a tile with piece i.
	 */
	private boolean shared(int i) {
		Cell c = getCell(i);
		for (int j = 0; j < cells.size(); j++) {
			if (j != i && !getCell(j).eaten && covers(getCell(j), c.col, c.row, pieceWidth(c.shape), pieceHeight(c.shape))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Piece c covers a tile of the w by h area at (col, row).
	 */
	private boolean covers(Cell c, int col, int row, int w, int h) {
		return c.col < col + w && col < c.col + pieceWidth(c.shape) && c.row < row + h && row < c.row + pieceHeight(c.shape);
	}

	private int spriteY(int i) {
		return getCell(i).y * 8 - (i == playerPiece ? 1 : 0);
	}

	private int dx(int dir) {
		return dir == 3 ? -1 : dir == 4 ? 1 : 0;
	}

	private int dy(int dir) {
		return dir == 1 ? -1 : dir == 2 ? 1 : 0;
	}
}
