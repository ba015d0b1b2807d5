/*
 * Shows a barcode built from the activity's data URI. createIntent puts the string into the intent
 * data, and onCreate installs a layout listener on the image view. Each layout pass re-reads that
 * data and parses it as a DataUri. It then maps the MIME type to an Aztec or QR format and renders
 * a black-on-white square bitmap sized to the view's shorter side. A ScreenKeepAwake helper is
 * created in onCreate and told about pause, resume and user interaction. Empty data or an unknown
 * MIME type leave the image unchanged.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;

import com.raldatra.android.common.CloseOnStopActivity;
import com.raldatra.android.g.ScreenKeepAwake;
import com.raldatra.android.net.DataUri;
import com.raldatra.android.util.BarcodeBitmapEncoder;

public class BarcodeActivity extends CloseOnStopActivity
{
   private ScreenKeepAwake wakeLock;

   private ImageView barcodeView;

   /**
    * Runs on every layout of the image view, so the bitmap is rebuilt whenever the view's bounds
    * change and only once real sizes are known.
    */
   private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener()
   {
      @Override
      public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
      {
         final String dataString = getIntent().getDataString();
         if (TextUtils.isEmpty(dataString))
         {
            return;
         }

         final DataUri dataUri = DataUri.parse(dataString, true);
         // Sizes come from the view's new bounds, not the old ones.
         final int height = bottom - top;
         final int width = right - left;

         // A null format means the MIME type is not one of the enum's entries, so nothing is
         // drawn.
         final BarcodeFormat format = BarcodeMimeType.fromMimeType(dataUri.getMimeType());
         if (format == null)
         {
            return;
         }

         final BarcodeBitmapEncoder.Builder builder = new BarcodeBitmapEncoder.Builder(format);
         builder.setBackgroundColor(Color.WHITE);
         builder.setForegroundColor(Color.BLACK);
         // The shorter side keeps the square inside the view, so a 300x480 view gets a 300-pixel
         // barcode.
         builder.setSize(Math.min(height, width));

         final BarcodeBitmapEncoder barcode = builder.build();
         // Each byte becomes one character (ISO-8859-1), as the encoder reads them back.
         barcodeView.setImageBitmap(barcode.encode(new String(dataUri.getBytes(), java.nio.charset.StandardCharsets.ISO_8859_1)));
      }
   };

   /**
    * Each constant pairs a MIME type string with the barcode format it selects.
    */
   private enum BarcodeMimeType
   {

      // @formatter:off
      // CHECKSTYLE:OFF
      TEXT_VND_CT_AZTEC("text/vnd.ct.aztec", BarcodeFormat.AZTEC), TEXT_VND_CT_QR_CODE("text/vnd.ct.qr", BarcodeFormat.QR_CODE);
      // CHECKSTYLE:ON
      // @formatter:on

      private final String mimeType;
      private final BarcodeFormat format;

      BarcodeMimeType(final String mimeType, final BarcodeFormat format)
      {
         this.mimeType = mimeType;
         this.format = format;
      }

      /**
       * Matching ignores case; null, empty or unmatched input returns null.
       */
      public static BarcodeFormat fromMimeType(final String mimeType)
      {
         if (TextUtils.isEmpty(mimeType))
         {
            return null;
         }

         for (final BarcodeMimeType barcodeMimeType : values())
         {
            if (barcodeMimeType.mimeType.equalsIgnoreCase(mimeType))
            {
               return barcodeMimeType.format;
            }
         }

         return null;
      }
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Built before any lifecycle callback that uses it, since onPause, onResume and
      // onUserInteraction all dereference this field.
      wakeLock = new ScreenKeepAwake(this);

      setContentView(R.layout.activity_barcode);

      barcodeView = (ImageView) findViewById(R.id.barcode);
      // Attached right after the view is found so the first layout pass already draws the barcode.
      barcodeView.addOnLayoutChangeListener(layoutListener);
   }

   @Override
   protected void onPause()
   {
      // The helper is paused before the superclass call, while onResume below notifies it after
      // super.onResume.
      wakeLock.pause();
      super.onPause();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      wakeLock.onResume();
   }

   @Override
   public void onUserInteraction()
   {
      super.onUserInteraction();
      // Each touch or key event is passed on so the helper can react to user activity.
      wakeLock.onUserActivity();
   }

   /**
    * The string is parsed into the intent's data URI, which the layout listener reads back with
    * getDataString.
    */
   public static Intent createIntent(final Context context, final String data)
   {
      return new Intent(context, BarcodeActivity.class).setData(Uri.parse(data));
   }
}
