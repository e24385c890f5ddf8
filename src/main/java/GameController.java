/*
 * Holds the game's global state in static fields and runs the screens as a small state machine:
 * setState only records nextState, and render applies it through enterState, which rebuilds that
 * screen's objects and remembers the previous state for goBack. Messages wait in a queue whose
 * head takes the frame's input before the screen sees it. Soft-key taps become pendingInput, which
 * readInput hands over as the next frame's action. Sounds and music play through MediaPlayer from
 * the assets, and the progress is saved on pause.
 */
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.PlayerProfiles;
import com.jalrorel.sdk.android.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The game loop and its shared state. InputHandler paints a frame through render and renderFrame:
 * the input of the frame is read, a pending state change is made, the current screen is updated
 * and drawn, then the effects and the message boxes. Frames are painted while the budget set by
 * setFrameBudget lasts, or when input arrives.
 */
final class GameController {
    /** The menu slide: 1024 is a whole screen width to the right. */
    static final class Offset {
        /**
         * Turned into pixels in render as value * screenWidth >> 10: with screenWidth 480, a value
         * of 512 moves the menu 240 pixels.
         */
        int value;
    }

    /** A countdown in milliseconds: negative while time is left, 0 or more once it is up. */
    static final class Clock {
        /**
         * Started negative, for example -3000, it reaches 0 once three seconds of ticks have been
         * counted.
         */
        private int value;
        private long last;

        /** Starts the countdown at ms (negative = time left). */
        void start(int ms) {
            value = ms;
            last = System.currentTimeMillis();
        }

        int remaining() {
            return value;
        }

        /** Counts the time since the last tick; true when a tick (a tenth of a second) has passed. */
        boolean tick(long now) {
            // A call under 100 ms after the last tick leaves last unchanged, so that time is
            // counted by the next tick rather than lost.
            if (now - last < 100) {
                return false;
            }
            // Adds the whole elapsed time, not a fixed tenth, so a tick that comes 250 ms late
            // moves value by 250.
            value += (int) (now - last);
            last = now;
            return true;
        }
    }

    /**
     * Screen states for screenState and setState; state 1 is a start state that enterState turns
     * into NAME_ENTRY or MENU.
     */
    static final int MENU = 2;
    static final int SHOP = 3;
    static final int NAME_ENTRY = 4;
    static final int INJECT = 5;
    static final int LEVELS = 27;
    static final int DATA_ERROR = 41;
    static final int BUSY = 47;
    static final int NO_SMS = 48;
    /**
     * setFrameBudget resets frameBudget to this, and renderFrame requests another frame and
     * decrements it while it is above 0, so painting carries on for a few frames after each
     * change.
     */
    private static final int FRAME_BUDGET = 3;
    /**
     * A release counts as a tap only while InputHandler.dragDistance is below this.
     */
    private static final int TAP_SLOP = 20;
    /**
     * Only award 20 has a minimum, 10; indexes 0 to 19 read 0, and an index of 21 or more throws.
     */
    private static final int[] AWARD_MINS = new int[21];

    static {
        AWARD_MINS[20] = 10;
    }

    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static boolean lowRes;
    static int lineHeight;
    /**
     * The frame's action; handleMessage zeroes it when a message takes the input.
     */
    static int inputState;
    /**
     * Set by soft-key taps; readInput gives it to the next frame in place of the key action, even
     * during inputCooldown.
     */
    static int pendingInput;
    static boolean tapPending;
    /**
     * Frames in which key actions and taps are dropped; each of them keeps the frame budget alive
     * so the count runs out without input.
     */
    static int inputCooldown;
    static int frameCount;
    static int screenState;
    /**
     * Starts at MENU so a goBack before any change leads to the menu.
     */
    private static int previousState = MENU;
    /**
     * -1 while no change is pending.
     */
    private static int nextState = -1;
    private static int frameBudget;
    static boolean debugAllowed;

