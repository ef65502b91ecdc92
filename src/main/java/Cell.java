/**
 * One piece of a level: Freddie (type 10), the exit (11), a block (12), a switch (13) or a cake
 * (14). It covers its tiles from (col, row); x and y hold the same tile for its sprite and arrows.
 */
public class Cell {
	public int type;
	public int shape;
	public int x, y;
	public int col, row;

	// [column][row]: 1 to 4 on the tile that carries the up, down, left or right arrow
	public int[][] layout;

	public boolean selected;
	public boolean enabled;
	public boolean selectable;
	public boolean empty;
	public boolean blocked;
	public boolean eaten;
	public boolean canMoveUp, canMoveDown, canMoveLeft, canMoveRight;

	public Cell(int type, int shape, int col, int row, int width, int height) {
		this.type = type;
		this.shape = shape;
		this.col = x = col;
		this.row = y = row;
		selectable = type == 10 || type == 12;
		layout = new int[width][height];
		if (type == 12) {
			mark(1, 0, 0, 1, 0, width / 2);
			mark(2, 0, height - 1, 1, 0, (width - 1) / 2);
			mark(3, 0, 0, 0, 1, (height - 1) / 2);
			mark(4, width - 1, 0, 0, 1, height / 2);
		}
	}

	/**
	 * Puts the arrow on the first free tile of one edge, the tiles from (c, r) along (dc, dr),
	 * looking from tile start onwards.
	 */
	private void mark(int arrow, int c, int r, int dc, int dr, int start) {
		int n = dc * layout.length + dr * layout[0].length;
		for (int k = 0; k < n; k++) {
			int t = (start + k) % n;
			if (layout[c + dc * t][r + dr * t] == 0) {
				layout[c + dc * t][r + dr * t] = arrow;
				return;
			}
		}
	}
}
