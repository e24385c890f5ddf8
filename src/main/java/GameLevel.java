/** The levels: which are unlocked (63 = all), the total score and the one being played (0-9). */
final class GameLevel {
    static short unlockFlags;
    static int totalScore;
    static int index;
}
