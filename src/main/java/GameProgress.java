/*
 * Holds one save record of player progress and reads or writes it through the SDK's DataReader and
 * DataWriter, mixing its own fields with static values on GameLevel, GameController and Main so
 * those are saved along with it. The live record is reachable as GameProgress.instance once
 * setAsInstance has run. The purchase callbacks, PurchaseListener and the static helpers all work
 * on that record rather than on this. Purchase results credit vitamins or switch the full-game
 * unlock, then save at once and move GameController to a new state or frame budget.
 */
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.DataWriter;
import com.jalrorel.sdk.android.FullGameNotice;
import com.jalrorel.sdk.android.PlayerProfiles;
import com.jalrorel.sdk.android.SavedState;

import java.io.IOException;

/**
 * Saved progress record. write and read must handle fields in exactly the same order, including
 * the static GameLevel, GameController and Main values. Changing the order on one side only makes
 * existing saves unreadable.
 */
public class GameProgress extends SavedState {
    /**
     * The live record, null until setAsInstance runs, so isActive must be checked before hasOption
     * or any other use.
     */
    public static GameProgress instance = null;
    long timestamp;
    int substage;
    short lives;
    String[] names;
    boolean[] collectedFlags;
    byte[] levelData;
    byte[] mapData;
    int[] counters;
    boolean[] openedFlags;
    boolean[] seenFlags;
    boolean[] doneFlags;
    boolean[] bonusFlags;
    boolean[] pausedFlags;
    boolean[] sharedFlags;
    boolean[] hintFlags;
    boolean[] visitedFlags;
    short vitamins = 0;
    short bonus;
    short goal;
    int stars;
    Pharmacy pharmacy = null;
    /**
     * labels[i] names counters[i]; read and write never touch it.
     */
    String[] labels;
    /**
     * Stays -1 until a slot is chosen; it is written as a byte and read back with readByte, so the
     * -1 survives a save and load.
     */
    int activeSlot = -1;

    @Override
    protected final void read(DataReader in) throws IOException {
        GameLevel.unlockFlags = in.readShort();
        this.vitamins = in.readShort();
        GameController.languageId = in.readString();
        this.timestamp = in.readLong();
        this.activeSlot = in.readByte();
        // substage is read unsigned, unlike activeSlot and stars, so it comes back in the range 0
        // to 255.
        this.substage = in.readUnsignedByte();
        this.lives = in.readShort();
        this.names = DataUtil.readStrings(in);
        this.collectedFlags = DataUtil.readBooleans(in);
        this.levelData = DataUtil.readBytes(in);
        this.mapData = DataUtil.readBytes(in);
        this.counters = DataUtil.readInts(in);
        this.openedFlags = DataUtil.readBooleans(in);
        // seenFlags is not part of the saved data; each load rebuilds it all false, with one entry
        // per opened flag.
        this.seenFlags = new boolean[this.openedFlags.length];
        this.doneFlags = DataUtil.readBooleans(in);
        GameLevel.totalScore = in.readInt();
        this.bonusFlags = DataUtil.readBooleans(in);
        this.pausedFlags = DataUtil.readBooleans(in);
        this.bonus = in.readShort();
        this.sharedFlags = DataUtil.readBooleans(in);
        this.hintFlags = DataUtil.readBooleans(in);
        this.goal = in.readShort();
        this.stars = in.readByte();
        this.visitedFlags = DataUtil.readBooleans(in);
        Main.adsEnabled = in.readBoolean();
    }

    @Override
    protected final void write(DataWriter out) throws IOException {
        out.writeShort(GameLevel.unlockFlags);
        out.writeShort(this.vitamins);
        out.writeString(GameController.languageId);
        out.writeLong(this.timestamp);
        out.writeByte(this.activeSlot);
        out.writeByte(this.substage);
        out.writeShort(this.lives);
        DataUtil.writeStrings(out, this.names);
        DataUtil.writeBooleans(out, this.collectedFlags);
        DataUtil.writeBytes(out, this.levelData);
        DataUtil.writeBytes(out, this.mapData);
        DataUtil.writeInts(out, this.counters);
        DataUtil.writeBooleans(out, this.openedFlags);
        DataUtil.writeBooleans(out, this.doneFlags);
        out.writeInt(GameLevel.totalScore);
        DataUtil.writeBooleans(out, this.bonusFlags);
        DataUtil.writeBooleans(out, this.pausedFlags);
        out.writeShort(instance.bonus);
        DataUtil.writeBooleans(out, this.sharedFlags);
        DataUtil.writeBooleans(out, this.hintFlags);
        out.writeShort(this.goal);
        out.writeByte(this.stars);
        DataUtil.writeBooleans(out, this.visitedFlags);
        out.writeBoolean(Main.adsEnabled);
    }

    @Override
    protected final boolean canBuy(int stateHint) {
        // Only the pair stateHint 0 with unlockFlags 63 gives false; any other stateHint, or any
        // unlockFlags value but 63, gives true. For example, canBuy(0) is true until the full-game
        // unlock sets unlockFlags to 63.
        return stateHint == 1 || stateHint == 2 || stateHint == 3 || stateHint != 0 || GameLevel.unlockFlags != 63;
    }

