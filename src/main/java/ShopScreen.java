/*
 * Shop screen that lays out 21 purchasable items over three horizontally scrolling panels, shows a
 * description popup for the focused item, and runs purchase, free-menu and offer dialogs. Item
 * data comes from a byte file with six bytes per slot, read once by initScreen, which must run
 * before paint or update. Each paint draws the panels, and every drawItem call advances drawIndex,
 * so the order of calls fixes which slot sits where. Taps in paint set pendingInput codes and
 * focus. update then reacts to GameController.inputState through the static mode state machine,
 * opening dialogs, spending vitamins then lives, and saving progress.
 */
import android.content.Intent;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.OfferListener;
import com.jalrorel.sdk.android.OfferPage;
import com.jalrorel.sdk.android.SmsBilling;

public final class ShopScreen {

	/**
	 * Matches the drawItem calls in paint: 12 on the first panel, 4 on the second and 5 on the
	 * third.
	 */
	private static final int NUM_ITEMS = 21;

	/**
	 * Values of the static mode; STATE_NONE means no dialog is open and update handles shop input
	 * directly.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_ON_ITEM = 1;
	private static final int STATE_FREEMENU = 3;
	private static final int STATE_ON_INFO = 4; // sending sms info popup

	private static final int STATE_CONFIRM_CHOOSE_FREE = 5; // not enough vitamins popup

	/**
	 * Slot whose price text loadItems replaces with a fixed value; it is the first item drawn on
	 * the third panel.
	 */
	private static final int ITEM_CHOOSE_FREE = 16;

	// sprites
	private Sprite shopSprites;
	private Sprite descSprites;
	private Sprite freeSprites;
	private static String[] freeMenuLabels = { "", "", "" };

	/**
	 * Six bytes per slot: bytes 0-3 are attribute amounts, byte 4 is the frame for sprite 36 and
	 * byte 5 is the price.
	 */
	private byte[] itemData;
	private String[] priceTexts;
	private byte[] itemFlags;
	/**
	 * Highlight images drawn behind the focused item; several slots share one instance.
	 */
	private FrameImage[] itemImages;

	// dialogs
	private ItemMenu popup;
	private ItemMenu dialog;
	/**
	 * Slot number of the next drawItem call; paint resets it to 0, so slot numbers follow draw
	 * order.
	 */
	private int drawIndex;
	/**
	 * Slot of the focused item, or -1 when none is focused.
	 */
	private int focusIndex;
	/**
	 * Set when focus changes, so the next update rebuilds the description popup.
	 */
	private boolean needsRefresh;
	/**
	 * Horizontal origin of the panels, eased each paint toward the target of the current
	 * layoutPage.
	 */
	private int layoutX;
	/**
	 * Frame of the animated button (frame 18); 0 means idle, and a tap starts it by incrementing.
	 */
	private int animCounter;
	/**
	 * Negative values count up to the next bounce of frame 19, and values of 0 or more are the
	 * frame being shown.
	 */
	private int bounceTimer;
	/**
	 * 0 scrolls to the first panel and 1 to the third panel.
	 */
	private int layoutPage;

	/**
	 * Static so other classes can see the dialog state.
	 */
	static int mode;
	private String vitaminText;
	/**
	 * True while the three-entry free menu overlay is shown instead of the dialog panel.
	 */
	private boolean freeMode = false;


	static boolean hasFreeMenu = false;

	/**
	 * When set, the next paint spawns one effect over the vitamin counter and clears the flag.
	 */
	static boolean smsNoticePending;
	private String[] sideLabels = { "", "", "" };

	// remember which item was bought, so we can fire particles near it
	private int pendingSlot = -1;

	static OfferListener ctrl;
	/**
	 * Free-menu entry chosen, from 1 to 3; it is passed to buy or, plus one, to the SMS price
	 * lookup.
	 */
	static int selectedItem = 1;
	public static String[] versionNumbers = DataUtil.loadStringArray("VNumber");

	/**
	 * Maps a slot to a gem frame offset: slots below 12 cycle through 0-3 (slot 5 gives 1), and
	 * later slots give slot minus 8 (slot 16 gives 8, slot 20 gives 12).
	 */
	private static int toFrame(int slotIndex) {
		return slotIndex < 12 ? slotIndex & 3 : slotIndex - 8;
	}

	/**
	 * Reads one attribute byte as 0-255; for example slot 2, attribute 3 reads byte 15.
	 */
	private int getItemAttr(int slotIndex, int attrIndex) {
		return this.itemData[slotIndex * 6 + attrIndex] & 0xFF;
	}

