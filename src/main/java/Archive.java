/**
 * The player, read as Canvas.player. States: 0 stands, 1 walks, 2 is in the air, 5 climbs a
 * rope, 7 attacks, 11 ducks, 12 attacks from the duck, 13 hides, 20 reached the exit, 21 dies,
 * 22 is thrown back by a blow, 23 watches triggers[focusTrigger]. His box is x-8..x+8 by
 * y-40..y, with y at his feet.
 */
public class Archive extends Orc {
    public int health, cloaks;
    // respawns since the level started
    public int lives;
    public int spawnX, spawnY, checkpointX, checkpointY;
    public int focusTrigger;
    public long startTime, lastIdleTime;
    public int timer, speedY, held, lastKeys;

    /**
     * A full reset starts the level's timer and clears the respawns and cloaks; a partial one is
     * a respawn. He comes back at the checkpoint, or at the start when there is none.
     */
    public void reset(boolean full) {
        if (full) {
            lives = 0;
            cloaks = 0;
            startTime = System.currentTimeMillis();
        } else {
            lives++;
        }
        if (checkpointX != -1) {
            x = checkpointX;
            y = checkpointY;
        } else {
            x = spawnX;
            y = spawnY;
        }
        sprite = aragorn;
        health = 3;
        facing = 0;
        speedY = 0;
        lastKeys = 0;
        setState(2, 2);
    }

    public void update() {
        Level l = Canvas.game;
        int keys = Canvas.keys;
        int pressed = keys & ~lastKeys;
        int i, rope;
        ItemAssets t;
        lastKeys = keys;
        super.update();

        switch (state) {
            case 20:
                return;
            case 21:
                if (animationDone && ++timer > 25) {
                    l.reset(false);
                }
                return;
            case 13:
            case 23:
                if (++timer > 75) {
                    setState(0, 0);
                }
                return;
            case 7:
            case 12:
                if (animationDone) {
                    setState(state == 7 ? 0 : 11, state == 7 ? 0 : 4);
                }
                return;
            case 22:
                move(facing == 0 ? -3 : 3);
                if (animationDone) {
                    setState(2, 2);
                }
                return;
            case 5:
                climb(keys);
                return;
            case 2:
                walk(keys);
                fall();
                return;
        }

        // standing, walking or ducking
        if (findPlatform(x, y, true) == -1) {
            speedY = 0;
            setState(2, 2);
            return;
        }
        if ((pressed & 64) != 0 && cloaks > 0) {
            cloaks--;
            timer = 0;
            setState(13, 9);
            return;
        }
        if ((pressed & 16) != 0) {
            strike();
            setState(state == 11 ? 12 : 7, state == 11 ? 5 : 3);
            return;
        }
        rope = ropeAt();
        if ((pressed & 1) != 0) {
            if (rope != -1 && y > l.ropes[rope * 3 + 1]) {
                x = l.ropes[rope * 3];
                setState(5, 6);
                return;
            }
            // 2 works a lever or a door in reach before it jumps
            for (i = 0; i < l.visibleTriggerCount; i++) {
                t = l.visibleTriggers[i];
                if ((t.state == 1 || t.state == 5) && t.x - x < 16 && x - t.x < 16 && t.y - y < 24 && y - t.y < 24) {
                    t.use();
                    return;
                }
            }
            speedY = -9;
            setState(2, 2);
            return;
        }
        if ((keys & 2) != 0) {
            if (rope != -1 && y < l.ropes[rope * 3 + 2]) {
                x = l.ropes[rope * 3];
                setState(5, 6);
            } else if (state != 11) {
                setState(11, 4);
            }
            return;
        }
        if (state == 11) {
            setState(0, 0);
        }
        walk(keys);
    }

    // a tap makes a small step, a held key runs
    public void walk(int keys) {
        int dir = (keys & 4) != 0 ? 1 : (keys & 8) != 0 ? 0 : -1;
        if (dir == -1) {
            held = 0;
            if (state == 1) {
                setState(0, 0);
            }
            return;
        }
        if (dir != facing) {
            held = 0;
        }
        facing = dir;
        move((++held < 6 ? 2 : 4) * (dir == 0 ? 1 : -1));
        if (state == 0) {
            setState(1, 1);
        }
    }

