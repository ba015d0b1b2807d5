/*
 * Height animations for showing and hiding a view. expandView grows a view from zero to its
 * measured height, and collapseView shrinks it from its current measured height to zero, then
 * hides it. Each frame sets the layout height and requests a new layout.
 */
package com.raldatra.android.feature.journey_tracker.segment;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SegmentAnimations {

  public static void expandView(final View view, int animationDuration) {
    // The view is measured first so the target height is known before its height is set to 0.
    view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    final int targetHeight = view.getMeasuredHeight();

    view.getLayoutParams().height = 0;
    view.setVisibility(View.VISIBLE);
    Animation a = new Animation()
    {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With a target of 200 at t = 0.25 the height is 50. The last frame switches to
        // WRAP_CONTENT so later content changes can resize the view.
        view.getLayoutParams().height = interpolatedTime == 1
            ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
        view.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setDuration(animationDuration);
    view.startAnimation(a);
  }

  public static void collapseView(final View view, int animationDuration) {
    // Starts from the last measured height, so the view must already have been laid out.
    final int initialHeight = view.getMeasuredHeight();

    Animation a = new Animation()
    {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if(interpolatedTime == 1){
          view.setVisibility(View.GONE);
        }else{
          // With an initial height of 200 at t = 0.25 the height is 200 - 50 = 150. On the last
          // frame the view is set to GONE instead, and its height stays at the last value set.
          view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setDuration(animationDuration);
    view.startAnimation(a);
  }
}
