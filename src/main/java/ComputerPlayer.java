import java.util.Random;

final class ComputerPlayer implements CardTable {
   Square[] squares;
   int flagSquare;
   Random random;
   int flagGuess;
   Game game;
   boolean variant;
   boolean flipped=false;
   
   int phase;

   int flagCount=0;

   int enemyCounts[];
   int ownCounts[];
   boolean coveredZones[];
   int lastMove[];
   static int standardLineups[][] =
   { {1, 26, 12, 18, 20, 5, 32, 38, 0, 2, 11, 8, 19, 25, 13, 3, 6, 7, 4, 14, 16, 17},
	 {0, 11, 27, 35, 20, 33, 14, 38, 1, 10, 24, 8, 19, 39, 7, 2, 3, 6, 4, 5, 13, 16},
	 {5, 20, 14, 16, 18, 23, 36, 39, 1, 10, 22, 4, 15, 6, 3, 2, 7, 8, 11, 12, 9, 17},
	 {2, 23, 28, 31, 36, 11, 7, 29, 10, 1, 12, 3, 24, 27, 37, 6, 8, 9, 13, 4, 5, 19},
	 {3, 28, 20, 12, 25, 33, 7, 18, 10, 2, 13, 4, 19, 27, 1, 0, 8, 9, 11, 14, 5, 17},
	 {2, 21, 23, 13, 17, 31, 33, 37, 1, 12, 3, 7, 18, 28, 32, 0, 8, 9, 4, 15, 16, 19} };

   static int variantLineups[][] =
   { {0, 21, 12, 2, 20, 30, 3, 11, 1, 10},
	   {6, 17, 32, 4, 7, 31, 15, 22, 16, 5},
	   {15, 39, 31, 13, 17, 33, 37, 11, 35, 19},
	   {17, 37, 31, 19, 15, 13, 33, 11, 35, 39},
	   {11, 31, 37, 33, 15, 13, 19, 17, 35, 39},
	   {1, 29, 10, 12, 3, 13, 4, 0, 2, 11},
	   {0, 17, 11, 19, 8, 7, 18, 9, 10, 1},
	   {4, 2, 5, 13, 16, 15, 7, 6, 3, 14}, 
	   {33, 31, 17, 11, 15, 13, 37, 19, 35, 39},
       {0, 29, 20, 2, 38, 39, 21, 10, 1, 11}
   };
   boolean specialDone=false;
   /**
    * Pursuit tracking: set while a piece keeps moving next to the last moved piece
    */
   boolean pursuing=false;
   int pursuitStart=-1;
   int pursuitTarget=-1;
   int pursuitLength=0;
   int pursuitPath[]=new int[100];

   ComputerPlayer(Game game,boolean variant) {
      this.variant=variant;
      this.game = game;
      random = new Random();
      random.setSeed(System.currentTimeMillis());
      phase=1;
      flagGuess = -1;
      squares = new Square[100];
      coveredZones = new boolean[4];
      lastMove = new int[2];
      enemyCounts = new int[13];
      ownCounts = new int[13];
      for (int i = 0; i < 100; ++i) {
    	  squares[i] = new Square();
      }
      if (!variant) {
    	  // Both arrays start equal: enemyCounts counts enemy pieces of each rank still alive,
    	  // ownCounts counts own ones. Index 0 is unused, index 12 the flag; the standard
    	  // totals add to 40, the variant to 10.
    	  ownCounts[0] = enemyCounts[0] = 0;
    	  ownCounts[1] = enemyCounts[1] = 1;
    	  ownCounts[2] = enemyCounts[2] = 1;
    	  ownCounts[3] = enemyCounts[3] = 2;
    	  ownCounts[4] = enemyCounts[4] = 3;
    	  ownCounts[5] = enemyCounts[5] = 4;
    	  ownCounts[6] = enemyCounts[6] = 4;
    	  ownCounts[7] = enemyCounts[7] = 4;
    	  ownCounts[9] = enemyCounts[9] = 8;
      ownCounts[8] = enemyCounts[8] = 5;
    	  ownCounts[10] = enemyCounts[10] = 1;
    	  ownCounts[11] = enemyCounts[11] = 6;
    	  ownCounts[12] = enemyCounts[12] = 1;
      }
      else {
    	  ownCounts[0] = enemyCounts[0] = 0;
    	  ownCounts[1] = enemyCounts[1] = 1;
    	  ownCounts[2] = enemyCounts[2] = 1;
    	  ownCounts[3] = enemyCounts[3] = 0;
    	  ownCounts[4] = enemyCounts[4] = 0;
    	  ownCounts[5] = enemyCounts[5] = 0;
    	  ownCounts[6] = enemyCounts[6] = 0;
    	  ownCounts[7] = enemyCounts[7] = 0;
    	  ownCounts[9] = enemyCounts[9] = 2;
    	  ownCounts[8] = enemyCounts[8] = 2;
    	  ownCounts[10] = enemyCounts[10] = 1;
    	  ownCounts[11] = enemyCounts[11] = 2;
    	  ownCounts[12] = enemyCounts[12] = 1;
      }
      // Zones 0 to 2 are left, centre and right; zone 3 guards the front of the flag.
      coveredZones[3] = coveredZones[2] = coveredZones[1] = coveredZones[0] = false;
   }

   /**
    * Copies the side of every field of the board into the squares,
    * together with the rank of the pieces of side 1.
    * @param b
    */
   final void readBoard(Board b) {
      int val;
      for (int i = 0; i < 100; ++i) {
	 // A side of -1 is stored as 0, so state 0 means an empty square for every later check.
	 if ( (val = b.getSide(i)) == -1)
	    val = 0;
	 squares[i].state = val;
	 // Only own pieces get a rank here; enemy ranks are learned from combat results in applyMove.
	 if (squares[i].state == 1) 
	    squares[i].rank = b.cards[i];
      } 
   }

