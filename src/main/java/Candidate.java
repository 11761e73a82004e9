/**
 * Holds a board square, the rank of the piece on it and whether that piece is face up.
 */
final class Candidate {
    int square;
    int rank;
    boolean visible;
}
