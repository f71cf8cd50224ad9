/*
 * Turns a tap on a board cell into a player move, then runs the current level's scripted triggers
 * against the result. tryMove walks the player cell by cell along one row or column and pushes any
 * box one cell ahead. If the player stepped at least once, it reads trigger rows from
 * GameState.actions, and the game level chooses a private helper that rewrites GameState.grid,
 * redraws tiles and pushes an undo record onto MoveQueue. The static fields hold the state of a
 * single tap: the start cell, the first pushed box and whether the board changed. tryMove resets
 * them first, the helpers read them, and tryMove finally copies them into the GameState history
 * arrays. The helpers depend on that state, so they only make sense when called from inside
 * tryMove.
 */
package lanberex.jbox;

import android.view.View;
import android.view.animation.TranslateAnimation;

public final class MoveController {
    /**
     * Outcome of the latest tap, one of the GameState.MoveResult values. It starts as FAILED and
     * becomes MOVED on the first player step. Any push sets PUSHED, which overrides MOVED. A tap
     * on the player's own cell gives CANCELLED. The value picks the sound played at the end of
     * tryMove.
     */
    static int moveResult;
    /**
     * Set true by every helper that writes a MoveQueue record and reset at the start of each tap.
     * tryMove uses it to decide whether to save a history slot, and stores it in
     * historyChanged[0].
     */
    static boolean boardChanged;
    /**
     * Player column and row before this tap, captured before any step. Triggers 102 and 103 read
     * them to tell where the move began, and closeRow uses them to tag the player's start cell.
     */
    static int startX = 0;
    static int startY = 0;
    /**
     * Index in GameBoard.boxList of the first box pushed during this tap, or -1 when nothing was
     * pushed. Most triggers test it for -1 before they touch boxList.
     */
    static int selectedIndex = -1;
    /**
     * Cell the first pushed box occupied at the moment of its push. The player has not yet moved
     * at that point, so it is one step ahead of the player's cell then. selectedY has the same
     * role for the row.
     */
    static int selectedX = 0;
    static int selectedY = 0;

    /**
     * Level 16 gate at grid row 11, column 6; only action index 0 does anything. Trigger 202
     * passes state 0 to set the cell to 1 (walkable by tryMove) and state 1 to set it to 0
     * (blocking). Each call site checks the current gate value first, so a tap cannot toggle the
     * gate twice in a row. Grid arrays are indexed [row][column], while the GameBoard drawing
     * calls take (column, row), hence [11][6] against (6, 11).
     */
    private static void toggleGate(int action, int state) {
        switch (action) {
            case 0:
                if (GameState.soundEnabled) {
                    GameState.soundPool.play(GameState.soundTap,
                                             GameState.soundVolume,
                                             GameState.soundVolume, 1, 0, 1f);
                }

                // Read before the write so the undo record can restore the gate's previous value.
                int oldValue = GameState.grid[11][6];
                if (state == 0) {
                    // The cells directly above (row 10) and below (row 12) are redrawn as well, so
                    // their edges match the new state of the gate cell.
                    GameState.grid[11][6] = 1;
                    GameBoard.setCellAnimated(6, 11, GameState.floorTile);
                    GameBoard.setCellImage(6, 10, GameState.tileBZ);
                    GameBoard.setCellImage(6, 12, GameState.tileCG);
                } else if (state == 1) {
                    // A value of 0 is what tryMove's path scan rejects, so the player can no
                    // longer cross row 11 in column 6.
                    GameState.grid[11][6] = 0;
                    GameBoard.setCellAnimated(6, 11, GameState.tileCm);
                    GameBoard.setCellImage(6, 10, GameState.tileCm);
                    GameBoard.setCellImage(6, 12, GameState.tileCB);
                }
                //记录动作状态以供回退
                MoveQueue.pushMove(new int[]{
                    GameState.gameLevel, 1, state, oldValue, 0, 0});
                // Only reached for action index 0, so actionDone[action] always marks slot 0 here.
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            default:
                break;
        }
    }

