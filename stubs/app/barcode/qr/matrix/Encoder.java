// Stand-in for the missing encoder of the repackaged ZXing QR subset (imported as encoder.Encoder by
// app.qrcode.writer.QrCodeWriter). Byte mode with an optional ECI segment; the version tables and
// Reed-Solomon come from the served com.google.zxing core; the modules are placed here and the mask is
// the hinted one or the lowest MaskScorer penalty.
package app.barcode.qr.matrix;

import app.qrcode.level.ErrorCorrectionLevel;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.CharacterSetECI;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Encoder
{
   private static final int[][] FORMAT_COORDINATES = {{8, 0}, {8, 1}, {8, 2}, {8, 3}, {8, 4}, {8, 5}, {8, 7}, {8, 8},
         {7, 8}, {5, 8}, {4, 8}, {3, 8}, {2, 8}, {1, 8}, {0, 8}};

   private Encoder()
   {
   }

   /**
    * Unlike ZXing's Encoder.encode, which picks numeric, alphanumeric or kanji mode when the
    * content allows, this always writes byte mode. Of the hints it reads only the character set
    * and the mask pattern, so hints such as QR_VERSION have no effect here.
    */
   public static QRCode encode(final String content, final ErrorCorrectionLevel level, final Map<EncodeHintType, ?> hints)
         throws WriterException
   {
      Charset charset = StandardCharsets.ISO_8859_1;
      if (hints != null && hints.containsKey(EncodeHintType.CHARACTER_SET))
      {
         charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      final byte[] data = content.getBytes(charset);
      final CharacterSetECI eci = charset.equals(StandardCharsets.ISO_8859_1) ? null : CharacterSetECI.getCharacterSetECIByName(charset.name());

      final com.google.zxing.qrcode.decoder.ErrorCorrectionLevel zxLevel =
            com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.valueOf(level.name());
      Version version = null;
      for (int number = 1; number <= 40 && version == null; number++)
      {
         final Version candidate = Version.getVersionForNumber(number);
         final int bits = (eci != null ? 12 : 0) + 4 + Mode.BYTE.getCharacterCountBits(candidate) + 8 * data.length;
         final int capacity = candidate.getTotalCodewords() - candidate.getECBlocksForLevel(zxLevel).getTotalECCodewords();
         if ((bits + 7) / 8 <= capacity)
         {
            version = candidate;
         }
      }
      if (version == null)
      {
         throw new WriterException("Data too big");
      }

      final Version.ECBlocks ecBlocks = version.getECBlocksForLevel(zxLevel);
      final int totalBytes = version.getTotalCodewords();
      final int dataBytes = totalBytes - ecBlocks.getTotalECCodewords();

      final BitArray bits = new BitArray();
      if (eci != null)
      {
         bits.appendBits(Mode.ECI.getBits(), 4);
         bits.appendBits(eci.getValue(), 8);
      }
      bits.appendBits(Mode.BYTE.getBits(), 4);
      bits.appendBits(data.length, Mode.BYTE.getCharacterCountBits(version));
      for (final byte b : data)
      {
         bits.appendBits(b & 0xFF, 8);
      }
      // Terminator (up to four zero bits), byte alignment, then the alternating pad bytes.
      for (int i = 0; i < 4 && bits.getSize() < dataBytes * 8; i++)
      {
         bits.appendBit(false);
      }
      while ((bits.getSize() & 7) != 0)
      {
         bits.appendBit(false);
      }
      for (int i = 0; bits.getSizeInBytes() < dataBytes; i++)
      {
         bits.appendBits((i & 1) == 0 ? 0xEC : 0x11, 8);
      }

      final BitArray codewords = interleave(bits, totalBytes, dataBytes, ecBlocks.getNumBlocks());

      int maskPattern = -1;
      if (hints != null && hints.containsKey(EncodeHintType.QR_MASK_PATTERN))
      {
         maskPattern = Integer.parseInt(hints.get(EncodeHintType.QR_MASK_PATTERN).toString());
      }
      ByteMatrix matrix = null;
      // Here a hinted mask is used as given. ZXing's encoder accepts a hinted mask only when it is
      // between 0 and 7, and otherwise chooses one by penalty.
      if (maskPattern >= 0)
      {
         matrix = buildMatrix(codewords, level, version, maskPattern);
      }
      else
      {
         int minPenalty = Integer.MAX_VALUE;
         for (int mask = 0; mask < 8; mask++)
         {
            final ByteMatrix candidate = buildMatrix(codewords, level, version, mask);
            final int penalty = MaskScorer.computePenalty(candidate) + MaskScorer.penaltyRule2(candidate)
                  + MaskScorer.penaltyRule3(candidate) + MaskScorer.penaltyRule4(candidate);
            if (penalty < minPenalty)
            {
               minPenalty = penalty;
               maskPattern = mask;
               matrix = candidate;
            }
         }
      }
      return new QRCode(matrix, version.getVersionNumber(), maskPattern);
   }

   private static BitArray interleave(final BitArray bits, final int totalBytes, final int dataBytes, final int numBlocks)
   {
      final int blocksInGroup2 = totalBytes % numBlocks;
      final int blocksInGroup1 = numBlocks - blocksInGroup2;
      final int dataPerBlock1 = dataBytes / numBlocks;
      final int ecPerBlock = totalBytes / numBlocks - dataPerBlock1;
      final byte[] all = new byte[dataBytes];
      bits.toBytes(0, all, 0, dataBytes);

      final int[][] dataBlocks = new int[numBlocks][];
      final int[][] ecBlocks = new int[numBlocks][];
      final ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.QR_CODE_FIELD_256);
      int offset = 0;
      for (int i = 0; i < numBlocks; i++)
      {
         final int size = i < blocksInGroup1 ? dataPerBlock1 : dataPerBlock1 + 1;
         final int[] block = new int[size + ecPerBlock];
         for (int j = 0; j < size; j++)
         {
            block[j] = all[offset + j] & 0xFF;
         }
         offset += size;
         rs.encode(block, ecPerBlock);
         dataBlocks[i] = java.util.Arrays.copyOf(block, size);
         ecBlocks[i] = java.util.Arrays.copyOfRange(block, size, block.length);
      }

      final BitArray result = new BitArray();
      for (int j = 0; j <= dataPerBlock1; j++)
      {
         for (final int[] block : dataBlocks)
         {
            if (j < block.length)
            {
               result.appendBits(block[j], 8);
            }
         }
      }
      for (int j = 0; j < ecPerBlock; j++)
      {
         for (final int[] block : ecBlocks)
         {
            result.appendBits(block[j], 8);
         }
      }
      return result;
   }

   private static ByteMatrix buildMatrix(final BitArray codewords, final ErrorCorrectionLevel level, final Version version,
         final int maskPattern)
   {
      final int size = version.getDimensionForVersion();
      final ByteMatrix matrix = new ByteMatrix(size, size);
      matrix.fill((byte) -1);

      embedFinder(matrix, 0, 0);
      embedFinder(matrix, size - 7, 0);
      embedFinder(matrix, 0, size - 7);
      matrix.setInt(8, size - 8, 1);
      final int[] centers = version.getAlignmentPatternCenters();
      for (final int cy : centers)
      {
         for (final int cx : centers)
         {
            if (matrix.get(cx, cy) == -1)
            {
               for (int dy = -2; dy <= 2; dy++)
               {
                  for (int dx = -2; dx <= 2; dx++)
                  {
                     final int ring = Math.max(Math.abs(dx), Math.abs(dy));
                     matrix.setBoolean(cx + dx, cy + dy, ring != 1);
                  }
               }
            }
         }
      }
      for (int i = 8; i < size - 8; i++)
      {
         if (matrix.get(i, 6) == -1)
         {
            matrix.setInt(i, 6, (i + 1) % 2);
         }
         if (matrix.get(6, i) == -1)
         {
            matrix.setInt(6, i, (i + 1) % 2);
         }
      }

      // Format information: level bits and mask, BCH(15,5), masked with 0x5412; written twice.
      final int formatData = (level.getBits() << 3) | maskPattern;
      final int format = ((formatData << 10) | bch(formatData, 0x537)) ^ 0x5412;
      for (int i = 0; i < 15; i++)
      {
         final boolean bit = ((format >> i) & 1) != 0;
         matrix.setBoolean(FORMAT_COORDINATES[i][0], FORMAT_COORDINATES[i][1], bit);
         if (i < 8)
         {
            matrix.setBoolean(size - i - 1, 8, bit);
         }
         else
         {
            matrix.setBoolean(8, size - 7 + (i - 8), bit);
         }
      }
      // Version information from version 7 on: BCH(18,6), written twice.
      if (version.getVersionNumber() >= 7)
      {
         final int info = (version.getVersionNumber() << 12) | bch(version.getVersionNumber(), 0x1f25);
         int bitIndex = 0;
         for (int i = 0; i < 6; i++)
         {
            for (int j = 0; j < 3; j++)
            {
               final boolean bit = ((info >> bitIndex) & 1) != 0;
               bitIndex++;
               matrix.setBoolean(i, size - 11 + j, bit);
               matrix.setBoolean(size - 11 + j, i, bit);
            }
         }
      }

      // Data in two-module columns, zigzagging up and down from the bottom right, skipping the timing column.
      int bitIndex = 0;
      int direction = -1;
      int y = size - 1;
      for (int x = size - 1; x > 0; x -= 2)
      {
         if (x == 6)
         {
            x--;
         }
         for (; y >= 0 && y < size; y += direction)
         {
            for (int i = 0; i < 2; i++)
            {
               final int xx = x - i;
               if (matrix.get(xx, y) != -1)
               {
                  continue;
               }
               boolean bit = bitIndex < codewords.getSize() && codewords.get(bitIndex);
               bitIndex++;
               if (MaskScorer.getMaskBit(maskPattern, xx, y))
               {
                  bit = !bit;
               }
               matrix.setBoolean(xx, y, bit);
            }
         }
         direction = -direction;
         y += direction;
      }
      return matrix;
   }

   /** A finder pattern with its light separator, clipped to the matrix. */
   private static void embedFinder(final ByteMatrix matrix, final int left, final int top)
   {
      for (int dy = -1; dy <= 7; dy++)
      {
         for (int dx = -1; dx <= 7; dx++)
         {
            final int x = left + dx;
            final int y = top + dy;
            if (x < 0 || y < 0 || x >= matrix.getWidth() || y >= matrix.getHeight())
            {
               continue;
            }
            final int ring = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
            matrix.setBoolean(x, y, ring != 2 && ring != 4);
         }
      }
   }

   private static int bch(final int value, final int poly)
   {
      final int polyBits = 32 - Integer.numberOfLeadingZeros(poly);
      int remainder = value << (polyBits - 1);
      while (32 - Integer.numberOfLeadingZeros(remainder) >= polyBits)
      {
         remainder ^= poly << (32 - Integer.numberOfLeadingZeros(remainder) - polyBits);
      }
      return remainder;
   }
}
