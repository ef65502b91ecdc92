import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of columns by rows cells, each painted with the tile of the image that its map entry
 * numbers (tiles counted left to right, then top to bottom).
 */
public class TileMap extends AnimatedSprite {
	private byte[] map;
	private int columns, rows;

	public TileMap(Image image, int tileWidth, int tileHeight, byte[] map, int columns, int rows) {
		super(image, 0, 0, tileWidth, tileHeight, 1, 1);
		this.map = map;
		this.columns = columns;
		this.rows = rows;
	}

	public void paint(Graphics g, int ox, int oy) {
		if (!visible) {
			return;
		}
		int perRow = image.getWidth() / frameWidth;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int tile = map[r * columns + c];
				srcX = (tile % perRow) * frameWidth;
				srcY = (tile / perRow) * frameHeight;
				super.paint(g, ox + c * frameWidth, oy + r * frameHeight);
			}
		}
	}
}
