// Stand-in for the missing QRCode holder of the repackaged ZXing QR encoder (imported as encoder.QRCode by
// app.qrcode.writer.QrCodeWriter): the encoded module matrix, its version and mask.
package app.barcode.qr.matrix;

public final class QRCode
{
   private final ByteMatrix matrix;
   private final int version;
   private final int maskPattern;

   QRCode(final ByteMatrix matrix, final int version, final int maskPattern)
   {
      this.matrix = matrix;
      this.version = version;
      this.maskPattern = maskPattern;
   }

   public ByteMatrix getMatrix()
   {
      return matrix;
   }

   public int getVersion()
   {
      return version;
   }

   public int getMaskPattern()
   {
      return maskPattern;
   }
}