	/**
	 * Returns entryCount leading slots for the caller, then four attribute lines, then offset
	 * trailing blanks. For entryCount 3 and offset 1 the array has 8 entries, the attributes go to
	 * 3-6 and entry 7 stays blank. A zero attribute leaves its line as the shared blank entry.
	 */
	private ItemMenu buildPopup(int slotIndex, int entryCount, int offset) {
		MenuEntry[] entries = new MenuEntry[entryCount + 4 + offset];

		MenuEntry sep = new MenuEntry(null, 0, GameController.fontSmall, "", 0);
		
		sep.color = 0x00;
		sep.gap = 0;
		for (int i = 0; i < entries.length; i++) {
			entries[i] = sep;
		}
		for (int m = 0; m < 4; m++) {
			int attr = getItemAttr(slotIndex, m);
			if (attr == 0) continue;
			// Amount followed by the text for hint1 to hint4.
			String line = attr + " " + DataUtil.getText("hint" + (m + 1));
			entries[entryCount + m] = new MenuEntry(null, 0, GameController.fontSmall, line, 0);
			entries[entryCount + m].color = 0x00;
		}
		return new ItemMenu(entries);
	}

	/**
	 * One-line dialog in the small font, laid out right away so its view size is known when
	 * painted.
	 */
	private static ItemMenu makeMessage(String text) {
		ItemMenu m = new ItemMenu(new MenuEntry[] { new MenuEntry(GameController.fontSmall, text, 0) });
		m.updateLayout();
		return m;
	}

	/**
	 * Draws slot drawIndex at x,y and handles taps on it. The first tap focuses the slot. A second
	 * tap on the focused slot sets pendingInput 16, which update treats as opening the purchase
	 * dialog. drawItem also spawns purchase particles and always advances drawIndex.
	 */
	private void drawItem(Graphics g, int x, int y) {
		this.shopSprites.drawFrame(g, 16, x, y, 0, 0);
		int gemIndex = ShopScreen.toFrame(this.drawIndex) + 47;
		int shake = 0;
		// (frameCount + 1000) >> 4 changes every 16 frames, so one hashed slot wobbles for that
		// span; hash values of 21 or more pick no slot.
		if ((DataUtil.hash((GameController.frameCount + 1000) >> 4) & 0xFF) == this.drawIndex) {
			shake = -DataUtil.pingPong(GameController.frameCount, 2);
			GameController.setFrameBudget();
		}
		if (this.drawIndex == this.focusIndex) {
			FrameImage fi = this.itemImages[this.drawIndex];
			int bx = x + this.shopSprites.frameX(gemIndex);
			int by = y + this.shopSprites.frameY(gemIndex);
			g.drawRGB(fi.pixels, 0, fi.width, bx - fi.border, by - fi.border, fi.width, fi.height, true);
		}
		// drawFrame's result is combined with tapPending as the hit test for this gem.
		if (this.shopSprites.drawFrame(g, gemIndex, x + 0, y + shake, 0, 0) && GameController.tapPending) {
			if (this.focusIndex != this.drawIndex) {
				this.focusIndex = this.drawIndex;
				this.needsRefresh = true;
			} else if (!this.freeMode) {
				GameController.pendingInput = 16;
			}
			// Consuming the tap stops later items reacting to it. It also means paint's check
			// after layout only sees taps that hit no item.
			GameController.tapPending = false;
		}
		// pendingSlot is set by a purchase in update, so particles appear once at that item on the
		// next paint.
		if (this.drawIndex == this.pendingSlot) {
			this.pendingSlot = -1;
			EffectPlayer.spawn(1, 3,
					x + this.shopSprites.frameX(gemIndex),
					y + this.shopSprites.frameY(gemIndex),
					this.shopSprites.frameWidth(gemIndex),
					this.shopSprites.frameHeight(gemIndex),
					0, 0, 50);
		}
		// The slot's flag byte picks the frame of sprite 36.
		this.shopSprites.drawFrame(g, 36, x, y, this.itemFlags[this.drawIndex], 0);
		this.shopSprites.drawFrame(g, 17, x, y, 0, 0);
		short[] info = this.shopSprites.framePoints(17, 0);
		GameController.fontSmall.drawString(g, this.priceTexts[this.drawIndex], x + info[0], y + info[1], 3);
		++this.drawIndex;
	}