    public void fall() {
        short[] p = Canvas.game.platforms;
        int found = findPlatform(x, y, false);
        if (speedY < 12) {
            speedY++;
        }
        if (speedY > 0 && found != -1 && p[found * 3] <= y + speedY) {
            y = p[found * 3];
            platform = found;
            setState(0, 0);
            return;
        }
        y += speedY;
    }

    // 2 and 8 climb; 4 or 6 lets go; the rope's ends stand him on a platform
    public void climb(int keys) {
        short[] r = Canvas.game.ropes;
        int rope = ropeAt();
        if ((keys & 12) != 0 || rope == -1) {
            speedY = 0;
            setState(2, 2);
            return;
        }
        if ((keys & 3) == 0) {
            return;
        }
        y += (keys & 1) != 0 ? -2 : 2;
        if (y < r[rope * 3 + 1]) {
            y = r[rope * 3 + 1];
        }
        if (y > r[rope * 3 + 2]) {
            y = r[rope * 3 + 2];
        }
        if (findPlatform(x, y, true) != -1) {
            setState(0, 0);
        }
    }

    public int ropeAt() {
        int i;
        short[] r = Canvas.game.ropes;
        for (i = 0; i < Canvas.game.ropeCount; i++) {
            if (x - r[i * 3] <= 8 && r[i * 3] - x <= 8 && y >= r[i * 3 + 1] && y <= r[i * 3 + 2]) {
                return i;
            }
        }
        return -1;
    }

    // walls, closed gates and closed doors stop him
    public void move(int dx) {
        int i;
        int nx = x + dx;
        Level l = Canvas.game;
        ItemAssets t;
        for (i = 0; i < l.wallCount; i++) {
            if (l.walls[i * 4 + 1] < y && l.walls[i * 4 + 2] > y - 40) {
                nx = stop(l.walls[i * 4], nx);
            }
        }
        for (i = 0; i < l.visibleTriggerCount; i++) {
            t = l.visibleTriggers[i];
            if ((t.state == 1 || t.state == 6) && t.y - 75 < y && t.y + 12 > y - 40) {
                nx = stop(t.x, nx);
            }
        }
        if (nx >= 8 && nx <= l.mapWidth * 16 - 8) {
            x = nx;
        }
    }

    public int stop(int wallX, int nx) {
        if (x + 8 <= wallX && nx + 8 > wallX) {
            return wallX - 8;
        }
        if (x - 8 >= wallX && nx - 8 < wallX) {
            return wallX + 8;
        }
        return nx;
    }

    // the blow kills the orcs and breaks the barrels it reaches
    public void strike() {
        int i;
        Level l = Canvas.game;
        for (i = 0; i < l.visibleBarrelCount; i++) {
            if (reaches(l.visibleBarrels[i])) {
                l.visibleBarrels[i].destroy();
            }
        }
        for (i = 0; i < l.visibleTriggerCount; i++) {
            if (l.visibleTriggers[i].state == 0 && reaches(l.visibleTriggers[i])) {
                l.visibleTriggers[i].use();
            }
        }
    }

    // 28 px in front of him, at his height
    public boolean reaches(Orc o) {
        int dx = facing == 0 ? o.x - x : x - o.x;
        return dx >= -4 && dx <= 28 && o.y - y < 20 && y - o.y < 20;
    }

    /**
     * Hidden, dying, already thrown back or past the exit, he takes no harm. Otherwise he turns to
     * the blow, loses health and is thrown back; at none he dies.
     */
    public void hurt(int fromX, int damage) {
        if (state == 13 || state == 20 || state == 21 || state == 22) {
            return;
        }
        health -= damage;
        facing = fromX < x ? 1 : 0;
        if (health <= 0) {
            health = 0;
            timer = 0;
            setState(21, 8);
        } else {
            setState(22, 7);
        }
    }

    // a boulder throws him back the way he faces
    public void hitByOrc() {
        hurt(facing == 0 ? x + 1 : x - 1, 1);
    }
}