   final void setupLineup(Board b) {
      int lineup;
      // Math.abs on Integer.MIN_VALUE stays negative, so in that one case the modulo gives a
      // negative index.
      if (variant)
    	  lineup=Math.abs(random.nextInt()) % 10;
      else {
    	  lineup = Math.abs(random.nextInt()) % 6;
      }
      flipped = (Math.abs(random.nextInt()) % 2) == 0;

      int temp;
      if (flipped) {
    	  if (!variant) {
    		  for (int i=0; i<22; i++) {
    			  temp=standardLineups[lineup][i];
    			  // Mirrors the square within its row: column c becomes 9-c, row kept; e.g. 26
    			  // becomes 23. This rewrites the shared static table, so a flipped lineup stays
    			  // flipped for later games in the same process.
    			  standardLineups[lineup][i]=((temp/10))*10+9-(temp%10);
    		  }
    	  }
    	  else {
    		  for (int i=0; i<10; i++) {
    			  temp=variantLineups[lineup][i];
    			  variantLineups[lineup][i]=(temp/10)*10+9-(temp%10);
    		  }
    	  }
      }
      if (!variant) {
    	  // Slot 0 of every lineup is the flag square; flagSquare must be set here because flag
    	  // defense and the zone 3 target both use it.
    	  b.cards[standardLineups[lineup][0]] = 12;
    	  flagSquare = standardLineups[lineup][0];
    	  b.cards[standardLineups[lineup][1]] = 1;
    	  b.cards[standardLineups[lineup][2]] = 2;
    	  b.cards[standardLineups[lineup][3]] = 3;
    	  b.cards[standardLineups[lineup][4]] = 3;
    	  b.cards[standardLineups[lineup][5]] = 4;
    	  b.cards[standardLineups[lineup][6]] = 4;
    	  b.cards[standardLineups[lineup][7]] = 4;
    	  b.cards[standardLineups[lineup][8]] = 11;
    	  b.cards[standardLineups[lineup][9]] = 11;
    	  b.cards[standardLineups[lineup][10]] = 11;
    	  b.cards[standardLineups[lineup][11]] = 11;
    	  b.cards[standardLineups[lineup][12]] = 11;
    	  b.cards[standardLineups[lineup][13]] = 11;
    	  b.cards[standardLineups[lineup][14]] = 10;
    	  b.cards[standardLineups[lineup][15]] = 8;
    	  b.cards[standardLineups[lineup][16]] = 8;
    	  b.cards[standardLineups[lineup][17]] = 8;
    	  b.cards[standardLineups[lineup][18]] = 9;
    	  b.cards[standardLineups[lineup][19]] = 9;
    	  b.cards[standardLineups[lineup][20]] = 9;
    	  b.cards[standardLineups[lineup][21]] = 9;
    	  // Eighteen pieces left after the fixed placements; together with the 22 fixed ones they
    	  // fill all 40 squares below index 40.
    	  int stackSize = 18, index = 0, stack[] = {9, 9, 9, 9, 8, 8, 7, 7, 7,
			  7, 6, 6, 6, 6, 5, 5, 5, 5};
    	  // fill the remaining empty fields with randomly drawn pieces
    	  for (int i = 0; i < 40; ++i) {
    		  if (b.cards[i] != 0) {
    			  continue;
    		  }
    		  // Draw without replacement: the picked slot is overwritten by the last live entry
    		  // and the stack shrinks, so each stack piece is placed exactly once.
    		  index = Math.abs(random.nextInt()) % stackSize;
    		  b.cards[i] = stack[index];
    		  stack[index] = stack[ --stackSize];
    	  }
      }
      else {
    	  // Same layout rule as the standard table: slot 0 holds the flag, the next slots fixed
    	  // ranks; the variant fills all ten pieces without random drawing.
    	  b.cards[variantLineups[lineup][0]] = 12; //flag
    	  flagSquare = variantLineups[lineup][0];
    	  b.cards[variantLineups[lineup][1]] = 1;
    	  b.cards[variantLineups[lineup][2]] = 2;
    	  b.cards[variantLineups[lineup][3]]=8;
    	  b.cards[variantLineups[lineup][4]]=8;
    	  b.cards[variantLineups[lineup][5]]=9;
    	  b.cards[variantLineups[lineup][6]]=9;
    	  b.cards[variantLineups[lineup][7]]=10;
    	  b.cards[variantLineups[lineup][8]]=11;
    	  b.cards[variantLineups[lineup][9]]=11;
      }
   }

   /**
    * Marks the pieces of the given rank as invincible and assigns each a free coverage zone
    */
   final void assignCoverage(int type) {
      for (int i = 0; i < 100; ++i) {
         // A piece already invincible is skipped so that calling this again for the same rank
         // never moves it to another zone.
         if (squares[i].state == 1 && squares[i].rank %13 == type && !squares[i].invincible) {
            squares[i].invincible = true;
            // Zone 3 is always filled first. A piece keeps zone -1 when all four zones are taken,
            // and that -1 is what keeps the coveredZones index below from running out of range.
            if (!coveredZones[3])
               squares[i].zone = 3;
            else if ( i % 10 < 3) { //left side
               if (!coveredZones[0])
                  squares[i].zone = 0;
               else if (!coveredZones[1])
                  squares[i].zone = 1;
               else if (!coveredZones[2])
                  squares[i].zone = 2;
            }
            else if ( i % 10 < 7) { //center
               if (!coveredZones[1])
                  squares[i].zone = 1;
               else if (!coveredZones[0])
                  squares[i].zone = 0;
               else if (!coveredZones[2])
                  squares[i].zone = 2;
            }
            else { //right side
               if (!coveredZones[2])
                  squares[i].zone = 2;
               else if (!coveredZones[1])
                  squares[i].zone = 1;
               else if (!coveredZones[0])
                  squares[i].zone = 0;
            }
            if (squares[i].zone != -1) {
               coveredZones[squares[i].zone] = true;
            }
         }
      }
   }

   /**
    * Returns true if the current pursuit has already visited the square at least twice.
    * This prevents the computer from merely following the player's pieces around.
    */
   final boolean isRepeatedSquare(int to) {
      if ( !pursuing)
         return false;
      int count=0;
      for ( int i=0; i<pursuitLength; i++) {
         if ( pursuitPath[ i] == to)
            count++;
      }
      // The path records each step of a pursuit; a square reached twice before counts as a loop.
      if ( count >= 2)
         return true;
      return false;
   }

