import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite cut from an image: its frames are stacked top to bottom, either over the whole image or
 * inside one rectangle of a larger image. Nothing else drives it, so each paint advances its move
 * (speed pixels towards the target of moveTo) and its animation (one frame every frameDelay paints).
 */
public class AnimatedSprite {
	public boolean moving;
	public boolean playing;
	public int speed;

	protected Image image;
	protected int srcX, srcY;
	protected int frameWidth, frameHeight;
	protected int frames;
	protected int frameDelay;
	protected int x, y;
	protected boolean visible;

	private int targetX, targetY;
	private int frame, firstFrame, lastFrame;
	private int delayCount;
	private boolean looping;

	public AnimatedSprite(Image image, int frames) {
		this(image, frames, 1, 2);
	}

	public AnimatedSprite(Image image, int frames, int frameDelay, int speed) {
		this(image, 0, 0, image.getWidth(), image.getHeight(), frames, frameDelay);
		this.speed = speed;
	}

	public AnimatedSprite(Image image, int x, int y, int w, int h, int frames, int frameDelay) {
		this.image = image;
		srcX = x;
		srcY = y;
		frameWidth = w;
		frameHeight = h / frames;
		this.frames = frames;
		this.frameDelay = frameDelay;
		speed = 2;
	}

	public void setPosition(int x, int y) {
		this.x = targetX = x;
		this.y = targetY = y;
		moving = false;
	}

	public void moveTo(int x, int y) {
		targetX = x;
		targetY = y;
		moving = true;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFrame(int n) {
		setFrameRange(n, n);
	}

	public void setFrameRange(int first, int last) {
		frame = firstFrame = first;
		lastFrame = last;
		looping = true;
		playing = false;
		delayCount = 0;
	}

	public void play(int first, int last) {
		setFrameRange(first, last);
		looping = false;
		playing = first < last;
	}

	public void setValue(int v) {
		setFrame(Math.max(0, Math.min(v, frames - 1)));
	}

	public void paint(Graphics g, int ox, int oy) {
		if (visible) {
			int cx = g.getClipX(), cy = g.getClipY();
			int cw = g.getClipWidth(), ch = g.getClipHeight();

			g.clipRect(ox + x, oy + y, frameWidth, frameHeight);
			g.drawImage(image, ox + x - srcX, oy + y - srcY - frame * frameHeight, Graphics.LEFT | Graphics.TOP);
			g.setClip(cx, cy, cw, ch);
		}
		if (moving) {
			x += step(targetX - x);
			y += step(targetY - y);
			moving = x != targetX || y != targetY;
		}
		if (++delayCount >= frameDelay) {
			delayCount = 0;
			if (frame < lastFrame) {
				frame++;
			}
			else if (looping) {
				frame = firstFrame;
			}
			playing = !looping && frame < lastFrame;
		}
	}

	private int step(int distance) {
		return Math.max(-speed, Math.min(speed, distance));
	}
}
