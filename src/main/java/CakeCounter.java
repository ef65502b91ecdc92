import javax.microedition.lcdui.Image;

/**
 * A sprite that shows a number as its frame and keeps that number in count.
 */
public class CakeCounter extends AnimatedSprite {
	public int count;

	public CakeCounter(Image image, int frames) {
		super(image, frames);
	}

	public void setValue(int v) {
		count = v;
		super.setValue(v);
	}
}
