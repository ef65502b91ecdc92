import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The sprites of one screen, painted in the order they were appended.
 */
public class SpriteList {
	private Vector sprites = new Vector();

	public void append(AnimatedSprite sprite) {
		sprites.addElement(sprite);
	}

	public void remove(int i) {
		sprites.removeElementAt(i);
	}

	public int size() {
		return sprites.size();
	}

	public void paint(Graphics g, int x, int y) {
		for (int i = 0; i < sprites.size(); i++) {
			((AnimatedSprite)sprites.elementAt(i)).paint(g, x, y);
		}
	}
}
