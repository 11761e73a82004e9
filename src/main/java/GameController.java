/**
 Runs a game: applies moves to the board, resolves card fights and
 informs the Game and the computer player about each move.
*/
final class GameController implements CardTable {

    /**
     * Receives move cells, picked fight cards, phase changes and end-of-game notices.
     */
    Game game;

    // The cards on the board and the list of legal moves.
    Board board;

    // The computer player.
    ComputerPlayer computerPlayer;

    // Number of moves played so far.
    int moveCount;

    // 0 while the game runs; 2 or 3 once it has ended, depending on the winner.
    int gameOver = 0;

    // Side to move: 1 or 2.
    public int turn = 2;

    /**
     * The computer player fills the board before cards in cells 0-39 are shifted by 13 to mark
     * them as side 1.
     */
    GameController(Game g, boolean variant) {
        this.game = g;
        computerPlayer = new ComputerPlayer(g, variant);
        // Initialize the game board.
        board = new Board(g);
        // Hand the board to the computer player.
        computerPlayer.setupLineup(board);
        // Cards in the first 40 cells belong to side 1.
        for (int i = 0; i < 40; i++) if (board.cards[i] != 0) board.cards[i] += 13;
        // Cards in the last 40 cells start face up.
        for (int i = 60; i < 100; i++) board.faceUp[i] = true;

        // Number of moves so far.
        moveCount = 0;
    }

    /**
     Scores side 2's remaining cards, less a penalty for the number of moves played.
    */
    final int score() {
        int score = 0;
        // Each two moves played cost one point; the base is doubled before card values are added.
        int nominalScore = 1000 - (moveCount/2);
        score += nominalScore * 2;
        for (int i = 0; i < 100; i++) {
            // If the card belongs to side 2:
            if (board.getSide(i) == 2) {
                if(board.cards[i] == 11) {
                    score += 120 ;
                } else{
                    if(board.cards[i] == 12) {
                        score += 240 ;
                    } else {
                        // Lower ranks score more: rank 1 adds 200, rank 10 adds 20.
                        score += ( 11 - (board.cards[i] % 13) ) * 20 ;
                    }
                }
            }
        }
        // Never returns a negative score.
        return Math.max(0, score);
    }

    /**
     Lets the computer player choose a move and plays it.
    */
    final int playAiMove() {
        // Calculate a move.
        int index = computerPlayer.chooseMove();
        // Store move.
        this.game.fromCell = board.moves[index][0];
        // The index from chooseMove is taken to be a row of the current move list.
        this.game.toCell   = board.moves[index][1];
        // Play move.
        move(board.moves[index][0], board.moves[index][1]);
        return 0;
    }

    /**
     Signals whether or not a move can be made from the specified to the specified cell.
    */
    final boolean canMove(int from, int to) {
        // Only moves listed by the latest countMoves are accepted.
        return board.indexOfMove(from, to) != -1;
    }

    /**
     Makes a move from the specified to the specified cell.
     @return Returns 0 if move was valid, -1 if not.
    */
    final int move(int fromCell, int toCell) {
        // result starts at -1 so that a plain move into an empty cell skips the fight handling.
        int result = -1, hasPickedCards = 0;
        if (board.indexOfMove(fromCell, toCell) != -1) {
            // The move is valid: play it.
            moveCount++;

            // Count how often each side moves straight back and forth between
            // the same two cells.
            if (turn == 1) {
                // Counts a move that exactly reverses this side's previous move; countMoves drops
                // the reversal once the count reaches 4.
                if (board.lastFrom == toCell && board.lastTo == fromCell)
                    board.repeatCount++;
                else board.repeatCount = 1;
                board.lastFrom = fromCell;
                board.lastTo = toCell;
            }
            else {
                if (board.prevFrom == toCell && board.prevTo == fromCell)
                    board.prevRepeatCount++;
                else board.prevRepeatCount = 1;
                board.prevFrom = fromCell;
                board.prevTo = toCell;
            }

            // If moving onto a card: fight.
            if (board.cards[toCell] != 0) {
                // The attacking card.
                game.attackerCard = board.cards[fromCell];
                // The defending card.
                game.defenderCard = board.cards[toCell];
                // Triggers beginSwap after the turn change below.
                hasPickedCards = 1;
                // 1: attacker wins, 0: both die, -1: attacker dies.
                result = -1;
                // Rank 8 beats rank 11.
                if ((board.cards[toCell] % 13 == 11) && (board.cards[fromCell] % 13 == 8)) {
                    // This test comes first because the general rule below never lets anything
                    // beat rank 11.
                    result = 1;
                }
                // Taking a rank 12 card wins the game.
                else if ((board.cards[toCell] % 13 == 12)) {
                    result = 1;
                    // gameOver records which side took the rank 12 card.
                    if (turn == 2) this.gameOver = 2;
                    else this.gameOver = 3;
                    game.phase++;
                    game.onGameEnd();
                }
                // Rank 10 beats rank 1.
                else if ((board.cards[toCell] % 13 == 1 ) && (board.cards[fromCell] % 13 == 10 )) {
                    result = 1;
                }
                // A lower rank number beats a higher one, except against rank 11.
                else if ((board.cards[toCell] % 13 > board.cards[fromCell] % 13 ) && (board.cards[toCell] % 13 != 11)) {
                    result = 1;
                }
                // Equal ranks: both die.
                else if ((board.cards[toCell] % 13 == board.cards[fromCell] % 13)) {
                    result = 0;
                }

                // Attacker wins: it takes the defender's cell.
                if (result == 1) {
                    // The attacker keeps its value, including the side offset, when it takes the
                    // cell.
                    board.addToGraveyard(board.getSide(toCell), (board.cards[toCell] % 13));
                    board.cards[toCell] = board.cards[fromCell];
                    board.faceUp[fromCell] = false;
                    board.faceUp[toCell] = true;
                }
                if (result == 0) {
                    // Both cards go to the graveyards.
                    board.addToGraveyard(1, (board.cards[toCell] % 13));
                    // Both graveyards receive the defender's rank, which equals the attacker's.
                    board.addToGraveyard(2, (board.cards[toCell] % 13));
                    board.cards[toCell] = 0;
                }
                if (result == -1) {
                    // Attacker dies; the defender is revealed.
                    board.addToGraveyard(board.getSide(fromCell), (board.cards[fromCell] % 13));
                    // The source cell is cleared below, so the attacker leaves the board.
                    board.faceUp[toCell] = true;
                }
                // Tell the computer player.
                this.computerPlayer.applyMove(fromCell, toCell, result);
            }
            else // Moving to an empty cell.
            {
                // In every branch the source cell ends up empty, cleared after this block.
                board.cards[toCell] = board.cards[fromCell];
                board.faceUp[toCell] = board.faceUp[fromCell];
                board.faceUp[fromCell] = false;
                // A move of more than one step reveals the card.
                if (Board.isLongMove(fromCell, toCell)) board.faceUp[toCell] = true;
                computerPlayer.applyMove(fromCell, toCell, 0);
            }

            // Remove from old cell.
            board.cards[fromCell] = 0;

            // Swap turns.
            turn = (turn == 1) ? 2 : 1;

            // commitMove receives true when side 2 is to move next.
            if (turn == 2) game.commitMove(true);
            else game.commitMove(false);

            // Side to move has no legal moves: the game is over.
            if (board.countMoves(turn) == 0){
                // The side with no moves loses.
                this.gameOver = (turn == 1) ? 2 : 3;
                game.onGameEnd();
            }

            // If there was a fight:
            if (hasPickedCards == 1) {
                game.beginSwap();
            }

            return 0;
        }
        return -1;
    }

}