   /**
    * Assume Board b has already been updated with this move
    */
   final void applyMove(int from, int to, int result) {
	   // the guessed flag square did not hold the flag
	   if ( squares[from].state==1 && to==flagGuess)
		   if (game.defenderCard%13 != 12) {
			      flagGuess=-1;
			      // With a guess in the bottom row, to-10 is negative and this throws.
			      squares[to-10].revealed=false;
		   }
      // pieces blocked from attacking the moved piece are released, unless they were the last move's target
      for ( int i=0; i<100; i++) {
         if ( squares[i].blocking && squares[i].attack == from) {
            // A piece chasing the same target that just moved keeps its block and follows the
            // target to its new square.
            if ( lastMove[1]==i) {
	       squares[i].attack=to;
            }
            else {
               squares[i].blocking = false;
               squares[i].attack = -1;
            }
	 }
      }
      // Pursuit tracking begins only after the first two moves, since lastMove holds nothing
      // before then.
      if ( squares[from].state==1 && game.controller.moveCount > 2) {
         if ( pursuing ) {
            if ( isRepeatedSquare( to) ) {
               squares[from].blocking = true;
               squares[from].attack = lastMove[1];
            }
            else {
               // A pursuit step must land next to the square the last move reached.
               if ( manhattanDistance( to, lastMove[1]) == 1) {
                  // pursuitPath holds 100 entries; a pursuit that never breaks off would write
                  // past the end.
                  pursuitPath[pursuitLength] = to;
                  pursuitLength++;
               }
               else { //breaking off pursuit behavior
                  pursuing=false;
               }
            }
         }
         else { //not pursuing, check for signs of that
            if ( manhattanDistance( to, lastMove[1]) ==1) {
               pursuing=true;
               pursuitPath[0] = to;
               pursuitTarget = lastMove[1];
               pursuitStart = to;
               pursuitLength=1;
            }
         }

      }
      // lastMove has to be updated after the pursuit checks, which compare against the move before
      // this one.
      lastMove[0] = from;
      lastMove[1] = to;
      if (squares[to].state != 0) {
	 // result 1: attacker wins and takes the square; 0: both pieces go; -1: defender stays.
	 if (result == 1) {
	       // An enemy bomb (rank 11) that holds its square stays marked revealed.
	       if (squares[to].state == 2 && game.defenderCard % 13 == 11)
	          squares[to].revealed = true;
	    if (squares[to].state == 2)
	       enemyCounts[game.defenderCard % 13]--;
	    else
	       ownCounts[game.defenderCard % 13]--;
	    copySquare(squares[from], squares[to]);
	    // The rank is reread from the board because the winner is now known, whatever the square
	    // held before.
	    squares[to].rank = game.controller.board.cards[to] % 13;
	 }
	 if (result == 0) {
	    enemyCounts[game.attackerCard%13]--;
	    ownCounts[game.attackerCard%13]--;
	    // A freed zone becomes available for the next piece made invincible.
	    if ( squares[from].invincible && squares[from].zone>-1) 
	       coveredZones[ squares[from].zone]=false;
	    if ( squares[to].invincible && squares[to].zone>-1)
	       coveredZones[ squares[to].zone]=false;
	    clearSquare(squares[from]);
	    clearSquare(squares[to]);
	 }
	 if (result == -1) {
	    if (squares[to].state == 2 && game.defenderCard % 13 == 11)
	       squares[to].revealed = true;
	    if (squares[from].state == 2)
	       enemyCounts[game.attackerCard % 13]--;
	    else
	       ownCounts[game.attackerCard%13]--;
	    clearSquare(squares[from]);
	    squares[to].rank = game.controller.board.cards[to] % 13;
	 }
	 // Once no enemy rank 10 is left, rank 1 can no longer be beaten by a weaker piece and is made
	 // invincible.
	 if ( !specialDone && enemyCounts[10]==0) {
	    assignCoverage(1);
	    specialDone=true;
	 }
	 // Whenever every enemy piece of the current phase rank is gone, own pieces of the next ranks
	 // become invincible. The loop can advance several phases after one capture, e.g. phase 2 with
	 // ranks 2 and 3 both gone goes straight to 4. It relies on some enemyCounts entry from phase
	 // onward staying nonzero, or it runs past index 12.
	 while (enemyCounts[phase] == 0) {
	    if (phase == 1) {
	       assignCoverage(2);

	       if (enemyCounts[10]==0) {
		  assignCoverage(1);
		  specialDone=true;
	       }
	       phase++;
	    }
	    else {
	       assignCoverage(phase);
	       assignCoverage(phase + 1);
	       phase++;
	    }
	 }
      }
      else {
	 // A first move by an enemy rank 10 is guessed as rank 10 about seven times out of ten (values
	 // 3 to 9 of ten).
	 if (squares[from].state == 2 && !squares[from].moved && (game.controller.board.cards[from] % 13 == 10)) {
            if ( Math.abs( random.nextInt() %10)>2)
               squares[from].rank = 10;
         }
	 copySquare(squares[from], squares[to]);
         // A move over a valid link marks the piece as rank 9, the only rank that is assumed to
         // move that way.
         if ( Board.isLongMove( from, to))
            squares[to].rank=9;
      }
   }

   final void copySquare(Square s1, Square s2) {
      s2.state = s1.state;
      s2.rank = s1.rank;
      s2.origin = s1.origin;
      s2.mode = s1.mode;
      s2.attack=s1.attack;
      s2.zone=s1.zone;
      s2.avoid=s1.avoid;
      s2.invincible = s1.invincible;
      // The destination is always marked moved, whatever the source was.
      s2.moved = true;
      s2.blocking = s1.blocking;
      // Clears the source last; reversing the order would lose the copied fields when both squares
      // are the same object.
      clearSquare(s1);
   }

   final void clearSquare(Square s1) {
      s1.state = 0;
      s1.rank = -1;
      s1.origin = -1;
      s1.mode = -1;
      s1.attack=-1;
      s1.zone=-1;
      s1.moved=false;
      s1.avoid=false;
      s1.invincible=false;
      s1.blocking = false;
   }

   /**
    * Returns 1 if a piece of rank attacker beats a piece of rank defender,
    * 0 if both are equal and -1 otherwise.
    */
   final int compareRank( int defender, int attacker) {
      // Rank 12 always loses, rank 11 loses only to 8, rank 1 loses to 10; otherwise a lower
      // number wins, e.g. compareRank(5, 3) is 1.
      if ( defender==12  || (defender==11 && attacker==8)  || (defender==1 && attacker==10) ) 
	 return 1;
      // Against rank 11 every attacker except 8 loses, and equal ranks return 0.
      if (defender==11 || attacker >= defender)
	 return  (attacker == defender ) ? 0 : -1;
      else
	 return 1;
   }

