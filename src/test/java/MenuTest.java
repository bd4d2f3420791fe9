/*
 * Drives the menus with key taps from the Emulator base class and reads canvas fields by name to
 * check menu ids, cursor positions, states, the playing track and saved settings. Each test begins
 * from start(), and tests that check saved values read them again after restart(). The main menu
 * cursor wraps over six entries, 0 to 5.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menus: start, main menu, Continue, Options, Erase HighScores, Help, About, Exit and the
 * music.
 */
public class MenuTest extends Emulator {
    @Before
    public void menu() {
        start();
    }

    @Test
    public void startShowsTheMainMenuWithItsMusic() throws Exception {
        assertEquals(0, num(canvas(), "menuId"));
        assertNotNull(get("Canvas", "font"));
        assertEquals(0, num("Canvas", "currentTrack"));
        // a resource stream that hands out one byte a read still gives whole frames
        Object frames = type("Sprite").getDeclaredConstructor().newInstance();
        call("Canvas", "openResource", "font.frm");
        set("Canvas", "resourceStream", new java.io.FilterInputStream((java.io.InputStream) get("Canvas", "resourceStream")) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        // The cast passes one null argument rather than a null varargs array.
        call(frames, "loadFrames", (Object) null);
        call("Canvas", "closeResource");
        assertEquals(num("Canvas", "font.frameCount"), num(frames, "frameCount"));
    }

    // each ornament and its mirror stand symmetric about the middle of the screen
    @Test
    public void menuOrnamentsMirror() {
        org.microemu.device.MutableImage screen = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // The screen is 176 pixels wide, so x pairs with 175 - x: 0 with 175 and 87 with 88.
        int[] row = new int[176];
        boolean symmetric = false;
        // a snapshot may catch a paint half done
        for (int tries = 0; tries < 5 && !symmetric; tries++) {
            // The flag is reset on each try, so only a snapshot in which all five rows match can
            // pass.
            symmetric = true;
            for (int y : new int[] {6, 20, 58, 157, 198}) {
                screen.getRGB(row, 0, 176, 0, y, 176, 1);
                for (int x = 0; x < 88; x++) {
                    symmetric &= row[x] == row[175 - x];
                }
            }
            sleep(7);
        }
        assertTrue(symmetric);
    }

    @Test
    public void cursorMovesAndWraps() {
        // DOWN gives 1; two UPs go 1, 0 and then wrap to 5; two DOWNs wrap to 0 and then reach 1,
        // so OK opens menu 1, the Continue list.
        tap(DOWN);
        assertEquals(1, num(canvas(), "selection"));
        tap(UP);
        tap(UP);
        assertEquals(5, num(canvas(), "selection"));
        tap(DOWN);
        tap(DOWN);
        tap(OK);
        assertEquals(1, num(canvas(), "menuId"));
    }

    @Test
    public void continueListsTheUnlockedLevels() {
        set("Canvas", "unlockedEasy", 2);
        // With unlockedEasy at 2 the list holds levels 0 to 2, three items; the cursor starts on
        // the highest, so one UP and SELECT picks level 1.
        tap(DOWN);
        tap(SELECT);
        assertEquals(3, num(canvas(), "itemCount"));
        tap(UP);
        tap(SELECT);
        assertEquals(7, state());
        assertEquals(1, num("Canvas", "level"));
        start();
        tap(DOWN);
        tap(SELECT);
        tap(BACK);
        assertEquals(0, num(canvas(), "menuId"));
    }

    @Test
    public void optionsAreSavedAndComeBack() {
        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        assertEquals(3, num(canvas(), "menuId"));
        // Options is menu 3; UP wraps to its last item, and the three SELECTs toggle that item,
        // then item 0, then item 1, and after the third the track reads -1.
        tap(UP);
        tap(SELECT);
        tap(DOWN);
        tap(SELECT);
        tap(DOWN);
        tap(SELECT);
        assertEquals(-1, num("Canvas", "currentTrack"));
        tap(BACK);
        assertEquals(0, num(canvas(), "menuId"));
        restart();
        assertEquals(1, num("Canvas", "difficulty"));
        assertEquals(0, num("Canvas", "musicOn"));
        assertEquals(0, num("Canvas", "vibrateOn"));
        assertEquals(-1, num("Canvas", "currentTrack"));
        // Toggling the same three items again sets each option back, after which vibration is seen
        // and track 13 plays.
        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        tap(SELECT);
        tap(UP);
        tap(SELECT);
        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        assertEquals(0, num("Canvas", "difficulty"));
        assertTrue(vibrations > 0);
        assertEquals(13, num("Canvas", "currentTrack"));
    }

    @Test
    public void eraseHighScoresAsksFirst() {
        ((int[]) get("Canvas", "scores"))[0] = 4700;
        call("Canvas", "saveSettings");
        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        // Erase asks first with state 12; Back returns to state 4 with the cursor still on erase,
        // so two SELECTs ask again and confirm.
        tap(DOWN);
        tap(DOWN);
        tap(SELECT);
        assertEquals(12, state());
        tap(BACK);
        assertEquals(4, state());
        tap(SELECT);
        tap(SELECT);
        assertEquals(0, ((int[]) get("Canvas", "scores"))[0]);
        restart();
        assertEquals(0, ((int[]) get("Canvas", "scores"))[0]);
    }

    @Test
    public void helpPagesAndReturns() {
        // Three UPs go 0, 5, 4, 3, which is Help.
        for (int i = 0; i < 3; i++) {
            tap(UP);
        }
        tap(SELECT);
        assertEquals(6, state());
        tap(DOWN);
        assertEquals(72, num(canvas(), "scrollY"));
        tap(UP);
        assertEquals(0, num(canvas(), "scrollY"));
        tap(BACK);
        assertEquals(4, state());
    }

    @Test
    public void aboutPagesAndReturns() {
        // About is entry 4; each DOWN scrolls 72 pixels, so two DOWNs give 144.
        tap(UP);
        tap(UP);
        tap(SELECT);
        assertEquals(5, state());
        assertEquals(2, num("Canvas", "currentTrack"));
        tap(DOWN);
        tap(DOWN);
        assertEquals(144, num(canvas(), "scrollY"));
        tap(BACK);
        assertEquals(4, state());
        assertEquals(0, num("Canvas", "currentTrack"));
    }

    @Test
    public void exitAsksThenEnds() {
        // Exit is entry 5, one UP from 0; after Back the cursor stays on it, so SELECT asks again.
        tap(UP);
        tap(SELECT);
        assertEquals(12, state());
        tap(BACK);
        assertEquals(4, state());
        tap(SELECT);
        // the MIDlet ends before the key comes up
        press(SELECT);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
