/*
 * Runs a two-phase mini-game. In the lane phase (closedLane false), load() takes a level row from
 * params and reset() builds a six-column ByteGrid: columns 0..2 hold each drop's lane value and
 * columns 3..5 hold its hit state. update() scrolls the grid and checks for a win or a time-out,
 * while render() draws it through processLanes. Taps and keys become one-frame keyDown flags, and
 * correct hits count the score down from startScore. After a win, input either goes back or calls
 * restart(), which opens a stab phase: a wobbling sprite is stopped by a tap and scored by its
 * distance from a target point.
 */
import com.jalrorel.sdk.android.Graphics;

final class InjectMiniGame {
    /**
     * Frame indices into the sprites sheet; a drop is drawn with 4..6 while waiting and 7..9 once
     * hit, offset by its lane value.
     */
    static final int SPR_LANE_BG = 0;
    static final int SPR_SEPARATOR = 1;
    static final int SPR_ARROW = 2;
    static final int SPR_LINE = 3;
    static final int SPR_POINT_IMG_BASE = 4; // [4..6]
    static final int SPR_ARROW_ANIM_BASE = 7; // [7..9]
    static final int IMG_INJECTOR = 10;
    static final int IMG_INJURED = 11;
    /**
     * Hit states kept in grid columns 3..5: FILLER until judged, POINT after a correct press,
     * MISSED after a wrong one, PUNCTURED once a matching drop passes the band unhit.
     */
    static final int GRID_FILLER = 0;
    static final int GRID_POINT = 1;
    static final int GRID_MISSED = 2;
    static final int GRID_PUNCTURED = 3;
    static final int EF_TEXT = 9;
    /**
     * Turns the level's time limit into the negative timer start, so 60 gives -60000.
     */
    static final int INIT_DELAY = 1000;
    static final int INJURED_SPEED = 500;
    static final int SPEED_UP_FACTOR = 10;
    static final int BASE_POINT = 100;
    /**
     * areaWidth falls back to 480 on screens 1100 or taller; AREA_HEIGHT is always the divisor in
     * scale().
     */
    static final int AREA_WIDTH = 480;
    static final int AREA_HEIGHT = 800;
    /**
     * Lane value for a cell with no drop; processLanes skips every negative value.
     */
    static final int GRID_EMPTY = -1;
    /**
     * Static and filled once by the static block below.
     */
    private static int[] params;
    /**
     * Set once the large target sprite is chosen; it changes how render() centres the target and
     * places the hole.
     */
    private static boolean bigTarget;
    private int areaWidth;
    private int areaHeight;
    /**
     * Random bytes below this threshold become empty cells; load() derives it from the level's
     * drop percentage.
     */
    private int freq;
    /**
     * Step added per update to both scroll counters, in 8.8 fixed point and already passed through
     * scale().
     */
    private int scrollSpeed;
    private Sprite sprites;
    private Sprite target;
    /**
     * Six columns by posYMax rows: columns 0..2 hold a lane value (GRID_EMPTY or 0..2), and column
     * i + 3 holds the hit state for column i.
     */
    private ByteGrid screenImitation;
    private int separatorScroll;
    private int laneScroll;
    private int posYMax;
    private int animX;
    private int animY;
    private int laneWidth;
    /**
     * Grid row shown in the top screen row; update() decrements it each time the lanes scroll by
     * one tile.
     */
    private int topRow;
    /**
     * True in the stab phase and false in the lane phase; restart() sets it and reset() clears it.
     */
    private boolean closedLane;
    private int combo;
    private int timerDelay;
    /**
     * Number of updates to skip after a win or time-out before input is read again.
     */
    private int endDelay;
    private boolean isTimeOver;
    private boolean won;
    private int startScore;
    private String message;
    private String hint;
    /**
     * Drives the wobble phase in render(); it only ever grows.
     */
    private int arrowAnimTime;
    /**
     * Stays -1 until the stab, then counts render frames; values 3 and 4 shake the picture, and
     * above 10 the stab is scored once.
     */
    private int arrowState;
    /**
     * One flag per lane, set by a key code in update() or a touch in drawFrame() and cleared at
     * the end of each drawFrame(), so a press lasts one frame.
     */
    private boolean[] keyDown = new boolean[3];
    /**
     * Of the random bytes left after freq, those below this set a drop's value to its own lane,
     * the value a press in that lane needs; the rest spread over 0..2 by modulo.
     */
    private int deviation = 25;