   final int chooseMove() {
	   IntStack path=new IntStack();
      int index=0;
      int[] scores=new int[game.controller.board.moveTotal];
      for ( int i=0; i<game.controller.board.moveTotal; i++)
	 scores[i]=0;
      int prob=1;
      int[] flaglocs=new int[ 6]; //candidate flag squares
      int no=0; //flaglocs index

      for ( int i=0 ;i<100; i++) {
         if ( squares[ i].state==2)  { //opponent piece at i
            // Squares with fewer revealed neighbours rank as stronger flag candidates: prob 1 wins
            // over 2 and 2 over 3, and a better class resets the list. At most six candidates are
            // kept.
            if (countEscapes(i)==1 && prob==1) {
               flaglocs[no]=i;
               no++;
            }
            if ( countEscapes( i)==2) {
               if ( prob==1) {
                  prob=2;
                  no=0;
               }
               if ( prob==2) {
                  flaglocs[ no]=i;
                  no++;
               }
            }
            if ( countEscapes( i) > 2) {
               if ( prob<3) {
                  prob=3;
                  no=0;
               }
               if ( prob==3) {
                  flaglocs[ no]=i;
                  no++;
               }
            }
         }
         if ( no==6)
            break;
      }
      int flag=-1;
      // When six were found the search stopped early and the list is incomplete, so no guess is
      // made. A new random guess is drawn only when the count changes; otherwise the earlier guess
      // stands.
      if ( no<6 && no!=flagCount) { //the number of candidates changed, pick a new guess
         if ( no>0)
            flag=flaglocs[ Math.abs(random.nextInt() % no)];
         flagGuess=flag;
         flagCount = no;
      }
      if ( no<6 && no>0)
         flag=flagGuess;
      if ( flag > -1) {
         for (int i=0; i<game.controller.board.moveTotal;i++) {
            if ( game.controller.board.moves[i][1] == flag) {
               // Moves that hit the guessed flag directly get 500.
               scores[ i]+=500;
            }
         }
         int mob=countFreeNeighbours( flag);
         if ( mob > 0 ) {
            for ( int i=0; i<100; i++) { //check if any peasants can make it into free flag spaces
               // Bombs and the flag never move, so they are not sent along a path.
               if ( squares[i].state==1  && squares[i].rank%13 !=11 && squares[i].rank%13 !=12 && findPath( i, flag , path,8)) {
                  if ( (index=game.controller.board.indexOfMove( path.values[0], path.values[1] )) != -1) {
                     // Shorter approaches score more: a two-step path gives 400-50 = 350.
                     int score = 400-25*path.count;
                     scores[index] += score;
                  }
               }
            }
         }
         else {
            // A guess in the bottom row makes flag-10 negative here.
            if ( squares[flag-10].rank<0 || squares[flag-10].rank%13 ==11) { //square in front of the flag is unknown or a bomb
               for ( int i=0; i<100; i++) { //check if any miners can attack that square
                  // Only rank 8 can beat a bomb, so only those pieces are sent against the square
                  // in front of the flag.
                  if ( squares[i].state==1  && squares[i].rank%13 ==8 && i!=flag-10 && findPath( i, flag-10 , path, 12)) {
                     if ( (index=game.controller.board.indexOfMove( path.values[0], path.values[1] )) != -1) {
                        int score=400-25*path.count;
                        scores[index] += score;
                     }
                  }
               }
            }
         }
      }
      for ( int i=0; i<100;i++) {
         if ( squares[ i].state==2 && squares[i].rank>0) {
            for ( int k=0;k<100; k++) {
               // Invincible pieces are left to the loop below, and a blocked piece may not go
               // after the target it keeps chasing.
               if ( (squares[ k].blocking && squares[k].attack == i)|| squares[ k].invincible) continue;
	       if ( squares[ k].state == 1 && compareRank( squares[i].rank%13, squares[ k].rank%13)==1) {
		  if ( !isCoveredBy( i, squares[ k].rank%13)) {
		     if ( findPath( k,i, path, 8)) {
			if ( (index=game.controller.board.indexOfMove( path.values[0], path.values[1])) !=-1) {
			   // Weaker targets give less; a rank 4 target gives (11-4)*40 = 280. Rank 9 pieces
			   // pay nothing for the path length.
			   int score= (11-(squares[i].rank%13) )*40;
			   if ( squares[k].rank%13 != 9)
			      score-= 20*(path.count-1); //attack by normal piece
			   if ( squares[i].rank%13 == 11)
                              score=250; //attack on a bomb
			   if ( squares[i].rank%13 == 10 && ownCounts[ 1]==1 && path.count==1)
                              score=500; //attack on the spy
			   if (squares[i].rank%13 == 1) //attack on the highest rank
                              score = 600;
                           // Own strong pieces pay more for moving: rank 2 loses 45, rank 9 only
                           // 10.
                           score-=(11-(squares[k].rank%13))*5; //big pieces should try to avoid moving
			   int scoutIndex;
			   // Once the enemy has a single rank 1 left (the spy guard), a rank 9 that reaches
			   // the spy in one move gets a fixed 400.
			   if (squares[k].rank%13 == 9 && squares[i].rank%13 == 10 && ownCounts[1]==1 && (scoutIndex=game.controller.board.indexOfMove(k, i))!=-1) {
			      scores[scoutIndex] += 400;
			   }
			   else {
			      if ( score>0) {
			         squares[k].avoid =false;
			         scores[index] += score;
			      }
			   }
			}
		     }
		  }
	       }
            }
            
         }
      }
      for ( int i=0; i<100;i++) { // invincible load
         if ( squares[i].state==2 && squares[i].moved) {
            for ( int k=0;k<100; k++) {
               // Only invincible pieces chase moved enemies here, with a short path limit of 4.
               if ( (squares[k].blocking && squares[k].attack == i)|| !squares[ k].invincible) continue;

                  if ( findPath( k,i, path, 4)) {
                     if ( (index=game.controller.board.indexOfMove( path.values[0], path.values[1])) !=-1) {
                        int score=100;
                        if ( squares[i].rank>0) {
                           score = (11-(squares[i].rank%13) )*40;
                        }
                        if ( path.count==1) {
                           score+=150;
                        }
                        else {
                           score-=20*(path.count-1);
                        }
                        scores[index]+=score;
                     }
                  }

            }
         }
      }
      //Flag defense
      if ( game.controller.moveCount > 12) {
	 for ( int i=0; i<100; i++) {
	    // Any enemy within distance 4 of our flag counts as an attacker.
	    if ( squares [i].state == 2 && manhattanDistance( i, flagSquare) <5) { //attacker at i
	       for ( int k=0; k<100; k++) { //potential defenders
		  if ( squares[k].state == 1) {
		     // mode 2 marks a defender; it is reset every turn and set again only if the piece
		     // still defends.
		     if ( squares[k].mode == 2)
			squares[k].mode=-1;
		     // Against a known rank the defender must win or tie; against an unknown piece only
		     // ranks 8 and lower defend.
		     if ( (squares[i].rank>0 && compareRank( squares[i].rank%13, squares[k].rank%13) >=0) || (squares[i].rank<=0 && squares[k].rank%13<=8)) { //special treatment for unknown enemy pieces
                        if (variant && manhattanDistance(k, flagSquare)>5) {//Check if defense candidate is in flag danger range
			   continue;
                        }
                        if ( manhattanDistance( k, i)==1) { //if can kill in position
                           index=game.controller.board.indexOfMove( k,i);
			   if ( index != -1) {
			      int score=800-10*manhattanDistance(flagSquare, i);
			      squares[k].mode=2;
			      scores[index] += score;
			   }
			   continue;
			} //attacker is close to flag, see if we have something that can get close fast
			// A move is only credited when it brings the sum of distances to flag and attacker
			// below this value, or equal to it.
			int best=manhattanDistance( k, flagSquare) + manhattanDistance(k, i); //distance of k to the flag plus to the attacker
			for ( int j=0; j<game.controller.board.moveTotal; j++) { //search valid moves
			   if (game.controller.board.moves[j][0] == k) { //found one
			      if (manhattanDistance(flagSquare, k)<9 && compareDistance(k, i, flagSquare) >=0) {
				 int sum=manhattanDistance( flagSquare, game.controller.board.moves[j][1])+ manhattanDistance( i, game.controller.board.moves[j][1]);
				 if ( sum < best ) {
				    int score=800-25*sum;
				    score-=10*manhattanDistance( i, game.controller.board.moves[j][1]);
				    squares[k].mode=2;
				    scores[j] +=score;
				 }
				 if ( sum==best) {
				    int score=400-25*sum;
				    score-=10*manhattanDistance( i, game.controller.board.moves[j][1]);
				    squares[k].mode=2;
				    scores[j]+=score;
				 }
			      }
			   }
			}
		     }
		  }
	       }
	    }
	 }
      }

      int[] moveset = new int[100];
      int no1 = 0;
      int newFrom, newTo, choice = 0, maxScore = Integer.MIN_VALUE;
      for (int i = 0; i < game.controller.board.moveTotal; i++) {
          int temp=scoreMove(game.controller.board.moves[i][0], game.controller.board.moves[i][1]);
         scores[i] += temp;
         // All moves sharing the top score are collected and one is picked at random.
         if (scores[i] > maxScore) {
            moveset[0] = i; no1=0; maxScore = scores[i];
          }
          // Runs right after a new maximum too, and collects its first move.
          if (scores[i] == maxScore) { moveset[no1] = i; no1++; }
      }
      //selecting move with highest score
      if (no1 > 0)
         choice = Math.abs(random.nextInt() % no1);
      int fromSq=game.controller.board.moves[moveset[choice]][0];
      int toSq=game.controller.board.moves[moveset[choice]][1];
      // circular reasoning prevention (move high score)
      if (maxScore>=400 && maxScore<=500) {
         if (squares[fromSq].rank%13 !=10 && (variant || squares[fromSq].rank%13>3) && squares[fromSq].mode==-1) {
            squares[fromSq].mode=4;
            for ( int l=0; l<10; l++) {
               newFrom=Math.abs(random.nextInt()%3)+7;
               // random.nextInt()%4 can be negative, so the column shifts by -3 to +3 before being
               // clamped to 0..9.
               newTo=toSq%10+random.nextInt()%4;
               if ( newTo<0) newTo=0;
               if ( newTo>9) newTo=9;
               squares[ fromSq].attack=10*newFrom + newTo;
	       if (squares[10*newFrom+newTo].state == 2 && (squares[10*newFrom+newTo].rank <=0 || compareRank(squares[10*newFrom+newTo].rank%13, squares[fromSq].rank%13)>=0))
                  break;
	     }
	 }
         else {
	    squares[fromSq].avoid=true;
	 }
      }

      //assume this piece is already in attack mode, validate or update target
      Candidate candidate=new Candidate();
      // findThreat is called with attack -1 when no target is set; -1 falls through every
      // neighbour test and yields 0.
      int threat=findThreat(squares[fromSq].attack, candidate);
      if ( squares[fromSq].mode==4) {
	 // A target already reached, or guarded by a known enemy, is replaced by a new one in rows 8
	 // or 9 that differs from the old one.
	 if (squares[fromSq].attack == toSq || threat==1 || threat==2) {
	    int oldTarget=squares[fromSq].attack;
	    for ( int l=0; l<10; l++) {
	       newFrom=(Math.abs(random.nextInt()%2)+8);
	       newTo=toSq%10+random.nextInt()%4;
	       if ( newTo<0) newTo=0;
	       if ( newTo>9) newTo=9;
	       squares[ fromSq].attack=10*newFrom + newTo;
	       if ( squares[10*newFrom+newTo].state == 2 && (10*newFrom+newTo != oldTarget) && (squares[10*newFrom+newTo].rank <=0 || compareRank(squares[10*newFrom+newTo].rank%13, squares[fromSq].rank%13)>=0))
                  break;
	    }
	 }
      }
      // A score above 500 shows a real gain, so the avoid penalty no longer applies.
      if ( squares[fromSq].avoid && maxScore>500) { //clear circular prevention
	 squares[fromSq].avoid=false;
      }

      // Returns an index into board.moves, not a square.
      return moveset[choice];
   }

