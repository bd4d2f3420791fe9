/**
 * An actor that plays animations from a pack of anims.pk. As a plain Orc it is one of a level's
 * boulders; the player, the orcs, the triggers and the effects extend it. A pack is a short
 * count, that many short offsets into its data, a short data length and the data. Each animation
 * is a frame count, the ticks each frame shows, then the frame indices; it loops, and
 * animationDone is set once it has played through.
 */
public class Orc {
    public static int[] packOffsets;
    public static byte[] packData;
    public static Sprite aragorn;

    // this actor's pack
    public int[] offsets;
    public byte[] data;
    public Sprite sprite;

    public int x, y;
    public int state;
    public int anim, step;
    public boolean animationDone;
    public int platform;
    // 0 faces right, 1 left
    public int facing;

    /**
     * Reads the next pack of the open anims.pk into packOffsets and packData.
     */
    public static void openPack() {
        int i;
        packOffsets = new int[Canvas.readShort()];
        for (i = 0; i < packOffsets.length; i++) {
            packOffsets[i] = Canvas.readShort();
        }
        packData = new byte[Canvas.readShort()];
        Canvas.readBytes(packData, 0, packData.length);
    }

    // An actor with no pack of its own takes the current one, as Level sets it for boulders.
    public void read() {
        if (offsets == null) {
            offsets = packOffsets;
            data = packData;
        }
        x = Canvas.readShort();
        y = Canvas.readShort();
        platform = findPlatform(x, y, true);
    }

    /**
     * With exact set, the platform whose top is at y; otherwise the nearest one at or below y.
     * Either way x must lie on it. -1 when there is none.
     */
    public int findPlatform(int px, int py, boolean exact) {
        int i, top;
        int found = -1;
        short[] p = Canvas.game.platforms;
        for (i = 0; i < Canvas.game.platformCount; i++) {
            top = p[i * 3];
            if (px < p[i * 3 + 1] || px > p[i * 3 + 2]) {
                continue;
            }
            if (exact ? top == py : top >= py && (found == -1 || top < p[found * 3])) {
                found = i;
            }
        }
        return found;
    }

    public void setState(int newState, int newAnim) {
        state = newState;
        anim = newAnim;
        step = 0;
        animationDone = false;
    }

    public void update() {
        int o = offsets[anim];
        if (++step >= data[o] * data[o + 1]) {
            step = 0;
            animationDone = true;
        }
    }

    // the frame stands on x, y, centred on x
    public void draw() {
        int o = offsets[anim];
        int frame = data[o + 2 + step / data[o + 1]];
        int w = sprite.widths[frame] / 2;
        sprite.draw(frame, x - Canvas.game.cameraX + (facing == 0 ? -w : w), y - Canvas.game.cameraY - sprite.heights[frame], facing);
    }
}
