/*
 * Turns the platform's pointer, key and soft-command callbacks into static input state that
 * GameController and menus poll while painting. A press or release is stored as pending, copied
 * into stylusDown or stylusUp at the start of paint and cleared after that frame's rendering, so
 * each event is seen for one frame. Drags add to dragX, dragY and dragDistance until the next
 * press, and consumers such as ItemMenu reset dragY themselves. Key presses set held flags and a
 * keyAction code, which any key release clears. Two hidden key patterns toggle a debug overlay
 * when GameController allows it.
 */
import com.jalrorel.sdk.android.CanvasView;
import com.jalrorel.sdk.android.Command;
import com.jalrorel.sdk.android.CommandListener;
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.SdkOverlay;

public final class InputHandler extends CanvasView implements CommandListener {
    public static boolean mouseDown;
    /**
     * Set by the callbacks and moved into stylusDown and stylusUp by paint, so a press and a
     * release that both arrive between frames are both seen in the next frame.
     */
    private static boolean pendingPress;
    private static boolean pendingRelease;
    public static boolean stylusDown;
    public static boolean stylusUp;
    public static int pointerX;
    public static int pointerY;
    /**
     * Signed pointer movement summed since the last press.
     */
    public static int dragX;
    public static int dragY;
    public static int startX;
    public static int startY;
    /**
     * Sum of absolute x and y steps since the last press, so back-and-forth motion keeps growing
     * it.
     */
    public static int dragDistance;
    /**
     * Action code of the last key press; any key release sets it to 0.
     */
    public static int keyAction;
    public static boolean debugMode;
    /**
     * Only updated while GameController.debugAllowed is set; then it is true after more than 100
     * held frames with under 100 pixels of drag.
     */
    public static boolean longHold = false;
    private static Command leftCommand = new Command(" ", 4, 1);
    private static Command rightCommand = new Command(" ", 1, 2);
    private static int leftSoftKey = -6;
    private static int comboIndex;
    /**
     * Rises by 10 on each key 1048561 while an options menu exists and falls by 1 each frame;
     * reaching 40 toggles debugMode. For example, four presses within one frame give 40, while
     * presses two frames apart give 10, 18, 26, 34 and 42, so the fifth press toggles.
     */
    private static int menuClicks;
    /**
     * Counts frames painted while the pointer is down; it drops to 0 on the first frame after
     * release.
     */
    private static int holdFrames;
    // Key sequence 7-1-3 toggles the debug overlay
    private static int[] comboKeys = new int[]{55, 49, 51};
    private static int fireKey = -11;
    private static int rightSoftKey = -7;
    private static int backKey = -12;
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean upHeld;
    public static boolean downHeld;
    public static boolean fireHeld;
    public static boolean anyHeld;
    /**
     * True only while paint runs.
     */
    public static boolean inFrame;
    // The platform's back key, taken by the screen that closes on it
    public static boolean backPressed;

    public final void resetInput() {
        // Only asks the view for another frame; no input state is cleared.
        requestFrame();
    }

    @Override
    protected final void onPointerPressed(int x, int y) {
        // Points taken by handleAdAction or SdkOverlay.takesPointer are not recorded. A press resets
        // all drag totals.
        if (!GameController.handleAdAction(1, x, y) && !SdkOverlay.takesPointer(0, x, y)) {
            InputHandler.startX = x;
            InputHandler.pointerX = x;
            InputHandler.startY = y;
            InputHandler.pointerY = y;
            dragDistance = 0;
            InputHandler.dragY = 0;
            InputHandler.dragX = 0;
            mouseDown = true;
            pendingPress = true;
        }
    }

    @Override
    protected final void onPointerReleased(int x, int y) {
        // A release keeps the drag totals and pointer position; only the held flag drops and a
        // pending release is queued.
        if (!GameController.handleAdAction(0, x, y) && !SdkOverlay.takesPointer(1, x, y)) {
            mouseDown = false;
            pendingRelease = true;
        }
    }

    @Override
    protected final void onPointerDragged(int x, int y) {
        if (!GameController.handleAdAction(2, x, y) && !SdkOverlay.takesPointer(2, x, y)) {
            // Each step adds the change from the last point. For example, a pointer at (10, 10)
            // dragged to (13, 6) adds 3 to dragX, -4 to dragY and 7 to dragDistance.
            InputHandler.dragX += x - InputHandler.pointerX;
            InputHandler.dragY += y - InputHandler.pointerY;
            dragDistance += Math.abs(x - InputHandler.pointerX) + Math.abs(y - InputHandler.pointerY);
            InputHandler.pointerX = x;
            InputHandler.pointerY = y;
        }
    }

    @Override
    public final void paint(Graphics g) {
        inFrame = true;
        // Each pending event is latched for this frame and consumed, so it is shown to exactly one
        // frame.
        stylusDown = pendingPress;
        if (stylusDown) {
            pendingPress = false;
        }
        stylusUp = pendingRelease;
        if (stylusUp) {
            pendingRelease = false;
        }
        // Exceptions from rendering are logged and swallowed so the per-frame resets below still
        // run; if logging throws, that second exception is logged once more, and any further
        // failure propagates.
        try {
            GameController.render(g);
            GameController.renderFrame(g);
            if (debugMode && GameController.debugAllowed) {
                // The debug overlay is a 10-pixel square in each screen corner.
                g.setColor(16711680);
                int width = getWidth();
                int height = getHeight();
                g.fillRect(0, 0, 10, 10);
                g.fillRect(width - 10, 0, 10, 10);
                g.fillRect(0, height - 10, 10, 10);
                g.fillRect(width - 10, height - 10, 10, 10);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                GameController.logException(e);
            } catch (Exception e2) {
                e2.printStackTrace();
                GameController.logException(e2);
            }
        }
        // Clearing here limits stylusDown and stylusUp to the render calls of this one frame.
        stylusUp = false;
        stylusDown = false;
        if (menuClicks > 0) {
            menuClicks--;
        }
        if (mouseDown) {
            holdFrames++;
        } else {
            holdFrames = 0;
        }
        if (GameController.debugAllowed) {
            longHold = holdFrames > 100 && dragDistance < 100;
        }
        inFrame = false;
    }

