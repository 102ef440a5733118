import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * @(#)GameWorld.java
 * <p/>
 * Shift.midlet
 * <p/>
 * Container for game graphics.
 */
public final class GameWorld {

    //<editor-fold defaultstate="collapsed" desc=" Fields "> 
    // x offset used for sliding the arrow images of level 14
    static int slideOffset = 0;
    // holds arrow images for level 14
    private static Image[] arrows;
    /**
     * Left x of the level 14 arrow column, rewritten on every paint of that level. It starts at
     * -30, left of the 240-pixel wide area.
     */
    static int drawX = -30;
    /**
     * Level maps data.
     */
    static int rows;
    static int cols;
    /**
     * Drawing reads layer 1 of grid only when this is above 1.
     */
    static int layerCount;
    static int tileHeight;
    static int tileWidth;
    /**
     * Indexed [layer][row][col]. Wherever layer 1 is non-zero and drawn, it overrides the layer 0
     * value.
     */
    static int[][][] grid;
    /**
     * Tile layer instance.
     */
    static TileLayer boardView;
    /**
     * Hold compiled moves list.
     */
    static Vector pendingMoves;

    /**
     * Levels moves data.
     */
    private static String[] levelData = {"3|4|1|3|9|3|4",
        "5|8|4|2|7|3|4",
        "3|6|4|8|3|2|3#3|2|6|11|1|1|-1",
        "3|10|2|1|10|2|4",
        "3|0|2|6|3|2|1#5|7|3|7|4|2|3#3|8|5|2|9|2|1#3|0|10|11|10|1|0",
        "5|10|8|4|9|3|3#3|2|8|10|6|2|3#3|11|1|4|2|2|2",
        "5|3|3|1|6|2|3#5|11|11|1|10|2|3#5|0|8|5|6|2|3",
        "5|11|11|4|3|2|1#3|1|3|4|7|2|1#5|3|11|6|0|1|2"};

    //</editor-fold>

    /**
     * Initializes current level map.
     */
    public static void initLevel() {
        // Loads the map named by the level number as a string, so level 7 loads "7". The tile
        // layer built below is sized from cols, rows, tileWidth and tileHeight, so those must be
        // set by then.
        MapLoader.instance.loadMap(GameController.getLevel() + "");
        // parse current level moves
        parseMoves();

  
            // create tile layer for current level map.
            boardView = new TileLayer(cols, rows, ImageAssets.map, tileWidth, tileHeight,
                    240, 240);
      

        
        // Only level 14 builds arrow images: 24 copies, one per 20-pixel row. Entries 0 to 11 come
        // from mapArrows[0] for the upright view, and entries 12 to 23 come from mapArrows[1] for
        // the rotated view.
        if (GameController.getLevel() == 14) {
            arrows = new Image[24];
            for (int i = 0; i < 24; i++) {
                // first half uses the first arrow image, second half the other
                if (i < 12) {
                    arrows[i] = Image.createImage(ImageAssets.mapArrows[0]);
                } else {
                    arrows[i] = Image.createImage(ImageAssets.mapArrows[1]);
                }
            }
            return;
        }
    }
    
    /**
     * Copies grid into boardView for the current view, then resets the layer offset to 0,0. With
     * the phase flag set, the board shows turned 180 degrees: screen cell (j, i) takes grid column
     * cols-j-1 and row rows-i-1, so with 10 columns screen column 0 shows grid column 10-0-1 = 9.
     */
    public static void drawBoard() {
        // if grid must get rotated by 180 degrees
        if (GameController.isPhaseFlag()) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    // a non zero item of the second layer takes precedence
                    if (layerCount > 1 && grid[1][rows - i - 1][cols - j - 1] != 0) {
                        boardView.setCell(j, i, grid[1][rows - i - 1][cols - j - 1]);
                        // else
                    } else {
                        int id = 0;
                        // In the rotated view a base value of 9 is shown as 0. Values 1, 2 and 6
                        // become their turned tiles 7, 11 and 10.
                        if (grid[0][rows - i - 1][cols - j - 1] != 9) {
                            // map the primary element to its rotated tile
                            switch (grid[0][rows - i - 1][cols - j - 1]) {
                                case 1:
                                    id = 7;
                                    break;
                                case 2:
                                    id = 11;
                                    break;
                                case 6:
                                    id = 10;
                                    break;
                                // else just get the current element id
                                default:
                                    id = grid[0][rows - i - 1][cols - j - 1];
                                    break;
                            }
                        }

                        // print it on the new board
                        boardView.setCell(j, i, id);
                    }
                }
            }

            // reset position after drawing.
            boardView.resetOffset(0, 0);
        } else {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    // a non zero item of the second layer takes precedence
                    if (layerCount > 1 && grid[1][i][j] != 0) {
                        boardView.setCell(j, i, grid[1][i][j]);
                        // else
                    } else {
                        // In the upright view it is 8, not 9, that is shown as 0. Every other base
                        // value is drawn unchanged.
                        if (grid[0][i][j] != 8) {                         
                            // print it on the new board
                            boardView.setCell(j, i, grid[0][i][j]);                           
                        } else {
                            boardView.setCell(j, i, 0);
                        }
                    }

                }
            }

            // reset position after drawing.
            boardView.resetOffset(0, 0);
        }
    }
    
    /**
     * Releases current board.
     */
    public static void releaseBoard() {
        // set it to null so gc can collect the memory
        boardView = null;
    }

    /**
     * Draw rotated board to the left.
     */
    public static void drawBoardRotatedLeft() {
        // Screen cell (j, i) takes grid row cols-j-1 and grid column i. The board must therefore
        // be square (rows equal to cols) to stay inside grid. Here 8 is shown as 0, and 1, 2 and 6
        // become 14, 13 and 15.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // a non zero item of the second layer takes precedence
                if (layerCount > 1 && grid[1][cols - j - 1][i] != 0) {
                    boardView.setCell(j, i, grid[1][cols - j - 1][i]);
                    // else
                } else {
                    int id = 0;
                    if (grid[0][cols - j - 1][i] != 8) {
                        // map the primary element to its rotated tile
                        switch (grid[0][cols - j - 1][i]) {
                            case 1:
                                id = 14;
                                break;
                            case 2:
                                id = 13;
                                break;
                            case 6:
                                id = 15;
                                break;
                            // else just get the current element id
                            default:
                                id = grid[0][cols - j - 1][i];
                                break;
                        }
                    }

                    // print it on the new board
                    boardView.setCell(j, i, id);
                }
            }
        }

        // reset position after drawing.
        boardView.resetOffset(0, 0);
    }

    /**
     * Draw rotated board to the right.
     */
    public static void drawBoardRotatedRight() {
        // Screen cell (j, i) takes grid row j and grid column rows-i-1, with the same square-board
        // rule. Here 9 is shown as 0, and 1, 2 and 6 become 16, 12 and 17.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // a non zero item of the second layer takes precedence
                if (layerCount > 1 && grid[1][j][rows - i - 1] != 0) {
                    boardView.setCell(j, i, grid[1][j][rows - i - 1]);
                    // else
                } else {
                    int id = 0;
                    if (grid[0][j][rows - i - 1] != 9) {
                        // map the primary element to its rotated tile
                        switch (grid[0][j][rows - i - 1]) {
                            case 1:
                                id = 16;
                                break;
                            case 2:
                                id = 12;
                                break;
                            case 6:
                                id = 17;
                                break;
                            // else just get the current element id
                            default:
                                id = grid[0][j][rows - i - 1];
                                break;
                        }
                    }

                    // print it on the new board
                    boardView.setCell(j, i, id);
                }
            }
        }

        // reset position after drawing.
        boardView.resetOffset(0, 0);
    }

    /**
     * Parse level moves.
     */
    private static void parseMoves() {
        String movesData = null;
        boolean gotMoves = true;

        // drop the moves of the previous level
        if (pendingMoves != null) {
            // The previous level's moves are dropped first, so a level without moves leaves
            // pendingMoves null and applyPendingMove then does nothing.
            pendingMoves.removeAllElements();
            pendingMoves = null;
        }

        // choose the moves data for the current level
        switch (GameController.getLevel()) {
            // Only levels 3, 6, 7, 8, 9, 10, 11 and 13 have scripted moves, taken from levelData
            // in that order. Level 9 uses levelData[4], whose three '#' separators give four
            // moves.
            case 3:
                movesData = levelData[0];
                break;
            case 6:
                movesData = levelData[1];
                break;
            case 7:
                movesData = levelData[2];
                break;
            case 8:
                movesData = levelData[3];
                break;
            case 9:
                movesData = levelData[4];
                break;
            case 10:
                movesData = levelData[5];
                break;
            case 11:
                movesData = levelData[6];
                break;
            case 13:
                movesData = levelData[7];
                break;
            default:
                gotMoves = false;
                break;
        }

        // if there are moves for this level
        if (gotMoves) {
            // split the data into moves
            Tokenizer movesTk = new Tokenizer(movesData, "#");

            // Moves are split on '#' and fields on '|'. Each move needs seven integers, in the
            // order kind, col, row, targetCol, targetRow, length, direction. "3|4|1|3|9|3|4" is
            // kind 3 at column 4 row 1, with target column 3 row 9, length 3, direction 4. Too few
            // fields makes nextToken throw NoSuchElementException, and a non-number makes parseInt
            // throw NumberFormatException.
            pendingMoves = new Vector();

            // get the first move
            while (movesTk.hasMoreTokens()) {
                // get the move data
                String moveData = movesTk.nextToken();
                // get the first move data element
                Tokenizer dataTk = new Tokenizer(moveData, "|");

                // create new move object 
                Move move = new Move();
                // get values
                move.kind = Integer.parseInt(dataTk.nextToken());
                move.col = Integer.parseInt(dataTk.nextToken());
                move.row = Integer.parseInt(dataTk.nextToken());
                move.targetCol = Integer.parseInt(dataTk.nextToken());
                move.targetRow = Integer.parseInt(dataTk.nextToken());
                move.length = Integer.parseInt(dataTk.nextToken());
                move.direction = Integer.parseInt(dataTk.nextToken());

                // add move object to the list
                pendingMoves.addElement(move);
            }
        }
    }

    /**
     * Apply pending move to the grid.
     *
     * @param kind    kind of the moved item.
     * @param plyrCol player new column.
     * @param plyrRow player new row.
     */
    public static void applyPendingMove(int kind, int plyrCol, int plyrRow) {
        // if any moves exists
        if (pendingMoves != null) {
            // variables used for reflection across x and y axis
            int playerCol, playerRow;

            // if the board is rotated
            if (GameController.isPhaseFlag()) {
                // change the route for 180 on board view rotated
                playerCol = cols - plyrCol - 1;
                // Moves are stored in upright grid coordinates, so on the rotated board the
                // player's position is mirrored back. With 10 columns and 10 rows, (0, 0) becomes
                // (9, 9).
                playerRow = rows - plyrRow - 1;
            } else {
                // else don't change them
                playerCol = plyrCol;
                playerRow = plyrRow;
            }

            // loop for all the element in the vector
            for (int i = 0; i < pendingMoves.size(); i++) {
                // get the current element
                Move move = (Move) pendingMoves.elementAt(i);
                // check if the current move is the one we want
                // then we get the move and break
                if (move.kind == kind && move.col == playerCol && move.row == playerRow) {
                    // get the move
                    Move moveFound = move;

                    // clear the current tile
                    if (move.kind == 3) {
                        // Only the first move matching kind and cell is applied. It is then
                        // redrawn and removed, so each scripted move fires once. Kind 3 leaves 8
                        // in its base cell and kind 5 leaves 9; any other kind keeps the base cell
                        // as it was.
                        grid[0][moveFound.row][moveFound.col] = 8;
                    } else if (moveFound.kind == 5) {
                        // clear the current position of the box in grid
                        grid[0][moveFound.row][moveFound.col] = 9;
                    }

                    // Direction -1 clears a single layer 1 target cell and 0 sets it to 4, both
                    // mirrored on the rotated board. Directions 1 to 4 shift a run of length
                    // cells, using targetRow and targetCol as stored. Any other direction leaves
                    // layer 1 unchanged, but the move is still consumed.
                    switch (moveFound.direction) {
                        // clear the target cell
                        case -1:
                            if (!GameController.isPhaseFlag()) {
                                grid[1][moveFound.targetRow][moveFound.targetCol] = 0;
                            } else {
                                // the board is rotated, so the target is mirrored
                                grid[1][rows - moveFound.targetRow - 1][cols - moveFound.targetCol - 1] = 0;
                            }

                            break;
                        // set the target cell
                        case 0:
                            if (!GameController.isPhaseFlag()) {
                                grid[1][moveFound.targetRow][moveFound.targetCol] = 4;
                            } else {
                                // the board is rotated, so the target is mirrored
                                grid[1][rows - moveFound.targetRow - 1][cols - moveFound.targetCol - 1] = 4;
                            }

                            break;
                        // shift up
                        case 1:
                            // first we clear all positions
                            for (int k = 0; k < moveFound.length; k++) {
                                // Up: clears length cells downward from the target, then sets the
                                // length cells above it to 4. Target row 9 with length 3 clears
                                // rows 9 to 11 and sets rows 6 to 8. A row index of 0 or less is
                                // skipped. The cleared run is not bounds-checked, so it must fit
                                // inside grid.
                                grid[1][moveFound.targetRow + k][moveFound.targetCol] = 0;
                            }

                            // then we set the positions from target backwards
                            for (int u = moveFound.length; u > 0; u--) {
                                if (moveFound.targetRow - u > 0) {
                                    grid[1][moveFound.targetRow - u][moveFound.targetCol] = 4;
                                }
                            }

                            break;
                        // shift down
                        case 2:
                            // first we clear all positions
                            for (int k = 0; k < moveFound.length; k++) {
                                // Down: clears length cells from the target, then sets the next
                                // length cells. Target row 2 with length 3 clears rows 2 to 4 and
                                // sets rows 5 to 7, skipping any at or past rows.
                                grid[1][moveFound.targetRow + k][moveFound.targetCol] = 0;
                            }

                            // then we set the positions from target forward
                            for (int u = moveFound.length; u < (2 * moveFound.length); u++) {
                                // checking if grid bounds are reached
                                if (moveFound.targetRow + u < rows) {
                                    grid[1][moveFound.targetRow + u][moveFound.targetCol] = 4;
                                }
                            }

                            break;
                        // shift left
                        case 3:
                            // Left: works like up, but along the row. Target column 5 with length
                            // 2 clears columns 5 and 6 and sets 3 and 4. Column 0 is never set.
                            for (int k = 0; k < moveFound.length; k++) {
                                grid[1][moveFound.targetRow][moveFound.targetCol + k] = 0;
                            }

                            // then we set the positions from target backwards
                            for (int u = moveFound.length; u > 0; u--) {
                                if (moveFound.targetCol - u > 0) {
                                    grid[1][moveFound.targetRow][moveFound.targetCol - u] = 4;
                                }
                            }

                            break;
                        // shift right
                        case 4:
                            // first we clear all positions
                            for (int k = 0; k < moveFound.length; k++) {
                                // Right: works like down, but along the row. Level 3's move clears
                                // row 9, columns 3 to 5, and sets columns 6 to 8, skipping any at
                                // or past cols.
                                grid[1][moveFound.targetRow][moveFound.targetCol + k] = 0;
                            }

                            // then we set the positions from target forward
                            for (int u = moveFound.length; u < (2 * moveFound.length); u++) {
                                // checking if grid bounds are reached
                                if (moveFound.targetCol + u < cols) {
                                    grid[1][moveFound.targetRow][moveFound.targetCol + u] = 4;
                                }
                            }

                            break;
                    }

                    // draw current puzzle board
                    drawBoard();
                    // remove the current move
                    pendingMoves.removeElementAt(i);
                    // break the for cycle
                    break;
                }
            }
        }
    }

    /**
     * Paints game world.
     *
     * @param g Graphics context.
     */
    public static final void paint(Graphics g) {
        // fill the background
        if (GameController.isPhaseFlag()) {
            // The rotated view uses a black background and the upright view a white one. The fill
            // covers the 240 by 240 area the tile layer was built for.
            g.setColor(0x0000000);
        } else {
            g.setColor(255, 255, 255);
        }

        g.fillRect(0, 0, 240, 240);

        // paint current level
        boardView.paint(g);


        if (GameController.getLevel() == 14) {
            // if the board is rotated
            if (GameController.isPhaseFlag()) {
                for (int i = 0; i < 12; i++) {
                    // draws only if offset is larger then 10

                    if (slideOffset > 10) {
                        // Arrows appear only once slideOffset passes 10, stacked 20 pixels apart.
                        // When rotated, they come in from the right: at slideOffset 30, x is 240 -
                        // 20 + 10 = 230.
                        g.drawImage(arrows[i + 12], 240 - (slideOffset - 10) + 10, i * 20,
                                0);
                    }

                    drawX = 240 - (slideOffset - 10) + 10;
                }


            } // if the board is not rotated
            else {
                for (int i = 0; i < 12; i++) {
                    // draws only if offset is larger then 10                                    
                    if (slideOffset > 10) {
                        // When upright, the arrows come in from the left: at slideOffset 30, x is
                        // 30 - 10 - 30 = -10.
                        g.drawImage(arrows[i], slideOffset - 10 - 30, i * 20,
                                0);
                    }

                    drawX = slideOffset - 10 - 30;                    
                }
            }
        }

        // if the HUD is visible
        if (GameController.hudVisible) {
            // according with current level
            switch (GameController.getLevel()) {
                // just draw the boxes with corresponding arrows
                case 1:
                    // if the board is rotated
                    if (GameController.isPhaseFlag()) {
                        // HUD images sit near the bottom, anchored at their bottom edge, when
                        // rotated, and near the top otherwise. Level 1 places its second image 5
                        // pixels past the first, measured with hints[0]'s height in both views.
                        g.drawImage(ImageAssets.hints[1], 120, 220, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(ImageAssets.hints[3], 120, (220 - ImageAssets.hints[0].getHeight() - 5), Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawImage(ImageAssets.hints[0], 120, 20, Graphics.TOP | Graphics.HCENTER);
                        g.drawImage(ImageAssets.hints[2], 120, 20 + ImageAssets.hints[0].getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
                    }

                    break;
                case 2:
                    // if the board is rotated
                    if (GameController.isPhaseFlag()) {
                        g.drawImage(ImageAssets.hints[5], 120, 220, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawImage(ImageAssets.hints[4], 120, 20, Graphics.TOP | Graphics.HCENTER);
                    }

                    break;
                case 3:
                    // if the board is rotated
                    if (GameController.isPhaseFlag()) {
                        // Level 3's HUD image goes to the bottom-right corner when rotated and the
                        // top-left otherwise. Levels other than 1, 2 and 3 draw no HUD image.
                        g.drawImage(ImageAssets.hints[7], 240, 240,
                                Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        g.drawImage(ImageAssets.hints[6], 0, 0, 0);
                    }

                    break;
            }
        }
    }
}
