/**
 * Holds what the computer player knows of one board square. A new square is empty, with rank,
 * origin, mode, attack and zone at -1 (unknown or none).
 */
final class Square {
    /**
     * Zero by default, which the class comment counts as an empty square.
     */
    int state;
    int rank = -1;
    int origin = -1;
    int mode = -1;
    int attack = -1;
    int zone = -1;
    boolean avoid;
    boolean invincible;
    boolean moved;
    boolean blocking;
    boolean revealed;
}
