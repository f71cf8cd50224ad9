/*
 * Keeps the last five moves as fixed-size int records, newest first, and reverses them on request.
 * Callers push a record with pushMove after making a move. undoLastMove reads slot 0, restores the
 * board grid, the cell images and the boxes for that kind of move, then shifts the queue down.
 * clearMoves either throws the records away or undoes them one by one. All state is static and
 * shared with GameState and GameBoard.
 */
package lanberex.jbox;

import android.view.View;

public final class MoveQueue {

	/**
	 * Each record holds six ints; the first two identify the kind of move, and the other four hold
	 * move-specific data for undoing it.
	 */
	static int[][] moveEntries;
	static int queueCapacity = 5;
	static int entryLength = 6;
	/**
	 * Number of valid records, capped at queueCapacity; slots at or past it hold stale data.
	 */
	static int moveCount = 0;
	/**
	 * Packed digit data for the 4101 and 4201 moves, kept in longs so more boxes fit; only
	 * undoLastMove shifts these, and pushMove leaves them as they are.
	 */
	static long pulledBoxes[];
	static long pulledFromX[];
	static long pulledFromY[];

    static {
	    moveEntries = new int[queueCapacity][entryLength];
        pulledBoxes = new long[queueCapacity];
        pulledFromX = new long[queueCapacity];
        pulledFromY = new long[queueCapacity];
    }

	// Puts a move at the front of the queue, dropping the oldest one when full
	static void pushMove(int[] thisMove) {

		int i;
		// Each older record moves one slot down, and the clone keeps slots from sharing one array;
		// at capacity the record in the last slot is lost.
		for (i = queueCapacity - 1; i > 0; --i) {
			moveEntries[i] = moveEntries[i - 1].clone();
		}

		for (i = 0; i < entryLength; ++i) {
			// Stores a copy, so the caller can reuse its array for the next move.
			moveEntries[0] = thisMove.clone();
		}

		if (moveCount < queueCapacity) {
			++moveCount;
		}
	}

