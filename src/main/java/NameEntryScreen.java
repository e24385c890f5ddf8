/*
 * Shows an on-screen keyboard for typing the player name and applies its keys. init must run first
 * to set the key rows, the font, the screen size, the sprite sheet and the starting name. paint
 * then draws the panel, the name and the key cells, and turns a tap on a cell into a cursor move
 * and a pending press, which handleKey applies. playerName is static and is read elsewhere as the
 * finished name.
 */
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.PlayerProfiles;

public final class NameEntryScreen
{
    private Sprite sprites;
    private BitmapFont font;
    /**
     * True until the first typed character, which replaces the whole starting name instead of
     * being appended to it.
     */
    private boolean firstKey;
    private int areaWidth;
    private int areaHeight;
    private int cursorRow;
    private int cursorCol;
    private boolean cursorBlink;
    private String rows[];
    static String playerName;

    public final void paint(Graphics g)
    {
        GameController.drawSplash(g);
        int nfW = sprites.frameWidth(10);
        int nfH = sprites.frameHeight(10);
        int cellW = sprites.frameWidth(12);
        int cellH = sprites.frameHeight(12);
        // Panel width comes from rows[0] plus one spare cell, so the first row has to be the
        // longest.
        int fullW = rows[0].length() * cellW + cellW;
        int fullH = rows.length * cellH + nfH;
        // Shift binds more loosely than subtraction, so this is (areaHeight - fullH) / 2.
        int startY = areaHeight - fullH >> 1;
        int innerW = areaWidth - (nfW << 2);
        int innerL = areaWidth - innerW >> 1;
        int innerR = (innerL + innerW) - nfW;
        GameController.drawNinePatch(g, areaWidth - fullW >> 1, startY, fullW, fullH, sprites, 0, false, false);
        for(int c = innerL; c < innerR; c++)
            sprites.drawFrame(g, 10, c, startY - (nfH >> 1), 0, 0);

        sprites.drawFrame(g, 9, innerL, startY - (nfH >> 1), 0, 0);
        sprites.drawFrame(g, 11, (innerR + nfW) - 1, startY - (nfH >> 1), 0, 0);
        font.drawString(g, playerName, innerL + (innerW >> 1), startY, 3);
        for(int y = 0; y < rows.length; y++)
        {
            int len = rows[y].length();
            // Centres each row under the first. With areaWidth 480, cellW 40, a first row of 10
            // keys and a row of 8, fullW is 440, both terms are 40, and the row starts at x = 80.
            int xStart = (areaWidth - fullW + cellW >> 1) + ((rows[0].length() - len) * cellW >> 1);
            int yStart = startY + (nfH >> 1) + (nfH >> 2);
            for(int x = 0; x < len; x++)
            {
                int absX = xStart + x * cellW;
                int absY = yStart + y * cellH;
                if(y == cursorRow && x == cursorCol && cursorBlink)
                    sprites.drawFrame(g, 13, absX, absY, 0, 0);
                else
                    sprites.drawFrame(g, 12, absX, absY, 0, 0);
                if(rows[y].charAt(x) == '<')
                    sprites.drawFrame(g, 15, absX, absY, 0, 0);
                else
                    font.drawString(g, rows[y].substring(x, x + 1), absX + (cellW >> 1), absY + (cellH >> 1), 3);
                // A tapped cell moves the cursor there and queues 16, the value that the key-press
                // case of handleKey matches.
                if(GameController.tapPending && Sprite.isTouched(absX, absY, cellW, cellH))
                {
                    cursorCol = x;
                    cursorRow = y;
                    GameController.pendingInput = 16;
                }
            }

        }
        // The confirm corner is hidden while the name is the placeholder, is empty, or already
        // belongs to a stored profile; -1 is then passed instead of 0.
        boolean hideOk = playerName.equals(DataUtil.getText("Enter_Name"))|| playerName.equals("");
        for(int i = 0; i < PlayerProfiles.getNames().length; i++)
            if(playerName.equals(PlayerProfiles.getNames()[i]))
                hideOk = true;

        int leftCorner = hideOk ? -1 : 0;
        int rightCorner = GameController.firstEntry ? -1 : 1;
        GameController.handleEdgeTouch(g, leftCorner, rightCorner);
    }

