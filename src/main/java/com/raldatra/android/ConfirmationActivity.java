/*
 * Shows either a success animation or an error message, chosen by the "animation_type" extra that
 * the two factory methods set. On success it starts the image's animated drawable and keeps the
 * screen on. After a fixed delay it finishes with a fade-out. On error it swaps the success image
 * for the error view and shows the "message" extra, or hides the text when none is given. Any
 * other type value throws.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.common.CloseOnStopActivity;

public class ConfirmationActivity extends CloseOnStopActivity
{
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_confirmation);

      // A missing extra yields -1, which reaches the default branch and throws.
      final int type = getIntent().getIntExtra("animation_type", -1);
      switch (type)
      {
         case AnimationType.SUCCESS:
            final ImageView image = (ImageView) findViewById(R.id.action_success);
            image.setImageResource(R.drawable.open_on_phone_animation);
            // Finishes the activity 1666 ms after the animation starts.
            image.postDelayed(finishRunnable, 1666);
            image.setKeepScreenOn(true);
            // The cast assumes the drawable implements Animatable; any other drawable throws
            // ClassCastException.
            final Drawable drawable = image.getDrawable();
            ((Animatable) drawable).start();
            break;
         case AnimationType.ERROR:
            findViewById(R.id.action_success).setVisibility(View.GONE);
            findViewById(R.id.action_error).setVisibility(View.VISIBLE);
            final TextView error = (TextView) findViewById(R.id.error_message);
            final String message = getIntent().getStringExtra("message");
            // Both null and empty messages hide the text view rather than show a blank line.
            if (!TextUtils.isEmpty(message))
            {
               error.setText(message);
            }
            else
            {
               error.setVisibility(View.GONE);
            }
            break;
         default:
            throw new UnsupportedOperationException("Unknown animation type: " + type);
      }
   }

   /**
    * Field initializers run during construction, so this runnable exists before onCreate posts it,
    * even though it is declared later.
    */
   private final Runnable finishRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         finish();
         // No enter animation is given, and the closing screen fades out.
         overridePendingTransition(0, android.R.anim.fade_out);
      }
   };

   /**
    * The constants are compile-time values, so the switch can use them as case labels and the
    * factory methods stay in step with it.
    */
   private static final class AnimationType
   {
      private static final int SUCCESS = 1;
      private static final int ERROR = 2;
   }

   public static Intent createSuccessIntent(final Context context)
   {
      return new Intent(context, ConfirmationActivity.class).putExtra("animation_type", AnimationType.SUCCESS);
   }

   public static Intent createErrorIntent(final Context context, final String message)
   {
      // The message may be null, which leads onCreate to hide the error text.
      return new Intent(context, ConfirmationActivity.class).putExtra("animation_type", AnimationType.ERROR).putExtra("message", message);
   }
}
