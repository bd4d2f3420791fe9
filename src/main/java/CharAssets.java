/**
 * An effect of the pool: anim 0 flames, which burn the player and the orcs they touch, 1 a
 * checkpoint's glow, drawn over the scenery. state 0 is a free entry; an effect ends after its
 * animation has played once.
 */
public class CharAssets extends Orc {
    public static int[] offsets;
    public static byte[] data;

    public CharAssets() {
        super.offsets = offsets;
        super.data = data;
        sprite = Canvas.sprites[3];
    }

    public void start(int effect, Orc o) {
        setState(1, effect);
    }

    public void restart() {
        state = 0;
    }

    public void update() {
        int i;
        Level l = Canvas.game;
        if (state == 0) {
            return;
        }
        super.update();
        if (animationDone) {
            state = 0;
            return;
        }
        if (anim == 0) {
            if (l.player.x - x < 14 && x - l.player.x < 14 && l.player.y - y < 20 && y - l.player.y < 20) {
                l.player.hurt(x, 1);
            }
            for (i = 0; i < l.barrelCount; i++) {
                if (l.barrels[i].x - x < 14 && x - l.barrels[i].x < 14 && l.barrels[i].y - y < 20 && y - l.barrels[i].y < 20) {
                    l.barrels[i].destroy();
                }
            }
        }
    }

    public void draw() {
        if (state != 0 && anim != 1) {
            super.draw();
        }
    }

    public void drawOverlay() {
        if (state != 0 && anim == 1) {
            super.draw();
        }
    }
}
