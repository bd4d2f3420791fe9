import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A set of frames read from a .frm file or from the open sprites.pk: a short frame count, then
 * per frame a short y offset, a short length and that many bytes of PNG. The tile sets use the
 * same layout and are decoded one frame at a time.
 */
public class Sprite {
    public int frameCount;
    public int[] widths, heights, frameOffsets;
    public Image[] frames;
    /**
     * Set for the frames the menus keep for the whole run.
     */
    public boolean persistent;

    // null reads from the resource that is already open and leaves it open
    public void loadFrames(String name) {
        int i;
        loadMap(name);
        for (i = 0; i < frameCount; i++) {
            decodeFrame(i);
        }
        if (name != null) {
            Canvas.closeResource();
        }
    }

    public void loadImage(String name) {
        frameCount = 1;
        frames = new Image[1];
        frameOffsets = new int[1];
        try {
            frames[0] = Image.createImage("/" + name);
        } catch (Exception ex) {
        }
        widths = new int[] {frames[0].getWidth()};
        heights = new int[] {frames[0].getHeight()};
    }

    // opens the file and reads the frame count; decodeFrame reads the frames in order
    public void loadMap(String name) {
        if (name != null) {
            Canvas.openResource(name);
        }
        frameCount = Canvas.readShort();
        frames = new Image[frameCount];
        widths = new int[frameCount];
        heights = new int[frameCount];
        frameOffsets = new int[frameCount];
    }

    public void decodeFrame(int idx) {
        frameOffsets[idx] = Canvas.readShort();
        byte[] png = new byte[Canvas.readShort()];
        Canvas.readBytes(png, 0, png.length);
        frames[idx] = Image.createImage(png, 0, png.length);
        widths[idx] = frames[idx].getWidth();
        heights[idx] = frames[idx].getHeight();
    }

    /**
     * Draws a frame with its top left at x, y plus its offset. A flip of 1 mirrors it and makes x
     * its right edge.
     */
    public void draw(int frame, int x, int y, int flip) {
        Graphics g = Canvas.graphics;
        y += frameOffsets[frame];
        if (flip == 0) {
            g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(frames[frame], 0, 0, widths[frame], heights[frame], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x - widths[frame], y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // centred on x, y
    public void drawFrame(int frame, int x, int y, int flip) {
        draw(frame, x - widths[frame] / 2 + (flip == 0 ? 0 : widths[frame]), y - heights[frame] / 2, flip);
    }

    public void drawAt(int x, int y, int flip) {
        draw(0, x, y, flip);
    }

    public void drawTile(int idx, int x, int y) {
        Canvas.graphics.drawImage(frames[idx], x, y, Graphics.TOP | Graphics.LEFT);
    }

    // the sky shows through the tile, fixed to the view
    public void drawSpecialTile(int idx, int x, int y) {
        Graphics g = Canvas.graphics;
        g.clipRect(x, y, 16, 24);
        g.drawImage(Canvas.game.image, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 146);
    }
}
