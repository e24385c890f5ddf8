/*
 * Lays out, draws and drives a vertical menu of MenuEntry items that is either split into pages or
 * scrolled. The constructor restores the cursor from a static cache keyed by the entries' texts
 * and starts the slide-in. layout or updateLayout must run next, since paint and handleInput rely
 * on the page table and view size it computes. Each frame, paint draws the visible entries, turns
 * a tap into pending input 16, and scrolls toward the cursor or follows drags. handleInput reads
 * GameController.inputState, moves the cursor or page and, after a confirm animation, returns the
 * chosen index; -1 means nothing yet and -2 means back.
 */
import com.jalrorel.sdk.android.Graphics;

final class ItemMenu {
    /**
     * When it is not negative and GameController.restorePageEnabled is set, clampPage shows this
     * page; turning a page by input sets it back to -1.
     */
    public static int forcedPage = -1;
    // Remembered cursor positions as (menu key, index) pairs
    private static int[] indexCache = new int[0];
    int viewX;
    int viewY;
    int viewWidth;
    int viewHeight;
    int itemGap;
    int separatorColor;
    MenuEntry[] items;
    /**
     * A negative cursor means no selection: up and down then fling the list, and taps and confirm
     * are ignored.
     */
    int cursor;
    boolean showMarkers = true;
    boolean paged;
    boolean atTop = true;
    boolean atBottom = true;
    /**
     * When set, layout allocates itemYs, and paint records the visible range and each drawn
     * entry's top.
     */
    boolean trackPositions;
    int firstVisible;
    int lastVisible;
    short[] itemYs;
    /**
     * Offset of the list from viewY, kept between viewHeight - contentHeight and 0 once the list
     * scrolls.
     */
    private int scrollPos;
    private int scrollVelocity;
    /**
     * Set when the cursor moves in a scrolling menu, so that paint scrolls until the cursor entry
     * is in view; dragging clears it.
     */
    private boolean centerPending = true;
    private boolean cursorMoved;
    /**
     * -1 when idle; otherwise counts the confirm animation in handleInput.
     */
    private int pressTimer = -1;
    /**
     * Index of each page's first entry, ending with items.length as the end marker.
     */
    private byte[] pageStarts;
    int pageIndex;
    int contentHeight;