	// Undoes the most recent move and drops it from the queue
	static void undoLastMove() {

		// Combines the first two fields into one code, e.g. a record starting {35, 2} gives 3502.
		int priorMove = moveEntries[0][0] * 100 + moveEntries[0][1];

		switch (priorMove) {
			case 1001:
				if (GameBoard.playerBox.getPositionX() == 7 && GameBoard.playerBox.getPositionY() == 4) {
					// boardGrid is indexed [y][x], while setCellImage takes x then y; here (7,4)
					// is the cell whose grid entry is [4][7].
					GameState.boardGrid[4][7] = 5;
				} else {
					GameState.boardGrid[4][7] = 1;
				}

				GameBoard.setCellImage(7, 4, GameState.floorTile);
				GameBoard.setCellImage(7, 3, GameState.imageFloor);
				GameBoard.setCellImage(7, 5, GameState.imageCornerA);
			break;

		case 1002:
			GameState.boardGrid[4][8] = 5;
			GameBoard.setCellImage(8, 4, GameState.floorTile);
			GameBoard.setCellImage(7, 4, GameState.imageEdgeC);
			GameBoard.setCellImage(7, 3, GameState.imageTileB);
			GameBoard.setCellImage(8, 3, GameState.imageFloor);
			GameBoard.setCellImage(9, 3, GameState.imageTileA);
			GameBoard.setCellImage(9, 4, GameState.imageTileC);
			break;
			
		case 1003:
			GameState.boardGrid[5][8] = 5;
			GameBoard.setCellImage(8, 5, GameState.floorTile);
			GameBoard.setCellImage(7, 5, GameState.imageEdgeC);
			GameBoard.setCellImage(7, 4, GameState.imageEdgeB);
			GameBoard.setCellImage(8, 4, GameState.imageFloor);
			GameBoard.setCellImage(9, 4, GameState.imageFloor);
			GameBoard.setCellImage(10, 4, GameState.imageTileA);
			GameBoard.setCellImage(9, 5, GameState.floorTile);
			GameBoard.setCellImage(10, 5, GameState.imageEdgeA);
			if (GameState.boardGrid[5][9] != 3) {
				GameState.boardGrid[5][9] = 1;	
			}
			break;
			
		case 1501:
			GameState.boardGrid[7][5] = 0;
			GameBoard.setCellImage(5, 7, GameState.imageCornerC);
			GameBoard.setCellImage(4, 7, GameState.imageCornerC);
			GameState.boardGrid[7][6] = 0;
			GameBoard.setCellImage(6, 7, GameState.imageCornerC);
			GameBoard.setCellImage(7, 7, GameState.imageCornerC);
			
			GameState.boardGrid[8][5] = 0;
			GameBoard.setCellImage(5, 8, GameState.imageFloor);
			GameBoard.setCellImage(4, 8, GameState.imageFloor);
			GameState.boardGrid[8][6] = 0;
			GameBoard.setCellImage(6, 8, GameState.imageFloor);
			GameBoard.setCellImage(7, 8, GameState.imageFloor);
			break;
			
		case 1601:
			// Field 2 chooses which image set to restore, and field 3 is the grid value the gate
			// cell had before the move; any other gate state leaves the cell unchanged.
			int gateState = moveEntries[0][2];
			int oldValue = moveEntries[0][3];
			
			if (gateState == 0) {
				GameState.boardGrid[11][6] = oldValue;
				GameBoard.setCellImage(6, 11, GameState.imageEdgeC);
				GameBoard.setCellImage(6, 10, GameState.imageEdgeC);
				GameBoard.setCellImage(6, 12, GameState.imageCornerB);
			} else if (gateState == 1) {
				GameState.boardGrid[11][6] = oldValue;
				GameBoard.setCellImage(6, 11, GameState.floorTile);
				GameBoard.setCellImage(6, 10, GameState.imageTileD);
				GameBoard.setCellImage(6, 12, GameState.imageCornerC);
			}
			break;

		case 1701:
			GameState.boardGrid[6][8] = 0;
			GameBoard.setCellImage(8, 6, GameState.imageFloor);
			GameBoard.setCellImage(7, 6, GameState.imageFloorAlt);
			GameBoard.setCellImage(9, 6, GameState.imageFloor);

			GameState.boardGrid[5][8] = 0;
			GameBoard.setCellImage(8, 5, GameState.imageWall);
			GameBoard.setCellImage(7, 5, GameState.imageEdgeA);
			GameBoard.setCellImage(9, 5, GameState.imageWall);
			
			GameState.boardGrid[4][8] = 0;
			GameBoard.setCellImage(8, 4, GameState.imageWall);
			GameBoard.setCellImage(7, 4, GameState.imageEdgeA);
			GameBoard.setCellImage(9, 4, GameState.imageWall);

			GameState.boardGrid[3][8] = 0;
			GameBoard.setCellImage(8, 3, GameState.imageWall);
			GameBoard.setCellImage(8, 2, GameState.imageWall);
			GameBoard.setCellImage(9, 2, GameState.imageWall);
			GameBoard.setCellImage(9, 3, GameState.imageWall);
			
			GameState.boardGrid[3][7] = 0;
			GameBoard.setCellImage(7, 3, GameState.imageEdgeA);
			GameBoard.setCellImage(7, 2, GameState.imageEdgeA);
			break;
			
		case 1901:
		case 2001:
			// Fields: box index, its previous Y, the previously selected index and that box's
			// state tag. A stored Y of 0 or below skips the shift, and an index below 0 means no
			// box was selected.
			int slidBox = moveEntries[0][2];
			int fromY = moveEntries[0][3];
			int lastIndex = moveEntries[0][4];
			int lastStateTag = moveEntries[0][5];
			
			int currentY = GameBoard.boxList.get(slidBox).getPositionY();
			if (fromY > 0) {
				GameBoard.boxList.get(slidBox).shiftVertically(fromY - currentY, true, true);
			}
			
			GameState.lastSelectedIndex = lastIndex;
			if (lastIndex >= 0) {
 				GameBoard.boxList.get(lastIndex).setStateTag(lastStateTag);
 			}
			break;

		case 2201:
		case 2301:
		case 2101:
		case 5101:
		case 4701:
		case 6301:
		case 5201:
		case 4801:
		case 6401:
		case 6501:
			int taggedBox = moveEntries[0][2];
			int oldStateTag = moveEntries[0][3];
	
			GameBoard.boxList.get(taggedBox).setStateTag(oldStateTag);			
			break;
			
		case 2501:
		case 2601:
				
			// Fields 2 to 5 hold the old values of row 8, columns 3 to 6 (i 2 maps to column 3, i
			// 5 to column 6); 0 means that cell was not changed.
			for (int i = 2; i <= 5; ++i) {
				if (moveEntries[0][i] > 0) {
					GameState.boardGrid[8][i - 2 + 3] = moveEntries[0][i];
				}
			}
			
			int[][] lowerPartOfMap = new int[3][8];
			
			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 8; ++j) {
					lowerPartOfMap[i][j] = GameState.boardGrid[7 + i][1 + j];
				}
			}