   final boolean pathContains( IntStack s, int to) {
      for ( int i=0; i<s.count; i++) {
         if (s.values[i] == to)
            return true;
      }
      return false;
   }

   /**
    * Depth-first search over empty, unblocked squares, up to length steps. The target square
    * itself may be occupied. result keeps the shortest path found, from start to target, with
    * count equal to its number of steps; false when none exists. mode[k] is the next direction to
    * try at depth k (0 up, 1 left, 2 down, 3 right, 4 exhausted), so length must stay below 19.
    */
   final boolean findPath( int from, int to, IntStack result, int length) {
      IntStack s = new IntStack();
      int mode[]=new int[20]; // 4 directions up left down right
      s.values[0]=from;
      mode[0]=0;
      boolean found=false,infinite=true;
      result.count=0;

      int bestLength=99; //arbitrary large no
         while (infinite) {
            int next=s.values[ s.count]; //current pick
            if ( mode[ s.count]==0) {
               mode[ s.count] ++;
               if ( next>9) {
                  if ( next-10==to) {
                     s.count++;
                     s.values[s.count] = to;
                     found=true;
                  }
                  else {
                     // Paths no shorter than the best one are cut off, so later finds can only
                     // improve it.
                     if ( s.count<length && s.count<bestLength &&
                          (!Board.isBlocked(next-10)) && (squares[next-10].state == 0) && !pathContains(s, next-10)) {
                        s.count++;
                        s.values[s.count]= next-10;
                        mode[ s.count]=0;
                        continue;
                     }
                  }
               }
            }
            if ( mode[ s.count]==1) {
               mode[ s.count] ++;
               if ( (next%10) !=0) {
                  if ( next-1==to) {
                     s.count++;
                     s.values[s.count] = to;
                     found=true;
                  }
                  else {
                     if ( s.count<length && s.count<bestLength &&
                          (!Board.isBlocked(next-1)) && (squares[next-1].state == 0) && !pathContains(s, next-1)) {
                        s.count++;
                        s.values[s.count]= next-1;
                        mode[ s.count]=0;
                        continue;
                     }
                  }
               }
            }
            if ( mode[ s.count]==2) {
               mode[ s.count] ++;
               if ( (next<90 )) {
                  if ( next+10==to) {
                     s.count++;
                     s.values[s.count] = to;
                     found=true;
                  }
                  else {
                     if ( s.count<length && s.count<bestLength &&
                          (!Board.isBlocked(next+10)) && (squares[next+10].state == 0) && !pathContains(s, next+10)) {
                        s.count++;
                        s.values[s.count]= next+10;
                        mode[ s.count]=0;
                        continue;
                     }
                  }
               }
            }
            if ( mode[ s.count]==3) {
               mode[ s.count] ++;
               if ( (next%10) !=9) {
                  if ( next+1==to) {
                     s.count++;
                     s.values[s.count] = to;
                     found=true;
                  }
                  else {
                     if ( s.count<length && s.count<bestLength &&
                          (!Board.isBlocked(next+1)) && (squares[next+1].state == 0) && !pathContains(s, next+1)) {
                        s.count++;
                        s.values[s.count]= next+1;
                        mode[ s.count]=0;
                        continue;
                     }
                  }
               }
            }

            if ( found) {
               if (s.count<bestLength) {
                  for ( int i=0; i<=s.count; i++)
                     result.values[i]=s.values[i];
                  result.count=s.count;
                  bestLength=s.count; // only shorter paths are searched from now on
               }
               found=false;
            }
            //backtrack to the last square with untried directions (depth first search)
            for ( int i=s.count; i>=0; i--) {
               if ( mode[ i]>= 4) {
                  if ( i>0) {
                     s.count= i;
                  }
                  else
                     infinite=false;
               }
               else {
                  s.count = i;
                  break;
               }
            }

         }
      if ( result.count>0) return true; else return false;

   }

