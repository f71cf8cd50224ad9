package lanberex.jbox;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Arrays;

/**
 * The tiles of GameBoard's and CreateLevel's grid. For a game board it also loads the level of
 * the current mode into GameState.grid and makes the dog and the boxes of GameBoard.
 */
public class BoardAdapter extends BaseAdapter {

    /**
     * The board codes with a one-cell wall border: cell (x, y) is cells[y + 1][x + 1]. The
     * screens write into it and the tiles are drawn from it. boardTiles is the same array.
     */
    public int[][] cells;
    public int[][] boardTiles;

    private final Context context;
    private final boolean editorMode;
    private final int rows;
    private final int columns;

    /** The screens pass their handler too; the adapter posts nothing. */
    public BoardAdapter(Context ctx, Handler handler, boolean editorMode) {
        this.context = ctx;
        this.editorMode = editorMode;
        int[][] board;
        if (editorMode) {
            rows = GameState.cellCountY;
            columns = GameState.cellCountX;
            board = GameState.editorBoard;
        } else {
            rows = GameState.gridRows;
            columns = GameState.gridColumns;
            board = loadBoard();
        }
        // Java leaves the extra border row and column on each side at 0, so getView's 3x3 window
        // around any board cell stays inside the array.
        cells = new int[rows + 2][columns + 2];
        for (int y = 0; y < rows; y++) {
            // Row y of the board lands in row y + 1 from column 1; board cell (0, 0) is
            // cells[1][1].
            System.arraycopy(board[y], 0, cells[y + 1], 1, columns);
        }
        // One array under two names, so a write through either is what the next getView draws.
        boardTiles = cells;
        if (!editorMode) {
            placePieces();
        }
    }

    /**
     * The level of the current mode, copied into grid and initialGrid (restart copies it back).
     * The sources stay as they are: a replay or the editor reads them again.
     */
    private int[][] loadBoard() {
        // Starts all 0, so a layout shorter than rows * columns, or a level out of range with no
        // layout, leaves the rest of the board 0.
        int[][] source = new int[rows][columns];
        switch (GameState.playerMode) {
            case My_Creation_Play:
                source = GameState.board;
                break;
            case Create_Level:
            case Edit_Level:
                source = GameState.editorBoard;
                break;
            default:
                // Built-in level k is item k - 1 of level_layouts, one digit per cell, row-major.
                String[] layouts = context.getResources().getStringArray(R.array.level_layouts);
                String layout = GameState.gameLevel >= 1 && GameState.gameLevel <= layouts.length
                        ? layouts[GameState.gameLevel - 1].trim() : "";
                // Cells fill row-major: with 12 columns, character 25 goes to row 25 / 12 = 2,
                // column 25 % 12 = 1, which is cell (1, 2).
                for (int i = 0; i < rows * columns && i < layout.length(); i++) {
                    source[i / columns][i % columns] = Character.getNumericValue(layout.charAt(i));
                }
                // Its trigger rows (actionCounts says how many MoveController reads).
                GameState.actions = GameState.levelActions[GameState.gameLevel];
                break;
        }
        GameState.grid = new int[rows][];
        GameState.initialGrid = new int[rows][];
        for (int y = 0; y < rows; y++) {
            // Two separate copies, so moves made in grid leave initialGrid as the level began.
            GameState.grid[y] = Arrays.copyOf(source[y], columns);
            GameState.initialGrid[y] = Arrays.copyOf(source[y], columns);
        }
        GameState.boardGrid = GameState.grid;
        return GameState.grid;
    }

    /**
     * Makes the dog (playerBox) and the boxes (boxList, row-major) at their cells; each saves
     * its state for a restart. Also clears what the last board left behind.
     */
    private void placePieces() {
        // Boxes of the coloured and numbered built-in levels take their colour or number in turn.
        int[] colors = GameState.playerMode == GameState.LevelMode.Normal_Play
                ? GameState.boxColors[GameState.gameLevel] : null;
        GameBoard.playerBox = new BoxView(context, 0, false, 0);
        GameBoard.playerBox.setBackgroundDrawable(GameState.ambientAnimation);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                int code = GameState.grid[y][x];
                // Codes 5 and 6 both place the dog; if several appear, the last in row-major order
                // wins.
                if (code == 5 || code == 6) {
                    GameBoard.playerBox.setPositionX(x);
                    GameBoard.playerBox.setPositionY(y);
                } else if (code == 3 || code == 4) {
                    BoxView box = new BoxView(context, 1, code == 4,
                            colors != null ? colors[GameBoard.boxList.size()] : 0);
                    box.setPositionX(x);
                    box.setPositionY(y);
                    // Saved once its position is set, so a restart puts it back here.
                    box.saveState();
                    GameBoard.boxList.add(box);
                }
            }
        }
        // Saved after the whole scan, when the dog's position is final.
        GameBoard.playerBox.saveState();

        Arrays.fill(GameState.actionDone, false);
        GameState.lastSelectedIndex = -1;
        // A board closed mid-move drops the posted animation starts, and with them the ends that
        // count down.
        BoxView.animatingCount = 0;
    }

    @Override
    public int getCount() {
        // Only board cells are items; the border of cells is never one.
        return rows * columns;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** One ImageView per cell, its tile computed from the live array every time. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new GridView.LayoutParams(GameState.roomSize, GameState.roomSize));
        view.setPadding(0, 0, 0, 0);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Position 13 with 12 columns is cell (1, 1); its window is cells rows 1-3 and columns
        // 1-3, centred on cells[2][2].
        int x = position % columns;
        int y = position / columns;
        int[][] around = new int[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                around[i][j] = cells[y + i][x + j];
            }
        }
        view.setImageResource(AppUtils.computeCellIcons(around, 3, 3, editorMode)[0][0]);
        return view;
    }
}
