/*
 * Plays the shipped levels with key taps, reading and writing the game and player objects by field
 * name. newGame() enters the first level from New Game and keeps the game and player it finds on
 * the canvas, so tipsRead() and standAt() only work after it. Most tests put the player at fixed x
 * positions beside one object, with the ground at y 168, then wait on field values with waitFor or
 * fixed sleeps.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Play on the shipped levels. Level 1 holds one of each thing; the tests put the player beside
 * it and press the keys.
 */
public class PlayTest extends Emulator {
    Object game, player;

    // New Game, its intro skipped, then play
    void newGame() {
        start();
        tap(SELECT);
        assertEquals(7, state());
        tap(SELECT);
        // The second SELECT leaves the intro (state 7), and play runs in state 9.
        waitState(9);
        game = get("Canvas", "game");
        player = get(game, "player");
        sleep(300);
    }

    // as if every tip had been read, so none stops him
    void tipsRead() {
        int[] types = (int[]) get(game, "hazardType");
        for (int i = 0; i < types.length; i++) {
            // Type 1 is a tip not yet read: tipsShowUntilAKey shows a tip turning into type 4
            // after a key, so this change stops every tip from showing.
            if (types[i] == 1) {
                types[i] = 4;
            }
        }
    }

    // stands the player at x on the ground and lets him land
    void standAt(int x) {
        set(player, "x", x);
        set(player, "y", 168);
        call(game, "updateCamera", true);
        sleep(200);
    }

    Object trigger(int i) {
        return at(get(game, "triggers"), i);
    }

    Object orc(int i) {
        return at(get(game, "barrels"), i);
    }

    @Test
    public void newGameScrollsTheIntroThenPlays() {
        start();
        tap(SELECT);
        assertEquals(7, state());
        int y = num(canvas(), "scrollY");
        hold(DOWN, 300);
        // Holding DOWN for 300 ms must scroll more than 30 pixels, and holding UP must bring it
        // back to within 30 pixels of the start.
        assertTrue(num(canvas(), "scrollY") - y > 30);
        hold(UP, 300);
        assertTrue(num(canvas(), "scrollY") < y + 30);
        tap(SELECT);
        waitState(9);
        assertEquals(0, num("Canvas", "level"));
    }

    @Test
    public void everyUnlockedLevelOpensFromContinue() {
        start();
        set("Canvas", "unlockedEasy", 5);
        for (int level = 0; level < 6; level++) {
            tap(DOWN);
            tap(SELECT);
            for (int i = level; i < 5; i++) {
                tap(UP);
            }
            tap(SELECT);
            tap(SELECT);
            waitState(9);
            assertEquals(level, num("Canvas", "game.levelIndex"));
            assertEquals(level == 3 || level == 4, get("Canvas", "game.image") != null);
            // Back during play asks first, and SELECT confirms, which leads to state 4.
            tap(BACK);
            tap(SELECT);
            waitState(4);
            sleep(600);
        }
    }

    @Test
    public void movingStepsRunsJumpsAndClimbs() {
        newGame();
        tipsRead();
        standAt(40);
        // A single tap is one step, so from 40 the player ends between 40 and 56.
        tap(RIGHT);
        int x = num(player, "x");
        assertTrue(x > 40 && x < 56);
        hold(RIGHT, 1000);
        assertTrue(num(player, "x") > x + 100);
        assertTrue(num(game, "cameraX") > 0);
        tap(UP);
        assertTrue(num(player, "y") < 168);
        sleep(800);
        assertEquals(168, num(player, "y"));
        standAt(400);
        hold(RIGHT, 500);
        // Holding RIGHT from 400 stops at 412, so he is blocked there.
        assertEquals(412, num(player, "x"));
        standAt(360);
        // At 360, holding UP climbs from 168 to 96 and ends in state 0, and holding DOWN then
        // gives state 5.
        hold(UP, 1500);
        assertEquals(96, num(player, "y"));
        assertEquals(0, num(player, "state"));
        hold(DOWN, 300);
        assertEquals(5, num(player, "state"));
        assertTrue(num("Canvas", "elapsedSeconds") >= 1);
    }