    @Override
    protected final void onDataError(String dataError, String dataPathA, String dataPathB, String languageError) {
        // dataList is replaced by a one-element array only when dataError is given; a null leaves
        // the previous list in place.
        if (dataError != null) {
            GameController.dataList = new String[1];
            GameController.dataList[0] = dataError;
        }
        // Paths count as missing only when both are null; if one is given, both are copied, so the
        // other may be stored as null.
        if (dataPathA == null && dataPathB == null) {
            GameController.dataPathsMissing = true;
        } else {
            GameController.dataPathA = dataPathA;
            GameController.dataPathB = dataPathB;
            GameController.dataPathsMissing = false;
        }
        if (languageError != null) {
            GameController.errorText = languageError;
        }
        // Whatever was passed in, the controller is always switched to the data error state.
        GameController.setState(GameController.DATA_ERROR);
    }

    @Override
    protected final void onPurchaseStateChanged(int stateHint, int tokenHint) {
        System.out.println("onPurchaseStateChanged");
        // States 1 to 3 with token 0 credit vitamins for a bought pack; the amount comes from the
        // free-menu item or from vitaminsLabel.
        if ((stateHint == 1 || stateHint == 2 || stateHint == 3) && tokenHint == 0) {
            if (ShopScreen.hasFreeMenu) {
                // The pack's string is used twice: parsed as the amount and appended to the
                // tracked page names. For example, selectedItem 2 parses versionNumbers[1] and
                // tracks "/buy_vitamin" plus that string, while item 1 adds its amount but tracks
                // the bare names.
                instance.vitamins += DataUtil.parseInt(ShopScreen.versionNumbers[ShopScreen.selectedItem - 1]);
                String vitaminVersion = ShopScreen.versionNumbers[ShopScreen.selectedItem - 1];
                if (ShopScreen.selectedItem == 1) {
                    vitaminVersion = "";
                }
                Main.trackPageView("/buy_vitamin" + vitaminVersion);
                // With a pharmacy set, the tracked page name also carries the current level index.
                if (instance.pharmacy == null) {
                    Main.trackPageView("/buy_vitamin_main" + vitaminVersion);
                } else {
                    Main.trackPageView("/buy_vitamin_apteka" + vitaminVersion + "/level" + GameController.getCurrentLevelIndex());
                }
                ShopScreen.smsNoticePending = true;
                ShopScreen.mode = 0;
                // The shop goes back to mode 0 and item 1 before saving.
                ShopScreen.selectedItem = 1;
                instance.save();
            } else {
                instance.vitamins += DataUtil.parseInt(GameController.vitaminsLabel);
                Main.trackPageView("/buy_vitamin");
                if (instance.pharmacy == null) {
                    Main.trackPageView("/buy_vitamin_main");
                } else {
                    Main.trackPageView("/buy_vitamin_apteka/level" + GameController.getCurrentLevelIndex());
                }
                ShopScreen.smsNoticePending = true;
                ShopScreen.mode = 0;
                instance.save();
            }
        }
        // State 0 with token 0 unlocks the full game: unlockFlags becomes 63, ads stop and the
        // controller moves to the level list.
        if (stateHint == 0 && tokenHint == 0) {
            GameLevel.unlockFlags = 63;
            Main.adsEnabled = false;
            if (!GameController.itemsAlt && Main.adLayout != null) {
                // The ad view is hidden through runOnUiThread, since Android views are changed on
                // the UI thread; this is skipped when itemsAlt is set or there is no ad layout.
                AppCtrl.context.runOnUiThread(new HideViewTask(this));
            }
            FullGameNotice.send();
            instance.save();
            GameController.setState(GameController.LEVELS);
        } else if (stateHint == 0 && tokenHint == 2 && GameLevel.unlockFlags == 63) {
            GameLevel.unlockFlags = 0;
            instance.save();
        }
        // Runs for every callback, including ones that matched no branch above.
        GameController.setFrameBudget();
    }

    @Override
    protected final void setAsInstance() {
        instance = this;
    }

    /** The current profile's name, under which its per-stage records are kept. */
    final String getSlotName() {
        return PlayerProfiles.getNames()[PlayerProfiles.getCurrent()];
    }

    /** Sets a named counter; a name gets the next free slot of counters the first time it is set. */
    final void setCounter(String name, int value) {
        // labels is made on first use; counters must already be non-null, since its length is read
        // below.
        if (this.labels == null) {
            this.labels = new String[0];
        }
        int i = 0;
        // A linear search, where a name's slot is its position in labels, shared with counters.
        // For example, with labels ["a"], setCounter("b", 5) finds i 1, grows labels to ["a","b"],
        // grows counters to length 2 if shorter and sets counters[1] to 5.
        while (i < this.labels.length && !this.labels[i].equals(name)) {
            i++;
        }
        if (i == this.labels.length) {
            String[] grown = new String[i + 1];
            System.arraycopy(this.labels, 0, grown, 0, i);
            grown[i] = name;
            this.labels = grown;
        }
        if (i >= this.counters.length) {
            this.counters = DataUtil.resizeInts(this.counters, i + 1);
        }
        this.counters[i] = value;
    }

    /** Whether the progress has been read or made, so the store can be offered. */
    static boolean isActive() {
        return instance != null;
    }

    /** Whether a store option can be bought: 1 the vitamins button, 2 the free menu. */
    static boolean hasOption(int option) {
        // Dereferences instance, so callers check isActive first.
        return instance.canBuy(option);
    }
}
