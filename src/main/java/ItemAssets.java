/**
 * A trigger of the level. States: 0 a barrel, 1 a closed door, 2 a potion of life, 3 a potion
 * that gives an elf cloak, 4 gone, 5 a lever, 6 a closed gate, 7 an open gate, 8 an open door,
 * 9 a pulled lever, 15 a door with no platform, which stays shut. A barrel's contents are 0
 * nothing, 1 and 2 the potions and 3 flames; a lever's target is its gate. Each state plays the
 * animation of its number.
 */
public class ItemAssets extends Orc {
    public static int[] offsets;
    public static byte[] data;

    public int contents;
    public int target;
    public int initialState = -1;

    public ItemAssets() {
        super.offsets = offsets;
        super.data = data;
        sprite = Canvas.sprites[7];
    }

    // opened gates and pulled levers stay so after a respawn
    public void reset(boolean full) {
        if (initialState == -1) {
            initialState = state;
        }
        if (full || state != 7 && state != 9) {
            state = initialState;
        }
    }

    public void restart() {
        setState(state, state);
    }

    // the player takes a potion he touches
    public void update() {
        Archive p = Canvas.game.player;
        super.update();
        if ((state == 2 || state == 3) && p.x - x < 12 && x - p.x < 12 && p.y - y < 24 && y - p.y < 24) {
            if (state == 2) {
                p.health = 3;
            } else if (p.cloaks < 2) {
                p.cloaks++;
            }
            setState(4, 4);
        }
    }

    // a blow breaks a barrel; 2 opens a door or pulls a lever, whose gate the camera then shows
    public void use() {
        Archive p = Canvas.game.player;
        switch (state) {
            case 0:
                if (contents == 3) {
                    Canvas.game.spawnEffect(x, y, 0, null);
                }
                state = contents == 1 || contents == 2 ? contents + 1 : 4;
                break;
            case 1:
                state = 8;
                break;
            case 5:
                state = 9;
                Canvas.game.triggers[target].setState(7, 7);
                p.focusTrigger = target;
                p.timer = 0;
                p.setState(23, 0);
                break;
        }
        setState(state, state);
    }

    // barrels, potions and levers stand behind the player, doors and gates in front of him
    public void draw() {
        if (state == 0 || state == 2 || state == 3 || state == 5 || state == 9) {
            super.draw();
        }
    }

    public void drawOverlay() {
        if (state == 1 || state == 6 || state == 7 || state == 8 || state == 15) {
            super.draw();
        }
    }
}
