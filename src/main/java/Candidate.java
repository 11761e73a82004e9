/**
 * Holds a row, a column and an occupied flag.
 */
final class Candidate {
    int row;
    int col;
    boolean occupied;
}