   /**
    * Returns true if moving to target keeps up an evasion that stays valid
    * under the five-move rule
    */
   final boolean isEvasionSafe( int from, int to, int target) {
      // Only applies when the threatening piece is the one the human just moved there. It is
      // accepted if the evasion leaves both the row and column of the first repetition, or if the
      // human keeps repeating with fewer repeats left and the target is the square we left last.
      if (to == game.controller.board.prevTo) {
    	  if (game.controller.board.prevRepeatCount == 1 && game.controller.board.prevFrom%10 != from%10 && game.controller.board.prevFrom/10 != from/10 &&
				  to%10 != target%10 && to/10 != target/10) {
			  return true; } else if ( game.controller.board.prevRepeatCount> 1
					  && game.controller.board.repeatCount < game.controller.board.prevRepeatCount
					  && target == game.controller.board.lastFrom) {
				  return true;
			  }
		  }
    	  return false;
      }

   final int scoreMove( int i,int j) {
      // The base of 500 lets penalties stay positive; the spy rule below only acts once the score
      // falls under 500.
      int score=500;
      int threat=0;
      Candidate attacker=new Candidate();
      Candidate defender=new Candidate();
      if ( !squares[i].invincible)
	 threat=findThreat( i, attacker);
      else
	 threat=0;
      if (threat >0) {
	 squares[i].avoid=false; //not circular reasoning prevention but real circumstances
	 // threat 1 or 2 means a known attacker; an escape counts only if that attacker can beat this
	 // piece.
	 if (threat==1 || threat==2) { //check if use protection or even revenge
	    if ( compareRank( squares[ i].rank%13, attacker.rank%13)==1) {
	       if ( attacker.rank%13==10)
		  score+=500;
	       if ( findAdjacentEnemy( i,defender)) {
		  if ( game.controller.board.faceUp[i] && compareRank( defender.rank%13, attacker.rank%13)==1) { // a defense is possible
		     if (defender.visible) { //vs visible piece
			if (isEvasionSafe(i, attacker.square, j))
			   score+=100;
			score+=10*countFreeNeighbours(j);
			score+=400;
		     }
		     else { //invisible
			if (isEvasionSafe(i, attacker.square, j))
			   score+=100;
			score+=10*countFreeNeighbours(j);
			score+=350;
		     }
		  }
	       }
	       else  {
		  if (game.controller.board.faceUp[i]) {
		     if (isEvasionSafe(i, attacker.square, j))
			score+=100;
		     score+=10*countFreeNeighbours(j);
		     score+=400;
		  }
		  else {
		     if ( (squares[i].rank%13 <= 4) && squares[i].moved) { //allow any revenge and protect others
			if (isEvasionSafe(i, attacker.square, j))
			   score+=75;
			score+=10*countFreeNeighbours(j);
			score+=150;
		     }
		  }
	       }
	    }
	 }
	 if ( (threat==2 || threat==3) && squares[i].mode>0) {
	    if (game.controller.board.faceUp[i]) {
	       if ( !findAdjacentEnemy( i,defender)) {
		  if (isEvasionSafe(i, attacker.square, j))
		     score+=100;
		  score+=10*countFreeNeighbours(j);
		  score+=250;
	       }
	       else {
		  if ( defender.visible) {
		     // rank-2 lowers the rank before the compare; compareRank then returns 1 only for a
		     // few mappings.
		     if ( compareRank( squares[ i].rank-2, defender.rank)<=0) {
			if (isEvasionSafe(i, attacker.square, j))
			   score+=100;
			score+=10*countFreeNeighbours(j);
			score+=200;
		     }
		  }
		  else {
		     if ( compareRank( squares[ i].rank-2, defender.rank)<=0) {
			if (isEvasionSafe(i, attacker.square, j))
			   score+=50;
			score+=10*countFreeNeighbours(j);
			score+=100;
		     }
		  }
	       }
	    }
	    else {
	       if (squares[i].moved && !findAdjacentEnemy(i, defender)) {
		  if ((squares[i].rank % 13 >= 5) && (squares[i].rank % 13 != 10) && (squares[i].rank % 13 != 8)) {
		     if (isEvasionSafe(i, attacker.square, j))
			score += 25;
		     score += 10 * countFreeNeighbours(j);
		     score += 50;
		  } else {
		     if (isEvasionSafe(i, attacker.square, j))
			score += 75;
		     score+=10*countFreeNeighbours(j);
		     score+=150;
		  }
	       }
	    }
	 }
      }
      // Unmoved pieces lose a little for moving, more in the back rows, and much more in the
      // variant unless they step straight forward.
      if (i<20 && !squares[i].moved) score -= 15;
      if (i>=20 && !squares[i].moved) score -= 5;
      if (variant && !squares[i].moved) score -= 50;
      if (variant && !squares[i].moved && j==i+10) score += 15;
      if ( squares[i].invincible && squares[i].zone==0 && i==51) score-=15;
      if ( squares[i].invincible && squares[i].zone==1 && i==54) score-=15;
      if ( squares[i].invincible && squares[i].zone==2 && i==58) score-=15;
      if ( squares[i].invincible && squares[i].zone==3 && i==flagSquare+20) score-=15;
      if ( squares[i].rank%13 == 9 && !variant) {
	 if ( squares[i].mode == 4) { //scout in attack mode
	    score+=10*(manhattanDistance(i, j));
	 }
         else {
	    score-=10-manhattanDistance(i,j);
	 }
      }
      if ( squares[i].rank%13 == 9 && variant) {
	 if ( squares[i].mode == 4) { //scout in attack mode
	    score+=12-manhattanDistance(j, squares[i].attack);
	 }
         else {
	    score-=10-manhattanDistance(i,j);
	 }
      }
      boolean slay=false;
      if ( squares[j].state>0) {// destination is occupied by a piece
	 slay=true;
	 squares[i].avoid=false;
	 if ( squares[j].rank > 0) {
	    // Attacking a known piece that would win or tie costs 500; a tie is fine for a flag
	    // defender (mode 2).
	    if ( compareRank( squares[j].rank%13, squares[i].rank%13) <0)
	       score -= 500; //risk losing more than is gained
	    if ( compareRank( squares[j].rank%13, squares[i].rank%13) ==0 && squares[i].mode!=2)
	       score -= 500;
	 }
	 else {
	    // On the standard board an invincible piece does not hit an unmoved unknown piece, which
	    // could be a bomb, unless that is the flag guess.
	    if ( !variant && squares[i].invincible && !squares[j].moved && flagGuess!=j)
	       score -= 500;
	 }
      }
      //scan new locations for new danger and opportunities
      int threat2=0;
      if ( !squares[i].invincible)
	       threat2 = findThreat( j, attacker);
      else
	       threat2 = 0;

      if (threat2 > 0) {
	 if ( (threat2 == 1 || threat2 ==2) && compareRank( squares[i].rank%13, attacker.rank%13) > 0) {
	    if ( game.controller.board.faceUp[i] || slay ) {
	       score-=375; //wouldn't risk it vs a visible enemy
                                 // also applies to scouts as not to risk their jumps
	    }
	    else
	       score-=250; // vs invisible no more than half as bad
	 }
	 if ( !variant && ( threat2==2 || threat2==3) && squares[i].mode != 4 ) { //if in attack mode, don't sweat it
	    if (game.controller.board.faceUp[i] || slay) {
	       score-=100;

	    }
	    else
	       score-=25;

	 }
      }
      //attempt to stay safe from mines when advancing on standard board
      if ( !variant && squares[i].invincible && j==i+10  && j<90 && flagGuess!=j) { //don't move through a minefield on standard board
	 // Columns 0, 4 and 8 look at the right diagonal, 1, 5 and 9 at the left; enemy pieces there
	 // may be bombs guarding the way forward.
	 if ( (i%10==0 || i%10== 4 || i%10== 8) && (squares[i+11].state==2 || squares[i+1].state==2) ) {
	    score-=450;
	 }
	 if ( (i%10==1 || i%10== 5 || i%10== 9) && (squares[i+9].state==2 || squares[i-1].state==2) ) {
	    score-=450;
	 }

      }
      if ( !variant && squares[i].invincible && squares[i].zone >=0) { //this code affects only invincible pieces on the standard board
	 if ( squares[i].zone==3 && i!=flagSquare+20) { //head for the zone's square
	    if ( compareDistance( i,j, flagSquare+20)==1) {
               score+= 75;
	    }
	    if ( compareDistance( i,j, flagSquare+20)==0) {
	       score+=25;
	    }
	 }
	 if ( squares[i].zone==0 && i!=51) { //head for the zone's square
	    if ( compareDistance( i,j, 51)==1) {
               score+= 75;
	    }
	    if ( compareDistance( i,j, 51)==0) {
	       score+=25;
	    }

	 }
	 if ( squares[i].zone==1 && i!=54) { //head for the zone's square
	    if ( compareDistance( i,j, 54)==1) {
               score+= 75;
	    }
	    if ( compareDistance( i,j, 54)==0) {
	       score+=25;
	    }
	 }
	 if ( squares[i].zone==2 && i!=58) { //head for the zone's square
	    if ( compareDistance( i,j, 58)==1) {
               score+= 75;
	    }
	    if ( compareDistance( i,j, 58)==0) {
	       score+=25;
	    }
	 }
      }

      // The spy is only moved when the move scores at least the 500 base.
      if ( squares[i].rank%13 ==10 && score<500)
	 score-=250; //save this precious piece as far as possible

      if ( squares[i].mode==4) { //piece in attack mode approaches its target
	 if ( compareDistance( i,j, squares[i].attack)==1) {
	    score+=125;
	 }
	 if ( compareDistance( i,j, squares[i].attack)==0) {
	    score+=30;
	 }
      }
      if ( squares[i].avoid) { //circular reasoning prevention penalty
	 // Rank 9 pieces pay 300 instead of 160, which makes them less likely to go back and forth.
	 int lo=-160;
	 if ( squares[i].rank%13 ==9) 	lo-=140;
	 score+=lo;

      }
      return score;

   }

