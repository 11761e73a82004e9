/**
 This class is responsible for keeping track of all the cards on the board and for
 suggesting moves.

 @see CardTable
 @see ComputerPlayer
*/
public final class Board implements CardTable {

    // Number of cards in each graveyard.
    int graveyardBCount;
    int graveyardACount;

    // "Graveyards" for dead cards, kept sorted by rank.
    int[] graveyardA;
    int[] graveyardB;

    // The cards on the board, one per cell (0 = empty).
    int[] cards;
    boolean[] faceUp;

    // The move list.
    int[][] moves;

    // Number of elements in moves matrix.
    int moveTotal;

    // Repetition control
    int lastFrom = -1,
    lastTo = -1,
    repeatCount = 0,
    prevFrom = -1,
    prevTo = -1,
    prevRepeatCount = 0;

    // Default constructor creates an empty position.
    Board(Game g) {

        this.graveyardBCount = 0;
        this.graveyardACount = 0;
        // Keeps track of the cards on the game board.
        cards = new int[100];
        faceUp = new boolean[100];
        // Room for up to 100 moves.
        moves = new int[100][2];
        // Keep track of dead cards for each player.
        graveyardA = new int[40];
        graveyardB = new int[40];
        // Initially, every square on the board is empty.
        for (int i = 0; i < 100; i++){
            cards[i] = 0;
            faceUp[i] = false;
        }
    }

    /**
     Adds a dead card to a graveyard, keeping it sorted by rank.
     @param grave Which side's graveyard to put this card on (1 or 2).
     @param rank The rank of the card.
    */
    final void addToGraveyard(int grave, int rank) {
        // Tell us when the card has been added.
        boolean hasAdded = false;
        // Temporary storage while adding and ordering cards.
        int[] arr = new int[40];
        // Ranks are inserted before the first equal or higher rank, so each graveyard stays in
        // ascending order.
        System.out.println("Adding: " + rank + " to graveyard.");
        // If the card belongs to side 1:
        if (grave == 1) {
            // Internal index for inserting to temporary storage array.
            int insertionIndex = 0;
            // Copy the old cards, inserting the new one before the first card of equal or higher rank.
            for (int i = 0; i <= graveyardACount; i++) {
                // Reading index count is one past the stored cards; the index-equals-count test
                // appends there when no larger rank exists.
                if (hasAdded == false && (graveyardA[i] >= rank || i == graveyardACount)) {
                    // Insert card in order.
                    arr[insertionIndex] = rank;
                    insertionIndex++;
                    hasAdded = true;
                }
                // Copy from old array.
                arr[insertionIndex] = graveyardA[i];
                insertionIndex++;
            }

            // Update this side's graveyard.
            for (int i = 0; i <= graveyardACount; i++) graveyardA[i] = arr[i];
            // Increase count.
            graveyardACount++;
        }
        // If the card belongs to side 2:
        else {
            // Internal index for inserting to temporary storage array.
            int insertionIndex = 0;
            // Copy the old cards, inserting the new one before the first card of equal or higher rank.
            for (int i = 0; i <= graveyardBCount; i++) {
                if (hasAdded == false && (graveyardB[i] >= rank || i == graveyardBCount)) {
                    // Insert card in order.
                    arr[insertionIndex] = rank;
                    insertionIndex++;
                    hasAdded = true;
                }
                // Copy from old array.
                arr[insertionIndex] = graveyardB[i];
                insertionIndex++;
            }

            // Update this side's graveyard.
            for (int i = 0; i <= graveyardBCount; i++) graveyardB[i] = arr[i];
            // Increase count.
            graveyardBCount++;
        }
    }
    /**
     Returns the side that owns the card in the specified cell.
     @param i The index of the board-cell to be probed.
     @return 1 or 2 for the owning side, -1 if the cell is empty.
    */
    final int getSide(int i) {
        // Values 1-12 belong to side 2 and 13 upwards to side 1; 0 is empty.
        if (cards[i] == 0) return -1;
        if (cards[i] > 12 ) return 1;
        return 2;
    }

    /**
     * Strips the side offset, so both sides report ranks 0 to 12.
     */
    final int getRank(int i) {
        return (cards[i] % 13);
    }

