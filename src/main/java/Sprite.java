import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image made from resource bytes (PNG) or cut from another Sprite. Frames are keyed by the MIDP
 * transform they are drawn with (0..7); a frame is loaded once its tile uses it and released when no
 * tile does, and the image itself goes with the last frame.
 */
public final class Sprite {
    private Image image;
    private int loadedFrames;

    public Sprite() {
    }

    public Sprite(byte[] data) {
        image = Image.createImage(data, 0, data.length);
    }

    public Sprite(Sprite source, int x, int y, int width, int height) {
        image = Image.createImage(source.image, x, y, width, height, 0);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** Only the first frame needs the bytes: the others are drawn from the same image. */
    public boolean requiresData(int frame) {
        return image == null;
    }

    public void loadFrame(byte[] data, int frame) {
        if (image == null) {
            image = Image.createImage(data, 0, data.length);
        }
        loadedFrames |= 1 << (frame & 7);
    }

    public boolean hasFrame(int frame) {
        return (loadedFrames & 1 << (frame & 7)) != 0;
    }

    public boolean hasFrames() {
        return loadedFrames != 0;
    }

    public void releaseFrame(int frame) {
        loadedFrames &= ~(1 << (frame & 7));
        if (loadedFrames == 0) {
            image = null;
        }
    }

    public void draw(Graphics g, int x, int y) {
        draw(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        draw(g, x, y, anchor, 0);
    }

    public void draw(Graphics g, int x, int y, int anchor, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform & 7, x, y, anchor);
    }

    public void paintAt(Graphics g, int x, int y, int transform) {
        draw(g, x, y, Graphics.TOP | Graphics.LEFT, transform);
    }
}