   /**
    * compute the Manhattan path length between two Squares on the board
    * by returning their distances summed.
    */
   final int manhattanDistance(int f1, int f2) {
      return ( Math.abs(f1%10-f2%10)+Math.abs(f1/10-f2/10));
   }
   /**
    * Compares the distances of f1 and f2 to target.
    * The function returns 1 if f2 is closer to target, 0 if both are equal,
    * and -1 if f1 is closer.
    */
   final int compareDistance( int f1, int f2, int target) {
      int d1=manhattanDistance(f1, target);
      int d2=manhattanDistance( f2, target);
      if ( d2<d1)
	 return 1;
      else if (d2==d1)
	 return 0;
      else
	 return -1;
   }

   /**
    * Returns the number of free, unblocked fields next to field i.
    */
   final int countFreeNeighbours( int i) {
      int count=0;
      if ( i >9 && squares[i-10].state==0 && !Board.isBlocked(i-10))
	count++;
      if ( (i%10) > 0 && squares[i-1].state==0 && !Board.isBlocked(i-1))
	count++;
      if ( (i%10)< 9 && squares[i+1].state==0 && !Board.isBlocked(i+1))
	count++;
      if ( i<90 && squares[i+10].state==0 && !Board.isBlocked( i+10))
	count++;
      return count;
   }
   /**
    * Flag likelihood of the enemy piece at i: 0 if a neighbour rules it out,
    * otherwise one more than the number of revealed neighbours.
    */
   final int countEscapes( int i) {
	   // count starts at 1, so an enemy piece with no revealed neighbours gets 1, the strongest
	   // class. Any neighbour that is known, has moved, or is empty or own and not revealed gives
	   // 0.
	   int count=1;
	   if ( (i>9) && !Board.isBlocked( i-10) ) {
	   if ( squares [i-10].state ==2) {
	     if ( squares[ i-10].rank>0 && squares[i-10].revealed ==false)
		return 0;
	     if ( squares[i-10].moved && squares[i-10].revealed==false) {
		return 0;
	     }
	  }
	   if (( squares[ i-10].state ==0 || squares[i-10].state == 1) && squares[i-10].revealed ==false) return 0;
	   if ( squares[i-10].revealed ==true)
		count++;
	}
	 if ( (i%10 >0) && !Board.isBlocked( i-1) ) {
	 if ( squares[i-1].state ==2) {
	     if ( squares[ i-1].rank>0 && squares[i-1].revealed ==false)
	         return 0;
	     if ( squares[i-1].moved && squares[i-1].revealed==false) {
	         return 0;
	     }
	  }
	 if (( squares[ i-1].state ==0 || squares[i-1].state == 1) && squares[i-1].revealed ==false) return 0;
	 if ( squares[i-1].revealed ==true)
		count++;
	}
	 if ( (i%10 <9) && !Board.isBlocked( i+1) ) {
	 if ( squares[i+1].state ==2) {
	     if ( squares[ i+1].rank >0 && squares[i+1].revealed ==false)
	         return 0;
	     if ( squares[i+1].moved && squares[i+1].revealed==false) {
	         return 0;
	     }
	  }
	 if (( squares[ i+1].state ==0 || squares[i+1].state == 1) && squares[i+1].revealed ==false ) return 0;
	 if ( squares[i+1].revealed ==true)
		count++;
	}
	 if ( i<90 && !Board.isBlocked( i+10) ) {
	 if ( squares[i+10].state ==2) {
	     if ( squares[ i+10].rank>0 && squares[i+10].revealed ==false)
		return 0;
	     if ( squares[i+10].moved && squares[i+10].revealed==false) {
		return 0;
	     }
	  }
	 if (( squares[ i+10].state ==0 || squares[i+10].state == 1) && squares[i+10].revealed ==false) return 0;
	 if ( squares[i+10].revealed ==true)
		count++;
	}
	   return count;
	}
   final boolean findAdjacentEnemy(int i, Candidate candidate) {
	   // Starts at 12, which every own rank below 11 beats, and keeps the strongest neighbour;
	   // returns false when no own neighbour below rank 11 exists.
	   int rank=12;
      if ( i<90 && squares[i+10].state==1 && squares[i+10].rank%13 <11 && compareRank( 12, squares[i+10].rank%13)==1) {
	 rank=squares[i+10].rank%13;
	 candidate.square=i+10;
      }
      if ( i>9 && squares[i-10].state==1 && squares[i-10].rank%13 <11 && compareRank(rank, squares[ i-10].rank%13)==1) {
	 rank=squares[ i-10].rank%13;
	 candidate.square=i-10;
      }
      if ( (i%10)<9 && squares [i+1].state==1 && squares[ i+1].rank%13 <11 && compareRank( rank, squares[ i+1].rank%13) ==1)
      {
	 rank=squares[ i+1].rank%13;
	 candidate.square=i+1;
      }
      if ( (i%10)>0 && squares [i-1].state==1 && squares[ i-1].rank%13<11  && compareRank(rank, squares[ i-1].rank%13)==1)
      {
	 rank=squares[ i-1].rank%13;
	 candidate.square=i-1;
      }
      if ( rank<12) {
	 candidate.rank=rank;
	 candidate.visible=game.controller.board.faceUp[ candidate.square];
	 return true;
      }
      return false;
   }

