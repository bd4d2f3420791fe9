/**
 * Holds every text shown by the program in one array, looked up by position. Entries 0 to 35 are
 * menu, prompt and score labels. Entries 36 to 41 are six short titles, and 42 to 47 are six intro
 * texts marked by level. Entries 48 to 60 are tips, which Level.drawTip selects as 48 plus a
 * region's tip offset. Entries 61 and 62 are long texts built from concatenated pieces. Because
 * callers use fixed indices, inserting or removing an entry shifts every later index.
 */
public class Strings {
    /**
     * Texts contain '|' separators, and the tip texts are passed by index to Canvas.splitLines
     * before Canvas.textLines is used to size the tip band. Longer texts therefore need a taller
     * band and keep a tip on screen longer: checkHazard allows 20 frames per line before closing
     * it.
     */
    public static final String[] messages = {
        /* 0 */  "Loading",
        /* 1 */  "New Game",
        /* 2 */  "Continue",
        /* 3 */  "Difficulty: Normal",
        /* 4 */  "Difficulty: Expert",
        /* 5 */  "Sound: On",
        /* 6 */  "Sound: Off",
        /* 7 */  "Vibration: On",
        /* 8 */  "Vibration: Off",
        /* 9 */  "About",
        /* 10 */  "Exit",
        /* 11 */  "Help",
        /* 12 */  "Restart",
        /* 13 */  "Options",
        /* 14 */  "Erase HighScores",
        /* 15 */  "Yes",
        /* 16 */  "No",
        /* 17 */  "Congratulations!|You finished|the game!",
        /* 18 */  "Are you sure you|want to quit your |game in progress?",
        /* 19 */  "Do you want|to exit?",
        /* 20 */  "Do you want to|reset all |the highscores?",
        /* 21 */  "Do you want to|restart?",
        /* 22 */  "ABOUT",
        /* 23 */  "HELP",
        /* 24 */  "MAIN MENU",
        /* 25 */  "Choose Level",
        /* 26 */  "Options",
        /* 27 */  "Menu",
        /* 28 */  "The End",
        /* 29 */  "Main Menu",
        /* 30 */  "Resume",
        /* 31 */  "Completed",
        /* 32 */  "Time",
        /* 33 */  "Respawns",
        /* 34 */  "Score",
        /* 35 */  "Best Score",
        /* 36 */  "Prologue",
        /* 37 */  "Moria gate",
        /* 38 */  "Mines of Moria",
        /* 39 */  "Helm's Deep",
        /* 40 */  "King's Hall",
        /* 41 */  "Minas Tirith",
        /**
         * Level 1 Intro
         */
        /* 42 */  "The world is|changed. Much that|once was is lost.|The Dark Lord|Sauron has returned|and is planning|to reclaim|The One Ring.|Begin your quest|as Aragorn, son of|Arathorn, to reunite|the lands of|Middle-Earth.",
        /**
         * Level 2 Intro
         */
        /* 43 */  "There are older|and fouler things|than Orcs in the|deep places of the|world. Navigate|the mines of Moria|to reach Rohan.|Beware the|creatures that|lurk in the|shadows of the|ancient Dwarven|halls.",
        /**
         * Level 3 Intro
         */
        /* 44 */  "We have barred the|gates. The ground|shakes with the|drums in the deep.|Balin's tomb has|become overrun with|orcs. Traverse the|treacherous tomb to|discover an exit and|continue the journey|toward Rohan.",
        /**
         * Level 4 Intro
         */
        /* 45 */  "Do not trust to|hope for it has|forsaken these lands.|You agree to travel|to Helm's Deep|with King Theoden|to make a stand|against the dark|army. Secure the|ramparts against|the orc forces|besieging the|mountain fortress.",
        /**
         * Level 5 Intro
         */
        /* 46 */  "This night the land|will be stained with|the blood of Rohan.|There will be|no dawn for men.|Sauron's forces|have breached|the outer walls of|Helm's Deep. Defend|the people of Rohan|against the orc|hordes.",
        /**
         * Level 6 Intro
         */
        /* 47 */  "Prepare for battle.|Send these foul|beasts into the|abyss. The final|battle for|Middle-Earth has|begun. Protect the|Gondorian city|of Minas Tirith|and fulfill your|destiny to become|the One True King.",
        /**
         * Tip 1
         */
        /* 48 */  "Press 4 or 6 to move.",
        /**
         * Tip 2
         */
        /* 49 */  "Press and quickly|release a move key|to make a small |step. Hold it to |start running.",
        /**
         * Tip 3
         */
        /* 50 */  "Press 2 to jump.",
        /**
         * Tip 4
         */
        /* 51 */  "Press 8 to climb |down and 2 to |climb up.",
        /**
         * Tip 5
         */
        /* 52 */  "Destroy barrels by|clicking 5.",
        /**
         * Tip 6
         */
        /* 53 */  "Potions found in|barrels replenish |life or elf cloak.",
        /**
         * Tip 7
         */
        /* 54 */  "Some barrels burst|into flames.",
        /**
         * Tip 8
         */
        /* 55 */  "Jump, then press 8|to duck the arrows.|When ducking,|attack by presing 5.",
        /**
         * Tip 9
         */
        /* 56 */  "Fire and boulders |also kill orcs.",
        /**
         * Tip 10
         */
        /* 57 */  "Press 0 to hide.|It has limited use.",
        /**
         * Tip 11
         */
        /* 58 */  "Press 2 to activate|a lever.",
        /**
         * Tip 12
         */
        /* 59 */  "Even if you die and|respawn, activated |gates will remain |open.",
        /**
         * Tip 13
         */
        /* 60 */  "Press 2 to open|a door",
        /* 61 */  "Customer Service:|support@brightfield.example||"
         + "Published by:|Brightfield Games, Ltd.||"
         + "CODE & MANAGEMENT:|Alex Porter||"
         + "GRAPHICS:|Sam Rivers||"
         + "GAME DESIGN:|Dana Miller||"
         + "$ MMIV New Line|Productions, Inc.|All Rights Reserved.|"
         + "The Lord of the|Rings and the names|of the characters,|"
         + "items, events and|places therein|are trademarks|of The "
         + "Saul Zaentz|Company d/b/a|Tolkien Enterprises|"
         + "under license to|New Line|Productions, Inc.|"
         + "Game Technology|$ Brightfield Games Ltd.|2004.|All Rights Reserved.|"
         + "Published by|Brightfield Games, Ltd.|Brightfield,|Brightfield Games|"
         + "and the bubbles|logo are registered|trademarks of|Brightfield Games Ltd.",
        /* 62 */  "Press 4, 6,|Left, Right to move.||"
         + "Press 5 to attack.||"
         + "Press 0 to hide.|Disappearing uses|green potions.||"
         + "Press 2, Up Arrow|to jump, or|activate levers.|Press 8, Down|"
         + "Arrow to duck.||Right softkey|opens the|ingame menu.|On expert mode,|"
         + "orcs are twice|as fast and there|are no checkpoints.|The player can|"
         + "have a maximum of|2 elf cloaks."};
}