			// Recomputes the icons from rows 7 to 9, columns 1 to 8, then redraws only six cells
			// of row 8, at x 2 to 7.
			int[][] lowerPartTrans = AppUtils.computeCellIcons(lowerPartOfMap, 3, 8, false);
			
			for (int i = 0; i < 1; ++i) {
				for (int j = 0; j < 6; ++j) {
					GameBoard.setCellImage((2 + j), 8, lowerPartTrans[i][j]);
				}
			}
			
			break;
		
		case 2701:
		case 2801:
		case 2901:
			for (int i = 0; i < GameBoard.boxList.size(); ++i) {
				// Boxes hidden by the move being undone carry tag -1 - moveCount, e.g. -4 when
				// moveCount is 3; this works because moveCount is decremented only after the
				// switch.
				if (GameBoard.boxList.get(i).getStateTag() == (-1 - moveCount)) {
					int transX = GameBoard.boxList.get(i).getPosXAtTransform();
					int transY = GameBoard.boxList.get(i).getPosYAtTransform();
					int cellVal = GameBoard.boxList.get(i).getCellValueAtTransform();

					if (cellVal == 1 || cellVal == 3) {
						GameState.boardGrid[transY][transX] = cellVal;
						GameBoard.setCellImage(transX, transY, GameState.floorTile);
					} else if (cellVal == 2 || cellVal == 4) {
						GameState.boardGrid[transY][transX] = cellVal;
						GameBoard.setCellImage(transX, transY, GameState.redTile);
					}	
					
					GameBoard.boxList.get(i).setVisibility(View.VISIBLE);
					GameBoard.boxList.get(i).setStateTag(0);
				}
			}
			break;
			
		case 3101:
		case 3201:
		case 3301:
		case 3401:
			int movedBox = moveEntries[0][2];
			int boxTravelX = moveEntries[0][3];
			int boxTravelY = moveEntries[0][4];
			
			// A move runs along one axis, so only one offset is non-zero, and negating it sends
			// the box back.
			if (boxTravelX != 0) {
				GameBoard.boxList.get(movedBox).shiftHorizontally(0 -boxTravelX, true, true);
			} else if (boxTravelY != 0) {
				GameBoard.boxList.get(movedBox).shiftVertically(0 - boxTravelY, true, true);
			}
			break;

		case 3501:
		case 3502:
		case 3503:
			if (priorMove == 3502 || priorMove == 3503) {
				for (int i = 0; i < GameBoard.boxList.size(); ++i) {
					if (GameBoard.boxList.get(i).getStateTag() == (-1 - moveCount)) {
						int transX = GameBoard.boxList.get(i).getPosXAtTransform();
						int transY = GameBoard.boxList.get(i).getPosYAtTransform();
						int cellVal = GameBoard.boxList.get(i).getCellValueAtTransform();

						if (cellVal == 1 || cellVal == 3) {
							GameState.boardGrid[transY][transX] = cellVal;
							GameBoard.setCellImage(transX, transY, GameState.floorTile);
						} else if (cellVal == 2 || cellVal == 4) {
							GameState.boardGrid[transY][transX] = cellVal;
							GameBoard.setCellImage(transX, transY, GameState.redTile);
						}	
					
						GameBoard.boxList.get(i).setVisibility(View.VISIBLE);
						GameBoard.boxList.get(i).setStateTag(0);
					}
				}
			}
			
			if (priorMove == 3501 || priorMove == 3503) {
				movedBox = moveEntries[0][2];
				boxTravelX = moveEntries[0][3];
				boxTravelY = moveEntries[0][4];
			
				if (boxTravelX != 0) {
					GameBoard.boxList.get(movedBox).shiftHorizontally(0 - boxTravelX, true, true);
				} else if (boxTravelY != 0) {
					GameBoard.boxList.get(movedBox).shiftVertically(0 - boxTravelY, true, true);
				}
			}
			break;

