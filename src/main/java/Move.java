/**
 * @(#)Move.java
 *
 * Shift.midlet
 *
 * One scripted move of a level, as GameWorld.parseMoves reads it from the moves data.
 */
public final class Move {
    // kind of the key that fires the move: 3 upright, 5 turned
    int kind;
    // grid cell of the key
    int col;
    int row;
    // first layer 1 cell the move clears or shifts
    int targetCol;
    int targetRow;
    // number of cells shifted
    int length;
    // -1 clear, 0 set, 1 up, 2 down, 3 left, 4 right
    int direction;
}
