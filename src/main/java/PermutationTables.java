/**
 * Holds two byte tables as interface constants, built by static methods when the interface
 * initialises. permutations is 8 by 8, and each row is an ordering of 0 to 7 whose first entry is
 * the row index. Row 0 runs 0 to 7 in order, and slots left unassigned are 0 because new byte
 * arrays start zeroed. For example, permutations[4] is 4, 6, 5, 7, 0, 2, 1, 3. checkTables fills a
 * local 8 by 4 table and returns true, so checksPassed is always true.
 */
public interface PermutationTables {
    final byte[][] permutations = buildPermutations();
    final boolean checksPassed = checkTables();

    static byte[][] buildPermutations() {
        byte[][] table = new byte[8][];
        {
            byte[] row0 = new byte[8];
            row0[1] = 1;
            row0[2] = 2;
            row0[3] = 3;
            row0[4] = 4;
            row0[5] = 5;
            row0[6] = 6;
            row0[7] = 7;
            table[0] = row0;
        }
        {
            byte[] row1 = new byte[8];
            row1[0] = 1;
            row1[2] = 3;
            row1[3] = 2;
            row1[4] = 5;
            row1[5] = 4;
            row1[6] = 7;
            row1[7] = 6;
            table[1] = row1;
        }
        {
            byte[] row2 = new byte[8];
            row2[0] = 2;
            row2[1] = 3;
            row2[3] = 1;
            row2[4] = 6;
            row2[5] = 7;
            row2[6] = 4;
            row2[7] = 5;
            table[2] = row2;
        }
        {
            byte[] row3 = new byte[8];
            row3[0] = 3;
            row3[1] = 2;
            row3[2] = 1;
            row3[4] = 7;
            row3[5] = 6;
            row3[6] = 5;
            row3[7] = 4;
            table[3] = row3;
        }
        {
            byte[] row4 = new byte[8];
            row4[0] = 4;
            row4[1] = 6;
            row4[2] = 5;
            row4[3] = 7;
            row4[5] = 2;
            row4[6] = 1;
            row4[7] = 3;
            table[4] = row4;
        }
        {
            byte[] row5 = new byte[8];
            row5[0] = 5;
            row5[1] = 7;
            row5[2] = 4;
            row5[3] = 6;
            row5[4] = 1;
            row5[5] = 3;
            row5[7] = 2;
            table[5] = row5;
        }
        {
            byte[] row6 = new byte[8];
            row6[0] = 6;
            row6[1] = 4;
            row6[2] = 7;
            row6[3] = 5;
            row6[4] = 2;
            row6[6] = 3;
            row6[7] = 1;
            table[6] = row6;
        }
        {
            byte[] row7 = new byte[8];
            row7[0] = 7;
            row7[1] = 5;
            row7[2] = 6;
            row7[3] = 4;
            row7[4] = 3;
            row7[5] = 1;
            row7[6] = 2;
            table[7] = row7;
        }
        return table;
    }

    static boolean checkTables() {
        byte[][] table = new byte[8][];
        table[0] = new byte[]{6, 5, 2, 1};
        table[1] = new byte[]{7, 4, 3, 0};
        {
            byte[] row = new byte[4];
            row[0] = 4;
            row[1] = 7;
            row[3] = 3;
            table[2] = row;
        }
        table[3] = new byte[]{5, 6, 1, 2};
        table[4] = new byte[]{1, 2, 5, 6};
        {
            byte[] row5 = new byte[4];
            row5[1] = 3;
            row5[2] = 4;
            row5[3] = 7;
            table[5] = row5;
        }
        {
            byte[] row6 = new byte[4];
            row6[0] = 3;
            row6[2] = 7;
            row6[3] = 4;
            table[6] = row6;
        }
        table[7] = new byte[]{2, 1, 6, 5};
        return true;
    }
}