    /**
     Returns true or false to indicate whether or not the specified cell is one of
     the blocked cells in the middle of the board.
     @param index The index of the cell to ask for.
     @return The return value <code>true</code> if the cell is blocked,
     otherwise <code>false</code>.
    */
    static final boolean isBlocked(int index) {
        // The eight cells form two 2x2 blocks in rows 4 and 5 of the 10 by 10 grid.
        if (index == 42 || index == 43 || index == 46 ||
        index == 47 || index == 52 || index == 53 ||
        index == 56 || index == 57)
        return true;
        return false;
    }

    /**
     Returns whether a move between the cells of the specified indices covers
     more than one step.
     @param from The source cell index.
     @param to The destination cell index.
     @return The return value <code>true</code> if the cells are not neighbours, otherwise <code>false</code>.
    */
    static final boolean isLongMove(int from, int to) {
        // Same column means a vertical move, where one step is 10; otherwise a difference above 1
        // is a long move.
        if (to%10 == from%10) {
            if (to > from) {
                if (to-from > 10) {
                    return true;
                } else return false;
            } else
            {
                if (from-to > 10) {
                    return true;
                } else return false;
            }
        } else
        {
            if (to > from) {
                if (to-from > 1) {
                    return true;
                } else return false;
            } else
            {
                if (from-to > 1) {
                    return true;
                } else return false;
            }
        }
    }

    /**
     Lists all the possible moves of the specified side in the moves array,
     leaving out a move that would repeat a back-and-forth shuffle a fourth time.
     @param side Possible values: 1 and 2.
     @return The number of moves listed.
    */
    final int countMoves(int side) {

        // Rows are filled from row 0, overwriting the previous list.
        int i,moveCount = 0;

        // For all positions:
        for (i = 0; i < 100; i++) {
            // If piece is relevant:
            if (getSide(i) == side)
            moveCount += addMoves(moveCount,i,side);
        }
        if (side == 1) {
            for (i = 0; i < moveCount; i++) {
                // Only the first matching reversal is removed, by moving the last row into its
                // place.
                if (repeatCount == 4 && moves[i][0] == lastTo && moves[i][1] == lastFrom) {
                    System.out.println("deleting " + moves[i][0] + "-" + moves[i][1] + " from the list");
                    moves[i][0] = moves[(moveCount-1)][0];
                    moves[i][1] = moves[(moveCount-1)][1];
                    moveCount--;
                    break;
                }
            }
        }
        else {
            for (i = 0; i < moveCount; i++) {
                if (prevRepeatCount == 4 && moves[i][0] == prevTo && moves[i][1] == prevFrom) {
                    System.out.println("deleting " + moves[i][0] + "-" + moves[i][1] + " from the list");
                    moves[i][0] = moves[(moveCount-1)][0];
                    moves[i][1] = moves[(moveCount-1)][1];
                    moveCount--;
                    break;
                }
            }
        }
        // Store move total in field.
        moveTotal = moveCount;
        // Return total move count.
        return moveCount;
    }

