/*
 * Exercises the shop from the main menu the way a player reaches it: buying an item, the buy
 * dialog's layout, the short-of-vitamins dialog, vitamin packs through the store's confirm dialog,
 * offers and the unlock. Tap positions are computed from the shop sprite's frame sizes and the
 * menu's item layout, so the taps follow layout changes instead of fixed pixels. Private
 * ShopScreen fields are read by reflection from the instance in GameController's static shop
 * field. Payment, unlock and ad flags are static, so @After resets them for the tests that follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.OfferPage;
import com.jalrorel.sdk.android.PlayerProfiles;
import com.jalrorel.sdk.android.SmsBilling;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shop and its purchases, from the main menu as a player goes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ShopTest {
    /**
     * Loaded after the menu is up and used only to compute where the screens draw things.
     */
    private Sprite shop;

    /** A player with a profile starts on the main menu. */
    @Before
    public void start() {
        // The first start sets up the context that PlayerProfiles.add needs; the second start then
        // finds a profile and opens on the main menu instead of name entry.
        GameLauncher.start();
        ShopScreen.mode = 0; // a static left over by an earlier test
        PlayerProfiles.add("Ann");
        GameLauncher.start();
        // 25 frames (one second) go by before the sprite is loaded and the test body runs.
        GameLauncher.frames(25);
        shop = Sprite.load("/shop");
    }

    /**
     * Adds height plus itemGap for every visible item above the row, skipping hidden ones, then
     * taps the middle of the row. For example, viewY 200 and two visible items 40 high with gap 12
     * put row 2 at 304, so the tap lands at y 324.
     */
    static void menuRow(int row) {
        ItemMenu m = GameController.menu;
        int y = m.viewY;
        for (int i = 0; i < row; i++) {
            y += m.items[i].hidden ? 0 : m.items[i].height + m.itemGap;
        }
        GameLauncher.tap(m.viewX + m.viewWidth / 2, y + m.items[row].height / 2);
        GameLauncher.frames(60);
    }

    static void openShop() {
        menuRow(0);
        assertEquals(3, GameController.screenState);
    }

    /**
     * These statics outlive a test, so each test starts unpaid, with no levels unlocked and with
     * ads on.
     */
    @After
    public void unpaid() {
        PurchasingManager.paid = false;
        GameLevel.unlockFlags = 0;
        Main.adsEnabled = true;
    }

    /**
     * Reads GameController's static shop, then the named field of that ShopScreen; a renamed field
     * fails here with NoSuchFieldException.
     */
    static Object field(String name) throws Exception {
        Field shop = GameController.class.getDeclaredField("shop");
        shop.setAccessible(true);
        Field f = ShopScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(shop.get(null));
    }

    /** Taps the first item (on the first panel, first row, first place). */
    void tapItem() {
        // The item panels start one frame-0 width left of the screen centre.
        int leftCol = GameController.centerX - shop.frameWidth(0);
        // Total height of the shop's vertical stack: two frame-0, three each of frames 8, 10 and
        // 12, one frame 4 and four frame 6.
        int cost = shop.frameHeight(0) * 2 + (shop.frameHeight(8) + shop.frameHeight(10) + shop.frameHeight(12)) * 3
                + shop.frameHeight(4) + shop.frameHeight(6) * 4;
        // Shift binds after the minus, so the stack is centred (screen 800 and stack 600 put its
        // top at 100); the first row sits below two frame-0 heights and one frame 8.
        int y = (GameController.screenHeight - cost >> 1) + 2 * shop.frameHeight(0) + shop.frameHeight(8);
        short[] p = shop.framePoints(10, 0);
        // Point 0 of frame 10 places the first item; adding frame 47's offset and half its size
        // aims at the gem's centre.
        GameLauncher.tap(leftCol + p[0] + shop.frameX(47) + shop.frameWidth(47) / 2, y + p[1] + shop.frameY(47) + shop.frameHeight(47) / 2);
        GameLauncher.frames(5);
    }

    /**
     * Four pixels in from the bottom-left corner.
     */
    static void ok() {
        GameLauncher.tap(4, GameController.screenHeight - 4);
        GameLauncher.frames(5);
    }

    static String text(ItemMenu m, int row) {
        return m.items[row].text;
    }

    /**
     * Up to 500 rounds of one frame plus 10 ms of real time, for answers that come from other
     * threads; it fails by assertion if done is still false.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            GameLauncher.frames(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void buyAnItem() throws Exception {
        openShop();
        GameProgress.instance.vitamins = 5;
        GameProgress.instance.lives = 500;
        GameProgress.instance.goal = 9;
        // item[0] is shown before the hint in the popup's first row; item[5] is read unsigned
        // below, so a byte of -56 counts as 200.
        byte[] item = DataUtil.loadBytes("/items1");
        tapItem();
        ItemMenu popup = (ItemMenu) field("popup");
        assertNotNull(popup);
        assertEquals(item[0] + " " + DataUtil.getText("hint1"), text(popup, 0));
        // The first tap opens the popup and the second asks to buy (mode 1); ok confirms the
        // purchase and returns to mode 0.
        tapItem();
        assertEquals(1, ShopScreen.mode);
        ok();
        assertEquals(0, ShopScreen.mode);
        assertEquals(0, GameProgress.instance.vitamins);
        assertEquals(505 - (item[5] & 0xFF), GameProgress.instance.lives);
        assertEquals("01", GameProgress.instance.names[0]);
        assertEquals(10, GameProgress.instance.goal);
        DataReader in = com.jalrorel.sdk.android.DataUtil.openRecord("progress");
        // Skips the leading short, short, string, long and short to reach the saved lives; the
        // reads must stay in the order the record is written.
        in.readShort();
        in.readShort();
        in.readString();
        in.readLong();
        in.readShort();
        assertEquals(GameProgress.instance.lives, in.readShort());
        in.close();
    }

    /** The buy dialog's gem sits in its own row, clear of the question above it. */
    @Test
    public void gemClearOfDialogText() throws Exception {
        openShop();
        GameProgress.instance.lives = 500;
        tapItem();
        tapItem();
        ItemMenu d = (ItemMenu) field("dialog");
        int[] gem = new int[1];
        // Takes the colour at the centre of the gem frame and then counts exact matches in each of
        // the dialog's first two rows.
        shop.frameImage(47, 0).getRGB(gem, 0, 1, shop.frameWidth(47) / 2, shop.frameHeight(47) / 2, 1, 1);
        android.graphics.Bitmap screen = GameLauncher.screen();
        int[] rows = {0, 0};
        for (int y = d.viewY; y < d.viewY + d.items[0].height + d.itemGap + d.items[1].height; y++) {
            for (int x = d.viewX; x < d.viewX + d.viewWidth; x++) {
                if (screen.getPixel(x, y) == gem[0]) {
                    rows[y < d.viewY + d.items[0].height ? 0 : 1]++;
                }
            }
        }
        assertEquals(0, rows[0]);
        assertTrue(rows[1] > 0);
    }

    /** Short of vitamins: the dialog offers buying them, or free ones with offerWallFree; the button opens the three packs. */
    @Test
    public void tooFewVitamins() throws Exception {
        // With no vitamins given here, the second tap goes to the short-of-vitamins dialog (mode
        // 5) instead of the buy question.
        openShop();
        tapItem();
        tapItem();
        assertEquals(5, ShopScreen.mode);
        assertTrue(text((ItemMenu) field("dialog"), 1).contains(DataUtil.getText("buyVitamins")));
        GameLauncher.key(android.view.KeyEvent.KEYCODE_BACK);
        assertEquals(0, ShopScreen.mode);
        GameController.offerWallFree = true;
        tapItem();
        assertEquals(DataUtil.getText("getFreeVits"), text((ItemMenu) field("dialog"), 1));
        GameLauncher.key(android.view.KeyEvent.KEYCODE_BACK);
        GameController.offerWallFree = false;
        freeMenu();
        assertEquals(3, ShopScreen.mode);
        assertEquals(Boolean.TRUE, field("freeMode"));
    }

    void freeMenu() {
        // Taps four pixels inside frame 18, which is drawn flush with the bottom-left of the
        // screen.
        GameLauncher.tap(shop.frameX(18) + 4, GameController.screenHeight - shop.frameHeight(18) + shop.frameY(18) + 4);
        GameLauncher.frames(10);
    }

    /** Picks a pack of the free menu; the store's item dialog comes up and is confirmed. */
    void buyPack(int idx) throws Exception {
        freeMenu();
        Sprite free = (Sprite) field("freeSprites");
        // Three frame-2 panels stacked with a gap of an eighth of their height and centred; a
        // height of 160 gives gap 20 and a stack of 520, so on an 800 screen pack 1 starts at y
        // 320.
        int gap = free.frameHeight(2) >> 3;
        int y = (GameController.screenHeight - ((free.frameHeight(2) + gap) * 3 - gap) >> 1) + idx * (free.frameHeight(2) + gap);
        GameLauncher.tap((GameController.screenWidth - free.frameWidth(2) >> 1) + free.frameX(2 + idx) + 4, y + free.frameY(2 + idx) + 4);
        GameLauncher.frames(5);
    }

    static void confirmStore(String code) throws Exception {
        // Waits for the newest alert dialog to be showing with a title ending in "." plus the
        // code, presses its positive button, waits for it to close, then lets 20 frames run.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().endsWith("." + code));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        GameLauncher.frames(20);
    }

    @Test
    public void buyVitamins() throws Exception {
        GameController.hasOfferTarget = false; // the store alone: no offer icon asks for frames
        openShop();
        buyPack(1);
        // Pack 1 selects store item 2, matching the code the dialog title must end with.
        assertEquals(2, ShopScreen.selectedItem);
        confirmStore("2");
        // Confirming while unpaid leaves the count unchanged; once paid is set the same pack
        // brings it to 250, which arrives asynchronously and so is awaited.
        assertEquals(0, GameProgress.instance.vitamins);
        PurchasingManager.paid = true;
        buyPack(1);
        confirmStore("2");
        until(() -> GameProgress.instance.vitamins == 250);
        GameLauncher.frames(5);
        assertTrue(!ShopScreen.smsNoticePending); // the store's answer drew the new count, no touch needed
        // SMS billing: the SMS step with the key SmsKeyUtil builds
        GameController.smsBilling = true;
        buyPack(0);
        // The key is VIT00, seven digits or capitals, then A.
        assertTrue(SmsBilling.instance.key.matches("VIT00[0-9A-Z]{7}A"));
        Field f = GameController.class.getDeclaredField("messages");
        f.setAccessible(true);
        // The first queued message is a string array whose first entry must contain the sms_send
        // text.
        assertTrue(((String[]) ((java.util.Vector) f.get(null)).elementAt(0))[0].contains(DataUtil.getText("sms_send")));
    }

    @Test
    public void freeVitaminsFromOffers() throws Exception {
        openShop(); // the shipped settings show the offer icon
        // The top-left corner holds the offer icon; the result comes back through the activity
        // result, with its amount extra as a double.
        GameLauncher.tap(4, 4);
        Intent offer = shadowOf(AppCtrl.context).getNextStartedActivityForResult().intent;
        assertEquals("http://localhost:8089/offers", offer.getDataString());
        shadowOf(AppCtrl.context).receiveResult(offer, Activity.RESULT_OK, new Intent().putExtra("amount", 40.0));
        assertEquals(40, GameProgress.instance.vitamins);
        GameLauncher.frames(3);
        assertTrue(!ShopScreen.smsNoticePending);
        // A cancelled result leaves the count at 40.
        shadowOf(AppCtrl.context).receiveResult(offer, Activity.RESULT_CANCELED, null);
        assertEquals(40, GameProgress.instance.vitamins);
        GameController.hasOfferTarget = false;
        GameController.offerWallEnabled = true;
        // With no offer target but the wall enabled, the same corner tap starts Main.offerWall's
        // page instead.
        Main.offerWall = new OfferPage("offer://wall");
        GameLauncher.tap(4, 4);
        assertEquals("offer://wall", shadowOf(AppCtrl.context).getNextStartedActivityForResult().intent.getDataString());
        assertTrue(GameController.offerWallOpened);
    }

    @Test
    public void unlock() throws Exception {
        // Assigned here so the test can check the ad layout being hidden after the unlock.
        Main.adLayout = new android.widget.LinearLayout(AppCtrl.context);
        PurchasingManager.paid = true;
        menuRow(4);
        confirmStore("0");
        until(() -> GameController.screenState == 27);
        // 63 sets the six low bits; the same value is the first short of the saved progress
        // record.
        assertEquals(63, GameLevel.unlockFlags);
        assertTrue(!Main.adsEnabled);
        assertEquals(View.INVISIBLE, Main.adLayout.getVisibility());
        DataReader in = com.jalrorel.sdk.android.DataUtil.openRecord("progress");
        assertEquals(63, in.readShort());
        in.close();
    }
}
