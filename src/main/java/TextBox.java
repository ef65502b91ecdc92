import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game dialog: a box that wraps its text by words to the width inside its margin, and shows
 * it a page at a time, each page as many lines as fit the height inside the margin.
 */
public class TextBox {
	private Font font;
	private int margin;
	private Vector lines = new Vector();
	private int x, y, w, h;
	private int page, pageLines;
	private boolean showing;

	public TextBox(Font font, int margin) {
		this.font = font;
		this.margin = margin;
	}

	public void show(String text, int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		pageLines = Math.max(1, (h - 2 * margin) / font.getHeight());

		lines.removeAllElements();
		String line = "";
		Vector words = MessageBank.split(text, ' ');
		for (int i = 0; i < words.size(); i++) {
			String word = (String)words.elementAt(i);
			if (word.length() == 0) {
				continue;
			}
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(longer) > w - 2 * margin) {
				lines.addElement(line);
				longer = word;
			}
			line = longer;
		}
		lines.addElement(line);

		page = 0;
		showing = true;
	}

	public boolean isShowing() {
		return showing;
	}

	public boolean hasNext() {
		return showing && (page + 1) * pageLines < lines.size();
	}

	public void advance() {
		if (hasNext()) {
			page++;
		}
	}

	public void close() {
		showing = false;
	}

	public void paint(Graphics g) {
		if (!showing) {
			return;
		}
		g.setClip(x, y, w, h);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x, y, w - 1, h - 1);
		g.setFont(font);
		for (int i = 0; i < pageLines && page * pageLines + i < lines.size(); i++) {
			g.drawString((String)lines.elementAt(page * pageLines + i), x + margin, y + margin + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}
}
