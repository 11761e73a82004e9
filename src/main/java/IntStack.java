/**
 * Pairs a 20-element int array with a count that starts at zero.
 */
final class IntStack {
    int count = 0;
    int[] values = new int[20];
}
