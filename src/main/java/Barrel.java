/**
 * An orc of the level, drawn with orc.frm. States: 0 patrols, 1 waits at a turn, 2 has turned on
 * the player and strikes or shoots after attackDelay, 3 strikes, 7 dies, 8 is dead and not drawn.
 * kind 0 fights with a sword, any other kind is an archer. flagLow starts him facing left;
 * flagHigh keeps him on guard where he stands instead of patrolling.
 */
public class Barrel extends Orc {
    public static int[] offsets;
    public static byte[] data;
    public static Sprite orc;

    public int homeX, homeY;
    public int kind;
    public int minX, maxX;
    public int waitTime, attackDelay;
    public boolean flagLow, flagHigh;
    public int timer;

    public Barrel() {
        super.offsets = offsets;
        super.data = data;
        sprite = orc;
    }

    public void reset() {
        x = homeX;
        y = homeY;
        timer = 0;
        facing = flagLow ? 1 : 0;
        setState(flagHigh ? 1 : 0, flagHigh ? 0 : 1);
    }

    public void update() {
        Archive p = Canvas.game.player;
        int dx = p.x - x;
        // he sees a player who is not hidden, on his level and within 80 px
        boolean near = p.state != 13 && p.state != 20 && p.state != 21 && dx > -80 && dx < 80 && p.y - y > -24 && p.y - y < 24;
        // orcs are twice as fast on expert
        int speed = Canvas.difficulty == 0 ? 1 : 2;
        super.update();

        switch (state) {
            case 0:
                x += facing == 0 ? speed : -speed;
                if (x <= minX || x >= maxX) {
                    x = x <= minX ? minX : maxX;
                    timer = 0;
                    setState(1, 0);
                }
                break;
            case 1:
                if (++timer > waitTime && !flagHigh) {
                    facing = 1 - facing;
                    setState(0, 1);
                }
                break;
            case 2:
                if (!near) {
                    setState(flagHigh ? 1 : 0, flagHigh ? 0 : 1);
                    return;
                }
                facing = dx < 0 ? 1 : 0;
                if (kind == 0 && (dx > 20 || dx < -20) && x + speed < maxX && x - speed > minX) {
                    x += facing == 0 ? speed : -speed;
                }
                if (++timer > attackDelay) {
                    timer = 0;
                    if (kind != 0) {
                        Canvas.game.addFire(x, y - 20, facing);
                    } else if (dx < 24 && dx > -24) {
                        Canvas.vibrate();
                        p.hurt(x, 1);
                    }
                    setState(3, 2);
                }
                return;
            case 3:
                if (animationDone) {
                    setState(2, 0);
                }
                return;
            case 7:
                if (animationDone) {
                    state = 8;
                }
                return;
            default:
                return;
        }
        if (near) {
            timer = 0;
            setState(2, 0);
        }
    }

    // killed by a blow, a boulder or flames
    public void destroy() {
        if (state < 7) {
            setState(7, 3);
        }
    }
}