    @Test
    public void orcsPatrolTurnStrikeAndDie() {
        newGame();
        tipsRead();
        Object orc = orc(1);
        standAt(1100);
        sleep(300);
        assertNotEquals(1200, num(orc, "x"));
        standAt(1170);
        set(player, "facing", 0);
        // The test waits for the orc's strike to cost health and for state 0 to return before
        // attacking.
        waitFor(() -> num(player, "health") < 3);
        waitFor(() -> num(player, "state") == 0);
        set(player, "facing", 0);
        set(orc, "x", num(player, "x") + 20);
        // With the orc 20 pixels ahead, FIRE puts it in state 7 at once, and it reaches state 8
        // later.
        tap(FIRE);
        assertEquals(7, num(orc, "state"));
        waitFor(() -> num(orc, "state") == 8);
        // the archer's arrows hurt a standing player and pass over a ducking one
        set(player, "health", 3);
        standAt(1000);
        waitFor(() -> num(player, "health") < 3);
        waitFor(() -> num(player, "state") == 0);
        set(player, "health", 3);
        standAt(1000);
        // DOWN is held rather than tapped, so he stays ducked through 1.5 s of arrows and the
        // attack below; FIRE while ducked gives state 12 and hits orc 0 at 1020.
        press(DOWN);
        sleep(1500);
        assertEquals(3, num(player, "health"));
        set(orc(0), "x", 1020);
        tap(FIRE);
        assertEquals(12, num(player, "state"));
        assertEquals(7, num(orc(0), "state"));
        release(DOWN);
    }

    @Test
    public void orcsAreFasterOnExpert() {
        newGame();
        set(canvas(), "menuId", 2);
        Object orc = orc(1);
        set(orc, "state", 0);
        set(orc, "facing", 0);
        // With state 0 and facing 0, one update moves it to 1201, and with difficulty 1 the next
        // update moves it two more, to 1203.
        call(orc, "update");
        assertEquals(1201, num(orc, "x"));
        set("Canvas", "difficulty", 1);
        call(orc, "update");
        assertEquals(1203, num(orc, "x"));
    }

    @Test
    public void bouldersFallHurtAndKillOrcs() {
        newGame();
        tipsRead();
        Object boulder = at(get(game, "orcs"), 0);
        int top = num(boulder, "y");
        standAt(1260);
        set(orc(1), "x", 1250);
        set(orc(1), "state", 1);
        int before = vibrations;
        // The boulder falls in state 1 and lands in state 2 at y 168, hurting the player,
        // vibrating and killing orc 1 at 1250; it then returns to state 0 at its starting y.
        waitFor(() -> num(boulder, "state") == 1);
        waitFor(() -> num(boulder, "state") == 2);
        assertEquals(168, num(boulder, "y"));
        assertTrue(num(player, "health") < 3);
        assertTrue(vibrations > before);
        assertTrue(num(orc(1), "state") >= 7);
        waitFor(() -> num(boulder, "state") == 0);
        assertEquals(top, num(boulder, "y"));
    }

    @Test
    public void barrelsBreakIntoPotionsAndFlames() {
        newGame();
        tipsRead();
        standAt(580);
        set(player, "health", 1);
        tap(FIRE);
        assertEquals(2, num(trigger(0), "state"));
        standAt(600);
        assertEquals(3, num(player, "health"));
        assertEquals(4, num(trigger(0), "state"));
        standAt(680);
        tap(FIRE);
        standAt(700);
        assertEquals(1, num(player, "cloaks"));
        set(player, "cloaks", 2);
        set(trigger(1), "state", 3);
        sleep(100);
        assertEquals(2, num(player, "cloaks"));
        standAt(790);
        set(orc(1), "x", 800);
        // Breaking the barrel near 790 with orc 1 at 800 sets trigger 2 to state 4, and its flames
        // hurt the player and kill the orc.
        tap(FIRE);
        assertEquals(4, num(trigger(2), "state"));
        waitFor(() -> num(player, "health") < 3);
        assertTrue(num(orc(1), "state") >= 7);
    }

    @Test
    public void hidingCostsACloakAndNothingHarmsHim() {
        newGame();
        tipsRead();
        standAt(1000);
        // With no cloaks HIDE leaves him in state 0, and with one it uses it up and gives state
        // 13.
        tap(HIDE);
        assertEquals(0, num(player, "state"));
        set(player, "cloaks", 1);
        tap(HIDE);
        assertEquals(13, num(player, "state"));
        assertEquals(0, num(player, "cloaks"));
        // At 1000, where arrows hurt him in other tests, he keeps 3 health for a second.
        sleep(1000);
        assertEquals(3, num(player, "health"));
        assertEquals((byte) 0, at(get(game, "fireState"), 0));
    }

    @Test
    public void leversOpenGatesThatStayOpenAndDoorsOpen() {
        newGame();
        tipsRead();
        standAt(1400);
        hold(RIGHT, 300);
        assertEquals(1412, num(player, "x"));
        standAt(1360);
        // UP at 1360 pulls the lever: trigger 3 goes to 9, gate trigger 4 to 7, the player to 23,
        // and the camera passes 1420 - 64 - 20 = 1336.
        tap(UP);
        assertEquals(9, num(trigger(3), "state"));
        assertEquals(7, num(trigger(4), "state"));
        assertEquals(23, num(player, "state"));
        sleep(500);
        assertTrue(num(game, "cameraX") > 1420 - 64 - 20);
        // reset(false) keeps the gate at 7, while reset(true) below puts it back to 6.
        call(game, "reset", false);
        assertEquals(7, num(trigger(4), "state"));
        standAt(1520);
        hold(RIGHT, 300);
        assertEquals(1532, num(player, "x"));
        // The door stops him at 1532 until UP sets trigger 5 to 8, after which he gets past 1540.
        tap(UP);
        assertEquals(8, num(trigger(5), "state"));
        hold(RIGHT, 300);
        assertTrue(num(player, "x") > 1540);
        call(game, "reset", true);
        assertEquals(6, num(trigger(4), "state"));
    }