   final boolean isCoveredBy( int i,int rank) {
      boolean covered = false;
      // Counts only known enemy neighbours other than bombs that beat the given rank.
      if (  i<90 && squares[i+10].state == 2 && squares[i+10].rank>0 && squares[i+10].rank%13 != 11)
      {
	 if ( compareRank( rank, squares[ i+10].rank%13)==1)
	    covered = true;
      }
      if (   i>9 && squares[i-10].state == 2 && squares[i-10].rank>0 && squares[i-10].rank%13 != 11)
      {
	 if ( compareRank( rank, squares[ i-10].rank%13)==1)
	    covered = true;
      }
      if (   (i%10)<9 && squares[i+1].state == 2 && squares[i+1].rank>0 && squares[i+1].rank%13 != 11)
      {
	 if ( compareRank( rank, squares[ i+1].rank%13)==1)
	    covered = true;
      }
      if (   (i%10)>0 && squares[i-1].state == 2 && squares[i-1].rank>0 && squares[i-1].rank%13 != 11)
      {
	 if ( compareRank( rank, squares[ i-1].rank%13)==1)
	    covered = true;
      }
      return covered;
   }

    final int findThreat( int i,Candidate candidate) {
      // Keeps the strongest known enemy neighbour in rank and remembers any unknown one. square ends
      // on the last neighbour with a known winner or any unknown one, so it can point at an
      // unknown piece while rank holds a known rank. Bombs are never counted.
      int rank=12, square=-1,no=0,unknown=0;
      if ( i<90 && squares[i+10].state==2 && squares[i+10].rank%13 !=11 ) {
	 if ( squares[i+10].rank>0 && compareRank( squares[i+10].rank%13, 12)==-1) {
	    rank=squares[i+10].rank%13;
	    square=i+10;
	 }
	 if ( squares[i+10].rank<=0) {
	    unknown=1;
	    square=i+10;
	 }
	 no++;
      }
      if ( i>9 && squares[i-10].state==2 && squares[i-10].rank%13 !=11) {
	 if ( squares[ i-10].rank>0 && compareRank(squares[ i-10].rank%13, rank%13) ==-1) {
	    rank=squares[ i-10].rank%13;
	    square=i-10;
	 }
	 if ( squares[ i-10].rank<=0) {
	    unknown=1;
	    square=i-10;
	 }
	 no++;
      }
      if ( (i%10)<9 && squares [i+1].state==2 && squares[ i+1].rank%13 !=11) {
	 if ( squares[ i+1].rank>0 && compareRank(squares[ i+1].rank%13,  rank%13) ==-1) {
	    rank=squares[ i+1].rank%13;
	    square=i+1;
	 }
	 if ( squares[ i+1].rank<=0) {
	    unknown=1;
	    square=i+1;
	 }
	 no++;
      }
      if ( (i%10)>0 && squares [i-1].state==2 && squares[ i-1].rank%13 !=11) {
	 if ( squares[ i-1].rank>0 && compareRank(squares[ i-1].rank%13,  rank%13) ==-1) {
	    rank=squares[ i-1].rank%13;
	    square=i-1;
	 }
	 if ( squares[ i-1].rank<=0) {
	    unknown=1;
	    square=i-1;
	 }
	 no++;
      }
      if ( no > 0 )
      {
	 candidate.square=square;
	 if ( rank<12) {
	    candidate.rank=rank;
	    candidate.visible=game.controller.board.faceUp[candidate.square];
	    if ( unknown==1)
	       return 2; //known and unknown enemies in range
	    else
	       return 1; //known enemy in range
	 }
	 else
	    return 3; //only unknown enemies in range
      }
      return 0;
   }

}
