/**
 * Holds one item's kind, texts, rarity, cost, sprite, size, position, motion and flags as plain
 * fields. toString prints a compact form such as "(2 key door 1-16 50 +-+--+)", with rarity joined
 * to width by '-' and six of the flags shown as + or -.
 */
final class Item
{
    byte kind;
    String name;
    String caption;
    byte rarity;
    int cost;
    Sprite image;
    short width;
    short height;
    short posX;
    short posY;
    short velX;
    short velY;
    short offsetX;
    short offsetY;
    boolean mirrored;
    boolean flipped;
    boolean visible;
    boolean locked;
    boolean active;
    boolean selected;
    boolean hidden;
    boolean solid;

    Item()
    {
    }

    private static String sign(boolean flag)
    {
        return flag ? "+" : "-";
    }

    public String toString()
    {
        return "(" + kind + " " + name + " " + caption + " " + rarity + "-" + width + " " + cost + " " + sign(mirrored) + sign(flipped) + sign(visible) + sign(active) + sign(selected) + sign(solid) + ")";
    }
}
