/*
 * Holds one level's tile map, collision geometry and actors, reads them in load from a binary
 * resource, and runs them frame by frame. load reads every section in a fixed order, then calls
 * reset, which puts the player, camera, barrels, orcs, triggers and region states back to their
 * start or checkpoint state. Each frame, update checks the hazard regions and rebuilds the lists
 * of triggers and barrels near the camera. It then advances the player, those visible objects, the
 * fire projectiles, the effects and every orc, and finally moves the camera. render draws in
 * layers using the same camera, and drawHud and drawTip overlay screen-space information.
 */
import javax.microedition.lcdui.Image;

public class Level {
    public Archive player;
    /**
     * Three shorts per platform; the first is used by updateOrc and drawOrc as the platform's top
     * y.
     */
    public short[] platforms;
    public int platformCount;
    /**
     * Four shorts per wall; updateFire reads the first three as x, top y and bottom y.
     */
    public short[] walls;
    public int wallCount;
    /**
     * Three shorts per rope, read by load but not read elsewhere in this class.
     */
    public short[] ropes;
    public int ropeCount;

    public int barrelCount;
    public Barrel[] barrels;
    public int orcCount;
    public Orc[] orcs;

    public int triggerCount;
    public ItemAssets[] triggers;
    /**
     * The camera's goal position, already clamped to the map by updateCamera; smoothCamera eases
     * cameraX and cameraY toward it.
     */
    public int viewTargetX, viewTargetY;

    public int cameraX, cameraY;

    public int levelIndex;

    /**
     * Filled by collectVisible each frame, and only the first visibleTriggerCount entries are
     * current.
     */
    public ItemAssets[] visibleTriggers = new ItemAssets[25];
    public int visibleTriggerCount;
    public Barrel[] visibleBarrels = new Barrel[25];
    public int visibleBarrelCount;

    /**
     * Fixed pool of 25 effects; a slot with state 0 is free for spawnEffect.
     */
    public CharAssets[] effects = new CharAssets[25];

    public Sprite renderer;
    public int mapWidth, mapHeight;
    /**
     * Three row-major layers of mapWidth * mapHeight tile bytes, where 255 marks an empty cell.
     */
    public byte[][] layerTiles = new byte[3][];

    /**
     * Four projectile slots shared by addFire, updateFire and drawFire; state 0 is free, 1 moves
     * left and 2 moves right.
     */
    public int[] fireX = new int[4];
    public int[] fireY = new int[4];
    public byte[] fireState = new byte[4];

    public int hazardCount;
    /**
     * Parallel arrays describing rectangular regions. hazardType selects the behaviour in
     * checkHazard: 1 is an unseen tip, 3 a tip on screen, 4 a finished tip, 2 the level exit, 0 an
     * unreached checkpoint and 5 a reached one.
     */
    public short[] hazardX1, hazardX2, hazardY1, hazardY2, hazardTip;
    public int[] hazardType, hazardTimer;
    /**
     * Region whose tip drawTip shows, or -1 when none is shown.
     */
    public int activeHazardIndex;

    public Image image;

    /**
     * elapsedTime sums the spans between startFrameTimer and recordElapsed, so the two calls must
     * alternate in that order.
     */
    public long frameStartTime;
    public long elapsedTime;

    /**
     * Per-orc timing: when the current wait began in milliseconds, extra wait added to 800 ms, and
     * the y each drop starts from.
     */
    public long[] orcSpawnTime;
    public int[] orcDelay;
    public int[] orcStartY;