    /**
     * Sums the texts' hash codes, wrapping on overflow, so order doesn't matter and entries
     * without text are skipped. For example, "A" and "B" give 65 + 66 = 131 in either order, so
     * menus with the same texts share a remembered cursor.
     */
    private static int computeKey(MenuEntry[] entries) {
        int key = 0;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].text != null) {
                key += entries[i].text.hashCode();
            }
        }
        return key;
    }

    static void startSlideIn() {
        GameController.menuSlide.value = 1024;
    }

    private void moveCursor(int direction) {
        if (cursor >= 0) {
            // direction is also the search limit. moveCursor(1) from 2 only looks at entry 3 and
            // stays put if it is hidden or locked, while moveCursor(50) walks past up to 49 such
            // entries to the first selectable one. Hitting either end leaves the cursor unchanged.
            int step = direction > 0 ? 1 : -1;
            int i = cursor;
            while (direction != 0) {
                i += step;
                direction -= step;
                if (i < 0 || i >= items.length) {
                    return;
                }
                if (!items[i].hidden && !items[i].locked) {
                    cursor = i;
                    if (!paged) {
                        centerPending = true;
                    } else {
                        // The page is the one before the first start above the cursor. For
                        // example, pageStarts [0, 4, 8] with cursor 5 stops at p 2, giving page 1.
                        for (int p = 0; p < pageStarts.length; p++) {
                            if (cursor < pageStarts[p]) {
                                pageIndex = p - 1;
                                atTop = pageIndex == 0;
                                atBottom = pageIndex >= pageStarts.length - 2;
                                return;
                            }
                        }
                    }
                    return;
                }
            }
        } else {
            // With no cursor, the list is flung opposite the direction, at most a sixth of the
            // view height per frame. For example, direction 50 gives -1600, clamped to -50 for a
            // 300-pixel view.
            scrollVelocity = -direction * 32;
            scrollVelocity = DataUtil.clamp(scrollVelocity, -viewHeight / 6, viewHeight / 6);
        }
    }

    private static void saveIndex(MenuEntry[] entries, int index) {
        int key = computeKey(entries);
        // Entries are (key, index) pairs, so j steps by 2; a known key has its index replaced, and
        // a new key appends a pair.
        if (indexCache != null) {
            int j = 0;
            while (j < indexCache.length) {
                int k = j + 1;
                if (indexCache[j] == key) {
                    indexCache[k] = index;
                    return;
                }
                j = k + 1;
            }
        }
        indexCache = DataUtil.resizeInts(indexCache, indexCache.length + 2);
        indexCache[indexCache.length - 2] = key;
        indexCache[indexCache.length - 1] = index;
    }

    static void stopSlide() {
        GameController.menuSlide.value = 0;
    }

    /**
     * pageStarts ends with an end marker, so valid pages are 0 to length-2. forcedPage is applied
     * after the clamp. The cursor is then kept within the current page.
     */
    private void clampPage() {
        if (paged) {
            pageIndex = DataUtil.clamp(pageIndex, 0, pageStarts.length - 2);
            if (forcedPage >= 0 && GameController.restorePageEnabled) {
                pageIndex = forcedPage;
            }
            if (cursor >= 0) {
                cursor = DataUtil.clamp(cursor, pageStarts[pageIndex], pageStarts[pageIndex + 1] - 1);
            }
            atTop = pageIndex == 0;
            atBottom = pageIndex >= pageStarts.length - 2;
        }
    }

    ItemMenu(MenuEntry[] items) {
        this.items = items;
        // Starts at the remembered cursor for these texts, or at 0.
        cursor = loadIndex(items);
        startSlideIn();
    }

    private static int loadIndex(MenuEntry[] entries) {
        if (indexCache == null) {
            return 0;
        }
        int key = computeKey(entries);
        int j = 0;
        while (j < indexCache.length) {
            int k = j + 1;
            if (indexCache[j] == key) {
                int index = indexCache[k];
                // A remembered index beyond this menu's length is ignored, and 0 is returned.
                if (index < entries.length) {
                    return index;
                }
            }
            j = k + 1;
        }
        return 0;
    }

    final void layout(int x, int y, int width, int height) {
        // Starting at -itemGap counts gaps only between visible entries. For example, three
        // visible 40-pixel entries with gap 5 give -5 + 3 × 45 = 130.
        contentHeight = -itemGap;
        for (int i = 0; i < items.length; i++) {
            MenuEntry item = items[i];
            item.measure(width);
            if (!item.hidden) {
                contentHeight = item.height + itemGap + contentHeight;
            }
        }
        if (paged) {
            // Split the entries into pages that fit the view height
            pageStarts = new byte[items.length << 1];
            pageStarts[0] = 0;
            int count = 1;
            // Each page takes visible entries while their total height stays within the view, and
            // ends only after an entry without keepWithNext; the first entry that reaches the
            // height stops the scan. A page that fits nothing still advances by one entry. For
            // example, five 40-pixel entries with gap 5 in height 100 give totals 40, 85, 130, so
            // each page holds two and pageStarts is [0, 2, 4, 5].
            for (int start = 0; start < items.length; ) {
                byte[] starts = pageStarts;
                count++;
                int limit = -itemGap;
                int end = start;
                for (int i = start; i < items.length; i++) {
                    if (!items[i].hidden) {
                        limit = limit + items[i].height + itemGap;
                        if (limit <= height && !items[i].keepWithNext) {
                            end = i + 1;
                        }
                        if (limit >= height) {
                            break;
                        }
                    }
                }
                start = end == start ? start + 1 : end;
                starts[count - 1] = (byte) start;
            }
            // Trims the table to the pages found, then keeps pageIndex and cursor within it.
            pageStarts = DataUtil.resizeBytes(pageStarts, count);
            clampPage();
        }
        // Content shorter than the area is centred, and the view shrinks to fit it. For example,
        // height 300 with 130 of content moves y down by 85 and makes the view 130 high. Pages
        // were already split using the full height.
        if (contentHeight < height) {
            y += (height - contentHeight) >> 1;
            height = contentHeight;
        }
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        if (trackPositions) {
            // itemYs receives each painted entry's top y while trackPositions is set.
            itemYs = new short[items.length];
        }
    }

    final void setItemLocked(int index, boolean locked) {
        items[index].locked = locked;
    }

    final void paint(Graphics g) {
        int prevScroll = scrollPos;
        // A scrolling list starts at its offset; a paged one ignores scrollPos and centres the
        // current page's entries vertically.
        int lineY = scrollPos + viewY;
        int first = 0;
        int last = items.length;
        if (paged) {
            first = pageStarts[pageIndex];
            int end = pageStarts[pageIndex + 1];
            int height = -itemGap;
            for (int i = first; i < end; i++) {
                if (!items[i].hidden) {
                    height += itemGap + items[i].height;
                }
            }
            lineY = viewY + ((viewHeight - height) >> 1);
            last = end;
        }
        if (trackPositions) {
            firstVisible = first;
            lastVisible = last;
        }
        for (int i = first; i < last; i++) {
            if (!items[i].hidden) {
                if (trackPositions) {
                    itemYs[i] = (short) lineY;
                }
                int height = items[i].height;
                if (i == cursor && centerPending) {
                    // An entry taller than the view is aligned to its top, and a shorter one is
                    // moved just enough to fit fully. Each frame closes the gap through
                    // DataUtil.approach with a step of 60 and asks for more frames.
                    int diff = 0;
                    if (height >= viewHeight) {
                        diff = viewY - lineY;
                    } else {
                        if (lineY < viewY) {
                            diff = viewY - lineY;
                        }
                        if (lineY + height > viewY + viewHeight) {
                            diff = viewY + viewHeight - (lineY + height);
                        }
                    }
                    if (diff != 0) {
                        scrollPos = DataUtil.approach(scrollPos, scrollPos + diff, 60);
                        GameController.setFrameBudget();
                    }
                }
                // Only entries that overlap the view are drawn; those partly outside are clipped
                // to it, and the clip is reset to the full screen afterwards.
                if (lineY + height >= viewY && lineY <= viewY + viewHeight) {
                    boolean clipped = lineY < viewY || lineY + height > viewY + viewHeight;
                    if (clipped) {
                        g.setClip(viewX, viewY, viewWidth, viewHeight);
                    }
                    if (cursorMoved && i == cursor && pressTimer >= 0) {
                        int inset = viewWidth >> 4;
                        EffectPlayer.drawPressEffect(g, viewX + inset, lineY + height, (viewWidth - inset) - inset, pressTimer, 15);
                    }
                    // A tap must hit both the entry and the view, and the entry must be unlocked
                    // with a cursor present. It consumes tapPending and posts 16, the confirm code
                    // handleInput reacts to.
                    if (GameController.tapPending && Sprite.isTouched(viewX, lineY, viewWidth, height) && Sprite.isTouched(viewX, viewY, viewWidth, viewHeight) && !items[i].locked && cursor >= 0) {
                        GameController.tapPending = false;
                        cursor = i;
                        GameController.pendingInput = 16;
                        GameController.setFrameBudget();
                    }
                    // A separator goes below every entry except the last index, and only when
                    // there is a gap and a non-negative colour.
                    if (itemGap != 0 && separatorColor >= 0 && i != items.length - 1) {
                        g.setColor(separatorColor);
                        int inset2 = viewWidth >> 4;
                        g.fillRect(viewX + inset2, lineY + height, (viewWidth - inset2) - inset2, itemGap);
                    }
                    items[i].paint(g, viewX, lineY, viewWidth);
                    if (showMarkers && items[i].locked) {
                        GameController.commonSprites.drawFrame(g, 0, viewX, lineY, viewWidth, height, 0);
                    }
                    lineY = lineY + height + itemGap;
                    if (clipped) {
                        g.setClip(0, 0, GameController.screenWidth, GameController.screenHeight);
                    }
                } else {
                    lineY = lineY + height + itemGap;
                }
            }
        }
        // Scrolling starts only once content exceeds the view by more than 15 pixels. While the
        // pointer is down, the drag moves the list directly, and dragY is zeroed so each frame
        // applies only new motion. After release, the last drag step keeps moving the list and
        // eases toward 0.
        if (!paged && contentHeight > viewHeight + 15) {
            if (InputHandler.mouseDown) {
                scrollPos += InputHandler.dragY;
                scrollVelocity = InputHandler.dragY;
                InputHandler.dragY = 0;
                centerPending = false;
            } else if (scrollVelocity != 0) {
                scrollPos += scrollVelocity;
                scrollVelocity = DataUtil.approach(scrollVelocity, 0, 30);
                GameController.setFrameBudget();
            }
            // For example, a 300-pixel view over 500 of content allows -200 to 0; atTop and
            // atBottom allow 4 pixels of slack.
            scrollPos = DataUtil.clamp(scrollPos, viewHeight - contentHeight, 0);
            atTop = scrollPos > -4;
            atBottom = scrollPos < viewHeight - contentHeight + 4;
        }
        // Any scroll change asks for another frame so the motion keeps running.
        if (prevScroll != scrollPos) {
            GameController.setFrameBudget();
        }
    }

    final void updateLayout() {
        int maxWidth = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].text != null) {
                maxWidth = Math.max(maxWidth, items[i].font.stringWidth(items[i].text));
            }
        }
        // Width is the widest text plus one line height, kept between a third and seven eighths of
        // the screen, and height is seven eighths. For example, on a 240×320 screen, a 150-pixel
        // text with lineHeight 20 gives a 170×280 view at (35, 20).
        int width = DataUtil.clamp(GameController.lineHeight + maxWidth, GameController.screenWidth / 3, GameController.screenWidth - (GameController.screenWidth >> 3));
        int height = GameController.screenHeight - (GameController.screenHeight >> 3);
        viewX = (GameController.screenWidth - width) >> 1;
        viewY = (GameController.screenHeight - height) >> 1;
        layout(viewX, viewY, width, height);
    }

    final int handleInput() {
        // While the confirm animation runs, all input is ignored.
        if (pressTimer >= 0) {
            GameController.setFrameBudget();
            cursorMoved = true;
            // After a confirm, the 21st call returns the cursor. Calls 11 to 20 each take 100 from
            // menuSlide, 1000 in total.
            pressTimer++;
            if (pressTimer > 20) {
                pressTimer = -1;
                return cursor;
            }
            if (pressTimer > 10) {
                GameController.menuSlide.value -= 100;
                return -1;
            }
            return -1;
        }
        if (GameController.easeSlide(GameController.menuSlide, 30, 30, 40, 40, 8, 8)) {
            GameController.setFrameBudget();
        }
        if (paged) {
            // Paged menus turn pages on inputs 4 and 8 and drop any forcedPage. Scrolling menus
            // jump up to 50 entries.
            switch (GameController.inputState) {
                case 4:
                    pageIndex--;
                    forcedPage = -1;
                    break;
                case 8:
                    pageIndex++;
                    forcedPage = -1;
                    break;
            }
            if (GameController.inputState != 0) {
                clampPage();
            }
        } else {
            switch (GameController.inputState) {
                case 4:
                    moveCursor(-50);
                    cursorMoved = true;
                    break;
                case 8:
                    moveCursor(50);
                    cursorMoved = true;
                    break;
            }
        }
        // Codes 1 and 2 step the cursor up and down. Codes 16 and 32 confirm only an entry with
        // text, saving the cursor and starting the animation.
        switch (GameController.inputState) {
            case 1:
                moveCursor(-1);
                cursorMoved = true;
                break;
            case 2:
                moveCursor(1);
                cursorMoved = true;
                break;
            case 16:
            case 32:
                if (cursor >= 0 && items[cursor].text != null) {
                    saveIndex(items, cursor);
                    pressTimer = 0;
                    // The select sound plays only when sound is on and GameController is in its
                    // MENU state.
                    if (!GameController.soundMuted && GameController.screenState == GameController.MENU) {
                        GameController.playSound("select");
                    }
                    break;
                }
                break;
            case 64:
                // Back also saves the cursor, if there is one, before returning -2.
                if (cursor >= 0) {
                    saveIndex(items, cursor);
                }
                return -2;
        }
        return -1;
    }
}
