import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.fq;

import java.lang.reflect.Field;
import java.util.Random;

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
        Field names = fq.class.getDeclaredField("names");
        names.setAccessible(true);
        names.set(null, null);
        GameController.musicOn = false;
        GameController.newProfile = false;
        GameLauncher.start();
        assertEquals(4, GameController.screenState);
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

    @Test
    public void g11NameEntry() throws Exception {
        // first entry: OK hidden for the default text, back ignored
        tapOk();
        GameLauncher.key(KeyEvent.KEYCODE_BACK);
        assertEquals(4, GameController.screenState);
        assertEquals(0, fq.d().length);
        // the first key clears the default text, '_' is never first, '<' deletes
        type("_");
        assertEquals("", NameEntryScreen.playerName);
        type("ANN_B<");
        assertEquals("ANN ", NameEntryScreen.playerName);
        type("<");
        tapOk();
        assertArrayEquals(new String[] {"ANN"}, fq.d());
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
        assertArrayEquals(new String[] {"ANN", "ANNABCDEFGHIJKLMNOPQ"}, fq.d());
        assertEquals(1, fq.a());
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
    public void g12RenameCarriesRecords() throws Exception {
        type("ANN");
        tapOk();
        GameProgress.instance.substage = 2;
        com.jalrorel.sdk.android.DataUtil.saveRecord("0ANN", new byte[] {1, 2});
        com.jalrorel.sdk.android.DataUtil.saveRecord("1ANN", new byte[] {3});
        menuRow(3);
        assertEquals("ANN", NameEntryScreen.playerName);
        type("BO");
        tapOk();
        for (int i = 0; i < 50 && GameController.screenState != 2; i++) {
            GameLauncher.frames(2);
        }
        assertEquals(2, GameController.screenState);
        assertArrayEquals(new String[] {"BO"}, fq.d());
        assertEquals("BO", GameProgress.instance.getSlotName());
        DataReader in = com.jalrorel.sdk.android.DataUtil.openRecord("0BO");
        assertArrayEquals(new byte[] {1, 2}, GameController.readAllBytes(in));
        in = com.jalrorel.sdk.android.DataUtil.openRecord("1BO");
        assertArrayEquals(new byte[] {3}, GameController.readAllBytes(in));
    }
}
