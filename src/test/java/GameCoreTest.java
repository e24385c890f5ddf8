/*
 * Runs the game's AppCtrl activity under Robolectric on a 480x800 dp screen and checks menus,
 * input, saved progress, the unlock, dialogs and analytics through the game's static state. Before
 * each test a first start meets name entry, a profile is added and a second activity opens on the
 * main menu; GameLauncher pumps the frames that move the state on. Tests also set static input
 * fields such as InputHandler.dragY or GameController.inputState directly, then paint or handle
 * one frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.PlayerProfiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game's start, input, menus, progress and analytics, run through AppCtrl as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameCoreTest {
    /**
     * The second activity, the one on the main menu, which tests pause, resume or tear down.
     */
    private ActivityController<AppCtrl> controller;

    /** A first start asks for a name (state 4); with a profile the game opens on the main menu. */
    @Before
    public void startOnMenu() {
        Robolectric.buildActivity(AppCtrl.class).setup();
        GameLauncher.frames(2);
        assertEquals(4, GameController.screenState);
        PlayerProfiles.add("Ann");
        // Built again once a profile exists; 25 frames carry it to state 2, the main menu.
        controller = Robolectric.buildActivity(AppCtrl.class).setup();
        GameLauncher.frames(25);
        assertEquals(2, GameController.screenState);
    }

    /**
     * The centre y of a row: hidden rows take no room, others add their height and the gap. With
     * viewY 100, height 40 and gap 10, row 2 gives 100 + 50 + 50 + 20 = 220.
     */
    private static int rowY(int row) {
        ItemMenu m = GameController.menu;
        int y = m.viewY;
        for (int i = 0; i < row; i++) {
            y += m.items[i].hidden ? 0 : m.items[i].height + m.itemGap;
        }
        return y + m.items[row].height / 2;
    }

    @Test
    public void mainMenuIsDrawnWithText() {
        Bitmap screen = GameLauncher.screen();
        ItemMenu m = GameController.menu;
        assertEquals(5, m.items.length);
        // the first row's fill and its white text both show
        int fill = 0, text = 0;
        for (int x = m.viewX; x < m.viewX + m.viewWidth; x++) {
            for (int y = m.viewY; y < m.viewY + m.items[0].height; y++) {
                // Alpha is masked off; 0x2E5E8A is the row's fill colour.
                int c = screen.getPixel(x, y) & 0xFFFFFF;
                fill += c == 0x2E5E8A ? 1 : 0;
                text += c == 0xFFFFFF ? 1 : 0;
            }
        }
        assertTrue(fill > 1000);
        assertTrue(text > 50);
    }

    /** Without an EGL context (as here) the surface's GL thread gives the frames back to the view's Canvas. */
    @Test
    public void noGlContextKeepsCanvasFrames() throws Exception {
        // Reports a 480 by 744 surface, as the view's holder would.
        AppCtrl.canvas.surfaceChanged(AppCtrl.canvas.getHolder(), 0, 480, 744);
        GameController.setState(27);
        // Waits up to 250 steps of 20 ms, about 5 s, for the state change, pumping a frame each
        // step.
        for (int i = 0; i < 250 && GameController.screenState != 27; i++) {
            Thread.sleep(20);
            GameLauncher.frames(1);
        }
        GameLauncher.frames(25);
        assertEquals(27, GameController.screenState);
        // the first row's fill (blue 0x8A) is drawn over the background (blue 0x5C)
        int row = GameLauncher.screen().getPixel(GameController.menu.viewX + 2, GameController.menu.viewY + 2);
        // 0x8A is 138 and 0x5C is 92, so above 0x80 (128) only the row fill passes.
        assertTrue((row & 0xFF) > 0x80);
    }

    @Test
    public void touchKeysPauseAndResume() {
        GameLauncher.touch(MotionEvent.ACTION_DOWN, 20, 700);
        GameLauncher.touch(MotionEvent.ACTION_MOVE, 23, 704);
        GameLauncher.touch(MotionEvent.ACTION_MOVE, 20, 704);
        assertTrue(InputHandler.mouseDown);
        assertEquals(0, InputHandler.dragX);
        assertEquals(4, InputHandler.dragY);
        // dragX and dragY are the net move from the press, (0, 4); dragDistance adds each move's
        // steps on both axes: 3 + 4 for the first move, 3 for the return, 10.
        assertEquals(10, InputHandler.dragDistance);
        GameLauncher.touch(MotionEvent.ACTION_UP, 20, 704);
        assertFalse(InputHandler.mouseDown);
        // a key press reaches the frame as its action, once
        AppCtrl.context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back arrives as action 64, the same value the menu tests put in
        // GameController.inputState to leave a menu.
        assertEquals(64, InputHandler.keyAction);
        assertTrue(InputHandler.backPressed);
        GameLauncher.frames(1);
        assertEquals(0, InputHandler.keyAction);
        // digits keep their codes (the mini-game's lanes), the centre key is fire
        AppCtrl.context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
        assertEquals(129, InputHandler.keyAction);
        AppCtrl.context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
        // Releasing the key clears its action at once, without a frame.
        assertEquals(0, InputHandler.keyAction);
        AppCtrl.context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(16, InputHandler.keyAction);
        controller.pause();
        assertTrue(Main.paused);
        controller.resume();
        assertFalse(Main.paused);
    }

    @Test
    public void menuCursorConfirmBackAndRememberedRow() {
        int start = GameController.menu.cursor;
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(start + 1, GameController.menu.cursor);
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(start, GameController.menu.cursor);
        // a tap on "Rename player" confirms it after the press animation: name entry for a rename
        GameLauncher.tap(240, rowY(3));
        GameLauncher.frames(25);
        assertEquals(4, GameController.screenState);
        assertFalse(GameController.newProfile);
        GameController.setState(2);
        GameLauncher.frames(25);
        // On the main menu again, the cursor is back on row 3, the row chosen before.
        assertEquals(3, GameController.menu.cursor);
        // back leaves the game
        GameLauncher.key(KeyEvent.KEYCODE_BACK);
        // Back on the main menu finishes the activity.
        assertTrue(AppCtrl.context.isFinishing());
    }

    /**
     * A menu outside the game's screens, of rows plain entries in the main font.
     */
    private static ItemMenu menu(int rows) {
        MenuEntry[] entries = new MenuEntry[rows];
        for (int i = 0; i < rows; i++) {
            entries[i] = new MenuEntry(GameController.fontMain, "row " + i, 0);
        }
        return new ItemMenu(entries);
    }

    @Test
    public void longMenuScrollsByDragAndFling() {
        ItemMenu m = menu(30);
        m.trackPositions = true;
        m.updateLayout();
        Graphics g = new Graphics(new android.graphics.Canvas(GameLauncher.screen()));
        InputHandler.mouseDown = true;
        InputHandler.dragY = -100;
        m.paint(g);
        assertFalse(m.atTop);
        // Painting applies the drag and uses it up, so dragY is 0 afterwards.
        assertEquals(0, InputHandler.dragY);
        InputHandler.mouseDown = false;
        for (int i = 0; i < 40; i++) {
            // Forty frames after the release let the fling run on.
            m.paint(g);
        }
        // the fling carried the list on after the release, short of the end
        assertTrue(m.itemYs[0] < m.viewY - 150);
        assertFalse(m.atBottom);
        InputHandler.mouseDown = true;
        // A drag far longer than the list stops at its end.
        InputHandler.dragY = -5000;
        m.paint(g);
        assertTrue(m.atBottom);
        InputHandler.mouseDown = false;
        // without a cursor (no selection) back still leaves the menu
        m.cursor = -1;
        GameController.inputState = 64;
        // -2 is the answer for leaving the menu, as the paged menu below shows too.
        assertEquals(-2, m.handleInput());
    }

    @Test
    public void pagedMenuTurnsPages() {
        ItemMenu m = menu(9);
        m.paged = true;
        m.items[0].measure(300);
        // Room for exactly three rows plus a pixel, so each page holds three of the nine.
        m.layout(0, 0, 300, 3 * m.items[0].height + 1);
        m.paint(new Graphics(new android.graphics.Canvas(GameLauncher.screen())));
        assertEquals(0, m.pageIndex);
        GameController.inputState = 8;
        m.handleInput();
        assertEquals(1, m.pageIndex);
        // Input 8 turns to the next page, and the cursor moves to that page's first row, 3.
        assertEquals(3, m.cursor);
        GameController.inputState = 64;
        assertEquals(-2, m.handleInput());
    }

    @Test
    public void progressSurvivesRestart() {
        GameProgress.instance.vitamins = 42;
        GameProgress.instance.setCounter("score", 7);
        GameLevel.unlockFlags = 5;
        // A full teardown saves the progress; the flags are then zeroed so the check below proves
        // they were read back.
        controller.pause().stop().destroy();
        GameLevel.unlockFlags = 0;
        GameProgress old = GameProgress.instance;
        Robolectric.buildActivity(AppCtrl.class).setup();
        assertTrue(old != GameProgress.instance);
        assertEquals(42, GameProgress.instance.vitamins);
        // The "score" counter set above is kept in slot 0 of counters.
        assertEquals(7, GameProgress.instance.counters[0]);
        assertEquals(5, GameLevel.unlockFlags);
        assertEquals("Ann", GameProgress.instance.getSlotName());
        assertEquals(-1, GameProgress.instance.activeSlot); // saved with no slot active
    }

    @Test
    public void pageViewsReachAnalytics() {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        // Product 1 in state 0 logs two page views and starts the tracker; pausing stops it.
        GameProgress.instance.onPurchaseStateChanged(1, 0);
        assertTrue(tracker.active);
        assertTrue(tracker.pending.contains("page:/buy_vitamin"));
        assertTrue(tracker.pending.contains("page:/buy_vitamin_main"));
        controller.pause();
        assertFalse(tracker.active);
    }

    /** The unlock: a paid product 0 sets all flags, turns ads off and hides the menu's unlock row; a revoke undoes it. */
    @Test
    public void unlockRuleHidesRowAndRevokes() {
        assertFalse(GameController.menu.items[4].hidden);
        GameProgress.instance.onPurchaseStateChanged(0, 0);
        // 63 has all six low bits set.
        assertEquals(63, GameLevel.unlockFlags);
        assertFalse(Main.adsEnabled);
        GameLauncher.frames(25);
        // After the unlock the game moves on to state 27 by itself within 25 frames.
        assertEquals(27, GameController.screenState);
        GameController.setState(2);
        GameLauncher.frames(2);
        assertTrue(GameController.menu.items[4].hidden);
        GameProgress.instance.onPurchaseStateChanged(0, 2);
        assertEquals(0, GameLevel.unlockFlags);
    }

    /** A dialog takes the frame's input: confirming dialog 100 goes back to the state before. */
    @Test
    public void dialogConfirmAndNoticeTimeout() {
        GameController.setState(27);
        GameLauncher.frames(2);
        GameController.showDialog("toMenu", 100);
        int start = GameController.menu.cursor;
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The dialog takes the key, so the menu's cursor stays.
        assertEquals(start, GameController.menu.cursor);
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GameLauncher.frames(2);
        assertEquals(2, GameController.screenState);
        GameController.showNotice("n", 45, 2);
        // After 60 frames the notice has gone, so the down key moves the cursor again.
        GameLauncher.frames(60);
        start = GameController.menu.cursor;
        GameLauncher.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(start + 1, GameController.menu.cursor);
    }

    @Test
    public void replaceAll() {
        assertEquals("5 of 5", GameController.replaceAll("# of #", "#", "5"));
        // An empty search string puts the replacement in front: "600" before " vitamins" gives
        // "600 vitamins".
        assertEquals("600 vitamins", GameController.replaceAll(" vitamins", "", "600"));
    }
}