    /**
     * Rescales a length designed for the 800-high area to areaWidth; with areaWidth 480, scale(80)
     * is 48.
     */
    private int scale(int value) {
        return (this.areaWidth * value) / this.areaHeight;
    }

    /**
     * Mode draw chooses the pass: 0 tiles separators, 1 tiles lane backgrounds, 2 draws drops, 3
     * scores correct presses, 4 penalises wrong presses. It returns whether mode 3 or 4 judged a
     * press. Modes 3 and 4 also mark matching drops that passed the band as punctured.
     */
    private boolean processLanes(Graphics graphics, int draw) {
        int halfLaneWidth = this.laneWidth >> 1;
        int spriteHeight = this.sprites.frameHeight(SPR_LANE_BG);
        // The hit band is one lane tile tall and centred on animY; dropTolerance stretches it
        // upward by half a drop sprite's height.
        int bandTop = this.animY - (spriteHeight >> 1);
        int bandBottom = bandTop + spriteHeight;
        int dropTolerance = this.sprites.frameHeight(SPR_POINT_IMG_BASE) >> 1;
        boolean fired = false;
        int line = this.topRow;

        if (draw == 0) {
            int size = this.sprites.frameHeight(SPR_SEPARATOR);
            int k = this.sprites.frameWidth(SPR_SEPARATOR);
            // separatorScroll is also 8.8 fixed point, and starting one tile higher keeps the top
            // edge covered.
            for (int j = (this.separatorScroll >> 8) - size; j < GameController.screenHeight; j += size) {
                for (int i = 0; i < GameController.screenWidth; i += k) {
                    this.sprites.drawFrame(graphics, SPR_SEPARATOR, i, j, 0, 0);
                }
            }
        } else {
            // laneScroll is 8.8 fixed point kept at or below 0; starting one tile above it keeps the
            // strip covered while it scrolls down.
            int yPos = (this.laneScroll >> 8) - spriteHeight;
            while (yPos < GameController.screenHeight) {
                if (draw == 1) {
                    this.sprites.drawFrame(graphics, SPR_LANE_BG, this.animX, yPos, 0, 0);
                } else {
                    // x of the first lane; it advances by laneWidth per column, empty cells
                    // included.
                    int point_xPos = this.animX + halfLaneWidth;
                    for (int i = 0; i < 3; i++) {
                        byte b = this.screenImitation.get(i, line);
                        if (b >= 0) {
                            byte dropType = this.screenImitation.get(i + 3, line);
                            boolean inBand = yPos >= bandTop - dropTolerance && yPos < bandBottom;
                            boolean pastBand = yPos >= bandBottom;
                            // Hit drops use frames 7..9 and all others 4..6, and adding b picks
                            // the lane value's frame: an unhit drop of value 2 uses frame 6.
                            int imgIndex = dropType == GRID_POINT ? SPR_ARROW_ANIM_BASE : SPR_POINT_IMG_BASE;
                            imgIndex += b;

                            int point_xPosRandomized = point_xPos;
                            // A missed drop jitters right by 0..3 pixels on each draw.
                            if (dropType == GRID_MISSED) {
                                point_xPosRandomized += DataUtil.random() & 3;
                            }

                            if (draw == 2) {
                                this.sprites.drawFrame(graphics, imgIndex, point_xPosRandomized, (yPos + spriteHeight) - 10, 0,
                                        1);
                            } else {
                                // A press counts only for a drop that is still unjudged and inside
                                // the band.
                                if (this.keyDown[i] && inBand && dropType == GRID_FILLER) {
                                    if (draw == 3) {
                                        // Only a drop whose value equals the pressed lane's index
                                        // is a correct hit.
                                        if (b == i) {
                                            switch (DataUtil.random() % 3 + 1) {
                                                case 1:
                                                    GameController.playSound("grab_right_1");
                                                    break;
                                                case 2:
                                                    GameController.playSound("grab_right_2");
                                                    break;
                                                case 3:
                                                    GameController.playSound("grab_right_3");
                                                    break;
                                            }
                                            this.screenImitation.set(i + 3, line, (byte) GRID_POINT);
                                            combo++;
                                            // Each correct hit lowers the score in scoreText: 110
                                            // for the first of a combo, 10 more per hit, capped at
                                            // 150 from the fifth on.
                                            int scoreVal = Math.min(combo, 5) * 10 + BASE_POINT;
                                            GameController.scoreText = DataUtil.addToNumber(GameController.scoreText, -scoreVal, 0);
                                            String scoreStr = "" + scoreVal;
                                            EffectPlayer.spawn(EF_TEXT, point_xPos -
                                                    (GameController.fontMain.stringWidth(scoreStr) >> 1), yPos,
                                                    0, 0, 25, null, 0, scoreStr, null);
                                            fired = true;
                                        }
                                    } else if (draw == 4) {
                                        // Mode 4 runs only when mode 3 found no correct hit this
                                        // frame, so an in-band drop of another value in a pressed
                                        // lane is marked missed and the combo resets.
                                        if (b != i) {
                                            fired = true;
                                            switch (DataUtil.random() % 3 + 1) {
                                                case 1:
                                                    GameController.playSound("grab_wrong_1");
                                                    break;
                                                case 2:
                                                    GameController.playSound("grab_wrong_2");
                                                    break;
                                                case 3:
                                                    GameController.playSound("grab_wrong_3");
                                                    break;
                                            }
                                            this.screenImitation.set(i + 3, line, (byte) GRID_MISSED);
                                            combo = 0;
                                        }
                                    }
                                }
                                // Checked in both modes 3 and 4 for every lane, whether or not
                                // that lane's key is down.
                                if (b == i && pastBand && dropType == GRID_FILLER) {
                                    this.screenImitation.set(i + 3, line, (byte) GRID_PUNCTURED);
                                }
                            }
                        }
                        point_xPos += laneWidth;
                    }
                }
                yPos += spriteHeight;
                // Screen row k reads grid row topRow + k.
                line++;
            }
        }
        return fired;
    }