	/**
	 * Total height of a panel from its frame heights; paint centres each panel with (screenHeight
	 * - height) >> 1, since subtraction binds before the shift.
	 */
	private int panelHeight(int panel) {
		int c;
		switch (panel) {
			case 1: {
				c = this.shopSprites.frameHeight(0) * 2
						+ (this.shopSprites.frameHeight(8) + this.shopSprites.frameHeight(10) + this.shopSprites.frameHeight(12)) * 3
						+ this.shopSprites.frameHeight(4)
						+ this.shopSprites.frameHeight(6) * 4;
				break;
			}
			case 2: {
				c = this.shopSprites.frameHeight(20)
						+ this.shopSprites.frameHeight(22) * 2
						+ this.shopSprites.frameHeight(24)
						+ this.shopSprites.frameHeight(26) * 4;
				break;
			}
			case 3: {
				c = this.shopSprites.frameHeight(28)
						+ this.shopSprites.frameHeight(30) * 2
						+ this.shopSprites.frameHeight(32)
						+ this.shopSprites.frameHeight(34) * 4;
				break;
			}
			default: {
				c = 0;
			}
		}
		return c;
	}

	/**
	 * Draws the bottom-left button when option 1 or SMS billing is on. A tap sets pendingInput 32,
	 * which update turns into the free menu or vitamin message, and starts the button animation.
	 */
	private void drawOverlay(Graphics g) {
		if (GameProgress.hasOption(1) || GameController.smsBilling) {
			int y = GameController.screenHeight - this.shopSprites.frameHeight(18);
			if (this.shopSprites.drawFrame(g, 18, 0, y, this.animCounter, 0) && GameController.tapPending) {
				GameController.tapPending = false;
				GameController.pendingInput = 32;
				GameController.inputCooldown = 6;
				++this.animCounter;
			}
			if (this.bounceTimer >= 0) {
				this.shopSprites.drawFrame(g, 19, 0, y, this.bounceTimer, 0);
			}
		}
		GameController.handleEdgeTouch(g, -1, 1);
	}

	/**
	 * Loads one of two item files depending on itemsAlt and extracts flag and price per slot. For
	 * example, slot 2 reads the flag at byte 16 and the price at byte 17.
	 */
	private void loadItems() {
		int stride = 0;
		if (GameController.itemsAlt) {
			this.itemData = DataUtil.loadBytes("/items");
		} else {
			this.itemData = DataUtil.loadBytes("/items1");
		}
		this.priceTexts = new String[NUM_ITEMS];
		this.itemFlags = new byte[NUM_ITEMS];
		for (int n = 0; n < NUM_ITEMS; n++) {
			this.itemFlags[n] = this.itemData[stride + 4];
			this.priceTexts[n] = Integer.toString(this.itemData[stride + 5] & 0xFF);
			stride += 6;
		}
		this.priceTexts[ITEM_CHOOSE_FREE] = GameController.itemsAlt ? "480" : "600";
	}

	/**
	 * Must run before paint and update, since both read the sprites, item arrays and images set up
	 * here.
	 */
	final void initScreen() {
		this.shopSprites = Sprite.load(GameController.getDensitySuffix() + "/shop");
		this.descSprites = Sprite.load(GameController.getDensitySuffix() + "/shopdesc");
		if (GameController.screenWidth >= 500)
			this.freeSprites = Sprite.load("/shopfree");
		else
			this.freeSprites = Sprite.load("/shopfree", 1, 2, true);
		this.loadItems();
		this.focusIndex = -1;
		this.animCounter = 0;
		// The first bounce of frame 19 starts after 20 updates.
		this.bounceTimer = -20;
		this.layoutPage = 0;
		this.layoutX = this.shopSprites.frameWidth(14) + this.shopSprites.frameWidth(0);
		FrameImage firstImage = new FrameImage(this.shopSprites.frameImage(47, 0), 16777215);
		this.itemImages = new FrameImage[NUM_ITEMS];
		int j = 0;
		int f = 0;
		// Slots 0-11 share one highlight image built from frame 47.
		while (j < 12) {
			this.itemImages[f] = firstImage;
			++j;
			++f;
		}
		// Slots 12-16 each get their own image; slots 17-20 then share the image for toFrame(17).
		for (int k = 0; k < 5; ++k) {
			this.itemImages[f] = new FrameImage(this.shopSprites.frameImage(ShopScreen.toFrame(f) + 47, 0), 16777215);
			++f;
		}
		FrameImage lastImage = new FrameImage(this.shopSprites.frameImage(ShopScreen.toFrame(f) + 47, 0), 16777215);
		for (int l = 0; l < 4; ++l) {
			this.itemImages[f] = lastImage;
			++f;
		}
		this.focusIndex = -1;
		this.needsRefresh = true;
		// Parsed as (isActive && option 2) || smsBilling; nothing in this class sets the flag back
		// to false.
		if (GameProgress.isActive() && GameProgress.hasOption(2) || GameController.smsBilling) {
			ShopScreen.hasFreeMenu = true;
		}
	}