		case 3701:
		case 3801:
		case 3901:
		case 4001:
			int packedBoxes = moveEntries[0][2];
			int packedX = moveEntries[0][3];
			int packedY = moveEntries[0][4];
			int base = moveEntries[0][5];

			// Each of the three fields holds several numbers as digits in the given base, least
			// significant first, e.g. base 16 with boxes 0x21 restores box 1 and then box 2; the
			// loop stops once all three are 0, so a last group of box 0 at (0,0) is not placed.
			while (packedX > 0 || packedY > 0 || packedBoxes > 0) {
				int boxIndex = packedBoxes % base;
				int boxX = packedX % base;
				int boxY = packedY % base;

				packedX /= base;
				packedY /= base;
				packedBoxes /= base;

				GameBoard.boxList.get(boxIndex).placeAt(boxX, boxY, true);
			}
			break;

		case 4101:
		case 4201:

			long boxDigits = pulledBoxes[0];
			long xDigits = pulledFromX[0];
			long yDigits = pulledFromY[0];
			// Same digit decoding as above, except the digits come from the long arrays and only
			// the base is taken from the record.
			base = moveEntries[0][5];

			while (boxDigits > 0 || xDigits > 0 || yDigits > 0) {
				int boxIndex = (int) (boxDigits % base);
				int boxX = (int) (xDigits % base);
				int boxY = (int) (yDigits % base);

				boxDigits /= base;
				xDigits /= base;
				yDigits /= base;

				GameBoard.boxList.get(boxIndex).placeAt(boxX, boxY, true);
			}

			// Shift the pull records by 1 move backwards
		
			for (int i = 0; i < queueCapacity - 1; ++i) {
				pulledBoxes[i] = pulledBoxes[i + 1];
				pulledFromX[i] = pulledFromX[i + 1];
				pulledFromY[i] = pulledFromY[i + 1];
			}
			break;

		case 5801:
		case 5901:
			int remoteBox = moveEntries[0][2];
	
			// Restores the grid cell this box had at its transform and shows the box again; cell
			// values other than 1 to 4 leave the grid and its image unchanged.
			int transX = GameBoard.boxList.get(remoteBox).getPosXAtTransform();
			int transY = GameBoard.boxList.get(remoteBox).getPosYAtTransform();
			int cellVal = GameBoard.boxList.get(remoteBox).getCellValueAtTransform();

			if (cellVal == 1 || cellVal == 3) {
				GameState.boardGrid[transY][transX] = cellVal;
				GameBoard.setCellImage(transX, transY, GameState.floorTile);
			} else if (cellVal == 2 || cellVal == 4) {
				GameState.boardGrid[transY][transX] = cellVal;
				GameBoard.setCellImage(transX, transY, GameState.redTile);
			}	
					
			GameBoard.boxList.get(remoteBox).setVisibility(View.VISIBLE);
			GameBoard.boxList.get(remoteBox).setStateTag(0);
			break;
		}

		int j;
		// Shift move operations by 1 move backwards
		for (j = 0; j < queueCapacity - 1; ++j) {
			moveEntries[j] = moveEntries[j + 1].clone();
		}

		--moveCount;

		// Clears only the highest-indexed pending flag that is set, one per undo.
		for (j = GameState.pendingCount - 1; j >= 0; --j) {
			if (GameState.pendingFlags[j]) {
				GameState.pendingFlags[j] = false;
				break;
			}
		}
	}

	static void clearMoves() {
		// For these levels the records are discarded without undoing anything; for every other
		// level each move is undone, newest first, until the queue is empty.
		if (GameState.gameLevel == 27 || GameState.gameLevel == 28 || GameState.gameLevel == 29 || GameState.gameLevel == 35 || GameState.gameLevel == 58 || GameState.gameLevel == 59) {
			int i;

			for (i = 0; i < moveCount; ++i) {
				moveEntries[i] = new int[entryLength];
			}
			moveCount = 0;
			
			for (i = 0; i < GameState.pendingCount; ++i) {
				GameState.pendingFlags[i] = false;
			}
		} else {
			while (moveCount > 0) {
				undoLastMove();
			}
		}
	}
}