    @Override
    protected final void onShow() {
        // Main.paused guards both directions, so resumeGame and onPause each run once per change
        // even if onShow or onHide repeats.
        if (Main.paused) {
            Main.paused = false;
            GameController.resumeGame();
        }
    }

    @Override
    protected final void onHide() {
        if (!Main.paused) {
            Main.paused = true;
            GameController.onPause();
        }
    }

    @Override
    public final void onResize(int width, int height) {
        GameController.initScreenSize();
    }

    @Override
    protected final void onKeyPressed(int keyCode) {
        // The game action drives direction and fire, while the raw keyCode drives the combo, the
        // soft keys and the 48 to 57 codes.
        int key = getGameAction(keyCode);
        // The combo compares raw key codes, and any wrong key drops progress to 0 without starting
        // a new attempt. For example, 7, 7, 1, 3 does not toggle: the second 7 resets the count,
        // and 1 then fails to match the first key.
        if (comboKeys[comboIndex] == keyCode) {
            comboIndex++;
            if (comboIndex == comboKeys.length) {
                comboIndex = 0;
                if (GameController.debugAllowed) {
                    debugMode = !debugMode;
                }
            }
        } else {
            comboIndex = 0;
        }
        // Game actions 1, 2, 5, 6 and 8 set the left, up, down, right and fire held flags, which
        // onKeyReleased clears.
        switch (key) {
            case 1:
                leftHeld = true;
                break;
            case 2:
                upHeld = true;
                break;
            case 5:
                downHeld = true;
                break;
            case 6:
                rightHeld = true;
                break;
            case 8:
                fireHeld = true;
                break;
            default:
                break;
        }
        anyHeld = leftHeld || rightHeld || upHeld || downHeld || fireHeld;
        // Cleared by the next press of any other key, not by a release.
        backPressed = keyCode == backKey;
        // The left soft key and fire key give 32, the right soft key and back key give 64, and
        // every other key falls through to the checks below.
        if (!(keyCode == leftSoftKey || keyCode == fireKey)) {
            if (!(keyCode == rightSoftKey || keyCode == backKey)) {
                if (Main.optionsMenu != null) {
                    // These two codes are special only while Main.optionsMenu exists, and the
                    // second leaves keyAction unchanged.
                    if (keyCode == 1048560) {
                        keyAction = 64;
                        return;
                    } else if (keyCode == 1048561) {
                        menuClicks += 10;
                        if (menuClicks >= 40) {
                            menuClicks = 0;
                            if (GameController.debugAllowed) {
                                debugMode = !debugMode;
                            }
                        }
                        return;
                    }
                }
                // A game action wins over the raw code, so a key that maps to a direction gives
                // that direction's code. Codes 48 to 57 give 128 to 137 in order, and any other
                // key leaves keyAction as it was.
                switch (key) {
                    case 1:
                        keyAction = 1;
                        return;
                    case 2:
                        keyAction = 4;
                        return;
                    default:
                        switch (key) {
                            case 5:
                                keyAction = 8;
                                return;
                            case 6:
                                keyAction = 2;
                                return;
                            case 8:
                                keyAction = 16;
                                return;
                            default:
                                switch (keyCode) {
                                    case 48:
                                        keyAction = 128;
                                        return;
                                    case 49:
                                        keyAction = 129;
                                        return;
                                    case 50:
                                        keyAction = 130;
                                        return;
                                    case 51:
                                        keyAction = 131;
                                        return;
                                    case 52:
                                        keyAction = 132;
                                        return;
                                    case 53:
                                        keyAction = 133;
                                        return;
                                    case 54:
                                        keyAction = 134;
                                        return;
                                    case 55:
                                        keyAction = 135;
                                        return;
                                    case 56:
                                        keyAction = 136;
                                        return;
                                    case 57:
                                        keyAction = 137;
                                        return;
                                    default:
                                        return;
                                }
                        }
                }
            }
            keyAction = 64;
            return;
        }
        keyAction = 32;
    }

    @Override
    protected final void onKeyReleased(int keyCode) {
        // Cleared on any release, even of a key other than the one that set it.
        keyAction = 0;
        int key = getGameAction(keyCode);
        switch (key) {
            case 1:
                leftHeld = false;
                break;
            case 2:
                upHeld = false;
                break;
            case 5:
                downHeld = false;
                break;
            case 6:
                rightHeld = false;
                break;
            case 8:
                fireHeld = false;
                break;
            default:
                break;
        }
        anyHeld = leftHeld || rightHeld || upHeld || downHeld || fireHeld;
    }

    @Override
    public final void handleEvent(Command command) {
        // Soft commands go through onKeyPressed, so they also reset the combo and give keyAction
        // 32 or 64.
        if (command == leftCommand) {
            onKeyPressed(leftSoftKey);
        } else if (command == rightCommand) {
            onKeyPressed(rightSoftKey);
        }
    }
}