    static BitmapFont fontMain;
    static BitmapFont fontSmall;
    static Sprite commonSprites;
    static Sprite scrollSprites;
    static final Offset menuSlide = new Offset();
    static boolean restorePageEnabled;
    static final Clock timer = new Clock();
    /**
     * Drawn at the top centre over the inject mini-game.
     */
    static String scoreText = "0";

    static boolean soundMuted;
    static boolean itemsAlt;
    static boolean firstEntry;
    static final String[] musicTracks = {"music"};
    private static MediaPlayer music;

    static boolean newProfile;
    static boolean levelReady;
    private static boolean busy;
    static String vitaminsLabel;
    static String languageId = "";
    static String[] dataList;
    static String dataPathA;
    static String dataPathB;
    static boolean dataPathsMissing;
    static String errorText;
    static boolean hasOfferTarget;
    static boolean offerWallEnabled;
    static boolean offerWallFree;
    static boolean offerWallOpened;
    static boolean smsBilling;
    static boolean musicEnabled;

    static ItemMenu menu;
    private static ShopScreen shop;
    /**
     * Passed to NameEntryScreen as three rows of keys, two of ten characters and one of eight.
     */
    private static final String[] KEY_ROWS = {"ABCDEFGHIJ", "KLMNOPQRST", "UVWXYZ_<"};
    private static NameEntryScreen nameEntry;
    private static InjectMiniGame inject;
    /**
     * The menu's laid-out x; render adds the slide to it each frame, so the offset never
     * accumulates in viewX.
     */
    private static int menuX;
    /**
     * Pairs of text and dialog id, or null for none; only the first is drawn and handled.
     */
    private static final Vector messages = new Vector();
    /**
     * Frames left before the first message closes by itself, 0 when it waits for input; set only
     * when a message enters an empty queue.
     */
    private static int messageTime;
    /**
     * Reset each frame in render; drawMessage moves it down past each box it draws.
     */
    private static int messageY;
    private static int flashColor;
    private static int flashTime;