    public final void init(String keyRows[], BitmapFont fontRef)
    {
        rows = keyRows;
        font = fontRef;
        firstKey = true;
        areaWidth = Main.canvas.getWidth();
        areaHeight = Main.canvas.getHeight();
        // Scales are percentages of a 1024 by 600 reference, and the smaller one picks which
        // screen side and reference reach Sprite.load. An 800 by 480 screen gives 78 and 80, so
        // 800 and 1024 are passed. A side at least as large as its reference gives 0 and 0, and
        // widths of 900 or more use 480 and 800.
        int scaleX = (GameController.screenWidth * 100) / 1024;
        int scaleY = (GameController.screenHeight * 100) / 600;
        int ctx = scaleX < scaleY ? GameController.screenWidth : GameController.screenHeight;
        int cty = scaleX < scaleY ? 1024 : 600;
        if(ctx >= cty)
        {
            ctx = 0;
            cty = 0;
        }
        sprites = Sprite.load("", GameController.screenWidth >= 900 ? 480 : ctx, GameController.screenWidth >= 900 ? 800 : cty, true);
        if (GameController.newProfile || GameController.firstEntry)
            playerName = DataUtil.getText("Enter_Name");
        else
            playerName = PlayerProfiles.getNames()[PlayerProfiles.getCurrent()];
    }

    public final boolean handleKey()
    {
        switch(GameController.inputState)
        {
        // Returns true unless this is the first entry, in which case it falls into the state 0
        // branch.
        case 64:
            if(!GameController.firstEntry)
            {
                if(!GameController.soundMuted)
                    GameController.playSound("touch");
                return true;
            }
            // fall through

        case 0:
            cursorBlink = false;
            GameController.setFrameBudget();
            break;

        case 16:
            cursorBlink = true;
            // Setting inputState to -1 consumes the press.
            GameController.inputState = -1;
            if(!GameController.soundMuted)
            {
                GameController.playSound("touch");
            }
            char key = rows[cursorRow].charAt(cursorCol);
            // Delete turns the placeholder into an empty name and otherwise removes the last
            // character; an empty name stays empty.
            if(key == '<')
            {
                firstKey = false;
                if(playerName.equals(DataUtil.getText("Enter_Name")))
                    playerName = "";
                else
                if(playerName.length() > 0)
                    playerName = playerName.substring(0, playerName.length() - 1);
            } else
            {
                // A space at the start of the name becomes '^', which is never appended, so a name
                // cannot begin with a space.
                if(key == '_')
                {
                    key = ' ';
                    if(playerName.length() == 0 ||playerName.equals(DataUtil.getText("Enter_Name")) )
                        key = '^';
                }
                // Names stop growing at 20 characters. The first key after init replaces a loaded
                // name, so "Sam" followed by J gives "J".
                if(playerName.length() < 20)
                {
                    if(firstKey)
                    {
                        firstKey = false;
                        playerName = "";
                    }
                    if(key != '^')
                        playerName += key;
                }
            }
            GameController.setFrameBudget();
            break;

        case 32:
            if(!GameController.soundMuted)
                GameController.playSound("touch");
            // A new profile is added under the typed name. Any other entry that is not the first
            // clears the cache and enters BUSY. A first entry renames the current profile, then
            // resets the score and starts the game flow, even when a new profile was added as
            // well.
            if(GameController.newProfile)
            {
                PlayerProfiles.add(playerName);
                GameController.newPlayerInit();
                GameProgress.instance.setCounter("score", 0);
                GameProgress.instance.save();
                GameController.newProfile = false;
            } else
            if(!GameController.firstEntry)
            {
                DataUtil.clearCache();
                GameController.setState(GameController.BUSY);
                return true;
            } else
            {
                PlayerProfiles.renameCurrent(playerName);
            }
            if(GameController.firstEntry)
            {
                GameController.newPlayerInit();
                GameProgress.instance.setCounter("score", 0);
                GameController.firstEntry = false;
                GameProgress.instance.save();
                GameController.startGameFlow();
            }
            return true;

        default:
            break;
        }
        return false;
    }



    public NameEntryScreen()
    {
        // With -1, no key sits under the cursor until a cell is tapped.
        cursorRow = -1;
        cursorBlink = false;
    }

    static
    {
        playerName = "vkText";
    }
}