	/**
	 * Draws the three panels, counter bar, offer buttons, free menu, description popup and dialog
	 * in that order. While a dialog is open, tapPending is hidden from the items and restored
	 * afterwards, so only the dialog and edge touches react to it.
	 */
	final void paint(Graphics g) {
		GameController.drawBackground(g);
		boolean hasOverlay = ShopScreen.mode != STATE_NONE;
		if (!hasOverlay) {
			drawOverlay(null);
		}
		this.drawIndex = 0;
		boolean saveTap = GameController.tapPending;
		if (hasOverlay) {
			GameController.tapPending = false;
		}
		// Enlarges item hit areas by an eighth of the gem width while items are drawn; it is reset
		// to 0 after the third panel.
		Sprite.touchPadding = this.shopSprites.frameWidth(47) >> 3;
		int leftCol = this.layoutX + this.shopSprites.frameWidth(14);
		int midCol = GameController.screenHeight - this.panelHeight(1) >> 1;
		int halfW = this.shopSprites.frameWidth(8);
		this.shopSprites.drawFrame(g, 0, leftCol, midCol, 0, 0);
		this.shopSprites.drawFrame(g, 1, leftCol + halfW, midCol, 0, 0);
		midCol += this.shopSprites.frameHeight(0);
		this.shopSprites.drawFrame(g, 2, leftCol, midCol, 0, 0);
		this.shopSprites.drawFrame(g, 3, leftCol + halfW, midCol, 0, 0);
		int yPos = midCol + this.shopSprites.frameHeight(0);
		// Each row draws four items. The right pair mirrors the left about leftCol + 2*halfW: for
		// leftCol 100, halfW 150 and pos[0] 30, x is 130 and 370. Rows give slots 0-3, 4-7 and
		// 8-11.
		for (int row = 0; row < 3; ++row) {
			// side label
			this.shopSprites.drawFrame(g, 14, leftCol, yPos, row, 0);
			this.shopSprites.drawFrame(g, 15, leftCol + halfW + halfW, yPos, row, 0);
			short[] lbl = this.shopSprites.framePoints(14, 0);
			GameController.fontSmall.drawString(g, this.sideLabels[row], leftCol + lbl[0], yPos + lbl[1], 3);
			lbl = this.shopSprites.framePoints(15, 0);
			GameController.fontSmall.drawString(g, this.sideLabels[row], leftCol + halfW + halfW + lbl[0], yPos + lbl[1], 3);
			// item row border
			this.shopSprites.drawFrame(g, 8, leftCol, yPos, 0, 0);
			this.shopSprites.drawFrame(g, 9, leftCol + halfW, yPos, 0, 0);
			yPos += this.shopSprites.frameHeight(8);
			int itemY = yPos;
			// two item pairs per row
			this.shopSprites.drawFrame(g, 10, leftCol, yPos, row, 0);
			this.shopSprites.drawFrame(g, 11, leftCol + halfW, yPos, row, 0);
			yPos += this.shopSprites.frameHeight(10);
			if (row != 2) {
				this.shopSprites.drawFrame(g, 12, leftCol, yPos, 0, 0);
				this.shopSprites.drawFrame(g, 13, leftCol + halfW, yPos, 0, 0);
			}
			int[] pos = new int[4];
			short[] pair = this.shopSprites.framePoints(10, 0);
			pos[0] = pair[0];
			pos[1] = pair[1];
			pos[2] = pair[2];
			pos[3] = pair[3];
			this.drawItem(g, leftCol + pos[0], itemY + pos[1]);
			this.drawItem(g, leftCol + pos[2], itemY + pos[3]);
			this.drawItem(g, leftCol + halfW + halfW - pos[2], itemY + pos[3]);
			this.drawItem(g, leftCol + halfW + halfW - pos[0], itemY + pos[1]);
			yPos = row != 2 ? yPos + this.shopSprites.frameHeight(12) : yPos;
		}
		this.shopSprites.drawFrame(g, 4, leftCol, yPos, 0, 0);
		this.shopSprites.drawFrame(g, 5, leftCol + halfW, yPos, 0, 0);
		yPos += this.shopSprites.frameHeight(4);
		for (int r = 0; r < 5; ++r) {
			this.shopSprites.drawFrame(g, 6, leftCol, yPos, 0, 0);
			this.shopSprites.drawFrame(g, 7, leftCol + halfW, yPos, 0, 0);
			yPos += this.shopSprites.frameHeight(6);
		}
		// second panel
		int firstCenterX = this.shopSprites.frameWidth(0) + leftCol;
		// Offset from layoutX to the first panel's centre; page 1 replaces it with the third
		// panel's offset.
		int scrollDelta = this.layoutPage == 0 ? firstCenterX - this.layoutX : 0;
		int secondX = firstCenterX + this.shopSprites.frameWidth(0) + this.shopSprites.frameWidth(14) + 200;
		int secondY = GameController.screenHeight - this.panelHeight(2) >> 1;
		int secondHalfW = this.shopSprites.frameWidth(20);
		this.shopSprites.drawFrame(g, 20, secondX, secondY, 0, 0);
		this.shopSprites.drawFrame(g, 21, secondX + secondHalfW, secondY, 0, 0);
		secondY += this.shopSprites.frameHeight(20);
		// Slots 12-15, two per row, mirrored about the panel's centre.
		for (int row = 0; row < 2; ++row) {
			this.shopSprites.drawFrame(g, 22, secondX, secondY, 0, 0);
			this.shopSprites.drawFrame(g, 23, secondX + secondHalfW, secondY, 0, 0);
			short[] pair = this.shopSprites.framePoints(22, 0);
			this.drawItem(g, secondX + pair[0], secondY + pair[1]);
			this.drawItem(g, secondX + secondHalfW + secondHalfW - pair[0], secondY + pair[1]);
			secondY += this.shopSprites.frameHeight(22);
		}
		this.shopSprites.drawFrame(g, 24, secondX + secondHalfW, secondY, 0, 8);
		this.shopSprites.drawFrame(g, 25, secondX + secondHalfW, secondY, 0, 0);
		secondY += this.shopSprites.frameHeight(24);
		for (int r = 0; r < 6; ++r) {
			this.shopSprites.drawFrame(g, 26, secondX + secondHalfW, secondY, 0, 8);
			this.shopSprites.drawFrame(g, 27, secondX + secondHalfW, secondY, 0, 0);
			secondY += this.shopSprites.frameHeight(26);
		}
		// third panel
		int thirdX = secondX + this.shopSprites.frameWidth(28) + this.shopSprites.frameWidth(28);
		if (this.layoutPage == 1) {
			scrollDelta = thirdX - this.layoutX;
		}
		int thirdY = GameController.screenHeight - this.panelHeight(3) >> 1;
		int thirdHalfW = this.shopSprites.frameWidth(28);
		this.shopSprites.drawFrame(g, 28, thirdX, thirdY, 0, 0);
		this.shopSprites.drawFrame(g, 29, thirdX + thirdHalfW, thirdY, 0, 0);
		short[] topPoint = this.shopSprites.framePoints(28, 0);
		// Slot 16, the fixed-price item, sits alone at the top; the rows below give slots 17-20.
		this.drawItem(g, thirdX + topPoint[0], thirdY + topPoint[1]);
		thirdY += this.shopSprites.frameHeight(28);
		for (int row = 0; row < 2; ++row) {
			this.shopSprites.drawFrame(g, 30, thirdX, thirdY, 0, 0);
			this.shopSprites.drawFrame(g, 31, thirdX + thirdHalfW, thirdY, 0, 0);
			short[] pair = this.shopSprites.framePoints(30, 0);
			this.drawItem(g, thirdX + pair[0], thirdY + pair[1]);
			this.drawItem(g, thirdX + thirdHalfW + thirdHalfW - pair[0], thirdY + pair[1]);
			thirdY += this.shopSprites.frameHeight(30);
		}
		this.shopSprites.drawFrame(g, 32, thirdX + thirdHalfW, thirdY, 0, 8);
		this.shopSprites.drawFrame(g, 33, thirdX + thirdHalfW, thirdY, 0, 0);
		thirdY += this.shopSprites.frameHeight(32);
		for (int r = 0; r < 6; ++r) {
			this.shopSprites.drawFrame(g, 34, thirdX + thirdHalfW, thirdY, 0, 8);
			this.shopSprites.drawFrame(g, 35, thirdX + thirdHalfW, thirdY, 0, 0);
			thirdY += this.shopSprites.frameHeight(34);
		}
		Sprite.touchPadding = 0;
		// A tap that no item consumed clears focus and the description popup.
		if (GameController.tapPending) {
			this.popup = null;
			this.focusIndex = -1;
		}
		if (hasOverlay) {
			GameController.tapPending = saveTap;
		}
		int prev = this.layoutX;
		// Moves layoutX toward centerX minus the page offset with step argument 30, and requests
		// frames while it is still moving.
		this.layoutX = DataUtil.approach(this.layoutX, GameController.centerX - scrollDelta, 30);
		if (this.layoutX != prev) {
			GameController.setFrameBudget();
		}
		// vitamins counter bar
		BitmapFont font = GameController.fontMain;
		// Shows lives plus vitamins, because purchases spend both.
		String vText = Integer.toString(GameProgress.instance.lives + GameProgress.instance.vitamins);
		int pad = this.shopSprites.frameWidth(46) >> 2;
		int vNumW = font.stringWidth(vText);
		int vSlot3W = font.stringWidth("000");
		// The number slot is at least as wide as "000".
		if (vNumW > vSlot3W) vSlot3W = vNumW;
		// Parsed as (width of frame 43 + pad) << 1.
		int barW = this.shopSprites.frameWidth(43) + pad << 1;
		int barTotalW = barW + this.shopSprites.frameWidth(46) + pad + vSlot3W;
		FeatureFlags.drawBar(g, 0, 0, this.shopSprites, 43, barTotalW, 0);
		int barLeft = pad + this.shopSprites.frameWidth(43);
		int barCY = this.shopSprites.frameHeight(43) >> 1;
		this.shopSprites.drawFrame(g, 46, barLeft, barCY, 0, 2);
		int numX = barTotalW - this.shopSprites.frameWidth(43) - pad;
		font.drawString(g, vText, numX, barCY, 10);
		if (smsNoticePending) {
			smsNoticePending = false;
			int nw = vNumW;
			int nx = numX - nw;
			int ny = barCY - (nw >> 1);
			EffectPlayer.spawn(2, 3, nx, ny, nw, nw, 0, 0, 45);
		}
		// Tap area spans the bar from x 0 to the button's right edge; it starts the offer page
		// with request code 255 and clears returnToMenu.
		if (GameController.hasOfferTarget && !this.freeMode) {
			int bx = barTotalW + pad + pad;
			int by = this.shopSprites.frameHeight(43) - this.freeSprites.frameHeight(1) >> 1;
			this.freeSprites.drawFrame(g, 0, bx - DataUtil.pingPong(GameController.frameCount >> 1, 5), by, 0, 0);
			this.freeSprites.drawFrame(g, 1, bx, by, 0, 0);
			GameController.setFrameBudget();
			if (GameController.tapPending) {
				int bw = this.freeSprites.frameWidth(1);
				int bh = this.shopSprites.frameHeight(43);
				if (Sprite.isTouched(0, 0, bx + bw, bh)) {
					Intent intent = OfferPage.createIntent(AppCtrl.context, Main.offerTarget);
					AppCtrl.context.startActivityForResult(intent, 255);
					FeatureFlags.returnToMenu = false;
				}
			}
		}
		// Offer wall button at the same spot; failures to show the page are only printed.
		if ((GameController.offerWallEnabled || GameController.offerWallFree) && !this.freeMode) {
			int bx = barTotalW + pad + pad;
			int by = this.shopSprites.frameHeight(43) - this.freeSprites.frameHeight(1) >> 1;
			this.freeSprites.drawFrame(g, 0, bx - DataUtil.pingPong(GameController.frameCount >> 1, 5), by, 0, 0);
			this.freeSprites.drawFrame(g, 1, bx, by, 0, 0);
			GameController.setFrameBudget();
			if (GameController.tapPending) {
				int bw = this.freeSprites.frameWidth(1);
				int bh = this.shopSprites.frameHeight(43);
				if (Sprite.isTouched(0, 0, bx + bw, bh) && Main.offerWall != null) {
					try {
						Main.offerWall.showPage();
						GameController.offerWallOpened = true;
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			}
		}
		// free menu overlay
		if (this.freeMode) {
			int gap = this.freeSprites.frameHeight(2) >> 3;
			int panelW = this.freeSprites.frameWidth(2);
			int panelH = (this.freeSprites.frameHeight(2) + gap) * 3 - gap;
			int panelX = GameController.screenWidth - panelW >> 1;
			int panelY = GameController.screenHeight - panelH >> 1;
			this.freeSprites.drawFrame(g, 2, panelX, panelY, 0, 0);
			for (int idx = 0; idx < freeMenuLabels.length; ++idx) {
				if (this.freeSprites.drawFrame(g, 2 + idx, panelX, panelY, 0, 0) && GameController.tapPending) {
					System.out.println("free menu clicked " + idx);
					this.freeMode = false;
					ShopScreen.mode = STATE_FREEMENU;
					GameController.tapPending = false;
					GameController.pendingInput = 32;
					GameController.setFrameBudget();
					selectedItem = 1 + idx;
				}
				panelY += this.freeSprites.frameHeight(2) + gap;
			}
		}

		// description popup (desc sprite bar)
		if (this.focusIndex < 0) {
			this.popup = null;
		}
		// Description bar centred at the bottom, padded by twice the width of desc frame 0.
		if (this.popup != null) {
			int dBtnW = this.popup.viewWidth + (descSprites.frameWidth(0) << 1);
			int dBtnH = descSprites.frameHeight(0);
			int dPX = GameController.centerX;
			int dPY = GameController.screenHeight - (dBtnH >> 1);
			FeatureFlags.drawBar(g, dPX - (dBtnW >> 1), dPY - (dBtnH >> 1), descSprites, 0, dBtnW, 0);
			this.popup.viewX = dPX - (this.popup.viewWidth >> 1);
			this.popup.viewY = dPY - (this.popup.viewHeight >> 1);
			this.popup.paint(g);
		}
		if (!hasOverlay) {
			drawOverlay(g);
		}
		// Dialog framed by a nine-patch extended by half the scroll frame width on every side.
		if (ShopScreen.mode != STATE_NONE) {
			int x = this.dialog.viewX;
			int y = this.dialog.viewY;
			int panelW = this.dialog.viewWidth;
			int panelH = this.dialog.viewHeight;
			int border = GameController.scrollSprites.frameWidth(0) >> 1;
			if (!this.freeMode) {
				GameController.drawNinePatch(g, x - border, y - border, panelW + border + border, panelH + border + border, GameController.scrollSprites, 0, true, false);
				this.dialog.paint(g);
			}
			switch (ShopScreen.mode) {
				case STATE_ON_ITEM:
				case STATE_FREEMENU: {
					GameController.handleEdgeTouch(g, this.freeMode ? -1 : 0, 2);
					break;
				}
				case STATE_CONFIRM_CHOOSE_FREE: {
					// The first argument is 0 only when the free-vitamin path (option 1 or offer
					// wall) is available, otherwise -1.
					GameController.handleEdgeTouch(g, GameProgress.isActive() && GameProgress.hasOption(1) || GameController.offerWallFree ? 0 : -1, 2);
					break;
				}
			}
		}
	}

	/**
	 * Handles input by mode and returns true only when inputState 64 arrives with no dialog open,
	 * which leaves the shop.
	 */
	final boolean update() {
		if (ShopScreen.mode != STATE_NONE) {
			if (ShopScreen.mode == STATE_ON_ITEM) {
				switch (GameController.inputState) {
					case 64: {
						ShopScreen.mode = STATE_NONE;
						break;
					}
					// Confirmed purchase: adds each attribute to the player's name counters,
					// builds a path of the amounts joined by underscores and charges the price.
					case 32: {
						String[] names = GameProgress.instance.names;
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < names.length; ++i) {
							names[i] = DataUtil.addToNumber(names[i], this.getItemAttr(this.focusIndex, i), 2);
							if (i != 0) {
								sb.append('_');
							}
							sb.append(DataUtil.addToNumber("0", this.getItemAttr(this.focusIndex, i), 2));
						}
						// Vitamins pay first and lives cover the rest. For example, 100 vitamins,
						// 50 lives and price 120 leave 30 lives and 0 vitamins. Since
						// STATE_ON_ITEM is entered only when lives plus vitamins reach the price,
						// lives cannot go negative.
						GameProgress.instance.vitamins -= DataUtil.parseInt(this.priceTexts[this.focusIndex]);
						if (GameProgress.instance.vitamins < 0) {
							GameProgress.instance.lives += GameProgress.instance.vitamins;
							GameProgress.instance.vitamins = 0;
						}
						this.pendingSlot = this.focusIndex;
						if (++GameProgress.instance.goal >= GameController.getAwardMin(20)) {
							GameController.giveAward(20);
						}
						GameController.saveAll();
						ShopScreen.mode = STATE_NONE;
						Main.trackPageView("/bonuses/buybonus/" + sb.toString());
					}
				}
			} else if (ShopScreen.mode == STATE_FREEMENU || ShopScreen.mode == STATE_CONFIRM_CHOOSE_FREE && (GameProgress.hasOption(1) || GameController.offerWallFree)) {
				switch (GameController.inputState) {
					case 64: {
						this.freeMode = false;
						ShopScreen.mode = STATE_NONE;
						break;
					}
					case 32: {
						// With the offer wall on, the confirm dialog opens the wall instead of
						// buying.
						if (GameController.offerWallFree && ShopScreen.mode == STATE_CONFIRM_CHOOSE_FREE) {
							if (Main.offerWall != null) {
								try {
									Main.offerWall.showPage();
									GameController.offerWallOpened = true;
								} catch (Exception e) {
									System.out.println(e.toString());
								}
							}
						} else {
							ShopScreen.mode = STATE_ON_INFO;
							this.dialog = ShopScreen.makeMessage(DataUtil.getText("sendingSms"));

							Main.sender.prepare();
							Main.sender.prepare();

							if (GameController.smsBilling) {
								// getPrice receives selectedItem + 1, while buy below receives
								// selectedItem itself.
								if (SmsBilling.instance.getNumber() == "-1") {
									GameController.setState(GameController.NO_SMS);
								} else {
									GameController.showNotice(GameController.replaceAll(DataUtil.getText("sms_send"), "", SmsBilling.instance.getPrice(ShopScreen.selectedItem + 1)), 45, 2);
								}
							} else {
								GameProgress.instance.buy(ShopScreen.selectedItem);
							}
						}
						ShopScreen.mode = STATE_NONE;
						GameController.setFrameBudget();
					}
				}
			} else if (ShopScreen.mode == STATE_CONFIRM_CHOOSE_FREE && GameController.inputState != 0) {
				ShopScreen.mode = STATE_NONE;
			}
		} else {
			this.dialog = null;
			// Counts the bounce delay up; after the last frame of 19, a new negative delay from
			// randomRange(200, 300) is drawn.
			if (++this.bounceTimer >= 0) {
				GameController.setFrameBudget();
			}
			if (this.bounceTimer >= this.shopSprites.frameCount(19)) {
				this.bounceTimer = -DataUtil.randomRange(200, 300);
			}
			if (this.animCounter > 0) {
				if (++this.animCounter >= this.shopSprites.frameCount(18)) {
					this.animCounter = 0;
				}
				GameController.setFrameBudget();
			}
			// Rebuilds the description popup one update after focus changed in paint.
			if (this.needsRefresh && this.focusIndex >= 0) {
				this.needsRefresh = false;
				this.popup = this.buildPopup(this.focusIndex, 0, 0);
				this.popup.updateLayout();
				GameController.setFrameBudget();
			}
			switch (GameController.inputState) {
				case 16: {
					if (!this.freeMode) {
						// Compares the combined balance with the price to choose between buying
						// and the confirm dialog.
						boolean noVitamins = GameProgress.instance.lives + GameProgress.instance.vitamins < DataUtil.parseInt(this.priceTexts[this.focusIndex]);
						String msg = noVitamins ? DataUtil.getText("") : DataUtil.getText("buyThis1");
						msg = DataUtil.replaceChar(msg, '%', this.priceTexts[this.focusIndex]);
						// With a free path, the dialog gets an extra offer line: message, offer
						// text, gem image, then the attribute lines.
						if (noVitamins && (GameProgress.isActive() && GameProgress.hasOption(1) || GameController.offerWallFree)) {
							this.vitaminText = GameController.replaceAll(DataUtil.getText("buyVitamins"), "", GameController.vitaminsLabel);
							String offerText = GameController.offerWallFree ? DataUtil.getText("getFreeVits") : this.vitaminText;
							this.dialog = this.buildPopup(this.focusIndex, 3, 1);
							this.dialog.items[0] = new MenuEntry(GameController.fontSmall, msg, 0);
							this.dialog.items[1] = new MenuEntry(GameController.fontSmall, offerText, 0);
							this.dialog.items[2] = new MenuEntry(this.shopSprites, ShopScreen.toFrame(this.focusIndex) + 47);
						} else {
							this.dialog = this.buildPopup(this.focusIndex, 2, 1);
							this.dialog.items[0] = new MenuEntry(GameController.fontSmall, msg, 0);
							this.dialog.items[1] = new MenuEntry(this.shopSprites, ShopScreen.toFrame(this.focusIndex) + 47);
						}
						this.dialog.updateLayout();
						// Insufficient balance leads to the confirm dialog, otherwise to the buy
						// dialog that update's STATE_ON_ITEM branch completes.
						ShopScreen.mode = noVitamins ? STATE_CONFIRM_CHOOSE_FREE : STATE_ON_ITEM;
						this.popup = null;
						GameController.setFrameBudget();
					}
					break;
				}
				case 32: {
					// The first press shows the free menu with an empty message behind it; without
					// a free menu, the vitamin message appears instead.
					if (!this.freeMode && ShopScreen.hasFreeMenu) {
						this.freeMode = true;
						this.dialog = ShopScreen.makeMessage("");
					} else {
						this.vitaminText = GameController.replaceAll(DataUtil.getText("buyVitamins"), "", GameController.vitaminsLabel);
						this.dialog = ShopScreen.makeMessage(this.vitaminText);
					}
					ShopScreen.mode = STATE_FREEMENU;
					this.popup = null;
					GameController.setFrameBudget();
					break;
				}
				// Leaving the shop restarts the first music track if music is on, and returns to
				// the menu when returnToMenu is set.
				case 64: {
					if (GameController.musicEnabled) {
						GameController.playMusic(GameController.musicTracks[0]);
						GameController.levelReady = true;
					}
					if (FeatureFlags.returnToMenu) {
						GameController.setState(GameController.MENU);
						FeatureFlags.returnToMenu = false;
					}
					return true;
				}
			}
		}
		return false;
	}

}
