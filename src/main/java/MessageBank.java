import java.io.InputStream;
import java.util.Vector;

/**
 * The hints, read from /<resourceDir>/messages.txt. Each line holds fields separated by '|': the
 * first line the default delay (in moves) and the default text, every later line a position hint
 * as level, column, row, delay and text.
 */
public class MessageBank {
	public String defaultText;
	public int defaultDelay;

	private Vector hints = new Vector();

	public MessageBank(String resourceDir) {
		Vector lines = readLines("/" + resourceDir + "/messages.txt");
		for (int i = 0; i < lines.size(); i++) {
			Vector fields = split((String)lines.elementAt(i), '|');
			if (i == 0) {
				defaultDelay = Integer.parseInt((String)fields.elementAt(0));
				defaultText = (String)fields.elementAt(1);
			}
			else {
				hints.addElement(fields);
			}
		}
	}

	public int find(int level, int col, int row) {
		for (int i = 0; i < hints.size(); i++) {
			if (field(i, 0) == level && field(i, 1) == col && field(i, 2) == row) {
				return i;
			}
		}
		return -1;
	}

	public String getText(int i) {
		return (String)((Vector)hints.elementAt(i)).elementAt(4);
	}

	public int getDelay(int i) {
		return field(i, 3);
	}

	private int field(int i, int n) {
		return Integer.parseInt((String)((Vector)hints.elementAt(i)).elementAt(n));
	}

	/**
	 * The non-empty lines of a text resource of the jar; none when it is missing.
	 */
	public static Vector readLines(String path) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = MessageBank.class.getResourceAsStream(path);
			int c;
			while ((c = in.read()) != -1) {
				text.append((char)c);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("MB " + e);
		}

		Vector lines = split(text.toString(), '\n');
		for (int i = lines.size() - 1; i >= 0; i--) {
			String line = ((String)lines.elementAt(i)).trim();
			if (line.length() == 0) {
				lines.removeElementAt(i);
			}
			else {
				lines.setElementAt(line, i);
			}
		}
		return lines;
	}

	public static Vector split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = s.indexOf(separator); i != -1; i = s.indexOf(separator, start)) {
			parts.addElement(s.substring(start, i));
			start = i + 1;
		}
		parts.addElement(s.substring(start));
		return parts;
	}
}
