package app.barcode.qr.matrix;

final class MaskScorer
{
   /**
    * Apply mask penalty rule 1 horizontally and vertically and return the penalty.
    *
    * @param matrix {@link ByteMatrix} to evaluate
    * @return penalty
    */
   static int computePenalty(final ByteMatrix matrix)
   {
      // Rule 1 adds the run penalties of every row and every column.
      return runPenalty(matrix, true) + runPenalty(matrix, false);
   }

   /**
    * <p>Apply mask penalty rule 2 and return the penalty. Find 2x2 blocks with the same color and give
    * penalty to them. */
   static int penaltyRule2(final ByteMatrix matrix)
   {
      final byte[][] array = matrix.getArray();
      final int width = matrix.getWidth();
      final int height = matrix.getHeight();
      int penalty = 0;
      // Both loops stop one short so the 2x2 block at (x, y) stays in bounds. A matrix one cell
      // wide or high scores 0.
      for (int y = 0; y < height - 1; y++)
      {
         final byte[] arrayY = array[y];
         for (int x = 0; x < width - 1; x++)
         {
            final byte value = arrayY[x];
            if (value == arrayY[x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1])
            {
               penalty++;
            }
         }
      }
      // Overlapping blocks each count. A uniform 3x3 area holds four blocks and scores 12.
      return 3 * penalty;
   }

   /**
    * <p>Apply mask penalty rule 3 and return the penalty. Find consecutive runs of 1:1:3:1:1:4
    * starting with black, or 4:1:1:3:1:1 starting with white, and give penalty to them. If we
    * find patterns like 000010111010000, we give penalty once. */
   static int penaltyRule3(final ByteMatrix matrix)
   {
      final byte[][] array = matrix.getArray();
      final int width = matrix.getWidth();
      final int height = matrix.getHeight();
      int penalties = 0;
      for (int y = 0; y < height; y++)
      {
         for (int x = 0; x < width; x++)
         {
            final byte[] arrayY = array[y];
            // x + 6 < width keeps the 1011101 pattern inside the row. The four cells on either
            // side may run past the edge, and cells outside the matrix count as clear.
            if (x + 6 < width && arrayY[x] == 1 && arrayY[x + 1] == 0 && arrayY[x + 2] == 1 && arrayY[x + 3] == 1 && arrayY[x + 4] == 1
                  && arrayY[x + 5] == 0 && arrayY[x + 6] == 1
                  && (isRangeClear(arrayY, x - 4, x) || isRangeClear(arrayY, x + 7, x + 11)))
            {
               penalties++;
            }
            if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1
                  && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1
                  && (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11)))
            {
               penalties++;
            }
         }
      }
      // Each match scores 40, horizontal and vertical ones alike.
      return 40 * penalties;
   }

   /**
    * <p>Apply mask penalty rule 4 and return the penalty. Calculate the ratio of dark cells and give
    * penalty if the ratio is far from 50%. It gives 10 penalty for 5% distance. */
   static int penaltyRule4(final ByteMatrix matrix)
   {
      final byte[][] array = matrix.getArray();
      final int width = matrix.getWidth();
      final int height = matrix.getHeight();
      int numDarkCells = 0;
      for (int y = 0; y < height; y++)
      {
         final byte[] arrayY = array[y];
         for (int x = 0; x < width; x++)
         {
            if (arrayY[x] == 1)
            {
               numDarkCells++;
            }
         }
      }
      final int numTotalCells = matrix.getHeight() * matrix.getWidth();
      // This is 2 * dark - total, twice the distance from half. With 100 cells and 60 dark it
      // gives 20, and 20 * 10 / 100 = 2, so the penalty is 20. Integer division truncates, so 54
      // dark scores 0. An empty matrix divides by zero and throws ArithmeticException.
      final int darkRatio100 = (numDarkCells << 1) - numTotalCells;
      return 10 * Math.abs(darkRatio100 * 10 / numTotalCells);
   }

   private static boolean isRangeClear(final byte[] bytes, final int start, final int end)
   {
      // The range is clamped to [start, end) within the row, so the part past either edge is
      // treated as light.
      for (int i = Math.max(start, 0), l = Math.min(end, bytes.length); i < l; i++)
      {
         if (bytes[i] == 1)
         {
            return false;
         }
      }
      return true;
   }

   private static boolean isColumnRangeClear(final byte[][] bytes, final int column, final int start, final int end)
   {
      // bytes.length is the row count, so clamping here uses the column height.
      for (int i = Math.max(start, 0), l = Math.min(end, bytes.length); i < l; i++)
      {
         if (bytes[i][column] == 1)
         {
            return false;
         }
      }
      return true;
   }

   /**
    * Return the mask bit for "maskPattern" at "x" and "y".
    */
   static boolean getMaskBit(final int maskPattern, final int x, final int y)
   {
      final int intermediate;
      // Only patterns 0 to 7 are accepted; any other value throws.
      switch (maskPattern)
      {
         case 0:
            intermediate = (y + x) & 0x1;
            break;
         case 1:
            intermediate = y & 0x1;
            break;
         case 2:
            intermediate = x % 3;
            break;
         case 3:
            intermediate = (y + x) % 3;
            break;
         case 4:
            intermediate = ((y / 2) + (x / 3)) & 0x1;
            break;
         case 5:
            intermediate = (y * x & 0x1) + y * x % 3;
            break;
         case 6:
            intermediate = ((y * x & 0x1) + y * x % 3)  & 0x1;
            break;
         case 7:
            intermediate = ((y * x % 3) + ((y + x) & 0x1)) & 0x1;
            break;
         default:
            throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
      }
      // A cell is masked when its pattern expression is zero.
      return intermediate == 0;
   }

   /**
    * Helper function for computePenalty. We need this for doing this calculation in both
    * vertical and horizontal orders respectively.
    */
   private static int runPenalty(final ByteMatrix matrix, final boolean isHorizontal)
   {
      // Let's consider this is horizontal. If it's vertical, we need to swap x and y.
      final int numSameBitCells = isHorizontal ? matrix.getHeight() : matrix.getWidth();
      final int numLineCells = isHorizontal ? matrix.getWidth() : matrix.getHeight();
      final byte[][] array = matrix.getArray();
      int penalty = 0;

      for (int i = 0; i < numSameBitCells; ++i)
      {
         // Number of consecutive same-bit cells in the current run.
         int numInRow = 0;
         // -1 differs from 0 and 1, so the first cell of the line always opens a new run.
         byte prevValue = -1;
         for (int j = 0; j < numLineCells; ++j)
         {
            // In vertical mode i selects the column and j the row.
            final byte value = isHorizontal ? array[i][j] : array[j][i];
            if (value == prevValue)
            {
               ++numInRow;
            }
            else
            {
               if (numInRow >= 5)
               {
                  // A run of 5 scores 3, and each extra cell adds 1, so a run of 7 scores 5.
                  penalty += numInRow - 5 + 3;
               }
               numInRow = 1; // Include the cell itself as the start of a new run.
               prevValue = value;
            }
         }
         // Scores the run that reaches the end of the line, since no value change follows it.
         if (numInRow >= 5)
         {
            penalty += numInRow - 5 + 3;
         }
      }
      return penalty;
   }
}