    /**
     * Gives one grid row fresh lane values from pickLane and sets its three hit states back to
     * GRID_FILLER.
     */
    private void fillRow(int line) {
        this.screenImitation.set(0, line, (byte) pickLane(0));
        this.screenImitation.set(1, line, (byte) pickLane(1));
        this.screenImitation.set(2, line, (byte) pickLane(2));
        this.screenImitation.set(0 + 3, line, (byte) GRID_FILLER);
        this.screenImitation.set(1 + 3, line, (byte) GRID_FILLER);
        this.screenImitation.set(2 + 3, line, (byte) GRID_FILLER);
    }

    /**
     * Fills the background, maps a touch inside the three-lane strip to a lane flag, draws the
     * layers back to front, then judges presses, so grid changes appear on the next frame.
     */
    private void drawFrame(Graphics graphics) {
        graphics.setColor(9346741);
        graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);
        if (InputHandler.mouseDown && Sprite.isTouched(this.animX, this.animY, laneWidth + laneWidth + laneWidth, GameController.screenHeight)) {
            // The lane comes from the offset into the strip: animX 60, laneWidth 120 and pointerX
            // 310 give 250 / 120 = 2. The bounds check keeps the index inside keyDown.
            int laneIndex = (InputHandler.pointerX - this.animX) / laneWidth;
            if (laneIndex >= 0 && laneIndex < keyDown.length) {
                keyDown[laneIndex] = true;
            }
        }
        processLanes(graphics, 0);
        processLanes(graphics, 1);
        processLanes(graphics, 2);
        // Correct hits are checked first, and wrong presses are judged only when there were none.
        if (keyDown[0] || keyDown[1] || keyDown[2]) {
            if (!processLanes(null, 3)) {
                processLanes(null, 4);
            }
        }
        for (int i = 0; i < GameController.screenWidth; i += this.sprites.frameWidth(SPR_LINE)) {
            this.sprites.drawFrame(graphics, SPR_LINE, i, GameController.screenHeight, 0, 32);
        }
        this.sprites.drawFrame(graphics, SPR_ARROW, GameController.centerX, GameController.screenHeight, 0,
                33);
        // A message is set after a win or time-out; lifting the stylus then queues input 16.
        if (message != null) {
            GameController.drawMessage(graphics, message);
            GameController.drawMessage(graphics, hint);
            if (InputHandler.stylusUp) {
                GameController.pendingInput = 16;
            }
        }
        for (int i = 0; i < keyDown.length; i++) {
            keyDown[i] = false;
        }
        GameController.setFrameBudget();
    }

    /**
     * Returns GRID_EMPTY or a lane value 0..2. At 55 percent, freq is 116, so bytes 0..115 give
     * empty, 116..140 give xPos, and 141..255 give (a - 116) % 3.
     */
    private int pickLane(int xPos) {
        int a = DataUtil.random() & 0xff;
        if (a < freq) {
            return GRID_EMPTY;
        }
        a -= freq;
        if (a < deviation) {
            return xPos;
        }
        return a % 3;
    }

    /**
     * Starts the lane phase: it centres the strip, rebuilds the grid with one row more than
     * DataUtil.rowsFor reports, and sets the timer and score from the level.
     */
    private void reset() {
        // animY, the centre of the hit band, sits one line-sprite height above the bottom of the
        // screen.
        this.animY = GameController.screenHeight - this.sprites.frameHeight(SPR_LINE);
        this.animX = (GameController.screenWidth - this.sprites.frameWidth(SPR_LANE_BG)) >> 1;
        // One lane background frame spans all three lanes, so each lane gets a third of its width.
        laneWidth = this.sprites.frameWidth(SPR_LANE_BG) / 3;
        this.separatorScroll = 0;
        this.laneScroll = 0;
        this.topRow = 0;
        this.posYMax = DataUtil.rowsFor(GameController.screenHeight, this.sprites.frameHeight(SPR_LANE_BG)) + 1;
        screenImitation = new ByteGrid(3 + 3, this.posYMax);
        // lanes start out empty
        screenImitation.fillColumn(0, (byte) GRID_EMPTY);
        screenImitation.fillColumn(1, (byte) GRID_EMPTY);
        screenImitation.fillColumn(2, (byte) GRID_EMPTY);
        // Only the first posYMax - 6 rows get drops, and the last six, drawn lowest, start empty;
        // with posYMax of 6 or less no row is filled.
        for (int i = 0; i < this.posYMax - 6; i++) {
            fillRow(this.topRow + i);
        }
        // update() treats a non-negative timer.remaining() as time over.
        GameController.timer.start(-timerDelay * INIT_DELAY);
        GameController.scoreText = Integer.toString(startScore);
        this.combo = 0;
        message = null;
        hint = null;
        this.won = false;
        this.isTimeOver = false;
        this.closedLane = false;
    }

    /**
     * Enters the stab phase: it reseeds the random source, sets arrowState to -1, sets the score
     * to 0 and starts the timer at -20999. The target sprite is loaded only while target is still
     * null.
     */
    private void restart() {
        DataUtil.reseed();
        this.arrowState = -1;
        this.closedLane = true;
        message = null;
        hint = null;
        GameController.timer.start(-20999);
        GameController.scoreText = "0";
        if (this.target == null) {
            // Screens taller than 900, or low-res mode, use the big target, which is resized to
            // 320 wide in low-res.
            if (GameController.screenHeight > 900 || GameController.lowRes) {
                this.target = GameController.lowRes ? Sprite.load("/zhopa", 320, this.areaHeight, true) : Sprite.load("/zhopa");
                if (GameController.lowRes) {
                    this.target.resize(320, this.areaHeight);
                }
                bigTarget = true;
            } else {
                this.target = Sprite.load("/zhopa1");
            }

        }
        if (FeatureFlags.isEnabled(29)) {
            GameController.showHint(DataUtil.getText("mini6a"));
            GameController.showHint(DataUtil.getText("mini6b"));
            GameController.showHint(DataUtil.getText("mini6c"));
        }
    }

    /**
     * Reads the level's four params, sets areaWidth to the screen width below 1100 high and to 480
     * otherwise, scales the scroll speed, loads the lane sprites once, then calls reset().
     */
    final void load() {
        // GameLevel.index has to be 0..9, one of the ten rows in params.
        int i = GameLevel.index * 4;
        this.timerDelay = params[i++];
        // A drop percentage of 55 gives (55 << 8) / 100 = 140, so freq is 116 and 140 of 256
        // random bytes produce a drop.
        this.freq = 256 - (params[i++] << 8) / 100; // threshold below which a cell stays empty
        this.scrollSpeed = params[i++];
        this.startScore = params[i];

        this.areaWidth = GameController.screenHeight < 1100 ? GameController.screenWidth : AREA_WIDTH;
        this.areaHeight = AREA_HEIGHT;

        // 1300 on a 480-wide area gives 780, about three pixels per update after dropping the 8
        // fraction bits.
        this.scrollSpeed = scale(this.scrollSpeed); // move the pattern texture

        if (this.sprites == null) {
            this.sprites = Sprite.load("/ukol", GameController.lowRes ? 320 : this.areaWidth, this.areaHeight, true);
        }

        reset();
        Main.trackPageView("/minigames/inject/" + GameLevel.index);
    }

    /**
     * In the stab phase it draws the target, the injector at the hole and the wobbling sprite,
     * scores the stab and reads a tap on the controls; otherwise it draws the lane phase.
     */
    final void render(Graphics graphics) {
        int offsetMod = 0;
        if (this.closedLane) {
            graphics.setColor(8421520);
            graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);

            // Shifts the picture by -2..2 pixels during the two frames when arrowState is 3 or 4.
            if (this.arrowState > 2 && this.arrowState < 5)
                offsetMod = DataUtil.randomRange(-2, 2);
            animX = bigTarget ? (GameController.screenWidth - this.target.frameWidth(0)) >> 1 : (GameController.screenWidth - AREA_WIDTH) >> 1;
            animY = bigTarget ? (GameController.screenHeight - this.target.frameHeight(0)) >> 1 : (GameController.screenHeight - AREA_HEIGHT) >> 1;
            // A target wider than the screen is aligned to the right edge instead of centred.
            if (this.target.frameWidth(0) > GameController.screenWidth)
                animX = bigTarget ? (GameController.screenWidth - this.target.frameWidth(0)) : (GameController.screenWidth - AREA_WIDTH);
            // ==========================================================================
            /* Draw target */
            this.target.drawFrame(graphics, 0, animX + offsetMod, animY, 0, 0);
            // Point set 1 of frame 0 gives the hole offset inside the target, and set 0 is the
            // area hit-tested when scoring.
            short[] tr = this.target.framePoints(0, 1);
            int hole_posX = (bigTarget ? animX : (GameController.screenWidth - this.target.frameWidth(0))) + tr[0];
            int hole_posY = (bigTarget ? animY : (GameController.screenHeight - this.target.frameHeight(0)) + (tr[1] / 2) >> 1) + tr[1];
            if (GameController.lowRes) {
                hole_posX = animX + tr[0];
                hole_posY = animY + tr[1];
            }
            this.sprites.drawFrame(graphics, IMG_INJECTOR, hole_posX + offsetMod, hole_posY, 0, 0);
            // ==========================================================================
            /* Draw injector */
            // Move & position computation
            int cycle = arrowAnimTime >> 7;
            int slowX = DataUtil.sine(70 + (13 * cycle) / 8) >> 8;
            int slowY = DataUtil.sine(20 + (16 * cycle) / 8) >> 8;
            int fastX = DataUtil.sine(30 + (25 * cycle) / 8) >> 8;
            int fastY = DataUtil.sine(10 + (21 * cycle) / 8) >> 8;
            int dx = scale(64); // movements amplitude X
            int dy = scale(80); // movements amplitude Y
            int xCoord = ((slowX * dx) >> 8) + ((fastX * dx) >> 8);
            int yCoord = ((slowY * dy) >> 8) + ((fastY * dy) >> 8);
            if (arrowState < 0) {
                xCoord += DataUtil.randomRange(-2, 2);
                yCoord += DataUtil.randomRange(-2, 2);
            }
            // Drawing
            int animState = arrowState >= 0 ? 1 : 0;
            this.sprites.drawFrame(graphics, IMG_INJURED, offsetMod + (hole_posX + xCoord), hole_posY + yCoord, animState,
                    0);
            // Step computation
            int step = arrowState > 0 ? SPEED_UP_FACTOR : 0;
            if (message == null) {
                // The wobble also stops while a message is shown.
                arrowAnimTime += INJURED_SPEED >> step;
            }
            // ==========================================================================
            /* Score the stab once, by its distance from the target point */
            if (arrowState > 10 && message == null) {
                int distance = DataUtil.sqrt(xCoord * xCoord + yCoord * yCoord);
                // Each pixel of distance, rescaled to the 800-high area, costs 5 points: areaWidth
                // 480 and distance 30 give 30 * 800 / 480 = 50, so 1000 - 250 = 750; far stabs go
                // negative.
                int points = 1000 - ((((distance * areaHeight) / areaWidth)) * 5);
                // An empty message marks the stab as scored, so this block runs only once.
                message = "";
                GameController.scoreText = DataUtil.addToNumber(GameController.scoreText, points, 0);
                String str = (points < 0 ? "" : "+") + points;
                EffectPlayer.spawn(EF_TEXT, hole_posX - GameController.fontMain.stringWidth(str) - (GameController.screenWidth >> 4), hole_posY,
                        0, 0, 60, null, 0, str, null);
                // The stab point is tested relative to the target's top-left corner; a hit plays
                // effect 33 and a sound, and a miss plays effect 34.
                if (DataUtil.hitTest(this.target.framePoints(0, 0), (hole_posX + xCoord) - animX,
                        (hole_posY + yCoord) - animY)) {
                    GameController.playEffect(33);
                    GameController.playSound("stab_good_1");
                } else {
                    GameController.playEffect(34);
                }
            }
            if (arrowState >= 0) {
                arrowState++;
            }
            GameController.drawMessage(graphics, message);
            if (retries > 2) {
                GameController.drawMessage(graphics, DataUtil.getText("PRESS_ON_SCREEN_TO_CONTINUE"));
            }
            GameController.setFrameBudget();
            // A press at or below controlsTop() queues input 16.
            if (InputHandler.mouseDown) {
                if (InputHandler.pointerY >= GameController.controlsTop()) {
                    GameController.pendingInput = 16;
                }
            }
            GameController.drawSoftKeys(graphics, true);
        } else {
            drawFrame(graphics);
            GameController.drawSoftKeys(graphics, true);
        }
    }

    private int retries;

    /**
     * Handles back first, then the stab phase, then the lane phase's end delay, time-out and win
     * states, and only after those scrolls the lanes and reads lane keys.
     */
    final void update() {
        if (InputHandler.backPressed) {
            InputHandler.backPressed = false;
            GameController.closeMiniGame();
            return;
        }
        if (closedLane) {
            // While the stab is pending, a time-out shows a message and any input calls reset(),
            // which switches to the lane phase.
            if (arrowState < 0) {
                if (GameController.timer.remaining() >= 0) {
                    message = DataUtil.getText("timeOver");
                    if (GameController.inputState != 0) {
                        reset();
                        return;
                    }
                } else if (GameController.timer.tick(System.currentTimeMillis())) {
                    GameController.timer.toString();
                }
            }

            switch (GameController.inputState) {
                // The first 16 starts the stab; later ones count retries, restarting on the first
                // and second and closing the mini-game on the third.
                case 16:
                    if (arrowState < 0) {
                        GameController.playSound("stab");
                        arrowState = 0;
                    } else {
                        retries++;
                        if (retries < 3) {
                            restart();
                        } else {
                            GameController.closeMiniGame();
                        }
                    }
                    break;
                case 64:
                    GameController.showDialog(DataUtil.getText("toMenu"), 100);
                    break;
                default:
                    break;
            }
            return;
        }
        // Post-decrement: an endDelay of 15 skips the next 15 updates.
        if (endDelay-- > 0) {
            return;
        }
        if (isTimeOver) {
            if (GameController.inputState != 0) {
                reset();
            }
            return;
        }
        if (won) {
            if (GameController.inputState != 0) {
                // After a win, a return state of LEVELS goes back; otherwise the stab phase starts
                // with retries reset to 0.
                if (GameController.returnState() == GameController.LEVELS) {
                    GameController.goBack();
                } else {
                    retries = 0;
                    restart();
                }
            }
            return;
        }
        // When laneScroll reaches 0 it drops back one tile, the old top grid row is refilled and
        // topRow decrements, so every row moves down one tile and the refilled row, now second,
        // lies about a tile above the screen.
        laneScroll += scrollSpeed;
        if (laneScroll >= 0) {
            laneScroll -= this.sprites.frameHeight(SPR_LANE_BG) << 8;
            fillRow(topRow);
            topRow--;
        }
        separatorScroll += scrollSpeed;
        if (separatorScroll >= 0) {
            separatorScroll -= this.sprites.frameHeight(SPR_SEPARATOR) << 8;
        }
        if (!isTimeOver && !won) {
            if (GameController.timer.tick(System.currentTimeMillis())) {
                GameController.timer.toString();
            }
            // Correct hits lower the score, so reaching 0 or below wins, and the text is clamped
            // to "0".
            if (DataUtil.parseInt(GameController.scoreText) <= 0) {
                // scoreTest
                GameController.scoreText = "0";
                won = true;
                message = DataUtil.getText("injWin");
                hint = DataUtil.getText("PRESS_ON_SCREEN_TO_CONTINUE");
                endDelay = 15;
                GameController.setFrameBudget();
                return;
            }
            // timeIsOver test
            if (GameController.timer.remaining() >= 0) {
                isTimeOver = true;
                message = DataUtil.getText("timeOver");
                endDelay = 15;
                GameController.setFrameBudget();
                return;
            }
        }
        // Key codes 129..131 set the flags for lanes 0..2, and 64 opens the back-to-menu dialog.
        switch (GameController.inputState) {
            case 64:
                GameController.showDialog(DataUtil.getText("toMenu"), 100);
                break;
            case 129:
                keyDown[0] = true;
                break;
            case 130:
                keyDown[1] = true;
                break;
            case 131:
                keyDown[2] = true;
                break;
        }
    }

    static {
        // Ten rows, read by load() at GameLevel.index * 4.
        params = new int[]{
                // time limit, drop probability (%), scroll speed, starting score
                60, 55, 1300, 1000,
                80, 60, 1300, 2500,
                80, 60, 1300, 3200,
                90, 65, 1300, 4700,
                95, 70, 1300, 6000,
                100, 75, 1300, 8200,
                100, 80, 1500, 12600,
                110, 80, 1800, 17900,
                120, 85, 2000, 23800,
                120, 85, 2000, 25000
        };
        bigTarget = false;
    }
}