    //被推动的块沿推动方向尽量移动，并记录位移
    private static void applyPush(int action, int pusher, int block) {
        // Makes a second box follow the first pushed box in the same direction, for no more cells
        // than that box travelled. Only action index 0 acts. pusher is the index of the pushed box
        // and block is the index of the follower. Trigger 601 calls this with pusher set to
        // selectedIndex.
        switch (action) {
            case 0:
                int count = 0;
                int delta = 0;
                int n = 0;
                int shiftX = 0;
                int shiftY = 0;

                // px and py give the pusher's cell at the time of its first push, while pusherX
                // and pusherY give where it is now. Their difference is the distance and direction
                // the follower may travel.
                int px = selectedX;
                int py = selectedY;
                int pusherX = GameBoard.boxList.get(pusher).getPositionX();
                int pusherY = GameBoard.boxList.get(pusher).getPositionY();
                int blockX = GameBoard.boxList.get(block).getPositionX();
                int blockY = GameBoard.boxList.get(block).getPositionY();

                // Horizontal case: same row, different column. Example: selectedX 3 and pusherX 5
                // give delta = 2 / 2 = 1 and count 2, so the follower tries up to two cells to the
                // right. When the pusher has not moved, neither branch runs and nothing is
                // recorded.
                if ((pusherY == py) && (pusherX != px)) {
                    delta = ( (pusherX - px) / Math.abs(pusherX - px));
                    count = Math.abs(pusherX - px);
                    for (n = 1; n <= count; n++) {
                      //循环判断推拉的时候每个块是否都可以移动
                        if (GameState.grid[blockY][ (blockX + (n * delta))] == 1) {
                            // A value-1 cell lets the follower continue past it. A value-2 cell
                            // (next branch) takes the follower onto it and stops there. Any other
                            // value stops it before that cell.
                            shiftX += delta;
                        } else if (GameState.grid[blockY][ (blockX + (n * delta))] == 2) {
                            //判断可以移动的最大长度
                            shiftX += delta;
                            break;
                        } else {
                            break;
                        }
                    }
                    //移动块
                    if (shiftX != 0) {
                        // Uses the same true,true flags that tryMove passes when the player pushes
                        // a box.
                        GameBoard.boxList.get(block).shiftHorizontally(shiftX, true, true);
                    }
                } else if ((pusherX == px) && (pusherY != py)) {
                    // Vertical case, the mirror of the horizontal one: delta is +1 or -1 along the
                    // rows, and count is how many rows the pusher travelled.
                    delta = ( (pusherY - py) / Math.abs(pusherY - py));
                    count = Math.abs(pusherY - py);
                    for (n = 1; n <= count; n++) {

                        if (GameState.grid[ (blockY + (n * delta))][blockX] == 1) {

                            shiftY += delta;
                        } else if (GameState.grid[ (blockY + (n * delta))][blockX] == 2) {
                            shiftY += delta;
                            break;
                        } else {

                            break;
                        }
                    }
                    // shiftX stays 0 on this path, so only a vertical shift can be recorded here.
                    if (shiftY != 0) {
                        GameBoard.boxList.get(block).shiftVertically(shiftY, true, true);
                    }
                }

                //状态改变，加入最近MoveQueue
                if ( (shiftX != 0) || (shiftY != 0)) {
                    // The record stores the follower's index and the signed offsets it moved. Only
                    // one of shiftX and shiftY can be non-zero.
                    MoveQueue.pushMove(new int[]{
                        GameState.gameLevel, 1, block, shiftX, shiftY, 0});
                    boardChanged = true;
                    // actionDone is set only when the follower actually moved. dispatchAction
                    // reads this flag right after the call to decide whether to mark the queue.
                    GameState.actionDone[action] = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Level 35 routes both of its trigger rows through here. Action 0 runs the follow-push, and
     * action 1 clears matched boxes with the given mode. Each branch first clears its actionDone
     * slot, so the flag afterwards reflects only this call. When the step succeeds, a fixed value
     * is written into MoveQueue.moveEntries row 0.
     */
    private static void dispatchAction(int action, int pusher, int block, int mode) {
        switch (action) {
            case 0:
                GameState.actionDone[action] = false;
                applyPush(action, pusher, block);
                if (GameState.actionDone[0]) {
                    // Written only when applyPush moved the follower, which is the only case where
                    // it sets actionDone[0].
                    MoveQueue.moveEntries[0][0] = 0x23;
                }
                break;
            case 1:
                // clearMatchedBlocks is called with index 1, and it handles both index 0 and index
                // 1.
                GameState.actionDone[action] = false;
                clearMatchedBlocks(action, mode);
                if (GameState.actionDone[0] && GameState.actionDone[1]) {
                    // Needs both slots set: the follow-push (from this tap or an earlier one) and
                    // the clearing that just ran.
                    MoveQueue.moveEntries[0][1] = 0x3;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Level 19/20 slide: a box moves straight up its column as far as it can, stopping at row minY
     * at the latest. Only action index 0 acts. canSlide comes from trigger 301's check. When it is
     * false, only a record is pushed. lastIndex and lastStateTag are copied into the record
     * unchanged.
     */
    private static void slideBlock(int action, int index, int minY, boolean canSlide,
                                   int lastIndex, int lastStateTag) {
        switch (action) {

            //斜坡能够移动，准备移动时
            case 0:
                // boxX and boxY give the box's current cell, read once and used for both the scan
                // and the undo record.
                int boxX = GameBoard.boxList.get(index).getPositionX();
                int boxY = GameBoard.boxList.get(index).getPositionY();

                if (canSlide) {
                    // The celebration plays only when the sliding box is not the one pushed during
                    // this tap.
                    if (selectedIndex != index) {
                        //庆祝动画
                        GameBoard.showConfetti();
                    }

                    //向上查找能滑到的最远位置
                    for (int n = boxY - 1; n >= minY; n--) {
                        //遇到不是1或2的格子，则停在它的下一格
                        if ( (GameState.grid[n][boxX] != 1) && (GameState.grid[n][boxX] != 2)) {
                            // Example: box at row 8, minY 3, rows 7 and 6 walkable and row 5 a 0
                            // cell. The loop passes n = 7 and 6 and stops at n = 5, so minY
                            // becomes 6. If every row down to minY is 1 or 2, minY keeps its
                            // passed value and the box reaches that row.
                            minY = n + 1;
                            break;
                        }
                    }

                    //y轴滑动位置
                    int contentY = (minY - boxY);
                    // contentY is zero or negative, because the slide only goes to lower row
                    // numbers. In the example above it is 6 - 8 = -2.
                    BoxView targetBox = GameBoard.boxList.get(index);
                    int currentY = targetBox.positionY;
                    int targetYPos = targetBox.positionY + contentY;

                    //从原位置移除块的值
                    GameState.grid[currentY][targetBox.positionX] = (
                        GameState.grid[currentY][targetBox.positionX] - 2);

                    //在目标位置加上块的值
                    GameState.grid[targetYPos][targetBox.positionX] =
                        (GameState.grid[targetYPos][targetBox.positionX] + 2);

                    // 50 ms for each cell travelled; a two-cell slide lasts 100 ms.
                    int animDuration = 50 * Math.abs(contentY);

                    // The Y shift in pixels is cellSize times the signed row count, so a negative
                    // count moves the view up the screen.
                    TranslateAnimation translateAnim = new TranslateAnimation(
                        0.0f, 0.0f, 0.0f, (GameState.cellSize * contentY));

                    translateAnim.setDuration(animDuration);
                    translateAnim.setRepeatCount(0);
                    // These view fields and the shared animatingCount counter are set before the
                    // runner is posted, so they are already in place when the handler runs it.
                    targetBox.animationState = 2;
                    BoxView.animatingCount += 1;
                    targetBox.targetY = contentY;

                    //将动画加入Handler线程
                    BoxView.uiHandler.post(new BoxView.AnimationRunner(targetBox, targetBox,
                        translateAnim));

                    // The sound depends on whether the slid box is the one the player pushed this
                    // tap or a different box.
                    if (GameState.soundEnabled) {
                        if (selectedIndex == index) {
                            GameState.soundPool.play(GameState.soundSelfMove,
                                                     GameState.soundVolume,
                                                     GameState.soundVolume, 1, 0, 1f);
                        } else {
                            GameState.soundPool.play(GameState.soundOtherMove,
                                                     GameState.soundVolume,
                                                     GameState.soundVolume, 1, 0, 1f);
                        }
                    }

                    //记录块滑动前的Y坐标，被推动的块记录推动后的Y坐标
                    int fromY = boxY;
                    // For the pushed box, fromY takes selectedY, the row tryMove recorded at its
                    // first push this tap, instead of the row it slid from.
                    if (selectedIndex == index) {
                      fromY = selectedY;
                    }

                    MoveQueue.pushMove(new int[]{
                        GameState.gameLevel, 1, index, fromY, lastIndex, lastStateTag});
                } else {
                    // When the box cannot slide, an entry is still recorded, with 0 in the fromY
                    // slot and the same lastIndex and lastStateTag.
                    MoveQueue.pushMove(new int[]{GameState.gameLevel, 1, index, 0, lastIndex, lastStateTag});
                }

                // lastSelectedIndex outlives this tap. Trigger 301 reads it on a later tap as
                // lastIndex when no box is pushed then.
                if (selectedIndex >= 0) {
                    GameState.lastSelectedIndex = selectedIndex;
                }

                // Set on both branches, because a record was pushed either way.
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            default:
                break;
        }
    }

    /**
     * Gives the box pushed this tap state tag 1 when value is true, otherwise 0, and records its
     * old tag so it can be undone. Only action index 0 acts. It reads boxList at selectedIndex, so
     * it needs selectedIndex >= 0, which trigger 401 checks before calling.
     */
    private static void setSelectedState(int action, boolean value) {

        int state;
        switch (action) {
            case 0:
                //获得选中块的状态tag
                state = GameBoard.boxList.get(selectedIndex).getStateTag();

                //匹配则状态置为1，否则置为0
                if (value) {
                    // Tag 1 marks a pushed box that, per trigger 401, stopped on a cell shared
                    // with an entry of GameBoard.boxes of the same border colour.
                    GameBoard.boxList.get(selectedIndex).setStateTag(1);
                } else {
                    GameBoard.boxList.get(selectedIndex).setStateTag(0);
                }
                // The record stores the tag from before the change, read just above.
                MoveQueue.pushMove(new int[]{GameState.gameLevel, 1, selectedIndex, state, 0, 0});
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            default:
                break;
        }
    }

    //尝试移动所选方格,返回值为是否记录了本次移动
    public static boolean tryMove(int cellIndex) {
        //确定触摸点的行列
        int newX = cellIndex % GameState.gridColumns;
        int newY = cellIndex / GameState.gridColumns;

        //初始化方格位置
        int gridX = GameBoard.playerBox.getPositionX();
        // gridX and gridY track the player's position during the walk. Each step updates them
        // together with playerBox.
        int gridY = GameBoard.playerBox.getPositionY();

        // Reset on every tap, because the trigger helpers and the history save below read these
        // fields as describing this tap only.
        boardChanged = false;
        startX = gridX;
        startY = gridY;
        selectedIndex = -1;
        selectedX = 0;
        selectedY = 0;

        // FAILED remains when the target is a 0 cell, lies on neither the player's row nor column,
        // or the first step is blocked.
        moveResult = GameState.MoveResult.FAILED;
        // Set only in the two step branches. Pushing without a player step leaves it 0, and the
        // trigger and history code below is then skipped.
        int isChange = 0;

        // A 0 target is never entered, so such a tap ends as FAILED.
        if (GameState.grid[newY][newX] != 0) {
            // A tap on the player's own cell only cancels. It changes nothing and plays the cancel
            // sound.
            if ( (gridX == newX) && (gridY == newY)) {
                moveResult = GameState.MoveResult.CANCELLED;
            } else if (gridX == newX) {
                // The flag starts true and becomes false as soon as a 0 cell lies between the
                // player and the target. The move is attempted only when the whole path has no 0
                // cell.
                boolean pathClear = true;

                // The scan runs from the cell after the player up to and including the target.
                // Example: player at row 2 and target at row 5 checks rows 3, 4 and 5. One 0 cell
                // anywhere on that line rejects the whole tap, even where a box would have stopped
                // earlier.
                if (newY > gridY) {
                    for (int i = gridY + 1; i <= newY; i++) {
                        if (GameState.grid[i][gridX] == 0) {
                            pathClear = false;
                            break;
                        }
                    }
                } else {
                    for (int i = gridY - 1; i >= newY; i--) {
                        if (GameState.grid[i][gridX] == 0) {
                            pathClear = false;
                            break;
                        }
                    }
                }
              //如图格子可以移动
                if (pathClear) {
                    int direction = 0;

                    // The walk continues while each step or push succeeds. A failed step or push
                    // sets this false and ends the loop, even short of the target.
                    boolean movedOneBox = true;

                    //y轴上下
                    if (newY > gridY) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }

                    // The player may stop before newY. moveResult then still shows how far the
                    // walk got (MOVED or PUSHED).
                    while ( (gridY != newY) && (movedOneBox)) {
                        //如果下一格的值是1或者2则主角移动一格
                        if ( (GameState.grid[gridY + direction][gridX] == 1) ||
                            (GameState.grid[gridY + direction][gridX] == 2)) {

                            // The player is shifted with false,false, while pushed boxes use
                            // true,true.
                            GameBoard.playerBox.shiftVertically(direction,false,false);

                            //记录为普通移动
                            if (moveResult == GameState.MoveResult.FAILED) {
                                // Only upgrades from FAILED, so a push earlier in the same walk
                                // keeps PUSHED.
                                moveResult = GameState.MoveResult.MOVED;
                            }
                            // The player's presence is stored as +4 on a cell value. Example: a
                            // value-1 cell becomes 5 while the player stands on it and returns to
                            // 1 when the player leaves.
                            isChange = 1;
                            //根据方向改变值
                            GameState.grid[gridY][gridX] = (GameState.grid[gridY][gridX] - 4);
                            //根据方向改变值
                            GameState.grid[gridY + direction][gridX] =
                                (GameState.grid[gridY + direction][gridX] + 4);

                            // Keeps the local row in step with playerBox, so the next loop
                            // iteration tests the following cell.
                            gridY += direction;
                        } else if ( (GameState.grid[gridY + direction][gridX] == 3) ||
                                   (GameState.grid[gridY + direction][gridX] == 4)) {

                          //推拉方块，如果在两格处没有1或者2则不移动
                            if ( (GameState.grid[gridY + direction * 2][gridX] == 1) ||
                                (GameState.grid[gridY + direction * 2][gridX] == 2)) {

                                // 找到这个位置的索引
                                int idx = 0;
                                // Linear search for the box at the cell directly ahead. It stops
                                // at the first box whose position matches that cell.
                                for (; idx < GameBoard.boxList.size(); idx++) {

                                    if ( (GameBoard.boxList.get(idx).getPositionX() == gridX) &&
                                        (GameBoard.boxList.get(idx).getPositionY() ==
                                        gridY + direction)) {
                                        break;
                                    }
                                }
                                //推动该块
                                GameBoard.boxList.get(idx).shiftVertically(direction, true, true);
                                // PUSHED overrides MOVED, even if the player walked before
                                // reaching the box.
                                moveResult = GameState.MoveResult.PUSHED;
                                //记录第一个被推动的块
                                if (selectedIndex < 0) {
                                    selectedIndex = idx;
                                    // These coordinates come from the player's cell plus one step,
                                    // taken before the player advances, so they name the cell the
                                    // box stood on when pushed. Later pushes in the same walk
                                    // leave them unchanged.
                                    selectedX = gridX;
                                    selectedY = (gridY + direction);
                                }
                                // The player does not advance in this iteration. The loop tests
                                // the same cell ahead again on the next pass.
                                movedOneBox = true;
                            } else {
                                // A box with no value-1 or value-2 cell behind it blocks the walk.
                                movedOneBox = false;
                            }
                        } else {
                            // Any other value ahead, including 0, ends the walk.
                            movedOneBox = false;
                        }
                    }
                }
            } else if (gridY == newY) {
                // Horizontal walk, mirroring the vertical one with the roles of column and row
                // swapped. It is tried only when the target is on the player's row.
                boolean pathClear = true;

                if (newX > gridX) {
                    for (int i = gridX + 1; i <= newX; i++) {
                        if (GameState.grid[gridY][i] == 0) {
                            pathClear = false;
                            break;
                        }
                    }
                } else {
                    for (int i = gridX - 1; i >= newX; i--) {
                        if (GameState.grid[gridY][i] == 0) {
                            pathClear = false;
                            break;
                        }
                    }
                }

                if (pathClear) {
                    int direction = 0;

                    boolean movedOneBox = true;

                    if (newX > gridX) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }

                    // Same loop rule as the vertical walk: it stops at newX or at the first
                    // blocked step or push.
                    while ( (gridX != newX) && (movedOneBox)) {
                        if ( (GameState.grid[gridY][ (gridX + direction)] == 1) ||
                            (GameState.grid[gridY][gridX + direction] == 2)) {

                            // Same flags and moveResult handling as the vertical step.
                            GameBoard.playerBox.shiftHorizontally(direction,false,false);

                            //记录为普通移动
                            if (moveResult == GameState.MoveResult.FAILED) {
                                moveResult = GameState.MoveResult.MOVED;
                            }
                            isChange = 1;
                            // Moves the +4 player marker from the old cell to the new one in the
                            // same row.
                            GameState.grid[gridY][gridX] = (GameState.grid[gridY][gridX] - 4);
                            GameState.grid[gridY][ (gridX + direction)] = (GameState.grid[gridY][ (
                                gridX + direction)] + 4);

                            // Advancing gridX makes the next iteration look one more cell along
                            // the row.
                            gridX += direction;
                        } else if ( (GameState.grid[gridY][gridX + direction] == 3) ||
                                   (GameState.grid[gridY][ (gridX + direction)] == 4)) {

                            // A box can be pushed only when the cell two steps ahead has value 1
                            // or 2.
                            if ( (GameState.grid[gridY][gridX + direction * 2] == 1) ||
                                (GameState.grid[gridY][ (gridX + direction * 2)] == 2)) {


                                int n = 0;
                                // Finds the first box standing at the cell directly to the side of
                                // the player in the walking direction.
                                for (; n < GameBoard.boxList.size(); n++) {

                                    if ( (GameBoard.boxList.get(n).getPositionX() ==
                                          gridX + direction) &&
                                        (GameBoard.boxList.get(n).getPositionY() == gridY)) {
                                        break;
                                    }
                                }
                                //推动该块
                                GameBoard.boxList.get(n).shiftHorizontally(direction, true, true);
                                moveResult = GameState.MoveResult.PUSHED;
                                // Only the first pushed box of the tap is recorded. Its cell is
                                // one column ahead of the player at that moment.
                                if (selectedIndex < 0) {
                                    selectedIndex = n;
                                    selectedX = (gridX + direction);
                                    selectedY = gridY;
                                }

                                // The player does not move in this iteration. The next pass
                                // re-tests the cell ahead.
                                movedOneBox = true;
                            } else {
                                movedOneBox = false;
                            }
                        } else {
                            movedOneBox = false;
                        }
                    }
                }
            }
        }

        //根据本次结果播放音效
        if (GameState.soundEnabled) {
            // Any exception from playing the sound is swallowed, so the trigger processing below
            // still runs.
            try {
                // A push plays at half volume and a plain move at a quarter. Example: with
                // soundVolume 0.8, a push plays at 0.4 and a move at 0.2. Blocked and cancel
                // sounds use full volume.
                if (moveResult == GameState.MoveResult.PUSHED) {
                    GameState.soundPool.play(GameState.soundPush,
                                             GameState.soundVolume / 2.0f,
                                             GameState.soundVolume / 2.0f, 1, 0, 1f);
                } else if (moveResult == GameState.MoveResult.MOVED) {
                    // MOVED means the player stepped at least once and pushed nothing.
                    GameState.soundPool.play(GameState.soundSmallMove,
                                             GameState.soundVolume / 4.0f,
                                             GameState.soundVolume / 4.0f, 1, 0, 1f);
                } else if (moveResult == GameState.MoveResult.FAILED) {
                    GameState.soundPool.play(GameState.soundBlocked,
                                             GameState.soundVolume,
                                             GameState.soundVolume, 1, 0, 1f);
                } else if (moveResult == GameState.MoveResult.CANCELLED) {
                    GameState.soundPool.play(GameState.soundCancel,
                                             GameState.soundVolume,
                                             GameState.soundVolume, 1, 0, 1f);
                }
            } catch (Exception e) {
                // The empty handler lets tryMove go on to triggers and history even when no sound
                // plays.
                ;
            }
        }

        //本次动作移动了格子，检查关卡的触发条件并执行对应动作
        if (isChange != 0) {
            // The count of actions comes from the current pack and slot, but each row is read from
            // GameState.actions by its loop index n. The action index n is also what the helpers
            // use to pick their case.
            int actionCount = GameState.actionCounts[GameState.currentPack][GameState.currentLevel];

            // A count of zero or less skips the trigger loop. The history save below still depends
            // on selectedIndex and boardChanged.
            if (actionCount > 0) {
                for (int n = 0; n < actionCount; n++) {

                    int actionType = GameState.actions[n][0];
                    int actionSub = GameState.actions[n][1];
                    // The row's type and subtype combine into one key. Example: type 2 and subtype
                    // 3 give 203. Within each key, the game level then picks which helper runs,
                    // and the loop index n is passed as the action index.
                    int typeKey = actionType * 100 + actionSub;
                    switch (typeKey) {
                        case 101:
                            {
                                int box_x1 = GameState.actions[n][2];
                                int box_y1 = GameState.actions[n][3];
                                int box_x2 = GameState.actions[n][4];
                                int box_y2 = GameState.actions[n][5];

                                // Fires when the player's current cell equals the row's first
                                // coordinate pair and playerBox's lastX and lastY equal the second
                                // pair.
                                boolean isSwitchOn = (GameBoard.playerBox.positionX == box_x1 &&
                                                      GameBoard.playerBox.positionY == box_y1 &&
                                                      GameBoard.playerBox.lastX == box_x2
                                                      && GameBoard.playerBox.lastY == box_y2);
                                // Only level 10 reacts. applyTrapAction advances through its steps
                                // by index n, and steps 1 and 2 require the earlier steps to be
                                // done.
                                if (isSwitchOn) {
                                    switch (GameState.gameLevel) {
                                        case 10:
                                            applyTrapAction(n);
                                            break;
                                    }
                                }
                            }
                        break;
                        case 102:
                            {
                                int x1 = GameState.actions[n][2];
                                int x2 = GameState.actions[n][4];
                                int y2 = GameState.actions[n][5];

                                // Compares columns only: the current column must equal x1 and
                                // playerBox.lastX must equal x2. The row condition comes from the
                                // start row below.
                                boolean isSwitchOn = (GameBoard.playerBox.positionX == x1 &&
                                                      GameBoard.playerBox.lastX == x2);
                                // The extra test makes the player's row before this tap (startY)
                                // equal column 5 of the trigger row.
                                if (isSwitchOn && (y2 == startY)) {
                                    switch (GameState.gameLevel) {
                                        case 10:
                                            applyTrapAction(n);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 103:
                            {
                                int y1 = GameState.actions[n][3];
                                int x1 = GameState.actions[n][4];
                                int x2 = GameState.actions[n][5];

                                // Fires when the player crosses row y1 going down during this tap
                                // and ends within columns x1 to x2. Example: y1 4, start row 3,
                                // end row 6, column inside the range.
                                int currentX = GameBoard.playerBox.getPositionX();
                                // startY <= y1 together with the new row > y1 makes the trigger
                                // fire only on a downward crossing, never when the player was
                                // already below.
                                boolean isSwitchOn = (GameBoard.playerBox.getPositionY() > y1 && startY <= y1 &&
                                                      currentX >= x1 && currentX <= x2);

                                if (isSwitchOn) {
                                    switch (GameState.gameLevel) {
                                        case 25:
                                            closeRow(n,y1);
                                            break;
                                        case 26:
                                            closeRow(n,y1);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 201:
                            {
                                int startIdx = GameState.actions[n][2];
                                int endIdx = GameState.actions[n][3];

                                boolean allOnHole = true;
                                // All boxes from startIdx to endIdx inclusive must report
                                // getOnHole. If startIdx is greater than endIdx, the loop does not
                                // run and the check passes.
                                for (int i = startIdx; i <= endIdx; i++) {
                                    if (!GameBoard.boxList.get(i).getOnHole()) {
                                        allOnHole = false;
                                    }
                                }
                                // Level 15 only, trigger row 0. The actionDone guard below makes
                                // the change happen once.
                                if (allOnHole) {
                                    switch (GameState.gameLevel) {
                                        case 15:
                                            switch (n) {
                                                case 0:
                                                    // Prevents the four cells from being reopened and
                                                    // re-recorded on later taps after the change has
                                                    // happened.
                                                    if (!GameState.actionDone[0]) {
                                                        if (GameState.soundEnabled)
                                                            GameState.soundPool.play(GameState.
                                                                soundTap, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
                                                        // Sets grid rows 7 and 8 in columns 5 and 6 to value
                                                        // 1 and redraws those cells. Grid indexes are
                                                        // [row][column], while drawing calls take (column,
                                                        // row).
                                                        GameState.grid[7][5] = 1;
                                                        GameBoard.setCellAnimated(5, 7,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(4, 7,
                                                            GameState.tileCK);
                                                        GameState.grid[7][6] = 1;
                                                        GameBoard.setCellImage(6, 7,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(7, 7,
                                                            GameState.tileCv);
                                                        GameState.grid[8][5] = 1;
                                                        GameBoard.setCellImage(5, 8,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(4, 8,
                                                            GameState.tileCf);
                                                        GameState.grid[8][6] = 1;
                                                        GameBoard.setCellAnimated(6, 8,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(7, 8,
                                                            GameState.tileBW);
                                                        // The record has no payload beyond the level and
                                                        // step number.
                                                        MoveQueue.pushMove(new int[] {
                                                            GameState.gameLevel, 1, 0, 0, 0, 0});
                                                        boardChanged = true;
                                                        GameState.actionDone[n] = true;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                    }
                                }
                            }
                            break;

                        case 202:
                            {
                                // Column 4 of the row is not read. Trigger cell is (triggerX,
                                // triggerY) and gate cell is (x1, y1), with columns 5 and 6
                                // holding the gate.
                                int triggerX = GameState.actions[n][2];
                                int triggerY = GameState.actions[n][3];
                                int x1 = GameState.actions[n][5];
                                int y1 = GameState.actions[n][6];
                                // Trigger cell value 4 with gate cell 0 gives state 0. Trigger
                                // cell not 4 with gate cell 1 gives state 1. The first branch only
                                // runs when the gate is 0 and the second only when it is 1, so the
                                // gate changes at most once per tap.
                                if (GameState.grid[triggerY][triggerX] == 4 &&
                                    GameState.grid[y1][x1] == 0) {
                                    switch (GameState.gameLevel) {
                                        case 16:
                                            toggleGate(n, 0);
                                            break;
                                    }
                                }

                                // Checked after the first branch, so it sees any grid write that
                                // branch made.
                                if (GameState.grid[triggerY][triggerX] != 4 &&
                                    GameState.grid[y1][x1] == 1) {
                                    switch (GameState.gameLevel) {
                                        case 16:
                                            toggleGate(n, 1);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 203:
                            {
                                // Five cells must all hold value 4: (x11, y1), (x12, y1), (x1,
                                // y2), (x2, y2) and the midpoint. The midpoint uses integer
                                // division. Example: x11 3, x12 5, y1 2, y2 6 give (4, 4).
                                int x11 = GameState.actions[n][2];
                                int x12 = GameState.actions[n][3];
                                int y1 = GameState.actions[n][4];
                                int x1 = GameState.actions[n][5];
                                int x2 = GameState.actions[n][6];
                                int y2 = GameState.actions[n][7];

                                if ((GameState.grid[y1][x11] == 4) && (GameState.grid[y1][x12] == 4) &&
                                    (GameState.grid[y2][x1] == 4) && (GameState.grid[y2][x2] == 4) &&
                                    (GameState.grid[ (y1 + y2) / 2][ (x11 + x12) / 2] == 4)) {

                                    switch (GameState.gameLevel) {
                                        case 17:
                                            switch (n) {
                                                case 0:
                                                    // Level 17, row 0, once only: column 8 from row 3 to
                                                    // row 6 and cell (7, 3) become value 1, with
                                                    // surrounding tiles redrawn.
                                                    if (!GameState.actionDone[0]) {
                                                        if (GameState.soundEnabled)
                                                            GameState.soundPool.play(GameState.
                                                                soundTap, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
                                                        // The row-major grid index [6][8] matches the
                                                        // drawing call at column 8, row 6.
                                                        GameState.grid[6][8] = 1;
                                                        GameBoard.setCellAnimated(8, 6,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(7, 6,
                                                            GameState.tileCh);
                                                        GameBoard.setCellImage(9, 6,
                                                            GameState.tileBW);
                                                        GameState.grid[5][8] = 1;
                                                        GameBoard.setCellImage(8, 5,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(7, 5,
                                                            GameState.tileCm);
                                                        GameBoard.setCellImage(9, 5,
                                                            GameState.tileCi);
                                                        GameState.grid[4][8] = 1;
                                                        GameBoard.setCellImage(8, 4,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(7, 4,
                                                            GameState.tileCA);
                                                        GameBoard.setCellImage(9, 4,
                                                            GameState.tileCi);
                                                        GameState.grid[3][8] = 1;
                                                        GameBoard.setCellImage(8, 3,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(8, 2,
                                                            GameState.tileCb);
                                                        GameBoard.setCellImage(9, 2,
                                                            GameState.tileBX);
                                                        GameBoard.setCellImage(9, 3,
                                                            GameState.tileCi);
                                                        GameState.grid[3][7] = 1;
                                                        GameBoard.setCellImage(7, 3,
                                                            GameState.floorTile);
                                                        GameBoard.setCellImage(7, 2,
                                                            GameState.tileBW);
                                                        // The record has no payload beyond the level and
                                                        // step number.
                                                        MoveQueue.pushMove(new int[] {
                                                            GameState.gameLevel, 1, 0, 0, 0, 0});
                                                        boardChanged = true;
                                                        GameState.actionDone[n] = true;
                                                    }
                                                    break;
                                            }
                                    }
                                }
                            }
                            break;

                        case 301:
                            {
                                // lastStateTag defaults to 0 when no box is remembered from a
                                // previous slide.
                                int lastStateTag = 0;
                                boolean isFinished = false;
                                int actionY = GameState.actions[n][5];
                                // lastIndex comes from a slideBlock call on an earlier tap. It is
                                // -1 or stale only according to what slideBlock last stored there.
                                int lastIndex = GameState.lastSelectedIndex;

                                if (lastIndex >= 0) {
                                    lastStateTag = GameBoard.boxList.get(lastIndex).
                                                    getStateTag();
                                }

                                int idx = lastIndex;
                                // A box pushed this tap takes priority over the remembered one.
                                // Its tag becomes 1 when its column still equals selectedX, which
                                // is true after a vertical push and false after a horizontal one.
                                if (selectedIndex >= 0) {
                                    idx = selectedIndex;
                                    // Example: a box pushed from column 4 along its column stays
                                    // at column 4 and gets tag 1. Pushed sideways to column 5, it
                                    // gets tag 0.
                                    if (GameBoard.boxList.get(idx).getPositionX() == selectedX) {
                                        GameBoard.boxList.get(idx).setStateTag(1);
                                    } else {
                                        GameBoard.boxList.get(idx).setStateTag(0);
                                    }
                                }

                                // The slide can go ahead only for a tag-1 box that has a walkable
                                // cell (1 or 2) directly above it and sits below row actionY.
                                if (idx >= 0 && GameBoard.boxList.get(idx).getStateTag() == 1) {
                                    int x11 = GameBoard.boxList.get(idx).getPositionX();
                                    int y1 = GameBoard.boxList.get(idx).getPositionY();
                                    // y1 - 1 is the row above. The y1 > actionY test leaves at
                                    // least one row between the box and the stop row.
                                    if ( ( (GameState.grid[y1 - 1][x11] == 1) ||
                                          (GameState.grid[y1 - 1][x11] == 2)) &&
                                        y1 > actionY) {
                                        isFinished = true;
                                    }
                                }

                                // slideBlock also runs when a box was pushed but cannot slide, so
                                // that case still gets its record. With no push and no slide
                                // nothing happens.
                                if (idx >= 0 && (selectedIndex >= 0 || isFinished)) {
                                    switch (GameState.gameLevel) {
                                        case 19:
                                            slideBlock(n, idx, actionY, isFinished, lastIndex, lastStateTag);
                                            break;
                                        case 20:
                                            slideBlock(n, idx, actionY, isFinished, lastIndex, lastStateTag);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 401:
                            // Needs a box pushed this tap. Without one, the trigger does nothing.
                            if (selectedIndex >= 0) {
                                boolean isFinished = false;
                                //被推动的块是否停在同色的洞上
                                if (GameBoard.boxList.get(selectedIndex).getOnHole()) {
                                    // The pushed box's cell and border colour are compared with
                                    // every entry of GameBoard.boxes, a separate array from
                                    // boxList.
                                    int boxX = GameBoard.boxList.get(selectedIndex).
                                                    getPositionX();
                                    int boxY = GameBoard.boxList.get(selectedIndex).
                                                    getPositionY();
                                    int matchColor = GameBoard.boxList.get(selectedIndex).
                                                     getBorderColor();
                                    // isFinished becomes true at the first entry with the same
                                    // column, row and border colour, and the scan stops there.
                                    for (int i = 0; i < GameBoard.boxes.length; i++) {
                                        if ( (GameBoard.boxes[i].getPositionX() == boxX) &&
                                            (GameBoard.boxes[i].getPositionY() == boxY) &&
                                            (GameBoard.boxes[i].getBorderColor() == matchColor)) {
                                            isFinished = true;
                                            break;
                                        }
                                    }
                                }

                                // Every listed level makes the same call. Any level not listed
                                // ignores this trigger.
                                switch (GameState.gameLevel) {
                                    case 21:
                                         setSelectedState(n,isFinished);
                                        break;
                                    case 22:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 23:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 47:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 48:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 51:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 52:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 63:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 64:
                                        setSelectedState(n,isFinished);
                                        break;
                                    case 65:
                                        setSelectedState(n,isFinished);
                                        break;
                                }

                            }

                            break;

                        case 501:
                        case 502:
                            {
                                // Marks every pair of boxes that touch along a side with tag -1,
                                // ready for clearMatchedBlocks. Boxes that only touch diagonally
                                // do not pair.
                                boolean isFinished = false;

                                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                                    for (int j = i + 1; j < GameBoard.boxList.size(); j++) {
                                        int x10 = GameBoard.boxList.get(i).getPositionX();
                                        int y10 = GameBoard.boxList.get(i).getPositionY();
                                        int x20 = GameBoard.boxList.get(j).getPositionX();
                                        int y20 = GameBoard.boxList.get(j).getPositionY();

                                        // Tags of -1 and above can pair, so a box already marked
                                        // -1 can pair again. Cleared boxes carry tags below -1 and
                                        // are skipped. Example: boxes at (3, 4) and (3, 5) are in
                                        // the same column one row apart and both get -1.
                                        if (GameBoard.boxList.get(i).getStateTag() >= -1 &&
                                            GameBoard.boxList.get(j).getStateTag() >= -1 &&
                                            ( (x10 == x20 && (y10 == y20 + 1 || y10 == y20 - 1)) ||
                                             (y10 == y20 && (x10 == x20 + 1 || x10 == x20 - 1)))) {
                                            // The tags are written at once, while the double loop
                                            // is still running. Later pairs see the updated tags,
                                            // which still pass the >= -1 test.
                                            GameBoard.boxList.get(i).setStateTag(-1);
                                            GameBoard.boxList.get(j).setStateTag(-1);
                                            isFinished = true;
                                        }
                                    }
                                }

                                // One touching pair is enough. The row's subtype (1 or 2) is
                                // passed on as the clearing mode.
                                if (isFinished) {
                                    switch (GameState.gameLevel) {
                                        case 27:
                                            clearMatchedBlocks(n,actionSub);
                                            break;
                                        case 28:
                                            clearMatchedBlocks(n,actionSub);
                                            break;
                                        case 29:
                                            clearMatchedBlocks(n,actionSub);
                                            break;
                                        case 35:
                                            // Level 35 goes through dispatchAction with
                                            // placeholder indices 0 and 0. For row index 1 this
                                            // reaches the clearing step.
                                            dispatchAction(n,0,0,actionSub);
                                            break;

                                    }
                                }
                            }
                            break;

                        case 503:
                            {
                                boolean isFinished = false;
                                // The pushed box must have stopped where getOnHole reports true.
                                // It is then tagged -1 before the removal.
                                if (selectedIndex >= 0 &&
                                    GameBoard.boxList.get(selectedIndex).getOnHole()) {
                                    GameBoard.boxList.get(selectedIndex).setStateTag(-1);
                                    isFinished = true;
                                }

                                // Levels 58 and 59 remove the box. On other levels the tag stays
                                // -1.
                                if (isFinished) {
                                    switch (GameState.gameLevel) {
                                        case 58:
                                            removeSelected(n);
                                            break;
                                        case 59:
                                            removeSelected(n);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 601:
                            {
                                int idx = GameState.actions[n][2];
                                // The follower is the box whose list index is idx below the pushed
                                // box's. Example: idx 3 and selectedIndex 5 give follower index 2.
                                int idxX = selectedIndex - idx;

                                // The && evaluates selectedIndex >= idx first, so boxList is read
                                // only when that comparison holds.
                                boolean isFinished = selectedIndex >= idx &&
                                                     !GameBoard.boxList.get(idxX).getOnHole();
                                if (isFinished) {
                                    switch (GameState.gameLevel) {
                                        case 31:
                                            applyPush(n,selectedIndex, idxX);
                                            break;
                                        case 32:
                                            applyPush(n,selectedIndex, idxX);
                                            break;
                                        case 33:
                                            applyPush(n,selectedIndex, idxX);
                                            break;
                                        case 34:
                                            applyPush(n,selectedIndex, idxX);
                                            break;
                                        case 35:
                                            // Level 35 sends both box indices and the row's
                                            // subtype through dispatchAction.
                                            dispatchAction(n,selectedIndex, idxX,actionSub);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 701:
                            {
                                // x and y stay 0 when no box was pushed. isFinished then stays
                                // false and no helper runs.
                                boolean isFinished = false;
                                int x = 0;
                                int y = 0;
                                if (selectedIndex >= 0) {
                                    x = GameBoard.boxList.get(selectedIndex).getPositionX();
                                    y = GameBoard.boxList.get(selectedIndex).getPositionY();
                                    for (int i = 0; i < GameBoard.boxList.size(); i++) {
                                        int _x = GameBoard.boxList.get(i).getPositionX();
                                        int _y = GameBoard.boxList.get(i).getPositionY();
                                        // A box qualifies if it lies within two cells of the
                                        // pushed box on both axes, excluding the four cells where
                                        // both distances are 2. Example: with the pushed box at
                                        // (5, 5), a box at (7, 6) qualifies and one at (7, 7) does
                                        // not.
                                        if (_x >= x - 2 && _x <= x + 2 &&
                                            _y >= y - 2 && _y <= y + 2 &&
                                            i != selectedIndex &&
                                            (Math.abs(_x - x) < 2 || Math.abs(_y - y) < 2)) {


                                            // Tag 1 marks the boxes the scatter helper will move.
                                            // The pushed box itself always gets 0, since it fails
                                            // the i != selectedIndex test.
                                            GameBoard.boxList.get(i).setStateTag(1);
                                            isFinished = true;
                                        } else {
                                            // Tags on all other boxes are reset to 0, so tags left
                                            // over from earlier taps are cleared.
                                            GameBoard.boxList.get(i).setStateTag(0);
                                        }
                                    }
                                }

                                if (isFinished) {
                                    switch (GameState.gameLevel) {
                                        case 37:
                                            scatterBlocks(n, x, y);
                                            break;
                                        case 38:
                                            scatterBlocks(n, x, y);
                                            break;
                                        case 39:
                                            scatterBlocks(n, x, y);
                                            break;
                                        case 40:
                                            scatterBlocks(n, x, y);
                                            break;
                                    }
                                }
                            }
                            break;

                        case 801:
                            {
                                // Same neighbour selection as trigger 701. Here the tagged boxes
                                // are pulled toward the pushed box instead of away from it.
                                boolean isFinished = false;
                                int x = 0;
                                int y = 0;
                                if (selectedIndex >= 0) {
                                    x = GameBoard.boxList.get(selectedIndex).getPositionX();
                                    y = GameBoard.boxList.get(selectedIndex).getPositionY();
                                    for (int i = 0; i < GameBoard.boxList.size(); i++) {
                                        int _x = GameBoard.boxList.get(i).getPositionX();
                                        int _y = GameBoard.boxList.get(i).getPositionY();
                                        // The same 5-by-5 window minus its four corners and minus
                                        // the pushed box.
                                        if (_x >= x - 2 && _x <= x + 2 &&
                                            _y >= y - 2 && _y <= y + 2 &&
                                            i != selectedIndex &&
                                            (Math.abs(_x - x) < 2 || Math.abs(_y - y) < 2)) {
                                            GameBoard.boxList.get(i).setStateTag(1);
                                            isFinished = true;
                                        } else {
                                            GameBoard.boxList.get(i).setStateTag(0);
                                        }
                                    }
                                }

                                if (isFinished) {
                                    // Only levels 41 and 42 pull. On other levels the tags stay
                                    // set.
                                    switch (GameState.gameLevel) {
                                        case 41:
                                            pullBlocksTowards(n,x, y);
                                            break;
                                        case 42:
                                            pullBlocksTowards(n,x, y);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                }

            }
            // Reached only after at least one player step. A history slot is saved when a box was
            // pushed or a helper recorded a change.
            if ( (selectedIndex >= 0) || boardChanged) {
                // Shifts every history array one slot toward the end, dropping the last slot, so
                // that slot 0 can take this tap.
                for (int i = GameState.historySize - 1; i > 0; i--) {
                    GameState.historyX[i] = GameState.historyX[i - 1];
                    GameState.historyY[i] = GameState.historyY[i - 1];
                    GameState.historySelected[i] = GameState.historySelected[i - 1];
                    GameState.historySelX[i] = GameState.historySelX[i - 1];
                    GameState.historySelY[i] = GameState.historySelY[i - 1];
                    GameState.historyChanged[i] = GameState.historyChanged[i - 1];
                }
                GameState.historyX[0] = 0;
                GameState.historyY[0] = 0;
                GameState.historySelected[0] = -1;
                GameState.historySelX[0] = 0;
                GameState.historySelY[0] = 0;
                GameState.historyChanged[0] = false;


                // Slot 0 receives the player's start cell, the first pushed box and its cell, and
                // whether a helper changed the board.
                GameState.historyX[0] = startX;
                GameState.historyY[0] = startY;
                GameState.historySelected[0] = selectedIndex;
                GameState.historySelX[0] = selectedX;
                GameState.historySelY[0] = selectedY;
                GameState.historyChanged[0] = boardChanged;
                // undoCount grows with each saved slot but stops at historySize, the number of
                // slots the arrays keep.
                if (GameState.undoCount < GameState.historySize) {
                    GameState.undoCount++;
                }
                // True tells the caller a history slot was written for this tap.
                return true;
            }
        }
        // Reached for failed, cancelled or plain walking taps.
        return false;
    }

    /**
     * Level 10 trap with three steps chosen by the trigger row index. Each step turns more cells
     * to 0, redraws neighbours and records its step number (1, 2 or 3) in the entry's second
     * field. Steps 1 and 2 require all earlier steps done and their own step not yet done.
     */
    private static void applyTrapAction(int action) {
        switch (action) {
            case 0:
                if (GameState.soundEnabled) {
                    GameState.soundPool.play(GameState.soundTap,
                                             GameState.soundVolume,
                                             GameState.soundVolume, 1, 0, 1f);
                }
                // Cell (7, 4) becomes blocking. The cells above and below are redrawn to match.
                GameState.grid[4][7] = 0;
                GameBoard.setCellAnimated(7, 4, GameState.tileCm);
                GameBoard.setCellImage(7, 3, GameState.tileBY);
                GameBoard.setCellImage(7, 5, GameState.tileCm);
                MoveQueue.pushMove(new int[] {GameState.gameLevel, 1, 0, 0, 0, 0});
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            case 1:
                // Step 1 requires step 0 done and runs at most once.
                if (GameState.actionDone[0] && !GameState.actionDone[1]) {
                    if (GameState.soundEnabled) {
                        GameState.soundPool.play(GameState.soundTap,
                                                 GameState.soundVolume,
                                                 GameState.soundVolume, 1, 0, 1f);
                    }
                    GameState.grid[4][8] = 0;
                    GameBoard.setCellAnimated(8, 4, GameState.tileCb);
                    GameBoard.setCellImage(7, 4, GameState.tileCj);
                    GameBoard.setCellImage(7, 3, GameState.tileBX);
                    GameBoard.setCellImage(8, 3, GameState.tileAX);
                    GameBoard.setCellImage(9, 3, GameState.tileAX);
                    GameBoard.setCellImage(9, 4, GameState.tileCb);
                    // The step number 2 in the second field separates this record from those of
                    // steps 0 and 2.
                    MoveQueue.pushMove(new int[] {GameState.gameLevel, 2, 0, 0, 0, 0});
                    boardChanged = true;
                    GameState.actionDone[action] = true;
                }
                break;
            case 2:
                // Step 2 requires steps 0 and 1 done and runs at most once.
                if (GameState.actionDone[0] && GameState.actionDone[1] && !GameState.actionDone[2]) {
                    if (GameState.soundEnabled) {
                        GameState.soundPool.play(GameState.soundTap,
                                                 GameState.soundVolume,
                                                 GameState.soundVolume, 1, 0, 1f);
                    }
                    GameState.grid[5][8] = 0;
                    GameBoard.setCellImage(7, 5, GameState.tileCj);
                    GameBoard.setCellImage(7, 4, GameState.tileCi);
                    // Cell (9, 5) is also blocked only when its value is exactly 1. Any other
                    // value keeps it, and the neighbouring tiles are drawn differently.
                    if (GameState.grid[5][9] == 1) {
                        GameBoard.setCellAnimated(8, 5, GameState.tileCb);
                        GameBoard.setCellImage(8, 4, GameState.tileAX);
                        GameState.grid[5][9] = 0;
                        GameBoard.setCellImage(9, 5, GameState.tileCb);
                        GameBoard.setCellImage(9, 4, GameState.tileAX);
                        GameBoard.setCellImage(10, 4, GameState.tileAX);
                        GameBoard.setCellImage(10, 5, GameState.tileBX);
                    } else {
                        GameBoard.setCellAnimated(8, 5, GameState.tileCf);
                        GameBoard.setCellImage(8, 4, GameState.tileCg);
                    }
                    // The step number 3 marks the last record of the trap.
                    MoveQueue.pushMove(new int[] {GameState.gameLevel, 3, 0, 0, 0, 0});
                    boardChanged = true;
                    GameState.actionDone[action] = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Levels 25/26: closes the walkable cells in columns 3 to 6 of row rowY, redraws the row and
     * records which columns closed. Only action index 0 acts. Trigger 103 calls it after the
     * player crosses that row going down.
     */
    private static void closeRow(int action, int rowY) {
        switch (action) {
            case 0:
                if (GameState.soundEnabled) {
                    GameState.soundPool.play(GameState.soundTap, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
                }

                // Record layout: level, step 1, then one slot for each of columns 3 to 6 at
                // indexes 2 to 5. Unset slots stay 0 for columns that were not closed.
                int[] recordInput = new int[6];
                recordInput[0] = GameState.gameLevel;
                recordInput[1] = 1;

                // Only cells with value exactly 1 close. Cells with 2 or any other value are left
                // alone and keep a 0 slot.
                for (int col = 3; col <= 6; col++) {
                    if (GameState.grid[rowY][col] == 1) {
                        GameState.grid[rowY][col] = 0;
                        if (startX == col && startY == rowY) {
                            // Column c goes to slot c - 3 + 2; column 4 uses slot 3. The slot gets
                            // 5 for the player's start cell, 3 for the first pushed box's cell and
                            // 1 otherwise.
                            recordInput[col - 3 + 2] = 5;
                        } else if (selectedX == col && selectedY == rowY) {
                            recordInput[col - 3 + 2] = 3;
                        } else {
                            recordInput[col - 3 + 2] = 1;
                        }
                    }
                }

                // The region copies grid rows rowY - 1 to rowY + 1 and columns 1 to 8, so rowY
                // must be at least 1 and the grid must reach column 8 and row rowY + 1.
                int[][] region = new int[3][8];
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 8; j++) {
                        region[i][j] = GameState.grid[rowY - 1 + i][j + 1];
                    }
                }

                // The icons are computed from the updated grid values just copied into region.
                int[][] rowTiles = AppUtils.computeCellIcons(region, 3, 8, false);

                // Only the column is compared with the player. The drawn row is rowY in every
                // case.
                int playerX = GameBoard.playerBox.getPositionX();

                // Only the first row of the block is drawn, at screen columns 2 to 7
                // of row rowY.
                for (int i = 0; i <= 0; i++) {
                    for (int j = 0; j < 6; j++) {
                        // The player's column is drawn with the animated call, and the other
                        // columns with the plain one.
                        if (playerX == j + 2) {
                            GameBoard.setCellAnimated(j + 2, rowY + i, rowTiles[i][j]);
                        } else {
                            GameBoard.setCellImage(j + 2, rowY + i, rowTiles[i][j]);
                        }
                    }
                }
                // The record is pushed after the grid and tiles are updated.
                MoveQueue.pushMove(recordInput);
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            default:
                break;
        }
    }

    //状态为1的块向远离中心的方向移动一格，共检查三轮
    private static void scatterBlocks(int action, int centerX, int centerY) {

        // index, packedX and packedY collect one base-17 digit for each moved box, in move order,
        // so the first moved box is the most significant digit.
        int index = 0;
        // The base goes into the record's last field along with the packed values.
        int base = 17;
        int packedX = 0;
        int packedY = 0;

        switch (action) {
            case 0:
                // The flash marks the centre cell, the pushed box's position, before any box
                // moves.
                GameBoard.flashCell(centerX, centerY);

                int maxDistance;

                // First of three identical passes. Each pass visits every box still tagged 1 in
                // list order.
                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                    if (GameBoard.boxList.get(i).getStateTag() == 1) {
                        int posX = GameBoard.boxList.get(i).getPositionX();
                        int posY = GameBoard.boxList.get(i).getPositionY();
                        // A box moves only to a cell strictly farther from the centre than its
                        // current squared distance.
                        maxDistance = (centerX - posX) * (centerX - posX) + (centerY - posY) * (centerY - posY);
                        boolean hasSelected = false;
                        int bestX = 0;
                        int bestY = 0; //check the 9 cells around the box

                        // The outer loop runs over columns and the inner loop over rows. A
                        // candidate must have value 1 or 2. A diagonal candidate also needs both
                        // side cells, in the box's own column and row, to be 1 or 2. Example:
                        // centre (5, 5), box (6, 5): (7, 4) at distance 5 is found before (7, 6)
                        // at distance 5, so it wins the tie.
                        for (int n = posX - 1; n <= posX + 1; n++) {
                            for (int m = posY - 1; m <= posY + 1; m++) {
                                //斜向移动时两侧的格子也必须可通过
                                if ( (GameState.grid[m][n] == 1 || GameState.grid[m][n] == 2) &&
                                    (n == posX || m == posY || (GameState.grid[m][posX] == 1 ||
                                    GameState.grid[m][posX] == 2) &&
                                    (GameState.grid[posY][n] == 1 || GameState.grid[posY][n] == 2))) {
                                    int next_dist = (centerX - n) * (centerX - n) + (centerY - m) * (centerY - m);
                                    // Strictly greater, so of equally distant cells the first
                                    // found is kept.
                                    if (next_dist > maxDistance) {
                                        maxDistance = next_dist;
                                        bestX = n;
                                        bestY = m;
                                        hasSelected = true;
                                    }
                                }
                            }
                        }
                        if (hasSelected) {
                            // Setting the tag to 0 keeps the box out of the later passes. A box
                            // that found no farther cell keeps tag 1 and is tried again in the
                            // next pass.
                            GameBoard.boxList.get(i).animateTo(bestX, bestY);
                            GameBoard.boxList.get(i).setStateTag(0);
                            //把移动的块编码进记录，防止溢出
                            if (packedX < 119304647 && packedY < 119304647) {
                                // Example: boxes 2 then 5, moved from (3, 4) and (6, 1), give
                                // index = 2·17 + 5 = 39, packedX = 3·17 + 6 = 57 and packedY = 4·17 + 1
                                // = 69.
                                index = index * base + i;
                                // Digits come back out from the least significant end by repeated
                                // division by 17, so the last moved box is read first. Once either
                                // packed value reaches the limit in the check, later boxes still
                                // move but are no longer encoded.
                                packedX = packedX * base + posX;
                                packedY = packedY * base + posY;
                            }
                        }
                    }
                }

                // Second pass, same scan and encoding rule, for boxes still tagged 1.
                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                    if (GameBoard.boxList.get(i).getStateTag() == 1) {
                        int posX = GameBoard.boxList.get(i).getPositionX();
                        int posY = GameBoard.boxList.get(i).getPositionY();
                        maxDistance = (centerX - posX) * (centerX - posX) + (centerY - posY) * (centerY - posY);
                        boolean hasSelected = false;
                        int bestX = 0;
                        int bestY = 0; //check the 9 cells around the box
                        for (int n = posX - 1; n <= posX + 1; n++) {
                            for (int m = posY - 1; m <= posY + 1; m++) {
                                if ( (GameState.grid[m][n] == 1 || GameState.grid[m][n] == 2) &&
                                    (n == posX || m == posY || (GameState.grid[m][posX] == 1 ||
                                    GameState.grid[m][posX] == 2) &&
                                    (GameState.grid[posY][n] == 1 || GameState.grid[posY][n] == 2))) {
                                    int next_dist = (centerX - n) * (centerX - n) + (centerY - m) * (centerY - m);
                                    if (next_dist > maxDistance) {
                                        maxDistance = next_dist;
                                        bestX = n;
                                        bestY = m;
                                        hasSelected = true;
                                    }
                                }
                            }
                        }
                        if (hasSelected) {
                            GameBoard.boxList.get(i).animateTo(bestX, bestY);
                            GameBoard.boxList.get(i).setStateTag(0);
                            if (packedX < 119304647 && packedY < 119304647) {
                                index = index * base + i;
                                packedX = packedX * base + posX;
                                packedY = packedY * base + posY;
                            }
                        }
                    }
                }

                // Third and last pass. Any box still tagged 1 after it keeps tag 1 and is not
                // moved.
                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                    if (GameBoard.boxList.get(i).getStateTag() == 1) {
                        int posX = GameBoard.boxList.get(i).getPositionX();
                        int posY = GameBoard.boxList.get(i).getPositionY();
                        maxDistance = (centerX - posX) * (centerX - posX) + (centerY - posY) * (centerY - posY);
                        boolean hasSelected = false;
                        int bestX = 0;
                        int bestY = 0; //check the 9 cells around the box
                        for (int n = posX - 1; n <= posX + 1; n++) {
                            for (int m = posY - 1; m <= posY + 1; m++) {
                                if ( (GameState.grid[m][n] == 1 || GameState.grid[m][n] == 2) &&
                                    (n == posX || m == posY || (GameState.grid[m][posX] == 1 ||
                                    GameState.grid[m][posX] == 2) &&
                                    (GameState.grid[posY][n] == 1 || GameState.grid[posY][n] == 2))) {
                                    int next_dist = (centerX - n) * (centerX - n) + (centerY - m) * (centerY - m);
                                    if (next_dist > maxDistance) {
                                        maxDistance = next_dist;
                                        bestX = n;
                                        bestY = m;
                                        hasSelected = true;
                                    }
                                }
                            }
                        }
                        if (hasSelected) {
                            GameBoard.boxList.get(i).animateTo(bestX, bestY);
                            GameBoard.boxList.get(i).setStateTag(0);
                            if (packedX < 119304647 && packedY < 119304647) {
                                index = index * base + i;
                                packedX = packedX * base + posX;
                                packedY = packedY * base + posY;
                            }
                        }
                    }
                }
                // One record for the whole scatter, with box indices, original columns and
                // original rows packed in base 17. It is pushed even when no box moved, and then
                // all three values are 0.
                MoveQueue.pushMove(new int[] {GameState.gameLevel, 1, index, packedX, packedY, base});
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            default:
                break;
        }
    }

    /**
     * Levels 58/59: removes the box pushed this tap from play. Only action index 0 acts. Trigger
     * 503 has already tagged it -1 and checked it is on a hole.
     */
    private static void removeSelected(int action) {
        switch (action) {
            case 0:
                if (GameState.soundEnabled) {
                    GameState.soundPool.play(GameState.soundTap, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
                }
                // The box's cell is read before any change, because the grid cell and the tile to
                // redraw depend on it.
                int leftTopX = GameBoard.boxList.get(selectedIndex).getPositionX();
                int leftTopY = GameBoard.boxList.get(selectedIndex).getPositionY();
                // The fixed value 2 is stored on the box, whatever the cell held.
                GameBoard.boxList.get(selectedIndex).setCellValueAtTransform(2);
                // The cell becomes 0, which tryMove's path scan rejects.
                GameState.grid[leftTopY][leftTopX] = 0;
                GameBoard.setCellAnimated(leftTopX, leftTopY, GameState.tileCt);
                GameBoard.boxList.get(selectedIndex).setVisibility(View.INVISIBLE);
                // Tag -2 replaces the -1 set by trigger 503, so trigger 501/502's >= -1 test no
                // longer picks this box.
                GameBoard.boxList.get(selectedIndex).setStateTag(-2);
                GameBoard.boxList.get(selectedIndex).saveTransformPosition();

                // The record stores the removed box's index.
                MoveQueue.pushMove(new int[] {
                    GameState.gameLevel, 1, selectedIndex, 0, 0, 0});
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            default:
                break;
        }
    }

    //消除所有状态为-1的块，并记录到MoveQueue以便撤销
    private static void clearMatchedBlocks(int actionIndex , int mode) {
        int leftTopX;
        int leftTopY;
        // Both action indexes 0 and 1 run the same clearing. Level 35 uses index 1 through
        // dispatchAction, and levels 27 to 29 use the trigger row index.
        switch (actionIndex) {
            case 0:
            case 1:
                if (GameState.soundEnabled) {
                    GameState.soundPool.play(GameState.soundTap, GameState.soundVolume, GameState.soundVolume, 1, 0, 1f);
                }
                // Every box tagged -1 is cleared in one call, which can be several pairs marked by
                // trigger 501/502.
                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                    if (GameBoard.boxList.get(i).getStateTag() == -1) {

                        //leftTopX为方格的列，leftTopY为方格的行
                        leftTopX = GameBoard.boxList.get(i).getPositionX();
                        leftTopY = GameBoard.boxList.get(i).getPositionY();
                        // For the box pushed this tap, 2 is stored when it is on a hole and 1
                        // otherwise, and its cell is redrawn with animation. Other boxes store the
                        // grid value under them and are redrawn without animation.
                        if (i == selectedIndex) {

                            //判断块是否在洞上
                            if (GameBoard.boxList.get(i).getOnHole()) {
                                GameBoard.boxList.get(i).setCellValueAtTransform(2);
                            } else {
                                GameBoard.boxList.get(i).setCellValueAtTransform(1);
                            }
                            GameState.grid[leftTopY][leftTopX] = 0;
                            GameBoard.setCellAnimated(leftTopX, leftTopY, GameState.tileCt);
                        } else {
                            // Saved before the cell is set to 0, so the prior value is not lost.
                            GameBoard.boxList.get(i).setCellValueAtTransform(GameState.grid[leftTopY][leftTopX]);
                            GameState.grid[leftTopY][leftTopX] = 0;
                            GameBoard.setCellImage(leftTopX, leftTopY, GameState.tileCt);
                        }
                        // Hiding happens for every cleared box, whatever the mode.
                        GameBoard.boxList.get(i).setVisibility(View.INVISIBLE);

                        // Modes other than 1 and 2 leave the tag at -1.
                        switch (mode) {
                            case 1:
                                // The tag records the queue position. Example: moveCount 7 gives
                                // -9. The count is read before the record below is pushed.
                                GameBoard.boxList.get(i).setStateTag(-2 - MoveQueue.moveCount);
                                break;
                            case 2:
                                // In mode 2 the offset depends on actionDone[0]: -1 - moveCount
                                // when it is set, else -2 - moveCount.
                                if (GameState.actionDone[0]) {
                                    GameBoard.boxList.get(i).setStateTag(-1 - MoveQueue.moveCount);
                                } else {
                                    GameBoard.boxList.get(i).setStateTag(-2 - MoveQueue.moveCount);
                                }
                                break;
                        }
                        GameBoard.boxList.get(i).saveTransformPosition();
                    }
                }

                //将结果置入MoveQueue，以后撤销
                switch (mode) {
                    // Mode 1 always pushes a step-1 record.
                    case 1:
                        MoveQueue.pushMove(new int[]{GameState.gameLevel, 1, 0, 0, 0, 0});
                        break;
                    case 2:
                        // Mode 2 pushes a step-2 record only when actionDone[0] is false.
                        // Otherwise no record is added here.
                        if (!GameState.actionDone[0]) {
                            MoveQueue.pushMove(new int[]{GameState.gameLevel, 2, 0, 0, 0, 0});
                        }
                        break;

                }
                // Set even in mode 2 when no record was pushed, so tryMove still saves a history
                // slot.
                boardChanged = true;
                GameState.actionDone[actionIndex] = true;
                break;
            default:
                break;
        }
    }

    //状态为1的块向中心方向移动一格，共检查三轮
    private static void pullBlocksTowards(int action, int centerX, int centerY) {

        // long values with base 43 allow more digits than scatterBlocks' int base-17 packing.
        long index = 0;
        // Unlike scatterBlocks, the base is the only packed-related value in the queue record. The
        // three packed values go to the pull arrays.
        int base = 43;
        long packedX = 0;
        long packedY = 0;

        switch (action) {
            case 0:

                // The bounce plays at the centre cell before any box moves.
                GameBoard.playBounce(centerX, centerY);

                //all blocks with state tag 1 move one cell towards the center
                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                    // First of three passes. Each moves every box still tagged 1 at most one cell
                    // closer to the centre.
                    if (GameBoard.boxList.get(i).getStateTag() == 1) {
                        boolean hasSelected = false;
                        final int a_x = GameBoard.boxList.get(i).getPositionX();
                        final int a_y = GameBoard.boxList.get(i).getPositionY();

                        // A box moves only to a cell strictly nearer than its current squared
                        // distance. Example: centre (5, 5) and box (7, 7) start at 8.
                        int nearestDist = (centerX - a_x) * (centerX - a_x) + (centerY - a_y) * (centerY - a_y);
                        int near_x = 0;
                        int near_y = 0; //check the 9 cells around the box

                        // Same neighbour rules as scatterBlocks: value 1 or 2, and both side cells
                        // walkable for a diagonal. In the example above, (6, 6) at distance 2 is
                        // found before (6, 7) and (7, 6) at distance 5, and it wins.
                        for (int x = a_x - 1; x <= a_x + 1; x++)
                            for (int y = a_y - 1; y <= a_y + 1; y++)
                                if ( (GameState.grid[y][x] == 1 || GameState.grid[y][x] == 2) &&
                                    (x == a_x || y == a_y || (GameState.grid[y][a_x] == 1 ||
                                    GameState.grid[y][a_x] == 2) &&
                                    (GameState.grid[a_y][x] == 1 || GameState.grid[a_y][x] == 2))) {
                                    int dist = (centerX - x) * (centerX - x) +
                                               (centerY - y) * (centerY - y);
                                    // Strictly less, so of equally near cells the first in
                                    // column-then-row order is kept.
                                    if (dist < nearestDist) {
                                        nearestDist = dist;
                                        near_x = x;
                                        near_y = y;
                                        hasSelected = true;
                                    }
                                }
                        // The tag drops to 0 after the move, so later passes skip this box. Boxes
                        // with no nearer cell keep tag 1 and are retried.
                        if (hasSelected) {
                            GameBoard.boxList.get(i).animateTo(near_x, near_y);
                            GameBoard.boxList.get(i).setStateTag(0);
                            //把移动的块编码进记录，防止溢出
                            if ( (packedX < 209622091746699450L &&
                                  packedY < 209622091746699450L)) {
                                // One base-43 digit for each moved box, first moved most
                                // significant. Encoding stops once either packed value reaches the
                                // limit in the check, though boxes still move.
                                index = index * base + i;
                                packedX = packedX * base + a_x;
                                packedY = packedY * base + a_y;
                            }
                        }
                    }
                }

                // Second pass, identical, for boxes still tagged 1.
                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                    if (GameBoard.boxList.get(i).getStateTag() == 1) {
                        boolean hasSelected = false;
                        int a_x = GameBoard.boxList.get(i).getPositionX();
                        int a_y = GameBoard.boxList.get(i).getPositionY();
                        int nearestDist = (centerX - a_x) * (centerX - a_x) + (centerY - a_y) * (centerY - a_y);
                        int near_x = 0;
                        int near_y = 0;
                        for (int x = a_x - 1; x <= a_x + 1; x++)
                            for (int y = a_y - 1; y <= a_y + 1; y++)
                                if ( (GameState.grid[y][x] == 1 || GameState.grid[y][x] == 2) &&
                                    (x == a_x || y == a_y || (GameState.grid[y][a_x] == 1 ||
                                    GameState.grid[y][a_x] == 2) &&
                                    (GameState.grid[a_y][x] == 1 || GameState.grid[a_y][x] == 2))) {
                                    int dist = (centerX - x) * (centerX - x) +
                                               (centerY - y) * (centerY - y);
                                    if (dist < nearestDist) {
                                        near_x = x;
                                        near_y = y;
                                        hasSelected = true;
                                        nearestDist = dist;
                                    }
                                }
                        if (hasSelected) {
                            GameBoard.boxList.get(i).animateTo(near_x, near_y);
                            GameBoard.boxList.get(i).setStateTag(0);
                            if ( (packedX < 209622091746699450L &&
                                  packedY < 209622091746699450L)) {
                                index = index * base + i;
                                packedX = packedX * base + a_x;
                                packedY = packedY * base + a_y;
                            }
                        }
                    }
                }

                // Third pass. Boxes still tagged 1 after it stay where they are and keep tag 1.
                for (int i = 0; i < GameBoard.boxList.size(); i++) {
                    if (GameBoard.boxList.get(i).getStateTag() == 1) {
                        boolean hasSelected = false;
                        int a_x = GameBoard.boxList.get(i).getPositionX();
                        int a_y = GameBoard.boxList.get(i).getPositionY();
                        //check the 9 cells around the box
                        int nearestDist = (centerX - a_x) * (centerX - a_x) + (centerY - a_y) * (centerY - a_y);
                        int near_x = 0;
                        int near_y = 0;
                        for (int x = a_x - 1; x <= a_x + 1; x++)
                            for (int y = a_y - 1; y <= a_y + 1; y++)
                                if ( (GameState.grid[y][x] == 1 || GameState.grid[y][x] == 2) &&
                                    (x == a_x || y == a_y || (GameState.grid[y][a_x] == 1 ||
                                    GameState.grid[y][a_x] == 2) &&
                                    (GameState.grid[a_y][x] == 1 || GameState.grid[a_y][x] == 2))) {
                                    int dist = (centerX - x) * (centerX - x) +
                                               (centerY - y) * (centerY - y);
                                    if (dist < nearestDist) {
                                        near_x = x;
                                        near_y = y;
                                        hasSelected = true;
                                        nearestDist = dist;
                                    }
                                }
                        if (hasSelected) {
                            GameBoard.boxList.get(i).animateTo(near_x, near_y);
                            GameBoard.boxList.get(i).setStateTag(0);
                            if ( (packedX < 209622091746699450L &&
                                  packedY < 209622091746699450L)) {
                                index = index * base + i;
                                packedX = packedX * base + a_x;
                                packedY = packedY * base + a_y;
                            }
                        }
                    }
                }

                // Moves the three pull arrays one slot toward the end and drops the oldest, so slot
                // 0 holds this move's packed values. These arrays have to stay in step with the
                // entry pushed just below.
                for (int j = MoveQueue.queueCapacity - 1; j > 0; j--) {
                    // Each of the three arrays moves by the same step, so slot k stays matched
                    // across all three.
                    MoveQueue.pulledBoxes[j] = MoveQueue.pulledBoxes[j - 1];
                    MoveQueue.pulledFromX[j] = MoveQueue.pulledFromX[j - 1];
                    MoveQueue.pulledFromY[j] = MoveQueue.pulledFromY[j - 1];
                }
                // Slot 0 gets this move's values, which are zero when no box moved.
                MoveQueue.pulledBoxes[0] = index;
                MoveQueue.pulledFromX[0] = packedX;
                MoveQueue.pulledFromY[0] = packedY;

                // Only the base 43 goes into the queue record. The packed values live in the pull
                // arrays above.
                MoveQueue.pushMove(new int[] {GameState.gameLevel, 1, 0, 0, 0, base});
                // Set whether or not any box moved, because the shift and the record above always
                // happen.
                boardChanged = true;
                GameState.actionDone[action] = true;
                break;
            default:
                break;
        }
    }

}
