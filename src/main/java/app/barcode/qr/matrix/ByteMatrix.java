/*
 * A fixed-size grid of bytes, stored as one array per row and addressed as (x, y), with y picking
 * the row and x the column. Cells are written one at a time through setInt or setBoolean, or all
 * at once through fill. toString renders 0 and 1 cells as digits and any other value as blank.
 * getArray hands out the live backing rows, so writes through it change the matrix.
 */
package app.barcode.qr.matrix;

import java.util.Arrays;

public final class ByteMatrix
{
   /**
    * Indexed as bytes[y][x], so the outer length is height and each inner length is width.
    */
   private final byte[][] bytes;
   private final int width;
   private final int height;

   public ByteMatrix(final int width, final int height)
   {
      // Negative sizes throw NegativeArraySizeException here, and new cells start at 0.
      this.bytes = new byte[height][width];
      this.width = width;
      this.height = height;
   }

   public byte get(final int x, final int y)
   {
      return this.bytes[y][x];
   }

   public int getHeight()
   {
      return this.height;
   }

   public int getWidth()
   {
      return this.width;
   }

   @Override
   public String toString()
   {
      // Each cell takes two characters plus one newline per row, so a 3x2 matrix gets capacity 14
      // and writes 12 + 2 = 14 characters.
      final StringBuilder result = new StringBuilder(2 * this.width * this.height + 2);
      for (int y = 0; y < this.height; ++y)
      {
         final byte[] bytesY = this.bytes[y];
         for (int x = 0; x < this.width; ++x)
         {
            switch (bytesY[x])
            {
               case 0:
                  result.append(" 0");
                  break;
               case 1:
                  result.append(" 1");
                  break;
               // Any value other than 0 or 1 prints as two spaces, keeping the columns aligned.
               default:
                  result.append("  ");
                  break;
            }
         }
         result.append('\n');
      }
      return result.toString();
   }

   /**
    * The internal array itself is returned, so callers can read and write cells directly.
    */
   public byte[][] getArray()
   {
      return this.bytes;
   }

   public void setInt(final int x, final int y, final int value)
   {
      // The cast keeps only the low 8 bits, so 256 stores 0 and 255 stores -1.
      this.bytes[y][x] = (byte) value;
   }

   public void setBoolean(final int x, final int y, final boolean value)
   {
      this.bytes[y][x] = (byte) (value ? 1 : 0);
   }

   public void fill(final byte value)
   {
      for (final byte[] aByte : this.bytes)
      {
         Arrays.fill(aByte, value);
      }
   }
}