    /** Loads the progress, the fonts, the common art and the settings; the first frame starts the game. */
    static void init() {
        // Debug features follow the app's debuggable flag.
        debugAllowed = (AppCtrl.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        hasOfferTarget = Main.offerTarget != null;
        offerWallEnabled = ServerConfig.getFlag("offer_wall", false);
        offerWallFree = ServerConfig.getFlag("offer_wall_free", false);
        smsBilling = ServerConfig.getFlag("sms_billing", false);
        itemsAlt = ServerConfig.getFlag("items_alt", false);
        // Needs the VNumber resource to hold at least one line.
        vitaminsLabel = DataUtil.loadStringArray("VNumber")[0];
        // When load reports no saved progress, newPlayerInit fills GameProgress.instance with
        // fresh values.
        if (!new GameProgress().load()) {
            newPlayerInit();
        }
        fontMain = new BitmapFont("/font");
        fontSmall = new BitmapFont("/fontsmall");
        commonSprites = Sprite.load("/common");
        scrollSprites = Sprite.load("/scroll");
        // Comes after the fonts so lineHeight can be read from fontMain.
        initScreenSize();
        // Only recorded here; enterState(1) runs in the first render.
        setState(1);
    }

    /** Fresh progress for a new player. */
    static void newPlayerInit() {
        GameProgress p = GameProgress.instance;
        p.timestamp = System.currentTimeMillis();
        p.substage = 0;
        p.lives = 0;
        p.vitamins = 0;
        // Four name slots, 32 award flags and 32 hint flags, so giveAward and
        // FeatureFlags.isEnabled can index 0 to 31; every other array starts empty.
        p.names = new String[] {"0", "0", "0", "0"};
        p.collectedFlags = new boolean[32];
        p.levelData = new byte[0];
        p.mapData = new byte[0];
        p.counters = new int[0];
        p.openedFlags = new boolean[0];
        p.seenFlags = new boolean[0];
        p.doneFlags = new boolean[0];
        p.bonusFlags = new boolean[0];
        p.pausedFlags = new boolean[0];
        p.sharedFlags = new boolean[0];
        p.hintFlags = new boolean[32];
        p.visitedFlags = new boolean[0];
        p.bonus = 0;
        p.goal = 0;
        p.stars = 0;
        p.labels = null;
    }

    static void initScreenSize() {
        // Without a canvas or with a width of 0 the old sizes stay in place.
        if (Main.canvas == null || Main.canvas.getWidth() <= 0) {
            return;
        }
        screenWidth = Main.canvas.getWidth();
        screenHeight = Main.canvas.getHeight();
        centerX = screenWidth >> 1;
        lowRes = screenWidth < 400;
        if (fontMain != null) {
            lineHeight = fontMain.getHeight();
        }
        // A live menu is laid out again so its position follows the new width.
        if (menu != null) {
            layoutMenu();
        }
        setFrameBudget();
    }

    static int dp(int value) {
        // Adds 0.5 to round to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5, so 11.
        return (int) (value * AppCtrl.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static void setFrameBudget() {
        // Resets rather than adds, so many calls in one frame give the same budget as one.
        frameBudget = FRAME_BUDGET;
        if (Main.canvas != null) {
            Main.canvas.requestFrame();
        }
    }

    /** Switches screens at the start of the next frame; any thread may call it. */
    static void setState(int state) {
        // Only the last call before the next render counts; the change itself runs on the painting
        // thread.
        nextState = state;
        setFrameBudget();
    }

    static int returnState() {
        return previousState;
    }

    static void goBack() {
        setState(previousState);
    }

    static void closeMiniGame() {
        setState(previousState);
    }

    private static void enterState(int state) {
        // previousState changes only on a real change, so entering the same state again keeps
        // goBack's target.
        if (state != screenState) {
            previousState = screenState;
        }
        screenState = state;
        // Entering any state drops queued messages, the old menu and a pending back press;
        // initScreenSize checks menu for null because screens other than MENU and LEVELS have
        // none.
        messages.removeAllElements();
        menu = null;
        InputHandler.backPressed = false;
        switch (state) {
            // State 1 is never kept: with no profile names it enters NAME_ENTRY, else MENU, and
            // previousState ends as 1.
            case 1:
                if (PlayerProfiles.getNames().length == 0) {
                    firstEntry = true;
                    enterState(NAME_ENTRY);
                } else {
                    enterState(MENU);
                }
                break;
            case MENU:
                menu = new ItemMenu(new MenuEntry[] {
                    new MenuEntry(fontMain, DataUtil.getText("menuShop"), 0),
                    new MenuEntry(fontMain, DataUtil.getText("menuInject"), 0),
                    new MenuEntry(fontMain, DataUtil.getText("menuNewPlayer"), 0),
                    new MenuEntry(fontMain, DataUtil.getText("menuRename"), 0),
                    new MenuEntry(fontMain, DataUtil.getText("menuUnlock"), 0)});
                // The unlock row shows only while canBuy(0) holds at the moment the menu is built.
                menu.items[4].hidden = !GameProgress.instance.canBuy(0);
                menu.itemGap = dp(8);
                menu.separatorColor = -1;
                layoutMenu();
                break;
            case SHOP:
                shop = new ShopScreen();
                shop.initScreen();
                break;
            case LEVELS:
                // Ten rows; choosing row i sets GameLevel.index to i.
                MenuEntry[] levels = new MenuEntry[10];
                for (int i = 0; i < levels.length; i++) {
                    levels[i] = new MenuEntry(fontMain, DataUtil.getText("level") + " " + (i + 1), 0);
                }
                menu = new ItemMenu(levels);
                menu.itemGap = dp(4);
                menu.separatorColor = -1;
                layoutMenu();
                break;
            case DATA_ERROR:
                // The text is errorText, else the first entry of dataList, else the dataError
                // text; the popup goes back to the previous state once it is closed.
                showPopup(errorText != null ? errorText : dataList != null ? dataList[0] : DataUtil.getText("dataError"), DATA_ERROR);
                break;
            case NAME_ENTRY:
                nameEntry = new NameEntryScreen();
                nameEntry.init(KEY_ROWS, fontMain);
                break;
            case INJECT:
                inject = new InjectMiniGame();
                inject.load();
                break;
            case BUSY:
                // While busy is true the BUSY screen keeps requesting frames; endBusy clears it.
                busy = true;
                new Thread(new ScoreSubmitter()).start();
                break;
            case NO_SMS:
                showPopup(DataUtil.getText("noSms"), NO_SMS);
                break;
            default:
                break;
        }
    }

    private static void layoutMenu() {
        menu.updateLayout();
        menuX = menu.viewX;
    }

    /** Reads the frame's input: the key action, an injected action, a tap (a release that hardly moved). */
    private static void readInput() {
        // The key action is zeroed as it is read, so each one is handled in one frame only.
        inputState = InputHandler.keyAction;
        InputHandler.keyAction = 0;
        tapPending = InputHandler.stylusUp && InputHandler.dragDistance < TAP_SLOP;
        if (inputCooldown > 0) {
            inputCooldown--;
            inputState = 0;
            tapPending = false;
            setFrameBudget();
        }
        // An action from a soft-key tap wins over the key action of the frame.
        if (pendingInput != 0) {
            inputState = pendingInput;
            pendingInput = 0;
        }
    }

    /** The first paint pass: input, state change, the current screen. */
    static void render(Graphics g) {
        frameCount++;
        readInput();
        // nextState is cleared before enterState, so a setState made while entering is kept for
        // the next frame.
        if (nextState >= 0) {
            int state = nextState;
            nextState = -1;
            enterState(state);
        }
        // Message boxes stack from a third of the screen height down.
        messageY = screenHeight / 3;
        if (!messages.isEmpty()) {
            // Runs before the screen so an open message takes inputState and tapPending, leaving
            // the screen beneath with no input.
            handleMessage();
        }
        switch (screenState) {
            case MENU:
            case LEVELS:
                drawBackground(g);
                int choice = menu.handleInput();
                // With screenWidth 480 and a slide of 256, the menu is drawn 120 pixels right of
                // menuX.
                menu.viewX = menuX + (menuSlide.value * screenWidth >> 10);
                menu.paint(g);
                // -1 means no choice; the change it makes takes effect at the next frame.
                if (choice != -1) {
                    menuChoice(choice);
                }
                break;
            case SHOP:
                // true from update leaves the shop, unless the shop has already set a state of its
                // own.
                if (shop.update() && nextState < 0) {
                    goBack();
                }
                shop.paint(g);
                break;
            case NAME_ENTRY:
                nameEntry.paint(g);
                // The name entry paints before it takes its key, the reverse of the shop.
                if (nameEntry.handleKey() && nextState < 0) {
                    goBack();
                }
                break;
            case INJECT:
                inject.update();
                inject.render(g);
                fontMain.drawString(g, scoreText, centerX, dp(4), Graphics.HCENTER | Graphics.TOP);
                break;
            case BUSY:
                drawSplash(g);
                drawMessage(g, DataUtil.getText("busy"));
                // Keeps frames coming until endBusy is called.
                if (busy) {
                    setFrameBudget();
                }
                break;
            default:
                drawBackground(g);
                break;
        }
    }

    private static void menuChoice(int choice) {
        if (screenState == LEVELS) {
            // A row number starts that level; any other negative choice than -1 returns to MENU.
            if (choice >= 0) {
                GameLevel.index = choice;
                setState(INJECT);
            } else {
                setState(MENU);
            }
            return;
        }
        switch (choice) {
            case 0:
                FeatureFlags.returnToMenu = true;
                setState(SHOP);
                break;
            case 1:
                setState(INJECT);
                break;
            case 2:
            case 3:
                // Rows 2 and 3 both open name entry; newProfile tells a new player from a rename.
                newProfile = choice == 2;
                setState(NAME_ENTRY);
                break;
            case 4:
                GameProgress.instance.buy(0);
                break;
            default:
                // Any other choice finishes the activity.
                AppCtrl.context.finish();
                break;
        }
    }

    /** The second paint pass: effects, the message box, the flash; then the frame budget. */
    static void renderFrame(Graphics g) {
        EffectPlayer.drawAll(g);
        if (!messages.isEmpty()) {
            // Dialogs get an OK key on the left, other messages none; every message gets a Back
            // key on the right, and a tap on either becomes pendingInput, which closes it next
            // frame.
            String[] message = (String[]) messages.elementAt(0);
            drawMessage(g, message[0]);
            handleEdgeTouch(g, message[1] != null ? 0 : -1, 1);
        }
        // The flash lasts flashTime frames and keeps frames coming while it shows.
        if (flashTime > 0) {
            flashTime--;
            g.setColor(flashColor);
            g.fillRect(0, 0, screenWidth, dp(6));
            setFrameBudget();
        }
        // Frames go on while budget is left, a soft-key action waits or a state change is pending.
        if (frameBudget > 0 || pendingInput != 0 || nextState >= 0) {
            frameBudget--;
            Main.canvas.requestFrame();
        }
    }

    /**
     * The first message waiting takes the frame's input: a confirm (16, 32) or back (64) closes it;
     * a confirmed dialog 100 closes the mini-game. Timed notices close by themselves.
     */
    private static void handleMessage() {
        String[] message = (String[]) messages.elementAt(0);
        int action = inputState;
        // A plain tap confirms only messages without a dialog id; a dialog needs the OK key or a
        // key action.
        if (action == 0 && tapPending && message[1] == null) {
            action = 16;
        }
        tapPending = false;
        inputState = 0;
        // A timed notice closes as a back once its countdown reaches 0: two seconds from
        // showNotice give 50 frames, and each frame before then asks for the next.
        if (messageTime > 0 && --messageTime == 0) {
            action = 64;
        } else if (messageTime > 0) {
            setFrameBudget();
        }
        if (action == 16 || action == 32 || action == 64) {
            messages.removeElementAt(0);
            // Only a confirm of dialog 100 closes the mini-game; back just dismisses it.
            if (action != 64 && "100".equals(message[1])) {
                closeMiniGame();
            } else if (screenState == DATA_ERROR || screenState == NO_SMS) {
                goBack();
            }
            setFrameBudget();
        }
    }

    private static void queueMessage(String text, String dialogId, int frames) {
        if (messages.isEmpty()) {
            messageTime = frames;
        }
        messages.addElement(new String[] {text, dialogId});
        setFrameBudget();
    }

    /** A notice that closes by itself after the given seconds. */
    static void showNotice(String text, int id, int seconds) {
        // Counted in frames at 25 per second: 2 seconds give 50 frames.
        queueMessage(text, null, seconds * 25);
    }

    static void showPopup(String text, int id) {
        // 0 frames: the popup waits for input.
        queueMessage(text, null, 0);
    }

    /** A question: confirming dialog 100 leaves the mini-game for the menu. */
    static void showDialog(String text, int id) {
        // The id travels as text in the dialog slot, where handleMessage checks for "100".
        queueMessage(text, Integer.toString(id), 0);
    }

    static void showHint(String text) {
        queueMessage(text, null, 0);
    }

    /** Draws text centred in a box; the messages of one frame stack downwards. */
    static void drawMessage(Graphics g, String text) {
        if (text == null) {
            return;
        }
        MenuEntry box = new MenuEntry(fontMain, text, 0);
        // The box is seven eighths of the screen wide and centred: on a 480-wide screen, 420 wide
        // at x 30.
        int width = screenWidth - (screenWidth >> 3);
        box.measure(width);
        box.color = 0xFF203040;
        box.paint(g, (screenWidth - width) >> 1, messageY, width);
        messageY += box.height + dp(4);
    }

    static void drawBackground(Graphics g) {
        g.setColor(0x1B3A5C);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    static void drawSplash(Graphics g) {
        g.setColor(0x2A5078);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * A box of a sprite's nine animations from first: corners, edges tiled between them and, when
     * center is set, the middle stretched over the inside.
     */
    static void drawNinePatch(Graphics g, int x, int y, int w, int h, Sprite s, int first, boolean center, boolean unused) {
        // Animations run row by row from first: top-left, top edge, top-right, left edge, centre,
        // right edge, bottom-left, bottom edge, bottom-right.
        int cw = s.frameWidth(first);
        int ch = s.frameHeight(first);
        int right = x + w - s.frameWidth(first + 2);
        int bottom = y + h - s.frameHeight(first + 6);
        // The centre is drawn only when there is room between the corners.
        if (center && right > x + cw && bottom > y + ch) {
            s.drawFrame(g, first + 4, x + cw, y + ch, right - x - cw, bottom - y - ch, 0);
        }
        int step = Math.max(1, s.frameWidth(first + 1));
        for (int i = x + cw; i < right; i += step) {
            // The last tile is pulled back to end at right and overlaps the one before: with x 0,
            // a corner 10 wide, right 55 and tiles 20 wide, tiles start at 10, 30 and 35.
            s.drawFrame(g, first + 1, Math.min(i, right - step), y, 0, 0);
            s.drawFrame(g, first + 7, Math.min(i, right - step), bottom, 0, 0);
        }
        step = Math.max(1, s.frameHeight(first + 3));
        for (int i = y + ch; i < bottom; i += step) {
            s.drawFrame(g, first + 3, x, Math.min(i, bottom - step), 0, 0);
            s.drawFrame(g, first + 5, right, Math.min(i, bottom - step), 0, 0);
        }
        // Corners come last so they cover where the edges overlap them.
        s.drawFrame(g, first, x, y, 0, 0);
        s.drawFrame(g, first + 2, right, y, 0, 0);
        s.drawFrame(g, first + 6, x, bottom, 0, 0);
        s.drawFrame(g, first + 8, right, bottom, 0, 0);
    }

    private static int softKeySize() {
        // At least 40 dp, or the line height plus 16 dp when that is larger.
        return Math.max(dp(40), lineHeight + dp(16));
    }

    static int controlsTop() {
        return screenHeight - softKeySize();
    }

    /**
     * The corner soft keys (-1 none, 0 OK, 1 back, 2 close): a tap on the left one gives 32, on
     * the right one 64. With g null they are only hit-tested.
     */
    static void handleEdgeTouch(Graphics g, int left, int right) {
        int size = softKeySize();
        int[] kinds = {left, right};
        for (int side = 0; side < 2; side++) {
            if (kinds[side] < 0) {
                continue;
            }
            // Each key is twice size wide and size high along the bottom: the left one at 0, the
            // right one flush with the right edge.
            int x = side == 0 ? 0 : screenWidth - size * 2;
            int y = screenHeight - size;
            if (g != null) {
                g.setColor(kinds[side] == 0 ? 0x2E8A3E : 0x8A2E2E);
                g.fillRect(x, y, size * 2, size);
                fontMain.drawString(g, DataUtil.getText(kinds[side] == 0 ? "OK" : kinds[side] == 1 ? "Back" : "Close"), x + size, y + (size >> 1), Graphics.HCENTER | Graphics.VCENTER);
            }
            // The tap is used up so only one key takes it, and the action arrives through
            // pendingInput in the next frame.
            if (tapPending && Sprite.isTouched(x, y, size * 2, size)) {
                tapPending = false;
                pendingInput = side == 0 ? 32 : 64;
                setFrameBudget();
            }
        }
    }

    static void drawSoftKeys(Graphics g, boolean back) {
        // Only the right key shows: Back when back is set, else Close.
        handleEdgeTouch(g, -1, back ? 1 : 2);
    }

    /**
     * Eases the holder's value to 0 by a percentage of it each frame (pctUp above 0, pctDown
     * below), at least minUp or minDown; the limits 40 are not used. True while it moves.
     */
    static boolean easeSlide(Offset holder, int pctUp, int pctDown, int limitUp, int limitDown, int minUp, int minDown) {
        int v = holder.value;
        if (v == 0) {
            return false;
        }
        // With pctUp 20 and minUp 8, a value of 512 steps 102 down to 410, while 30 steps by the
        // minimum 8 to 22; the result is clamped so it never crosses 0.
        int step = v > 0 ? Math.max(v * pctUp / 100, minUp) : Math.max(-v * pctDown / 100, minDown);
        holder.value = v > 0 ? Math.max(0, v - step) : Math.min(0, v + step);
        return true;
    }

    static boolean handleAdAction(int event, int x, int y) {
        View banner = Main.adLayout == null ? null : Main.adLayout.getChildAt(0); // the ad; its layout fills the screen
        // True only for a point inside a banner that is shown.
        return banner != null && banner.isShown() && x >= banner.getLeft() && x < banner.getRight()
                && y >= banner.getTop() && y < banner.getBottom();
    }

    static void resumeGame() {
        // The music comes back only when it is enabled and a level is ready; playMusic makes a new
        // player, so the track starts again.
        if (musicEnabled && levelReady) {
            playMusic(musicTracks[0]);
        }
        setFrameBudget();
    }

    static void onPause() {
        if (music != null) {
            music.pause();
        }
        Main.stopTracking();
        // The progress is saved each time the game pauses.
        saveAll();
    }

    static void saveAll() {
        if (GameProgress.instance != null) {
            GameProgress.instance.save();
        }
    }

    static void endBusy() {
        busy = false;
    }

    /** Lets the UI thread breathe during long loading. */
    static void keepAlive() {
        Thread.yield();
    }

    static void logException(Exception e) {
        Log.e("Game", "frame failed", e);
    }

    private static final MediaPlayer.OnCompletionListener RELEASE = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    private static MediaPlayer play(String name, boolean loop) {
        try {
            // Reads sounds/<name>.ogg from the assets; any failure gives null and no sound.
            AssetFileDescriptor fd = AppCtrl.context.getAssets().openFd("sounds/" + name + ".ogg");
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setLooping(loop);
            // A one-shot sound is not kept, so it frees itself when it ends.
            player.setOnCompletionListener(RELEASE);
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    /** Plays a sound of assets/sounds, unless the sounds are muted. */
    static void playSound(String name) {
        if (!soundMuted) {
            play(name, false);
        }
    }

    static void playMusic(String track) {
        if (music != null) {
            // The old track is freed first so only one plays.
            music.release();
        }
        music = play(track, true);
    }

    /** A coloured flash at the top of the screen: 33 a hit, 34 a miss. */
    static void playEffect(int effect) {
        // Any effect other than 33 flashes red, for 8 frames.
        flashColor = effect == 33 ? 0x40E040 : 0xE04040;
        flashTime = 8;
        setFrameBudget();
    }

    /** How many deeds earn an award; award 20 counts the bonuses bought. */
    static int getAwardMin(int award) {
        return AWARD_MINS[award];
    }

    /** Gives an award once and tells the player. */
    static void giveAward(int award) {
        boolean[] given = GameProgress.instance.collectedFlags;
        // Each award is given once, with a notice of two seconds.
        if (!given[award]) {
            given[award] = true;
            showNotice(DataUtil.getText("award" + award), 45, 2);
        }
    }

    static String replaceAll(String text, String token, String value) {
        int i = text.indexOf(token);
        while (i >= 0) {
            text = text.substring(0, i) + value + text.substring(i + token.length());
            // The search goes on after the inserted value, so a value holding the token is not
            // replaced again: "a%b%" with "%" and "1" gives "a1b1". An empty token puts value in
            // front once and stops.
            i = token.length() == 0 ? -1 : text.indexOf(token, i + value.length());
        }
        return text;
    }

    /** The path prefix of the art for the screen's density; one density is shipped. */
    static String getDensitySuffix() {
        // The empty prefix leaves art paths unchanged.
        return "";
    }

    static int getCurrentLevelIndex() {
        return GameLevel.index;
    }

    static byte[] readAllBytes(DataReader in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns 0 or less.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** After the first name entry: the main menu. */
    static void startGameFlow() {
        // Recorded only; the menu is entered at the next frame.
        setState(MENU);
    }
}
