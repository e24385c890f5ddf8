import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.PlayerProfiles;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Name entry, the rename that carries records and the inject mini-game, played from the start through the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class NamesInjectTest {
    private static final String[] KEYS = {"ABCDEFGHIJ", "KLMNOPQRST", "UVWXYZ_<"};

    /** A fresh install: no profile cached from an earlier test, the game starts on the first name entry. */
    @Before
    public void freshStart() throws Exception {
        forget();
        GameController.firstEntry = false;
        GameController.newProfile = false;
        GameLauncher.start();
        assertEquals(4, GameController.screenState);
    }

    /** Leaves no cached profile and no fixed drops to the tests after. */
    @After
    public void forget() throws Exception {
        Field names = PlayerProfiles.class.getDeclaredField("names");
        names.setAccessible(true);
        names.set(null, null);
        setRandom(new Random());
    }

    private static void setRandom(Random r) throws Exception {
        Field random = DataUtil.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, r);
    }

    /** Taps the on-screen keys (37 px cells from x 55, y 323 on this screen; the last row is indented one cell). */
    private static void type(String text) {
        for (char ch : text.toCharArray()) {
            for (int r = 0; r < KEYS.length; r++) {
                int c = KEYS[r].indexOf(ch);
                if (c >= 0) {
                    GameLauncher.tap(73 + 37 * c + (r == 2 ? 37 : 0), 341 + 37 * r);
                }
            }
        }
    }

    private static void tapOk() {
        GameLauncher.tap(40, 720);
        GameLauncher.frames(5);
    }

    /** Taps a main-menu row (0 shop, 1 injection, 2 new player, 3 rename) and waits out its press animation. */
    private static void menuRow(int row) {
        GameLauncher.frames(25);
        assertEquals(2, GameController.screenState);
        GameLauncher.tap(300, 267 + 52 * row);
        GameLauncher.frames(25);
    }

    private static int pixel(int x, int y) {
        return GameLauncher.screen().getPixel(x, y) & 0xFFFFFF;
    }

    /** Whether the pixel is about that colour. */
    private static boolean near(int x, int y, int rgb) {
        int c = pixel(x, y);
        for (int s = 0; s < 24; s += 8) {
            if (Math.abs((c >> s & 255) - (rgb >> s & 255)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void nameEntry() throws Exception {
        // first entry: OK hidden for the default text, back ignored
        tapOk();
        GameLauncher.key(KeyEvent.KEYCODE_BACK);
        assertEquals(4, GameController.screenState);
        assertEquals(0, PlayerProfiles.getNames().length);
        // the first key clears the default text, '_' is never first, '<' deletes
        type("_");
        assertEquals("", NameEntryScreen.playerName);
        type("ANN_B<");
        assertEquals("ANN ", NameEntryScreen.playerName);
        type("<");
        tapOk();
        assertArrayEquals(new String[] {"ANN"}, PlayerProfiles.getNames());
        assertEquals(2, GameController.screenState);
        // a new player: a taken name hides OK; at most 20 characters; OK adds the profile, score reset and saved
        menuRow(2);
        assertEquals(4, GameController.screenState);
        assertEquals(DataUtil.getText("Enter_Name"), NameEntryScreen.playerName);
        type("ANN");
        tapOk();
        assertEquals(4, GameController.screenState);
        type("ABCDEFGHIJKLMNOPQRS");
        assertEquals("ANNABCDEFGHIJKLMNOPQ", NameEntryScreen.playerName);
        GameProgress.instance.vitamins = 7;
        tapOk();
        assertArrayEquals(new String[] {"ANN", "ANNABCDEFGHIJKLMNOPQ"}, PlayerProfiles.getNames());
        assertEquals(1, PlayerProfiles.getCurrent());
        assertEquals(2, GameController.screenState);
        assertEquals(0, GameProgress.instance.vitamins);
        GameProgress saved = new GameProgress();
        assertTrue(saved.load());
        assertEquals(0, saved.vitamins);
        // back leaves a later entry
        menuRow(2);
        GameLauncher.key(KeyEvent.KEYCODE_BACK);
        GameLauncher.frames(3);
        assertEquals(2, GameController.screenState);
    }

    @Test
    public void renameCarriesRecords() throws Exception {
        type("ANN");
        tapOk();
        GameProgress.instance.substage = 2;
        com.jalrorel.sdk.android.DataUtil.saveRecord("0ANN", new byte[] {1, 2});
        com.jalrorel.sdk.android.DataUtil.saveRecord("1ANN", new byte[] {3});
        menuRow(3);
        assertEquals("ANN", NameEntryScreen.playerName);
        type("BO");
        tapOk();
        for (int i = 0; i < 250 && GameController.screenState != 2; i++) {
            Thread.sleep(20); // the copy runs on its own thread
            GameLauncher.frames(1);
        }
        assertEquals(2, GameController.screenState);
        assertArrayEquals(new String[] {"BO"}, PlayerProfiles.getNames());
        assertEquals("BO", GameProgress.instance.getSlotName());
        menuRow(3);
        assertEquals("BO", NameEntryScreen.playerName);
        GameProgress saved = new GameProgress();
        assertTrue(saved.load());
        assertEquals(2, saved.substage);
        DataReader in = com.jalrorel.sdk.android.DataUtil.openRecord("0BO");
        assertArrayEquals(new byte[] {1, 2}, GameController.readAllBytes(in));
        in = com.jalrorel.sdk.android.DataUtil.openRecord("1BO");
        assertArrayEquals(new byte[] {3}, GameController.readAllBytes(in));
    }

    /** Every drop the lanes get from now on is drop 0: lane 1 always matches, lanes 2 and 3 never do. */
    private static void sameDrops() throws Exception {
        setRandom(new Random() {
            public int nextInt() {
                return 286;
            }
        });
    }

    /** Presses the key (0: taps lane 1 at the bottom line, left of the ad banner) until the score falls; returns by how much. */
    private static int hit(int key) {
        int before = DataUtil.parseInt(GameController.scoreText);
        for (int i = 0; i < 60 && DataUtil.parseInt(GameController.scoreText) == before; i++) {
            if (key == 0) {
                GameLauncher.tap(70, 740);
            } else {
                GameLauncher.key(key);
            }
        }
        return before - DataUtil.parseInt(GameController.scoreText);
    }

    /** Whether a message box (drawn from y 248) is up. */
    private static boolean messageShown() {
        return near(40, 255, 0x203040);
    }

    /**
     * Checks a stab: once the needle stops and the shake is over, its tip (the bottom middle of the red needle) lies dx, dy from the
     * injection point (240, 347 on this screen); the score is then 1000 less 5 per pixel of that distance (in the
     * 800-high area), and inside the hit square (50 px each way) the flash is green, else red. Returns whether it hit.
     */
    private static boolean stabScored() {
        GameLauncher.frames(4);
        android.graphics.Bitmap b = GameLauncher.screen();
        int tipY = 0, left = 0, right = 0;
        for (int y = 10; y < 690; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                if ((c >> 16 & 255) > 150 && (c >> 8 & 255) < 60 && (c & 255) < 60) {
                    left = y > tipY ? x : left;
                    tipY = y;
                    right = x;
                }
            }
        }
        int dx = (left + right + 1) / 2 - 240, dy = tipY + 1 - 347;
        int points = 1000 - (int) Math.sqrt(dx * dx + dy * dy) * 800 / 480 * 5;
        for (int i = 0; i < 15 && GameController.scoreText.equals("0"); i++) {
            GameLauncher.frames(1);
        }
        assertTrue(GameController.scoreText + " for " + dx + "," + dy, Math.abs(DataUtil.parseInt(GameController.scoreText) - points) <= 12);
        boolean hit = Math.abs(dx) < 50 && Math.abs(dy) < 50;
        int flash = pixel(5, 2), green = (flash >> 8 & 255) - (flash >> 16);
        assertTrue(hit ? green > 64 : green < -64);
        return hit;
    }

    /** Wins the lane phase with lane-1 presses and waits out the end delay. */
    private static void winLanes() {
        while (!GameController.scoreText.equals("0")) {
            assertTrue(hit(KeyEvent.KEYCODE_1) > 0);
        }
        assertTrue(messageShown());
        GameLauncher.frames(16);
    }

    @Test
    public void lanePhase() throws Exception {
        type("ANN");
        tapOk();
        sameDrops();
        menuRow(1);
        assertEquals(5, GameController.screenState);
        assertEquals("1000", GameController.scoreText);
        // matching presses (keys or a tap) lower the score by 110, then 120, 130 in a combo; a wrong lane breaks the combo
        assertEquals(110, hit(KeyEvent.KEYCODE_1));
        android.graphics.Bitmap b = GameLauncher.screen();
        int white = 0; // the floating points over lane 1
        for (int y = 400; y < 730; y++) {
            for (int x = 60; x < 180; x++) {
                white += (b.getPixel(x, y) & 0xF0F0F0) == 0xF0F0F0 ? 1 : 0;
            }
        }
        assertTrue(white > 20);
        assertEquals(120, hit(KeyEvent.KEYCODE_1));
        assertEquals(130, hit(0));
        GameLauncher.key(KeyEvent.KEYCODE_2);
        assertEquals("640", GameController.scoreText);
        assertEquals(110, hit(KeyEvent.KEYCODE_1));
        // time over shows its message; a key then restarts the lanes
        GameController.timer.start(-100);
        Thread.sleep(150);
        GameLauncher.frames(3);
        assertTrue(messageShown());
        GameLauncher.frames(16);
        GameLauncher.key(KeyEvent.KEYCODE_5);
        assertEquals("1000", GameController.scoreText);
        assertTrue(!messageShown());
        // started from the levels map (state 27, opened by the unlock), a won game goes back to it
        GameLauncher.key(KeyEvent.KEYCODE_BACK);
        GameController.setState(27);
        GameLauncher.frames(25);
        GameLauncher.tap(240, 155);
        GameLauncher.frames(25);
        assertEquals(5, GameController.screenState);
        winLanes();
        GameLauncher.key(KeyEvent.KEYCODE_5);
        GameLauncher.frames(3);
        assertEquals(27, GameController.screenState);
    }

    @Test
    public void injectionPhase() throws Exception {
        type("ANN");
        tapOk();
        sameDrops();
        menuRow(1);
        winLanes();
        GameLauncher.key(KeyEvent.KEYCODE_5);
        assertTrue(near(5, 690, 0x808090));
        for (int i = 0; i < 3; i++) {
            GameLauncher.tap(240, 300); // the three hints
        }
        assertTrue(!messageShown());
        // key 16 stabs, here on the shape
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(stabScored());
        // the next press retries; a tap in the controls area stabs later, off the shape
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("0", GameController.scoreText);
        GameLauncher.frames(3);
        GameLauncher.tap(40, 720); // left of the ad banner
        assertTrue(!stabScored());
        // 64 asks whether to leave; 64 again stays
        GameLauncher.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertTrue(messageShown());
        GameLauncher.key(KeyEvent.KEYCODE_SOFT_RIGHT);
        assertEquals(5, GameController.screenState);
        // the third retry closes the game
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GameLauncher.frames(3);
        assertEquals(2, GameController.screenState);
        // back closes it at once
        menuRow(1);
        GameLauncher.key(KeyEvent.KEYCODE_BACK);
        GameLauncher.frames(3);
        assertEquals(2, GameController.screenState);
    }
}
