/*
 * Runs the whole game on one canvas: run() repaints about every 20 ms, and paint() dispatches on
 * the static state number to draw and advance the current screen (logo, staged loading, menus,
 * scrolling text, level intro, play, results). Key events set bits in the shared keys mask, and
 * keyPressed, handleInput and selectItem use them to move between states and menus. showLogo sets
 * state 1, after which paint loads assets and sprites one step per frame before opening the main
 * menu. Static helpers draw bitmap-font text, read little-endian values from one shared resource
 * stream, play MIDI tracks and save progress to a record store.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Canvas extends javax.microedition.lcdui.Canvas implements Runnable {

   /**
    * Current screen number that paint, keyPressed and selectItem switch on; setting it to 0 makes
    * run() destroy the midlet and return.
    */
   public static int state;
   /**
    * Set at the start of every paint; the static drawing helpers draw through it rather than
    * taking a Graphics argument.
    */
   public static Graphics graphics;
   /**
    * Held-key bitmask: 1 up, 2 down, 4 left, 8 right, 16 key 5 or key code 20, 64 key 0, 128 key
    * code 22, 256 key code 21.
    */
   public static int keys;
   public static Level game;
   /**
    * Set when keyPressed has already run a game update, so the next paint skips its own update
    * once.
    */
   public boolean keyUpdated = false;
   /**
    * Incremented by run() after each paced frame; the menu cursor uses frame % 6 to pick its
    * animation frame.
    */
   public static int frame = 0;
   public static Sprite[] sprites = new Sprite[9];
   /**
    * Pixel height of the level intro text (textLines * 12); the intro ends once scrollY reaches
    * it.
    */
   public int scrollLimit;
   /**
    * Pixel offset of the scrolling text; it can go negative so the text starts below its window.
    */
   public int scrollY;
   public int tick;
   public static boolean firePressed;
   public Sprite logo;
   public long logoStart;
   public Sprite cursor;
   public static Sprite icons;
   public static Sprite hud;
   /**
    * Index of the current level, 0 to 5, used to index scores and parTimes and to pick intro text
    * 42 + level.
    */
   public static int level;
   /**
    * 0 or 1, flipped with 1 - difficulty; it selects which unlock counter applies and whether
    * lives appear in the results.
    */
   public static int difficulty = 0;
   /**
    * Highest level index unlocked on each difficulty; the level menu shows that many plus one
    * entries.
    */
   public static int unlockedEasy = 0;
   public static int unlockedHard = 0;
   public static int[] scores = {
      0, 0, 0, 0, 0, 0
   };
   /**
    * Par time in seconds for each level, used by finishLevel to compute the bonus.
    */
   public static int[] parTimes = {
      77, 90, 238, 248, 296, 780
   };
   public static boolean vibrateOn = true;
   public static Archive player = new Archive();
   /**
    * Fourth offset and data tables read from anims.pk by loadAssets.
    */
   public static int[] pkOffsets;
   public static byte[] pkData;
   public boolean fromMenu = false;
   public boolean hidden;
   /**
    * Text id of the current confirmation prompt (18 to 21); selectItem also uses it to decide what
    * confirming does.
    */
   public int menuAction;
   /**
    * 0 lets the level intro scroll forward on its own; 1 stops it so the up key can scroll back.
    */
   public int scrollPhase;
   public static Sprite menu;
   public static Sprite title;
   public static Sprite background;
   /**
    * Step counter shared by loadAssets, loadSprites and loadFrame; each caller resets it to 0
    * before its own phase begins.
    */
   public int loadStep;
   /**
    * Time the main menu appeared; keyPressed ignores menu keys for 500 ms after it.
    */
   public long menuStart;
   public Image skyImage;
   /**
    * Each row lists the text ids of one menu (0 main, 1 levels, 2 pause, 3 options); selectItem
    * acts on the id itself, and setMenu and selectItem swap the first three ids of rows 2 and 3
    * between on and off texts.
    */
   public int[][] menuItems = {
      {
         1, 2, 13, 11, 9, 10
      }, {
         36, 37, 38, 39, 40, 41
      }, {
         30, 5, 7, 11, 29, 12
      }, {
         3, 5, 7, 14
      }
   };
   /**
    * -1 means no menu is active; keyPressed then skips handleInput and paint skips menu drawing.
    */
   public int menuId = -1;
   public int selection;
   public int itemCount;
   public static long bonus;
   public static long elapsedSeconds;
   /**
    * Set when a score or unlock changed, so state 13 saves the settings once.
    */
   public static boolean newRecord = false;
   public static boolean musicOn = true;
   /**
    * Index into players of the track that is playing, or -1 for none.
    */
   public static int currentTrack = -1;
   /**
    * Indexed by track number; only tracks 0, 1, 2 and 13 are ever loaded, so playTrack does
    * nothing for any other index.
    */
   public static Player[] players = new Player[15];
   public static Sprite font;
   /**
    * Glyph order after the 26 letters and 10 digits: charIndex returns 36 plus the position in
    * this array.
    */
   public static char[] punctuation = {
      '.', ',', '!', '?', ':', '-', '\'', '/', '$', '&', '@'
   };
   public static int textLines;
   /**
    * One packed entry per text line (end in the high 16 bits, start in the low 16), filled by
    * splitLines; at most 70 lines fit.
    */
   public static int[] lineOffsets = new int[70];
   public static Font uiFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * The single open resource stream that the read helpers read from; openResource and
    * closeResource replace and clear it.
    */
   public static InputStream resourceStream;


   /**
    * Tiles the menu background frame 0 in four rows 51 pixels apart and two columns 88 pixels
    * apart, then draws the border decorations as pairs at x and at x plus twice the frame width,
    * the second with mode 1. The clip is set back to the full 176 by 204 screen between pairs, and
    * the title goes on last.
    */
   public static void drawMenu()
   {
      int y;

      graphics.setClip(0, 0, 176, 204);
      menu.persistent = true;

      for (y = 0; y < 204; y += 51) {
         menu.draw(0, 0, y, 0);
         menu.draw(0, 88, y, 0);
      }

      menu.draw(1, 28, 56, 0);
      menu.draw(1, 28 + 2 * menu.widths[1], 56, 1);
      graphics.setClip(0, 0, 176, 204);
      menu.draw(2, 41, 152, 0);
      menu.draw(2, 41 + 2 * menu.widths[2], 152, 1);
      graphics.setClip(0, 0, 176, 204);
      graphics.setColor(0);
      graphics.drawLine(4, 11, 4, 192);
      graphics.drawLine(171, 11, 171, 192);
      graphics.setColor(145, 96, 38);
      graphics.drawLine(5, 11, 5, 192);
      graphics.drawLine(170, 11, 170, 192);
      graphics.setColor(234, 154, 43);
      graphics.drawLine(6, 12, 6, 192);
      graphics.drawLine(169, 12, 169, 192);
      menu.draw(3, 13, 4, 0);
      menu.draw(3, 13 + 2 * menu.widths[3], 4, 1);
      graphics.setClip(0, 0, 176, 204);
      menu.draw(3, 13, 196, 0);
      menu.draw(3, 13 + 2 * menu.widths[3], 196, 1);
      graphics.setClip(0, 0, 176, 204);
      menu.draw(4, 4, 4, 0);
      menu.draw(4, 172, 4, 1);
      graphics.setClip(0, 0, 176, 204);
      menu.draw(5, 4, 190, 0);
      menu.draw(5, 172, 190, 1);
      graphics.setClip(0, 0, 176, 204);
      title.draw(0, 21, 15, 0);
   }

   /**
    * Centres the text on the 176-pixel width: a title 60 pixels wide gives x = 58, a black box
    * from 56 to 116, caps from hud frames 6 and 7 on both sides and a yellow underline at y 14.
    */
   public void drawTitle(final int textId)
   {
      int width = measureText(getText(textId));
      final int x = (176 - width) / 2;
      graphics.setColor(0);
      graphics.fillRect(x - 2, 2, width + 2, 14);
      drawStringById(textId, 0, 2);
      hud.draw(6, x - 7, 1, 0);
      hud.draw(7, x + width, 1, 0);
      graphics.setColor(217, 196, 16);
      graphics.drawLine(x, 14, x + width, 14);
   }

   public void drawMenuScreen(final int top, final int cursorX, final boolean inGame)
   {
      drawMenu();
      final int[] items = menuItems[menuId];
      int y = top;
      // at most six entries are visible; scroll so the selection stays on screen
      int first = selection - 5;
      if (first < 0) {
         first = 0;
      }

      if (menuId == 1) {
         drawTitle(25);
      } else if (menuId == 3) {
         drawTitle(26);
      }

      for (int item = first; item < first + 6 && item < itemCount; item++) {
         drawStringById(items[item], 0, y);
         y += 12;
      }

      // With selection 7, first 2 and top 75, the cursor row is (7 - 2) * 12 + 75 + 5 = 140, and
      // the sprite is drawn 3 pixels above that.
      int cursorY = (selection - first) * 12 + top + 5;
      cursor.draw(frame % 6, cursorX, cursorY - 3, 0);
      boolean showBack = false;
      if (menuId == 1 || menuId == 3) {
         showBack = true;
      }

      drawBottomButtons(true, showBack);
   }

   /**
    * Frame 0 is placed 18 pixels in from the bottom-right corner and frame 1 18 pixels in from the
    * bottom-left corner, using each frame's own size.
    */
   public static  void drawBottomButtons(final boolean showOk, final boolean showBack)
   {
      if (showOk) hud.draw(0, 176 - hud.widths[0] - 18, 204 - hud.heights[0] - 18, 0);
      if (showBack) hud.draw(1, 18, 204 - hud.heights[1] - 18, 0);
   }

   public  void drawTopButtons(final boolean showUp, final boolean showDown)
   {
      if (showUp) hud.draw(2, 70, 157, 0);
      if (showDown) hud.draw(3, 100, 157, 0);
   }

   public  void drawTimer()
   {
      hud.draw(4, 0, 0, 0);
      hud.draw(5, 0, 204 - hud.heights[5], 0);
      // Play time is the clock minus the player's start time and the game's elapsedTime, in whole
      // seconds; finishLevel computes it the same way.
      elapsedSeconds = (System.currentTimeMillis() - game.player.startTime - game.elapsedTime) / 1000L;
      String minutePad = "";
      int minutes = (int)(elapsedSeconds / 60L);
      // Both fields are zero-padded to two digits: 125 seconds prints "02", ":" and "05".
      if (minutes < 10) minutePad = "0";
      drawText(minutePad + minutes, 75, 188, 1);
      drawText(":", 0, 188, 0);
      String secondPad = "";
      long seconds = elapsedSeconds % 60L;
      if (seconds < 10L) secondPad = "0";
      drawText(secondPad + seconds, 90, 188, 1);
   }

   public void setMenu(final int id)
   {
      // Clearing keys stops the press that opened this menu from being read again by the new menu.
      keys = 0;
      menuId = id;
      itemCount = menuItems[id].length;
      if (id == 3) {
         // The options rows show the current setting, so their text ids are rebuilt from
         // difficulty, musicOn and vibrateOn each time the menu opens.
         menuItems[id][0] = difficulty == 0 ? 3 : 4;
         menuItems[id][1] = musicOn ? 5 : 6;
         menuItems[id][2] = vibrateOn ? 7 : 8;
         selection = 1;
      }

      if (id == 2) {
         game.startFrameTimer();
         selection = 0;
         menuItems[id][1] = musicOn ? 5 : 6;
         menuItems[id][2] = vibrateOn ? 7 : 8;
      }

      // Only unlocked levels are listed, and the cursor starts on the newest: unlockedEasy 2 gives
      // three items with selection 2.
      if (id == 1) {
         if (difficulty == 0) {
            itemCount = unlockedEasy + 1;
         } else {
            itemCount = unlockedHard + 1;
         }

         selection = itemCount - 1;
      }
   }

   public void selectItem()
   {
      playTrack(11);

      // In the confirmation screen the prompt id decides the action: 18 goes to the main menu, 19
      // sets state 0 so run() exits, 20 clears and saves all scores, 21 resets the level and
      // resumes play.
      if (state == 12) {
            switch (menuAction) {
            case 18:
               showMainMenu();
               return;
            case 19:
               stopTrack();
               state = 0;
               return;
            case 20:
               for (int i = 0; i < 6; i++) {
                  scores[i] = 0;
               }

               saveSettings();
               state = 4;
               return;
            case 21:
               menuId = -1;
               state = 9;
               game.reset(true);
               return;
            }
      }
      keys = 0;
      final int[] items = menuItems[menuId];

      // Outside confirmations the action is chosen by the text id of the selected item, not by its
      // position.
      switch (items[selection]) {
      case 1:
         keys = 0;
         menuId = -1;
         startLevel(0);
         break;
      case 2:
         setMenu(1);
         break;
      case 3:
      case 4:
         // Toggling rewrites the item's own text id at once, so the menu shows the new value on
         // the next paint.
         difficulty = 1 - difficulty;
         menuItems[menuId][0] = difficulty == 0 ? 3 : 4;
         saveSettings();
         break;
      case 5:
      case 6:
         musicOn = !musicOn;
         if (!musicOn) {
            stopTrack();
         }

         menuItems[menuId][1] = musicOn ? 5 : 6;
         if (musicOn) {
            playTrack(13);
         }

         saveSettings();
         break;
      case 7:
      case 8:
         vibrateOn = !vibrateOn;
         menuItems[menuId][2] = vibrateOn ? 7 : 8;
         if (vibrateOn) {
            vibrate();
         }

         saveSettings();
         break;
      case 9:
         scrollY = 0;
         menuId = -1;
         keys = 0;
         splitLines(61);
         playTrack(2);
         state = 5;
         break;
      case 10:
         menuAction = 19;
         keys = 0;
         splitLines(menuAction);
         // fromMenu records whether the prompt was opened from the main menu, which decides where
         // the back key returns in handleInput.
         fromMenu = state == 4;
         state = 12;
         break;
      case 11:
         scrollY = 0;
         menuId = -1;
         keys = 0;
         splitLines(62);
         // Same fromMenu rule as above: back from this text screen returns to play unless it was
         // opened from the main menu.
         fromMenu = state == 4;
         state = 6;
         break;
      case 12:
         menuAction = 21;
         keys = 0;
         splitLines(menuAction);
         state = 12;
         break;
      case 13:
         setMenu(3);
         break;
      case 14:
         keys = 0;
         menuAction = 20;
         splitLines(menuAction);
         state = 12;
         break;
      case 29:
         menuAction = 18;
         keys = 0;
         splitLines(menuAction);
         state = 12;
         break;
      case 30:
         menuId = -1;
         // Resuming only hides the pause menu and calls game.recordElapsed; state stays 9.
         game.recordElapsed();
         break;
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
         menuId = -1;
         // Level entries carry ids 36 to 41, so subtracting 36 gives the level index: id 38 starts
         // level 2.
         startLevel(items[selection] - 36);
      }

   }

   /**
    * Lists the results for the current level using elapsedSeconds and bonus as finishLevel left
    * them. Labels use align 1 with offset 16 and values align 2 with offset -16, so each row spans
    * the screen with 16-pixel margins.
    */
   public static void drawResults()
   {
      drawMenu();
      int y = 75;
      drawText(getText(36 + level), 0, y, 0);
      y += 12;
      drawText(getText(31), 0, y, 0);
      // Minutes are not padded but seconds are: 75 seconds prints "1 : 15".
      String time = "" + elapsedSeconds / 60L + " : ";
      long seconds = elapsedSeconds % 60L;

      if (seconds < 10L) {
         time += "0";
      }

      time += seconds;
      y += 20;
      drawText(getText(32), 16, y, 1);
      drawText(time, -16, y, 2);
      y += 12;
      // The lives row appears only on difficulty 0, so later rows move up 12 pixels on difficulty
      // 1.
      if (difficulty == 0) {
            drawText(getText(33), 16, y, 1);
            drawText("" + game.player.lives, -16, y, 2);
            y += 12;
      }

      drawText(getText(34), 16, y, 1);
      drawText("" + bonus, -16, y, 2);
      y += 12;
      drawText(getText(35), 16, y, 1);
      drawText("" + scores[level], -16, y, 2);
      drawBottomButtons(true, false);
   }

   public void startGame(final int levelIndex)
   {
      stopTrack();
      // The old level is dropped and collected before the new one is built, so both are never held
      // together.
      game = null;
      System.gc();
      game = new Level();
      // Only levels 3 and 4 get the sky image; levels 0 to 2 load one map file and levels 3 to 5
      // the other.
      if (levelIndex > 2 && levelIndex != 5) {
         game.image = skyImage;
      }

      game.renderer = new Sprite();
      String mapFile;
      if (levelIndex < 3) {
         mapFile = "moria.frm";
      } else {
         mapFile = "minas_tirith.frm";
      }

      game.renderer.loadMap(mapFile);
      loadStep = 0;
      // State 14 makes paint call loadFrame until every map frame is decoded.
      state = 14;
   }

   /**
    * Returns true once loadStep reaches frameCount, after closing the shared stream. With 25
    * frames, calls take loadStep 0 to 10 to 20, then one frame at a time up to 25, and the next
    * call returns true.
    */
   public boolean loadFrame()
   {
      if (loadStep >= game.renderer.frameCount) {
         closeResource();
         return true;
      }

      // decode up to ten frames per call so the loader keeps repainting
      if (loadStep + 10 < game.renderer.frameCount) {
         for (int i = 0; i < 10; i++)
         {
            game.renderer.decodeFrame(loadStep);
            ++loadStep;
         }
      } else {
         game.renderer.decodeFrame(loadStep);
         ++loadStep;
      }
      return false;
   }

   /**
    * Clears the level and restarts the menu timer so keyPressed's 500 ms guard applies to this
    * menu.
    */
   public void showMainMenu()
   {
      selection = 0;
      game = null;
      menuStart = System.currentTimeMillis();
      setMenu(0);
      state = 4;
      playTrack(0);
   }

   public void startLevel(final int levelIndex)
   {
      keys = 0;
      firePressed = false;
      stopTrack();
      level = levelIndex;
      scrollPhase = 0;
      state = 7;
      // The intro text is split into lines now so that scrollLimit can be computed from textLines:
      // 10 lines give 120.
      splitLines(42 + levelIndex);
      scrollLimit = textLines * 12;
      scrollY = -72;
      tick = 0;
      playTrack(1);
   }

   public void showLogo()
   {
      setFullScreenMode(true);
      logo = new Sprite();
      logo.loadFrames("logo.frm");
      logoStart = System.currentTimeMillis();
      state = 1;
      loadStep = 0;
   }

   /**
    * Runs one loading step per paint so the logo drawn in state 1 stays up; returns true only at
    * step 5, leaving loadStep for paint to reset.
    */
   public boolean loadAssets()
   {
      switch (loadStep) {
      case 0:
         font = new Sprite();
         font.loadFrames("font.frm");

         for (int i = 0; i < font.frameCount; i++) {
            // Every font frame offset is set to 0 before the font is marked persistent.
            font.frameOffsets[i] = 0;
         }
         font.persistent = true;
         break;
      case 1:
         loadSettings();
         break;
      case 2:
         loadAllTracks();
         break;
      case 3:
         // The five Orc.openPack calls run in a fixed order while anims.pk is open, and each
         // result is copied out of Orc.packOffsets and Orc.packData before the next call.
         openResource("anims.pk");
         Orc.openPack();
         player.offsets = Orc.packOffsets;
         player.data = Orc.packData;
         Orc.openPack();
         Barrel.offsets = Orc.packOffsets;
         Barrel.data = Orc.packData;
         Orc.openPack();
         ItemAssets.offsets = Orc.packOffsets;
         ItemAssets.data = Orc.packData;
         Orc.openPack();
         pkOffsets = Orc.packOffsets;
         pkData = Orc.packData;
         Orc.openPack();
         CharAssets.offsets = Orc.packOffsets;
         CharAssets.data = Orc.packData;
         closeResource();
         break;
      case 4:
         background = new Sprite();
         background.loadImage("trilogy.png");
         break;
      case 5:
         try {
            skyImage = Image.createImage("/sky_rohan.png");
         } catch (Exception ex) {
         }

         menu = new Sprite();
         menu.loadFrames("menu.frm");
         menu.persistent = true;
         return true;
      }

      ++loadStep;
      return false;
   }

   /**
    * Second loading phase, one step per paint; returns true at step 2, and paint then opens the
    * main menu.
    */
   public boolean loadSprites()
   {
      switch (loadStep) {
      case 0:
         background = null;
         System.gc();
         Orc.aragorn = new Sprite();
         Orc.aragorn.loadFrames("aragorn.frm");
         break;
      case 1:
         background = null;
         System.gc();
         Barrel.orc = new Sprite();
         Barrel.orc.loadFrames("orc.frm");
         break;
      case 2:
         title = new Sprite();
         title.loadFrames("title.frm");
         title.persistent = true;
         // loadFrames(null) is called only while sprites.pk is open, for cursor, icons, hud and
         // sprites[0] to sprites[8] in that order.
         openResource("sprites.pk");
         cursor = new Sprite();
         cursor.loadFrames(null);
         icons = new Sprite();
         icons.loadFrames(null);
         hud = new Sprite();
         hud.loadFrames(null);
         hud.persistent = true;

         for (int i = 0; i <= 8; i++) {
            sprites[i] = new Sprite();
            sprites[i].loadFrames(null);
         }

         closeResource();
         return true;
      }

      ++loadStep;
      return false;
   }

   /**
    * True if any bit of mask is held.
    */
   public static boolean isKeyHeld(final int mask)
   {
      return (keys & mask) != 0;
   }

   public void keyPressed(final int keyCode)
   {
      switch (keyCode) {
      // Raw key codes 20, 21 and 22 are matched before the game-action mapping; codes 20 and 22
      // also set firePressed.
      case 20:
         keys |= 16;
         firePressed = true;
         break;
      case 21:
         keys |= 256;
         break;
      case 22:
         keys |= 128;
         firePressed = true;
         break;
      case KEY_NUM0:
         keys |= 64;
         break;
      case KEY_NUM2:
         keys |= 1;
         break;
      case KEY_NUM4:
         keys |= 4;
         break;
      case KEY_NUM5:
         keys |= 16;
         break;
      case KEY_NUM6:
         keys |= 8;
         break;
      case KEY_NUM8:
         keys |= 2;
      }

      // The game-action switch sets the same bits as the digit keys: UP, DOWN, LEFT and RIGHT
      // map to bits 1, 2, 4 and 8, so a key known both ways sets each bit once.
      switch (getGameAction(keyCode)) {
      case UP:
         keys |= 1;
         break;
      case LEFT:
         keys |= 4;
         break;
      case RIGHT:
         keys |= 8;
         break;
      case DOWN:
         keys |= 2;
      }

      if (menuId != -1) {
         // ignore keys for a moment after the main menu appears
         if (state == 4 && System.currentTimeMillis() - menuStart < 500L) {
            return;
         }

         handleInput();
         return;
      }

      // A key press during play runs one update straight away. The keyUpdated flag makes the
      // next paint skip its own update so the step is not doubled.
      if (!isKeyHeld(128) && state == 9) {
         keyUpdated = true;
         game.update();
      }

      // On the ending text screen any key returns to the main menu.
      if (state == 11) {
         playTrack(0);
         setMenu(0);
         state = 4;
      }

      if (state == 5 || state == 6) {
         boolean back = false;
         if (isKeyHeld(256)) {
            back = true;
         } else if (isKeyHeld(2)) {
            if (scrollY + 72 < textLines * 12) {
               scrollY += 72;
            }
         } else if (isKeyHeld(1) && scrollY > 0) {
            scrollY -= 72;
         }

         if (back) {
            // Back returns to play only from state 6 opened during play; from state 5, or from
            // state 6 opened on the main menu, it goes to the main menu, restarting track 0 only
            // for state 5.
            if (state != 5 && !fromMenu) {
               keys = 0;
               state = 9;
            } else {
               keys = 0;
               if (state == 5) {
                  playTrack(0);
               }

               setMenu(0);
               state = 4;
            }
         }
      }

      // On the results screen bit 128 advances. Past the last level it shows text 17 in state 11,
      // and on difficulty 1 it sets unlockedEasy to 5 and saves.
      if (state == 10 && isKeyHeld(128)) {
         resetState();
         ++level;
         if (level == 6) {
            if (difficulty == 1) {
               unlockedEasy = 5;
               saveSettings();
            }

            showMainMenu();
            menuId = -1;
            splitLines(17);
            playTrack(2);
            state = 11;
         } else {
            startLevel(level);
         }
      }

      // Up stops the intro's forward scroll and down restarts it; paint does the actual scrolling.
      if (state == 7) {
         if (scrollPhase == 0) {
            if (isKeyHeld(1)) {
               scrollPhase = 1;
            }
         } else if (isKeyHeld(2)) {
            scrollPhase = 0;
         }
      }
   }

   /**
    * Clears the bits set by keyPressed, by raw code and by game action, so a key mapped both ways
    * is fully released.
    */
   public void keyReleased(final int keyCode)
   {
      switch (keyCode) {
      case 20:
         // Releasing either key that sets bit 16 clears it for both.
         keys &= ~16;
         break;
      case 21:
         keys &= ~256;
         break;
      case 22:
         keys &= ~128;
         break;
      case KEY_NUM0:
         keys &= ~64;
         break;
      case KEY_NUM2:
         keys &= ~1;
         break;
      case KEY_NUM4:
            keys &= ~4;
            break;
      case KEY_NUM5:
            keys &= ~16;
            break;
      case KEY_NUM6:
            keys &= ~8;
            break;
      case KEY_NUM8:
            keys &= ~2;
            break;
      }

      switch (getGameAction(keyCode)) {
      case UP:
         keys &= ~1;
         break;
      case LEFT:
         keys &= ~4;
         break;
      case RIGHT:
         keys &= ~8;
         break;
      case DOWN:
         keys &= ~2;
         break;
      }

   }

   public void handleInput()
   {
      // Up and down wrap around: up from item 0 goes to itemCount - 1, and down from the last item
      // goes to 0.
      if (isKeyHeld(1)) {
         playTrack(12);
         --selection;
         if (selection < 0) {
            selection = itemCount - 1;
         }
      }

      if (isKeyHeld(2)) {
         playTrack(12);
         ++selection;
         if (selection >= itemCount) {
            selection = 0;
         }
      }

      if (isKeyHeld(16) || isKeyHeld(128)) {
         selectItem();
      }

      // Back from the level or options menu returns to the main menu with the cursor on the entry
      // that opened it (index 1 or 2 of row 0).
      if (isKeyHeld(256) && state == 4 && (menuId == 1 || menuId == 3)) {
         if (menuId == 1) {
            selection = 1;
         } else {
            selection = 2;
         }

         setMenu(0);
      }

      if (isKeyHeld(256) && state == 12) {
         // Back from a confirmation resumes play (state 9) for prompts 18 and 21, and for 19 when
         // it was not opened from the main menu; every other case returns to state 4.
         if (menuAction != 18 && menuAction != 21 && (menuAction != 19 || fromMenu)) {
            state = 4;
         } else {
            keys = 0;
            menuId = -1;
            state = 9;
         }
      }
   }

   /**
    * When the canvas is shown again during play, the pause menu opens instead of play resuming
    * straight away.
    */
   public void showNotify()
   {
      keys = 0;
      hidden = false;
      if (state == 9) {
         game.recordElapsed();
         setMenu(2);
      }

   }

   /**
    * Stops input, music and drawing (run() only yields while hidden); during play it also calls
    * game.startFrameTimer.
    */
   public void hideNotify()
   {
      hidden = true;
      keys = 0;
      resetState();
      stopTrack();
      if (state == 9) {
         game.startFrameTimer();
      }

   }

   public void paint(final Graphics g)
   {
      graphics = g;
      g.setFont(uiFont);

      switch (state) {
      // The logo is drawn only once; moving to state 2 starts loading on the next paint while the
      // logo stays on screen.
      case 1:
         g.setColor(0);
         g.fillRect(0, 0, 176, 204);
         logo.draw(0, (176 - logo.widths[0]) / 2, (204 - logo.heights[0]) / 2, 0);
         state = 2;
         break;
      case 2:
         if (loadAssets()) {
            background.drawAt(0, 0, 0);
            // Resets the shared step counter because loadSprites counts its own steps from 0.
            loadStep = 0;
            state = 3;
         }
         break;
      case 3:
         if (loadSprites()) {
           showMainMenu();
         }

         break;
      case 4:
         if (menuId == -1) {
            break;
         }
         if (menuId == 0) {
            drawMenuScreen(75, 38, false);
         } else if (menuId == 1) {
            drawMenuScreen(75, 28, false);
         } else {
            drawMenuScreen(75, 18, false);
         }
         break;
      case 5:
      case 6:
         drawMenu();
         int titleId;
         if (state == 5) {
            titleId = 22;
            drawWrapped(61, scrollY, 60, 75, true);
         } else {
            titleId = 23;
            drawWrapped(62, scrollY, 60, 75, true);
         }

         drawTitle(titleId);
         drawBottomButtons(false, true);
         boolean canScrollUp = false;
         boolean canScrollDown = false;
         if (scrollY > 0) {
            canScrollUp = true;
         }

         if (scrollY + 72 < textLines * 12) {
            canScrollDown = true;
         }

         drawTopButtons(canScrollUp, canScrollDown);
         break;
      case 7:
         drawMenu();
         ++tick;
         g.setClip(0, 75, 176, 75);
         drawWrapped(42 + level, scrollY, 128, 75, true);
         // In phase 0 the text moves 1 pixel per frame, or 3 while down is held; in phase 1 up
         // rewinds 2 pixels per frame, never past -176.
         if (scrollPhase == 0) {
            if (isKeyHeld(2)) {
               scrollY += 2;
            }

            ++scrollY;
         } else if (isKeyHeld(1)) {
            scrollY -= 2;
            if (scrollY < -176) {
               scrollY = -176;
            }
         }

         g.setClip(0, 0, 176, 204);
         // The intro ends when the text has scrolled past scrollLimit or bit 128 or 16 is held;
         // text 0 is drawn and state 8 starts the level on the next paint, so that text stays
         // visible while it loads.
         if (scrollY < scrollLimit && !isKeyHeld(128) && !isKeyHeld(16)) {
            drawTopButtons(true, true);
            drawBottomButtons(true, false);
            break;
         }

         drawMenu();
         state = 8;
         drawText(getText(0), 0, 105, 0);
         keys = 0;
         firePressed = false;
         break;
      case 8:
         startGame(level);
         break;
      case 9:
         // During play bit 128 opens the pause menu and bit 256 opens the confirmation with prompt
         // 18.
         if (isKeyHeld(128)) {
            playTrack(11);
            setMenu(2);
         } else if (isKeyHeld(256)) {
            keys = 0;
            playTrack(11);
            setMenu(0);
            menuAction = 18;
            keys = 0;
            splitLines(menuAction);
            fromMenu = false;
            state = 12;
         } else if (menuId != -1) {
            drawMenuScreen(75, 16, true);
         } else {
            if (!keyUpdated) {
               game.update();
            }

            // The level is drawn shifted 40 pixels down and clipped to 146 rows, so it fills
            // screen rows 40 to 185 between the timer frames.
            g.translate(0, 40);
            g.setClip(0, 0, 176, 146);
            game.render();
            g.translate(0, -40);
            g.setClip(0, 0, 176, 204);
            drawTimer();
            game.drawHud();
            game.drawTip();
            keyUpdated = false;
         }
         break;
      case 10:
         drawResults();
         break;
      case 11:
         drawMenu();
         drawWrapped(17, 0, 64, 94, false);
         drawBottomButtons(true, false);
         break;
      case 12:
         drawMenu();
         drawWrapped(menuAction, 0, 48, 85, true);
         drawText(getText(15), -20, 140, 2);
         drawText(getText(16), 20, 140, 1);
         break;
      // The results are drawn and saved once here, then state 10 waits for the key that moves on.
      case 13:
         drawResults();
         if (newRecord) {
            saveSettings();
            newRecord = false;
         }

         state = 10;
         break;
      case 14:
         if (loadFrame()) {
            game.load(level);
            System.gc();
            keys = 0;
            state = 9;
         }
      }
   }

   /**
    * Computes the bonus and score, unlocks the next level, then shows the results in state 13.
    */
   public static void finishLevel()
   {
      newRecord = false;
      elapsedSeconds = (System.currentTimeMillis() - game.player.startTime - game.elapsedTime) / 1000L;
      // bonus = 8000 - (lives * 500 + (seconds - par) * 100): on level 0 with 3 lives and 100
      // seconds this is 8000 - (1500 + 2300) = 4200; finishing under par adds 100 per second
      // saved.
      bonus = 8000L - (game.player.lives * 500 + (elapsedSeconds - parTimes[level]) * 100L);
      if (bonus < 500L) {
         bonus = 500L;
      }

      if (bonus > scores[level]) {
         scores[level] = (int)bonus;
         newRecord = true;
      }

      int nextLevel = level + 1;
      // The next level index is capped at 5, so finishing the last level unlocks nothing new.
      if (nextLevel > 5) {
         nextLevel = 5;
      }

      if (difficulty == 0) {
         if (nextLevel > unlockedEasy) {
            unlockedEasy = nextLevel;
            // newRecord is also set when a level is unlocked, so state 13 saves the change.
            newRecord = true;
         }
      } else {
         if (nextLevel > unlockedHard) {
            unlockedHard = nextLevel;
            newRecord = true;
         }
      }

      keys = 0;
      playTrack(0);
      drawResults();
      state = 13;
   }

   /**
    * Frame loop: each frame repaints and waits until at least 20 ms have passed since it began,
    * then counts the frame; while hidden it only yields.
    */
   public void run()
   {
      int frameDelay = 0;

      long frameStart = 0L;

      while (true) {
            if (state == 0) {
               CMIDlet.midlet.destroyApp(false);
               CMIDlet.midlet.notifyDestroyed();
               return;
            }

            if (hidden) {
               Thread.yield();
            } else {
               frameStart = System.currentTimeMillis();
               Thread.yield();
               repaint();
               serviceRepaints();
               frameDelay = 20;

               // level loading runs without frame pacing
               if (state == 14) {
                  frameDelay = 0;
               }

               while (true) {
                  if (System.currentTimeMillis() - frameStart < frameDelay) {
                     Thread.yield();

                     continue;
                  }

                  ++frame;
                  break;
               }
            }
      }
   }

   public static void playTrack(final int track)
   {
      // When music is off nothing plays and currentTrack is left unchanged.
      if (!musicOn) {
            return;
      }

      if (players[track] != null) {
            // Only one track plays at a time: the current one is stopped before the new one
            // starts.
            stopTrack();

            try {
               players[track].start();
               currentTrack = track;
            } catch (Exception ex) {
            }
      }

   }

   public static void stopTrack()
   {
      // If stop or deallocate throws, currentTrack keeps its value.
      if (currentTrack != -1) {
         try {
            players[currentTrack].stop();
            players[currentTrack].deallocate();
            currentTrack = -1;
         } catch (Exception ex) {
         }
      }

   }

   public static void vibrate()
   {
      if (!vibrateOn) {
            return;
      }

      Display.getDisplay(CMIDlet.midlet).vibrate(400);

   }

   public static void resetState()
   {
   }

   public void loadTrack(int track)
   {
      String fileName = "";
      int create = 0;
      // Only tracks 0, 1, 2 and 13 get a file and a player.
      switch (track) {
         case 0:
            fileName = "lotr.mid";
            create = 1;
            break;
         case 1:
            fileName = "foundations.mid";
            create = 1;
            break;
         case 2:
            fileName = "hobbit.mid";
            create = 1;
            break;
         case 13:
            fileName = "confirm.mid";
            create = 1;
            break;
      }

      try {
         // The String class resolves "/" + name from the root of the application's resources.
         InputStream stream = "a".getClass().getResourceAsStream("/" + fileName);
         if (create != 0) {
            players[track] = javax.microedition.media.Manager.createPlayer(stream, "audio/midi");
         }

         players[track].realize();
      } catch (Exception ex) {
      }
   }

   public void loadAllTracks()
   {
      loadTrack(0);
      loadTrack(1);
      loadTrack(2);
      loadTrack(13);
   }

   /**
    * Letters map to 0 to 25 regardless of case, digits to 26 to 35 and punctuation to 36 onwards,
    * so '?' gives 39; any other character gives 0, the same glyph as 'a'.
    */
   public static int charIndex(final char c)
   {
      if (c >= 'a' && c <= 'z') {
            return c - 'a';
      }
      if (c >= 'A' && c <= 'Z') {
            return c - 'A';
      }
      if (c >= '0' && c <= '9') {
            return c - '0' + 26;
      }

      int i;
      for (i = 0; i < punctuation.length && punctuation[i] != c; ++i) {
      }

      if (i < punctuation.length) {
            return 36 + i;
      }
      return 0;
   }

   public static String getText(final int id)
   {
      return Strings.messages[id];
   }

   /**
    * Splits a text at '|' characters. "AB|C" gives two entries: end 2 with start 0, then end 4
    * with start 3; textLines becomes 2. Offsets must fit in 16 bits.
    */
   public static void splitLines(final int textId)
   {
      String text = getText(textId);
      textLines = 0;
      int pos = 0;
      int lineStart = 0;

      // each entry holds the line end in the high 16 bits and its start in the low 16 bits
      for (; pos < text.length(); pos++) {
            if (text.charAt(pos) == '|') {
               lineOffsets[textLines++] = (pos << 16) + lineStart;
               lineStart = pos + 1;
            }
      }

      // The text after the last '|' is always stored, so a text with no '|' is one line.
      lineOffsets[textLines++] = (pos << 16) + lineStart;
   }

   public static void drawWrapped(final int textId, final int scroll, final int height, int top, final boolean unused)
   {
      int firstLine = scroll / 12;
      int lastLine = (scroll + height) / 12;
      // A negative scroll, as at the intro's start, would give a negative line index, so it is
      // raised to 0.
      if (firstLine < 0) {
         firstLine = 0;
      }

      if (lastLine >= textLines) {
         lastLine = textLines - 1;
      }

      String text = getText(textId);

      for (int line = firstLine; line <= lastLine && line < textLines; line++) {
            int end = lineOffsets[line] >> 16;
            int start = lineOffsets[line] & 0xffff;
            // Empty lines between two '|' characters draw nothing but still take their 12-pixel
            // row.
            if (start != end) {
               char[] chars = new char[end - start];
               text.getChars(start, end, chars, 0);
               drawText(new String(chars), 0, line * 12 - scroll + top, 0);
            }
      }
   }

   /**
    * Adds the font frame width of each glyph, and 5 pixels for each space.
    */
   public static int measureText(final String text)
   {
      int width = 0;

      for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
               width += 5;
            } else {
               width += font.widths[charIndex(c)];
            }
      }

      return width;
   }

   public static void drawText(final String text, final int offsetX, final int y, final int align)
   {
      int width = measureText(text);
      int x = 0;

      // 0 centres, 2 aligns right, anything else aligns left
      if (align == 0) {
         x = (176 - width) / 2;
      } else if (align == 2) {
         x = 176 - width;
      }

      for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // When the measured width is 0 nothing is drawn.
            if (width != 0) {
               if (c == ' ') {
                  x += 5;
               } else {
                  final int glyph = charIndex(c);
                  // Glyphs are drawn 12 pixels below y, so y names the top of a 12-pixel text row.
                  font.draw(glyph, x + offsetX, y + 12, 0);
                  x += font.widths[glyph];
               }
            }
      }
   }

   public static void drawStringById(final int textId, final int x, final int y)
   {
      drawText(getText(textId), x, y, 0);
   }

   public static void openResource(final String name)
   {
      resourceStream = "a".getClass().getResourceAsStream("/" + name);
   }

   public static void closeResource()
   {
      try {
         resourceStream.close();
      } catch (Exception ex) {
      }

      resourceStream = null;
   }

   public static short readShort()
   {
      try {
         // Little-endian: bytes 0x34 then 0x12 give 0x1234; if read throws, the result is 0.
         return (short)((255 & resourceStream.read()) + ((255 & resourceStream.read()) << 8));
      } catch (Exception ex) {
         return 0;
      }
   }

   public static byte readByte()
   {
      try {
         return (byte)(255 & resourceStream.read());
      } catch (Exception ex) {
         return 0;
      }
   }

   public static void readBytes(final byte[] buffer, final int offset, final int length)
   {
      try {
            // one read() may return fewer bytes than asked, so read until they are all in or the stream ends
            for (int done = 0, count; done < length; done += count) {
               // The loop stops on -1 or 0 without an error, leaving the rest of the buffer
               // unchanged.
               count = resourceStream.read(buffer, offset + done, length - done);
               if (count <= 0) break;
            }
      } catch (Exception ex) {
      }
   }

   public static int readInt()
   {
      int value = 0;

      // little-endian
      try {
            int b0 = 255 & resourceStream.read();
            int b1 = 255 & resourceStream.read();
            int b2 = 255 & resourceStream.read();
            // Bytes 01 00 00 00 give 1; if read throws part way, 0 is returned.
            value = (255 & resourceStream.read()) << 24 | b2 << 16 | b1 << 8 | b0;
      } catch (Exception ex) {
      }

      return value;
   }

   /**
    * Only a byte equal to exactly 1 counts as true.
    */
   public static boolean readBool()
   {
      return readByte() == 1;
   }

   public static void loadSettings()
   {
      RecordStore store;
      try {
         store = RecordStore.openRecordStore("lotr-conf", true);
         RecordEnumeration records = store.enumerateRecords(null, null, false);

         // Only the first record is read; with an empty store every setting keeps its default.
         if (records.hasNextElement()) {
            int recordId = records.nextRecordId();

            try {
               byte[] record = store.getRecord(recordId);
               unlockedEasy = record[0];
               unlockedHard = record[1];
               musicOn = record[2] == 1;
               vibrateOn = record[3] == 1;
               difficulty = record[4];

               for (int i = 0; i < 6; i++) {
                  // Each score is two bytes, low byte first, from offset 5 + 2i: bytes 0x68 and
                  // 0x10 give 4200.
                  scores[i] = ((record[5 + i*2+1] & 0xff) << 8) + (record[5 + i*2] & 0xff);
               }

               store.closeRecordStore();
            } catch (Exception ex) {
            }
         }

         store.closeRecordStore();
      } catch (Exception ex) {
      }
   }

   public static void saveSettings()
   {
      RecordStore store;
      try {
         // Deleting the store first means it only ever holds the one record that loadSettings
         // reads.
         RecordStore.deleteRecordStore("lotr-conf");
      } catch (Exception ex) {
      }

      try {
         store = RecordStore.openRecordStore("lotr-conf", true);
         // unlocked levels, music, vibration, difficulty, then six 16-bit scores
         byte[] settings = new byte[17];
         settings[0] = (byte)unlockedEasy;
         settings[1] = (byte)unlockedHard;
         settings[2] = (byte) (musicOn ? 1 : 0);
         settings[3] = (byte) (vibrateOn ? 1 : 0);
         settings[4] = (byte) difficulty;

         for (int i = 0; i < 6; i++) {
            settings[5+i*2+0] = (byte) (scores[i] & 0xff);
            // Only the low 16 bits of each score are kept, matching the two bytes loadSettings
            // reads back.
            settings[5+i*2+1] = (byte) (scores[i] >> 8);
         }

         store.addRecord(settings, 0, settings.length);
         store.closeRecordStore();
      } catch (Exception ex) {
      }
   }
}