    /**
     Returns the index of the specified move in the move list, or -1 if it is not listed.
     Should be called after countMoves.
    */
    final int indexOfMove(int from, int to) {
        // Only the first moveTotal rows are searched, as older rows may hold stale moves.
        int i = 0, foundIndex = -1;
        // For all positions:
        for (i = 0; i < (this.moveTotal); i++) {
            if (this.moves[i][0] == from && this.moves[i][1] == to) {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    /**
     Adds the moves of the card in cell <code>cell</code> to the moves array,
     starting at row <code>firstRow</code>.
     Rank 9 cards move any number of free cells in a straight line and may end
     on an enemy card; rank 11 and 12 cards do not move; all others move one cell.
     @return Returns number of moves added.
    */
    final int addMoves(int firstRow, int cell, int side) {
        int foundMoveCount = 0, i=0;

        switch (this.getRank(cell)) {
            case 9: {
                if (cell % 10 < 9) {
                    i = cell;
                    i++; // Next on right.
                    for (; i <= 99; i++) {
                        // Stop at the end of the row.
                        if (i % 10 == 0) break;
                        // Stop at an own card or a blocked cell.
                        if (getSide(i) == side || isBlocked(i)){
                            break;
                        }
                        else {
                            // An enemy card ends the line after this cell.
                            boolean hitsEnemy = false;
                            // The enemy cell is listed as a target, then the scan stops.
                            if (getSide(i) != -1) hitsEnemy = true;
                            // Clear to go on this cell.
                            moves[foundMoveCount+firstRow][0] = cell;
                            moves[foundMoveCount+firstRow][1] = i;
                            foundMoveCount++;
                            if (hitsEnemy) break;
                        }
                    }
                }
                if (cell % 10 > 0) {
                    i = cell;
                    i--; // Next on left.
                    for (; i >= 0; i--) {
                        // Stop at the start of the row.
                        if (i % 10 == 9) break;
                        // Stop at an own card or a blocked cell.
                        if (getSide(i) == side || isBlocked(i)) {
                            break;
                        }
                        else {
                            // An enemy card ends the line after this cell.
                            boolean hitsEnemy = false;
                            if (getSide(i) != -1) hitsEnemy = true;
                            // Clear to go on this cell.
                            moves[foundMoveCount+firstRow][0] = cell;
                            moves[foundMoveCount+firstRow][1] = i;
                            foundMoveCount++;
                            if (hitsEnemy) break;
                        }
                    }
                }
                if (cell < 90) {
                    i = cell;
                    i += 10; // Next one up.
                    for (; i <= 99; i+=10) {
                        // Stop at an own card or a blocked cell.
                        if (getSide(i) == side || isBlocked(i)) break;
                        else {
                            // An enemy card ends the line after this cell.
                            boolean hitsEnemy = false;
                            if (getSide(i) != -1) hitsEnemy = true;
                            // Clear to go on this cell.
                            moves[foundMoveCount+firstRow][0] = cell;
                            moves[foundMoveCount+firstRow][1] = i;
                            foundMoveCount++;
                            if (hitsEnemy) break;
                        }
                    }
                }
                if (cell > 9) {
                    i = cell;
                    i -= 10; // Next one down.
                    for (; i >= 0; i-=10) {
                        // Stop at an own card or a blocked cell.
                        if (getSide(i) == side || isBlocked(i)) break;
                        else {
                            // An enemy card ends the line after this cell.
                            boolean hitsEnemy = false;
                            if (getSide(i) != -1) hitsEnemy = true;
                            // Clear to go on this cell.
                            moves[foundMoveCount+firstRow][0] = cell;
                            moves[foundMoveCount+firstRow][1] = i;
                            foundMoveCount++;
                            if (hitsEnemy) break;
                        }
                    }
                }
                break;
            }
            // Rank 11 and 12 cards are immovable and add no moves.
            case 11:
            case 12:
                break;
            default: {
                // One cell up, down, right or left.
                // 10 along y-axis.
                if ((cell) < 90) {
                    // An empty or enemy neighbour is a legal target; getSide returns -1 for empty
                    // cells.
                    if (getSide(cell + 10) != side && !isBlocked(cell + 10)) {
                        moves[foundMoveCount + firstRow][0] = cell;
                        moves[foundMoveCount + firstRow][1] = cell + 10;
                        foundMoveCount++;
                    }
                }
                if (cell > 9) {
                    if (getSide(cell - 10) != side && !isBlocked(cell - 10)) {
                        moves[foundMoveCount + firstRow][0] = cell;
                        moves[foundMoveCount + firstRow][1] = cell - 10;
                        foundMoveCount++;
                    }
                }
                // 1 along x-axis.
                if (cell % 10 < 9) {
                    if (getSide(cell + 1) != side && !isBlocked(cell + 1)) {
                        moves[foundMoveCount + firstRow][0] = cell;
                        moves[foundMoveCount + firstRow][1] = cell + 1;
                        foundMoveCount++;
                    }
                }
                if (cell % 10 > 0) {
                    if (getSide(cell - 1) != side && !isBlocked(cell - 1)) {
                        moves[foundMoveCount + firstRow][0] = cell;
                        moves[foundMoveCount + firstRow][1] = cell - 1;
                        foundMoveCount++;
                    }
                }
                break;
            }
        }
        return foundMoveCount;
    }
}
