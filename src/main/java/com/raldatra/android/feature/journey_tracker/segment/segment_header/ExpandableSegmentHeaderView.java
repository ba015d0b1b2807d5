/*
 * Drives a segment header: it shows the destination and rotates an arrow between 0 and 180 degrees
 * to mark the expanded and collapsed states. Both rotations are loaded once, when the views are
 * bound in the constructor, and are reused for every expand or collapse.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_header;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;

public class ExpandableSegmentHeaderView implements SegmentHeaderView {

  TextView trainToView;

  ImageView upArrow;

  private final View root;
  private Animation expandAnimation;
  private Animation collapseAnimation;

  public ExpandableSegmentHeaderView(View root) {
    this.root = root;
    bindViews();
  }

  private void loadAnimations() {
    expandAnimation = AnimationUtils.loadAnimation(root.getContext(), R.anim.rotate_from_0_to_180);
    // Fill-after keeps the arrow at its end angle once the rotation finishes, so an expanded
    // header stays turned until collapse runs.
    expandAnimation.setFillAfter(true);
    expandAnimation.setFillEnabled(true);

    collapseAnimation = AnimationUtils.loadAnimation(root.getContext(), R.anim.rotate_from_180_to_0);
    collapseAnimation.setFillAfter(true);
    collapseAnimation.setFillEnabled(true);
  }

  private void bindViews() {
    trainToView = (TextView) root.findViewById(R.id.train_to);
    upArrow = (ImageView) root.findViewById(R.id.leg_header_up_arrow);
    loadAnimations();
  }

  @Override
  public void expand() {
    upArrow.startAnimation(expandAnimation);
  }

  @Override
  public void setDestination(String destinationName) {
    trainToView.setText(destinationName);
  }

  @Override
  public void collapse() {
    upArrow.startAnimation(collapseAnimation);
  }

  @Override
  public void setArrowVisible(boolean visible) {
    upArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
