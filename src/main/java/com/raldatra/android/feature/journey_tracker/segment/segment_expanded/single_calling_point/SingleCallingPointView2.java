/*
 * Binds one calling-point row of an expanded journey segment to its views and implements
 * SingleCallingPointDisplay, so a caller can set the time, station, status text, platform,
 * colours, route icon and train markers. Views are looked up once from the root in the
 * constructor, and each setter then writes straight to one or two of them. The route icon goes
 * through a bitmap loader built on first use. Each train-marker setter reloads the glow animation
 * before starting it.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.util.bitmap.cache.BitmapLoader;
import com.raldatra.android.util.bitmap.cache.ImageViewLoader;
import com.raldatra.android.util.bitmap.cache.LruBitmapCache;
import com.raldatra.android.util.bitmap.cache.ResourceBitmapDecoder;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;

public class SingleCallingPointView2 implements SingleCallingPointDisplay {

  /**
   * Row view that all child lookups, resources and the animation context come from.
   */
  private final View root;

  ImageView icon;

  TextView timeView;

  TextView stationView;

  TextView statusView;

  TextView platformView;

  View trainAtStationIcon;

  View trainAfterStationIcon;

  View trainAtStationGlow;

  View trainAfterStationGlow;

  /**
   * Replaced by loadAnimation on each train-marker call, so the field only holds the most recently
   * loaded instance.
   */
  private Animation glowAnimation;
  private ImageViewLoader imageCache;
  private SingleCallingPointView listener;

  public SingleCallingPointView2(View root) {
    this.root = root;
    bindViews();
  }

  /**
   * Builds the loader on the first request and reuses it afterwards, sharing the LruBitmapCache
   * singleton and the default schedulers.
   */
  private ImageViewLoader getImageCache() {
    if (imageCache == null) {
      imageCache = new BitmapLoader(LruBitmapCache.getInstance(), new ResourceBitmapDecoder(), DefaultSchedulerProvider.getInstance());
    }

    return imageCache;
  }

  /**
   * The layout must contain every id below, and the casts assume an ImageView and TextViews under
   * those ids.
   */
  private void bindViews() {
    icon = (ImageView) root.findViewById(R.id.leg_calling_point_main_icon);
    timeView = (TextView) root.findViewById(R.id.leg_calling_point_calling_time);
    stationView = (TextView) root.findViewById(R.id.leg_calling_point_calling_station);
    statusView = (TextView) root.findViewById(R.id.leg_calling_point_status_text);
    platformView = (TextView) root.findViewById(R.id.leg_calling_point_platform_text);
    trainAtStationIcon = root.findViewById(R.id.leg_calling_point_train_at_station_icon);
    trainAfterStationIcon = root.findViewById(R.id.leg_calling_point_train_after_station_icon);
    trainAtStationGlow = root.findViewById(R.id.leg_calling_point_train_at_station_icon_glow);
    trainAfterStationGlow = root.findViewById(R.id.leg_calling_point_train_after_station_icon_glow);
  }

  @Override
  public void setTimeDescription(String label) {
    // The time description is shown in the status text view, not in the time view.
    statusView.setText(label);
  }

  @Override
  public void setPlatformVisible(boolean show) {
    platformView.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setStationName(String name) {
    stationView.setText(name);
  }

  @Override
  public void setTimeAndStationColor(int color) {
    timeView.setTextColor(color);
    stationView.setTextColor(color);
  }

  @Override
  public void showTimeDescription() {
    statusView.setVisibility(View.VISIBLE);
  }

  @Override
  public void setPresenter(SingleCallingPointView fragment) {
    this.listener = fragment;
  }

  @Override
  public void setTrainOnStation(boolean visible) {
    // Loads before starting, so glowAnimation is never null when it is passed to startAnimation.
    loadAnimation();
    trainAtStationIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    trainAtStationGlow.startAnimation(glowAnimation);
  }

  @Override
  public void setTime(String timeLabel) {
    timeView.setText(timeLabel);
  }

  @Override
  public void setRouteDrawable(int res) {
    // Decoding and caching are handled by the loader; the drawable id is resolved against the
    // row's own resources.
    getImageCache().loadInto(root.getResources(), res, icon);
  }

  @Override
  public void setUserConnectedVisible(boolean isOnNewPlatform) {
    stationView.setTypeface(isOnNewPlatform ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    timeView.setTypeface(isOnNewPlatform ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
  }

  /**
   * Same pattern as setTrainOnStation: a new animation each call, and the glow is started
   * whatever the flag.
   */
  @Override
  public void setTrainDeparted(boolean visible) {
    loadAnimation();
    trainAfterStationIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    trainAfterStationGlow.startAnimation(glowAnimation);
  }

  @Override
  public void setRealTimeInfoColor(int color) {
    statusView.setTextColor(color);
  }

  @Override
  public void setPlatform(String platformLabel) {
    platformView.setText(platformLabel);
  }

  @Override
  public void hideTimeDescription() {
    // INVISIBLE keeps the status text's space in the layout, unlike the GONE used for the
    // platform.
    statusView.setVisibility(View.INVISIBLE);
  }

  private void loadAnimation() {
    glowAnimation = AnimationUtils.loadAnimation(root.getContext(), R.anim.grow_shrink_animation);
  }
}