    public void startFrameTimer() {
        frameStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last startFrameTimer, and while the player is in state 0 also stamps
     * lastIdleTime.
     */
    public void recordElapsed() {
        elapsedTime = elapsedTime + System.currentTimeMillis() - frameStartTime;

        if (player.state == 0) {
            player.lastIdleTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads the resource in a fixed order that must match the file: two size bytes, three tile
     * layers, platforms, walls, ropes, the player, barrels, orcs, triggers and regions. For
     * example, a 20 by 10 map reads 200 bytes per layer.
     */
    public void load(int id) {
        int i;
        Barrel bar;
        Orc orc;
        ItemAssets trg;
        levelIndex = id;
        Canvas.openResource("l" + levelIndex + ".bin");

        mapWidth = Canvas.readByte();
        mapHeight = Canvas.readByte();
        for (i = 0; i < 3; i++) {
            layerTiles[i] = new byte[mapWidth * mapHeight];
            Canvas.readBytes(layerTiles[i], 0, mapWidth * mapHeight);
        }

        platformCount = Canvas.readShort();
        platforms = new short[3 * platformCount];
        for (i = 0; i < platformCount; i++) {
            platforms[i * 3] = Canvas.readShort();
            platforms[i * 3 + 1] = Canvas.readShort();
            platforms[i * 3 + 2] = Canvas.readShort();
        }

        wallCount = Canvas.readShort();
        walls = new short[wallCount * 4];
        for (i = 0; i < wallCount; i++) {
            walls[i * 4] = Canvas.readShort();
            walls[i * 4 + 1] = Canvas.readShort();
            walls[i * 4 + 2] = Canvas.readShort();
            walls[i * 4 + 3] = Canvas.readShort();
        }

        ropeCount = Canvas.readShort();
        ropes = new short[ropeCount * 3];
        for (i = 0; i < ropeCount; i++) {
            ropes[i * 3] = Canvas.readShort();
            ropes[i * 3 + 1] = Canvas.readShort();
            ropes[i * 3 + 2] = Canvas.readShort();
        }

        // Canvas.player is reused instead of being allocated, and its read position becomes the
        // spawn point.
        player = Canvas.player;
        player.read();
        player.spawnX = player.x;
        player.spawnY = player.y;

        barrelCount = Canvas.readShort();
        barrels = new Barrel[barrelCount];
        for (i = 0; i < barrelCount; i++) {
            bar = (barrels[i] = new Barrel());
            bar.read();
            bar.homeX = bar.x;
            bar.homeY = bar.y;
            bar.kind = Canvas.readByte();
            bar.minX = Canvas.readShort();
            bar.maxX = Canvas.readShort();
            bar.waitTime = Canvas.readByte();
            bar.attackDelay = Canvas.readByte();
            // The id parameter is reused as a flag byte once levelIndex is stored; bit 0 sets
            // flagLow and bit 1 sets flagHigh, so 3 sets both.
            id = Canvas.readByte();
            bar.flagLow = (id & 1) != 0;
            bar.flagHigh = (id & 2) != 0;

            // expert mode shortens the delays
            if (Canvas.difficulty != 0) {
                // The halved attackDelay is floored at 20, so 30 becomes 20 and 60 becomes 30;
                // waitTime drops to two thirds with integer division, so 10 becomes 6.
                bar.attackDelay /= 2;
                if (bar.attackDelay < 20) {
                    bar.attackDelay = 20;
                }
                bar.waitTime = bar.waitTime * 2 / 3;
            }
        }

        orcCount = Canvas.readShort();
        orcs = new Orc[orcCount];
        orcSpawnTime = new long[orcCount];
        orcDelay = new int[orcCount];
        orcStartY = new int[orcCount];
        for (i = 0; i < orcCount; i++) {
            orc = (orcs[i] = new Orc());
            // The pack data is assigned before read is called.
            orc.packOffsets = Canvas.pkOffsets;
            orc.packData = Canvas.pkData;
            orc.read();
            // The orc's platform is found by probing 32 pixels below its read position, and that
            // platform's top y is later where it lands.
            orc.platform = orc.findPlatform(orc.x, orc.y + 32, false);
            orcStartY[i] = orc.y;
            // The delay byte follows the orc's own fields, so it must be read after orc.read.
            orcDelay[i] = Canvas.readByte();
        }

        triggerCount = Canvas.readShort();
        triggers = new ItemAssets[triggerCount];
        for (i = 0; i < triggerCount; i++) {
            trg = (triggers[i] = new ItemAssets());
            trg.read();
            trg.state = Canvas.readByte();
            // The state byte decides which extra fields follow. State 0 reads a contents byte, 5
            // reads one target short, and 6 reads two shorts but keeps only the second. State 1
            // without a platform (-1) becomes 15, and other states read nothing more.
            switch (trg.state) {
                case 0:
                    trg.contents = Canvas.readByte();
                    break;
                case 1:
                    if (trg.platform == -1) {
                        trg.state = 15;
                    }
                    break;
                case 5:
                    trg.target = Canvas.readShort();
                    break;
                case 6:
                    Canvas.readShort();
                    trg.target = Canvas.readShort();
                    break;
            }
        }

        hazardCount = Canvas.readShort();
        hazardX1 = new short[hazardCount];
        hazardX2 = new short[hazardCount];
        hazardY1 = new short[hazardCount];
        hazardY2 = new short[hazardCount];
        hazardType = new int[hazardCount];
        hazardTip = new short[hazardCount];
        hazardTimer = new int[hazardCount];
        for (i = 0; i < hazardCount; i++) {
            hazardX1[i] = Canvas.readShort();
            hazardX2[i] = Canvas.readShort();
            hazardY1[i] = Canvas.readShort();
            hazardY2[i] = Canvas.readShort();
            hazardType[i] = Canvas.readByte();
            hazardTip[i] = Canvas.readShort();
        }

        // The effects pool is refilled with new objects on every load.
        for (i = 0; i < 25; i++) {
            effects[i] = new CharAssets();
        }

        Canvas.closeResource();
        // The full reset runs after the resource is closed, so the level starts with a cleared
        // timer and checkpoint.
        reset(true);
    }

    /**
     * Picks a target, clamps it to the map and optionally snaps the camera. Normally the view
     * leads the player: facing 0 puts the player 35 pixels from the left of the 176-pixel view,
     * and otherwise 35 from the right, so player.x 500 facing 1 gives 359. State 23 centres on the
     * focused trigger instead.
     */
    public void updateCamera(boolean jump) {
        if (player.state == 21 && player.animationDone) {
            viewTargetX = player.x - 64;
            viewTargetY = player.y - 110;
        } else if (player.state == 23) {
            viewTargetX = triggers[player.focusTrigger].x - 64;
            viewTargetY = triggers[player.focusTrigger].y - 110;
        } else {
            if (player.facing == 0) {
                viewTargetX = player.x - 35;
            } else {
                viewTargetX = player.x - (176 - 35);
            }

            viewTargetY = player.y - 110;
        }

        if (viewTargetX < 0) {
            viewTargetX = 0;
        }
        if (viewTargetY < 0) {
            viewTargetY = 0;
        }

        // Map size in pixels is 16 per column and 24 per row against a 176 by 146 view.
        if (viewTargetX + 176 > mapWidth * 16) {
            viewTargetX = mapWidth * 16 - 176;
        }
        if (viewTargetY + 146 > mapHeight * 24) {
            viewTargetY = mapHeight * 24 - 146;
        }

        // When jumping, the visible lists are rebuilt and the camera is placed directly on the
        // target with no easing.
        if (jump) {
            collectVisible();
            cameraX = viewTargetX;
            cameraY = viewTargetY;
        }
    }

    /**
     * Horizontally the camera moves 9 pixels while more than 14 away, then blends two thirds of
     * the way: 100 toward 110 gives (220 + 100) / 3 = 106. Vertically it steps 7 pixels and stops
     * exactly on the target.
     */
    public void smoothCamera() {
        if (cameraX < viewTargetX - 14) {
            cameraX += 9;
        } else if (cameraX > viewTargetX + 14) {
            cameraX -= 9;
        } else {
            cameraX = (viewTargetX * 2 + cameraX) / 3;
        }

        if (cameraY < viewTargetY) {
            cameraY += 7;
            if (cameraY > viewTargetY) {
                cameraY = viewTargetY;
            }
        } else if (cameraY > viewTargetY) {
            cameraY -= 7;
            if (cameraY < viewTargetY) {
                cameraY = viewTargetY;
            }
        }
    }

    /**
     * A full reset also clears the elapsed time and checkpoint (checkpointX -1), and restores
     * region types: shown tips 3 and 4 go back to 1, and reached checkpoint 5 goes back to 0. A
     * partial reset keeps them, so tips are not repeated and checkpoints stay reached.
     */
    public void reset(boolean fullReset) {
        int i;
        Canvas.keys = 0;
        activeHazardIndex = -1;

        if (fullReset) {
            elapsedTime = 0;
            player.checkpointX = -1;
        }
        player.reset(fullReset);
        // Runs after player.reset so the camera snaps to the restored player position.
        updateCamera(true);

        for (i = 0; i < 4; i++) {
            fireState[i] = 0;
        }
        for (i = 0; i < 25; i++) {
            effects[i].restart();
        }
        for (i = 0; i < barrelCount; i++) {
            barrels[i].reset();
        }

        for (i = 0; i < orcCount; i++) {
            // Each orc restarts waiting at its start y with a fresh timer.
            orcSpawnTime[i] = System.currentTimeMillis();
            orcs[i].y = orcStartY[i];
            orcs[i].setState(0, 0);
        }

        for (i = 0; i < triggerCount; i++) {
            triggers[i].reset(fullReset);
        }
        for (i = 0; i < triggerCount; i++) {
            triggers[i].restart();
        }

        for (i = 0; i < hazardCount; i++) {
            if (fullReset) {
                if (hazardType[i] == 3 || hazardType[i] == 4) {
                    hazardType[i] = 1;
                }
                if (hazardType[i] == 5) {
                    hazardType[i] = 0;
                }
            }
        }
    }

    public void collectVisible() {
        // The window reaches 88 pixels beyond each side of the 176 by 146 view and 36 pixels above
        // and below it; cameraX 200 gives x from 112 to 464.
        int ax1 = cameraX - 88;
        int ay1 = cameraY - 36;
        int ax2 = cameraX + 176 + 88;
        int ay2 = cameraY + 146 + 36;
        int left;
        int right;
        int i;

        ItemAssets trg;
        Barrel bar;

        visibleTriggerCount = 0;
        for (i = 0; i < triggerCount; i++) {
            trg = triggers[i];
            if (trg.x > ax2 || trg.x < ax1) {
                continue;
            }
            switch (trg.state) {
                case 6:
                    // State 6 triggers count as visible across a taller span, from 75 pixels above
                    // to 12 pixels below their y.
                    if (trg.y + 12 < ay1 || trg.y - 75 > ay2) {
                        continue;
                    }
                    break;
                default:
                    if (trg.y < ay1 || trg.y > ay2) {
                        continue;
                    }
                    break;
            }
            visibleTriggers[visibleTriggerCount++] = trg;
        }

        visibleBarrelCount = 0;
        for (i = 0; i < barrelCount; i++) {
            bar = barrels[i];
            // A barrel is tested over its whole patrol span from min(minX, x) to max(maxX, x), so
            // it is updated before it walks into view.
            left = bar.minX <= bar.x ? bar.minX : bar.x;
            right = bar.maxX >= bar.x ? bar.maxX : bar.x;
            if (left > ax2 || right < ax1) {
                continue;
            }
            if (bar.y < ay1 || bar.y > ay2) {
                continue;
            }
            visibleBarrels[visibleBarrelCount++] = bar;
        }
    }

    /**
     * activeHazardIndex is cleared before the region checks, so a tip shows only while its region
     * sets it again this frame. Only triggers and barrels near the camera are updated, but every
     * orc is updated.
     */
    public void update() {
        int i;
        activeHazardIndex = -1;
        for (i = 0; i < hazardCount; i++) {
            checkHazard(i);
        }

        collectVisible();
        player.update();

        // State 20, which checkHazard sets at the exit region, ends the frame right after the
        // player update.
        if (player.state == 20) {
            return;
        }

        for (i = 0; i < visibleTriggerCount; i++) {
            visibleTriggers[i].update();
        }
        for (i = 0; i < visibleBarrelCount; i++) {
            visibleBarrels[i].update();
        }
        for (i = 0; i < 4; i++) {
            updateFire(i);
        }
        for (i = 0; i < 25; i++) {
            effects[i].update();
        }
        for (i = 0; i < orcCount; i++) {
            updateOrc(i);
        }
        updateCamera(false);
        smoothCamera();
    }

    /**
     * Draw order sets depth: back tile layers, then triggers, barrels, fire, effects, player and
     * trigger overlays, then orcs, foreground tiles and effect overlays on top. Barrels in state 8
     * are not drawn.
     */
    public void render() {
        int i;
        drawTiles(cameraX, cameraX + 176, cameraY, cameraY + 146, 0);
        for (i = 0; i < visibleTriggerCount; i++) {
            visibleTriggers[i].draw();
        }
        for (i = 0; i < visibleBarrelCount; i++) {
            if (visibleBarrels[i].state != 8) {
                visibleBarrels[i].draw();
            }
        }
        for (i = 0; i < 4; i++) {
            drawFire(i);
        }
        for (i = 0; i < 25; i++) {
            effects[i].draw();
        }
        player.draw();

        for (i = 0; i < visibleTriggerCount; i++) {
            visibleTriggers[i].drawOverlay();
        }
        for (i = 0; i < orcCount; i++) {
            drawOrc(i);
        }
        drawTiles(cameraX, cameraX + 176, cameraY, cameraY + 146, 2);
        for (i = 0; i < 25; i++) {
            effects[i].drawOverlay();
        }
    }

    public void drawHud() {
        int i;

        // Health icons sit 22 pixels apart from x 22, and cloak icons sit 11 apart from x 121,
        // both at y 15.
        for (i = 0; i < player.health; i++) {
            Canvas.icons.drawFrame(0, 22 + 22 * i, 15, 0);
        }
        for (i = 0; i < player.cloaks; i++) {
            Canvas.sprites[7].drawFrame(12, 121 + 11 * i, 15, 0);
        }
    }

    /**
     * Takes the first free of the four slots; dir 1 gives state 1 and any other dir gives state 2.
     * When all four are busy, the fire is dropped.
     */
    public void addFire(int x, int y, int dir) {
        int i;
        for (i = 0; i < 4; i++) {
            if (fireState[i] == 0) {
                fireX[i] = x;
                fireY[i] = y;

                if (dir == 1) {
                    fireState[i] = 1;
                } else {
                    fireState[i] = 2;
                }

                return;
            }
        }
    }

    /**
     * Uses the first free effect slot; if all 25 are busy, nothing is spawned.
     */
    public void spawnEffect(int x, int y, int anim, Orc o) {
        int i;
        for (i = 0; i < 25; i++) {
            if (effects[i].state == 0) {
                effects[i].x = x;
                effects[i].y = y;
                effects[i].start(anim, o);
                return;
            }
        }
    }

    // layer 0 draws tile layers 0 and 1 behind the sprites, layer 2 draws the foreground layer
    public void drawTiles(int viewLeft, int viewRight, int viewTop, int viewBottom, int layerIndex) {
        // Converts the pixel view to 16 by 24 tile ranges, using right - 1 so an exact edge adds
        // no column: 40 to 216 gives columns 2 to 13, and x starts at 32 - 40 = -8.
        int minCol = viewLeft / 16;
        int maxCol = (viewRight - 1) / 16;
        int minRow = viewTop / 24;
        int maxRow = (viewBottom - 1) / 24;
        int y = minRow * 24 - viewTop;
        int row = minRow * mapWidth;
        int x;
        int col;
        int mapIndex;
        int idx0, idx1;

        byte[] layer0 = layerTiles[0];
        byte[] layer1 = layerTiles[1];
        byte[] layer2 = layerTiles[2];
        int row2;
        for (row2 = minRow; row2 <= maxRow; row2++) {
            x = (minCol << 4) - viewLeft;
            mapIndex = row + minCol;
            for (col = minCol; col <= maxCol; col++) {
                idx0 = 255;
                idx1 = 255;
                if (layerIndex == 0) {
                    // Masking turns the signed byte into 0 to 255, so a stored -1 reads as 255,
                    // the empty cell.
                    idx0 = layer0[mapIndex] & 0xFF;
                    idx1 = layer1[mapIndex] & 0xFF;
                } else if (layerIndex == 2) {
                    idx0 = layer2[mapIndex] & 0xFF;
                }

                if (idx0 != 255) {
                    // On levels 3 and 4, tile 66 is drawn with drawSpecialTile.
                    if ((levelIndex != 3 && levelIndex != 4) || idx0 != 66) {
                        renderer.drawTile(idx0, x, y);
                    } else {
                        renderer.drawSpecialTile(idx0, x, y);
                    }
                }

                if (idx1 != 255) {
                    renderer.drawTile(idx1, x, y);
                }

                x += 16;
                mapIndex++;
            }

            row += mapWidth;
            y += 24;
        }
    }

    /**
     * The hit box is 22 pixels wide and leans toward travel, so state 2 at x 100 covers 92 to 114.
     * Players in states 11, 24, 13 or 21 are not hit, and a hit frees the slot. Otherwise the fire
     * moves 10 pixels and survives while within 80 pixels of the view. Walls are tested against
     * the box from before the move, inset by 2 pixels.
     */
    public void updateFire(int idx) {
        int i;
        short wallX, wallTop, wallBottom;
        byte state = fireState[idx];
        if (state == 0) {
            return;
        }

        int cx = fireX[idx];
        int cy = fireY[idx];
        int cx1;
        int cx2;
        if (state == 2) {
            cx1 = cx - 8;
            cx2 = cx + 14;
        } else {
            cx1 = cx - 14;
            cx2 = cx + 8;
        }

        if (player.state != 11 && player.state != 24 && player.state != 13 && player.state != 21 && player.x + 6 >= cx1 && player.x - 6 <= cx2 && cy >= player.y - 35) {
            if (cy <= player.y) {
                if (state == 2) {
                    // The hurt source is placed 5 pixels behind the fire's direction of travel.
                    player.hurt(cx - 5, 1);
                } else {
                    player.hurt(cx + 5, 1);
                }
                fireState[idx] = 0;
                return;
            }
        }

        if (state == 2) {
            fireX[idx] += 10;
        } else {
            fireX[idx] -= 10;
        }
        if (fireX[idx] < cameraX + 176 + 80 && fireX[idx] > cameraX - 80) {
            for (i = 0; i < wallCount; i++) {
                wallX = walls[i * 4];
                wallTop = walls[i * 4 + 1];
                wallBottom = walls[i * 4 + 2];
                if (cx1 + 2 <= wallX && wallX <= cx2 - 2 && wallTop <= cy + 1 && wallBottom >= cy - 1) {
                    fireState[idx] = 0;
                    return;
                }
            }
            return;
        }

        fireState[idx] = 0;
    }

    public void drawFire(int idx) {
        byte state = fireState[idx];
        if (state == 0) {
            return;
        }
        int cx = fireX[idx];
        int cy = fireY[idx];
        // State 2 is drawn with direction 0 and state 1 with direction 1.
        Canvas.sprites[0].drawFrame(0, cx - cameraX, cy - cameraY, state == 2 ? 0 : 1);
    }

    /**
     * Each region is tested against the player box x ± 8 and y - 40 to y. On expert (difficulty
     * 1), tips and checkpoints are skipped. A tip stays up until a key is pressed or 20 frames per
     * text line pass, so 3 lines close it at frame 61. Clearing keys on entry stops a held key
     * from closing it at once.
     */
    public void checkHazard(int idx) {
        int ht = hazardType[idx];
        short hx1 = hazardX1[idx];
        short hx2 = hazardX2[idx];
        short hy1 = hazardY1[idx];
        short hy2 = hazardY2[idx];
        switch (ht) {
            case 1:
                if (player.x - 8 > hx2 || player.x + 8 < hx1 || player.y - 40 > hy2 || player.y < hy1 || Canvas.difficulty == 1) {
                    return;
                }
                activeHazardIndex = idx;
                hazardType[idx] = 3;
                Canvas.keys = 0;
                hazardTimer[idx] = 0;
                break;
            case 3:
                activeHazardIndex = idx;
                hazardTimer[idx]++;
                if (Canvas.keys != 0 || hazardTimer[idx] > 20 * Canvas.textLines) {
                    activeHazardIndex = -1;
                    hazardType[idx] = 4;
                }
                break;
            case 2:
                if (player.x - 8 > hx2 || player.x + 8 < hx1 || player.y - 40 > hy2 || player.y < hy1) {
                    return;
                }
                player.state = 20;
                Canvas.finishLevel();
                break;
            case 0:
            case 5:
                if (player.x - 8 > hx2 || player.x + 8 < hx1 || player.y - 40 > hy2 || player.y < hy1 || Canvas.difficulty == 1) {
                    return;
                }
                // The checkpoint is the region centre. Type 0 spawns its effect once and becomes
                // 5, and type 5 still refreshes the checkpoint on later visits.
                player.checkpointX = (hx1 + hx2) / 2;
                player.checkpointY = (hy1 + hy2) / 2;
                if (ht == 0) {
                    spawnEffect((hx1 + hx2) / 2 - 18, (hy1 + hy2) / 2 - 50, 1, null);
                    hazardType[idx] = 5;
                }
                break;
        }
    }

    /**
     * splitLines must run before textLines is read. The black band is textLines * 10 + 15 pixels
     * tall, so 3 lines give 45.
     */
    public void drawTip() {
        int tid;
        int idx = activeHazardIndex;
        if (idx == -1) {
            return;
        }
        // tip texts start at string index 48
        tid = 48 + hazardTip[idx];
        int y;
        Canvas.splitLines(tid);
        y = Canvas.textLines * 10;
        Canvas.graphics.setColor(0x00000000);
        Canvas.graphics.fillRect(0, 0, 176, y + 15);
        Canvas.drawWrapped(tid, 0, y, 4, true);
    }

    /**
     * Orcs cycle through states 0, 1 and 2. In state 0 they wait 800 ms plus orcDelay, counted
     * from reset or from landing. In state 1 they fall 12 pixels a frame onto their platform's top
     * y: from y 40 onto 100, they land after 5 frames. In state 2 they play an animation, then
     * return to their start y. Only a falling orc can hit the player, or destroy overlapping
     * barrels on its own platform.
     */
    public void updateOrc(int idx) {
        int i, hitY1, hitY2, x1, x2;
        Orc orc = orcs[idx];

        if (orc.state == 1) {
            x1 = player.x - 4;
            x2 = player.x + 4;
            if (player.health > 0 && x1 <= orc.x + 8 && x2 >= orc.x - 8) {
                if (player.state != 11) {
                    // A standing player is hit only in a 5-pixel band at head height, while in
                    // state 11 the lower 25 pixels count.
                    hitY1 = player.y - 40;
                    hitY2 = player.y - 35;
                } else {
                    hitY1 = player.y - 25;
                    hitY2 = player.y;
                }
                if (hitY1 <= orc.y + 3 && hitY2 >= orc.y - 13 && player.health != 0) {
                    Canvas.vibrate();
                    player.hitByOrc();
                }
            }
            for (i = 0; i < barrelCount; i++) {
                Barrel b = barrels[i];
                if (b.platform != orc.platform || orc.x + 8 < b.x - 7 || orc.x - 8 > b.x + 7 || orc.y + 3 < b.y - 34 || orc.y - 13 > b.y) {
                    continue;
                }
                b.destroy();
            }
        }

        switch (orc.state) {
            case 0:
                if (System.currentTimeMillis() - orcSpawnTime[idx] >= 800 + orcDelay[idx]) {
                    orc.setState(1, 0);
                    return;
                }
                break;
            case 1:
                orc.y += 12;
                if (orc.y >= platforms[orc.platform * 3]) {
                    orcSpawnTime[idx] = System.currentTimeMillis();
                    orc.y = platforms[orc.platform * 3];
                    orc.setState(2, 1);
                    return;
                }
                break;
            case 2:
                orc.update();
                if (orc.animationDone) {
                    orc.y = orcStartY[idx];
                    orc.setState(0, 0);
                    return;
                }
                break;
        }
    }

    /**
     * Frame 3 is drawn at the platform top even while the orc waits; the orc itself is drawn only
     * in states other than 0.
     */
    public void drawOrc(int idx) {
        Orc orc = orcs[idx];
        Sprite spr = Canvas.sprites[2];
        orc.sprite = spr;
        spr.drawFrame(3, orc.x - Canvas.game.cameraX, platforms[orc.platform * 3] - Canvas.game.cameraY, 0);
        if (orc.state == 0) {
            return;
        }
        orc.draw();
    }
}