    @Test
    public void deathRespawnsAtTheCheckpoint() {
        newGame();
        tipsRead();
        standAt(930);
        // Passing 930 sets the checkpoint to 940 and lights an effect, found as one with a nonzero
        // state and anim 1.
        assertEquals(940, num(player, "checkpointX"));
        boolean glow = false;
        for (int i = 0; i < 25; i++) {
            Object e = at(get(game, "effects"), i);
            glow |= num(e, "state") != 0 && num(e, "anim") == 1;
        }
        assertTrue(glow);
        set(player, "health", 1);
        standAt(1000);
        waitFor(() -> num(player, "state") == 21);
        assertEquals(0, num(player, "health"));
        waitFor(() -> num(player, "lives") == 1);
        assertEquals(940, num(player, "x"));
        assertEquals(3, num(player, "health"));
    }

    @Test
    public void tipsShowUntilAKey() {
        newGame();
        // Without tipsRead, the tip at 215 becomes active hazard 2, and RIGHT marks it read as
        // type 4.
        standAt(215);
        assertEquals(2, num(game, "activeHazardIndex"));
        tap(RIGHT);
        assertEquals(4, at(get(game, "hazardType"), 2));
        set("Canvas", "difficulty", 1);
        standAt(310);
        standAt(930);
        assertEquals(-1, num(player, "checkpointX"));
        assertEquals(-1, num(game, "activeHazardIndex"));
    }

    @Test
    public void inGameMenuPausesTheTimeAndAsksFirst() {
        newGame();
        tap(OK);
        assertEquals(2, num(canvas(), "menuId"));
        // elapsedTime is read while the menu is open and must grow by at least the 1000 ms waited
        // once SELECT closes the menu (menuId -1).
        long spent = ((Number) get(game, "elapsedTime")).longValue();
        sleep(1000);
        tap(SELECT);
        assertEquals(-1, num(canvas(), "menuId"));
        assertTrue(((Number) get(game, "elapsedTime")).longValue() - spent >= 1000);
        tap(OK);
        // Four DOWNs reach item 4, which asks first (state 12), and Back returns to play; Back
        // during play also asks, and a second Back continues.
        for (int i = 0; i < 4; i++) {
            tap(DOWN);
        }
        tap(SELECT);
        assertEquals(12, state());
        tap(BACK);
        assertEquals(9, state());
        tap(BACK);
        assertEquals(12, state());
        tap(BACK);
        // Hiding and showing the canvas opens the in-game menu, menuId 2.
        call(canvas(), "hideNotify");
        call(canvas(), "showNotify");
        assertEquals(2, num(canvas(), "menuId"));
        // UP wraps to the last item, which also asks; confirming moves the player from 300 back to
        // 40.
        tap(UP);
        tap(SELECT);
        assertEquals(12, state());
        set(player, "x", 300);
        tap(SELECT);
        assertEquals(9, state());
        assertEquals(40, num(player, "x"));
    }

    @Test
    public void theExitShowsTheResultsAndUnlocksTheNextLevel() {
        newGame();
        tipsRead();
        standAt(1560);
        // From 1560 he reaches the exit: results show in state 10, a score of at least 500 is
        // stored and easy level 1 unlocks; OK opens level 1's intro, and restart() shows the
        // unlock was saved.
        hold(RIGHT, 300);
        waitState(10);
        assertTrue(((int[]) get("Canvas", "scores"))[0] >= 500);
        assertEquals(1, num("Canvas", "unlockedEasy"));
        tap(OK);
        assertEquals(7, state());
        assertEquals(1, num("Canvas", "level"));
        restart();
        assertEquals(1, num("Canvas", "unlockedEasy"));
    }

    @Test
    public void theLastLevelOnExpertEndsTheGameAndUnlocksAll() {
        start();
        set("Canvas", "difficulty", 1);
        set("Canvas", "unlockedHard", 5);
        tap(DOWN);
        tap(SELECT);
        tap(SELECT);
        assertEquals(5, num("Canvas", "level"));
        tap(SELECT);
        waitState(9);
        game = get("Canvas", "game");
        player = get(game, "player");
        sleep(300);
        standAt(460);
        waitState(10);
        // OK after the last level's results gives state 11 and unlocks all five easy levels, and
        // SELECT then goes to state 4.
        tap(OK);
        assertEquals(11, state());
        assertEquals(5, num("Canvas", "unlockedEasy"));
        tap(SELECT);
        assertEquals(4, state());
    }
}
