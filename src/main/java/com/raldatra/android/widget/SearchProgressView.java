/*
 * Plays a looping scene while a search runs: skylines, a cloud, two birds and wind move across the
 * rails while the locomotive shakes. Every layout cancels the animators, rebuilds them from
 * current widths and positions, and restarts them, because travel distances depend on measured
 * sizes. Attach and visible-state changes start the animators, and detach or hiding stops them.
 * Starting is skipped in power-save mode. isPrepared blocks start and stop before the first layout
 * creates the animators, and isAnimating keeps a start or stop from running twice.
 */
package com.raldatra.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.raldatra.android.R;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.LocaleUtils;

public class SearchProgressView extends FrameLayout {

    /**
     * Interpolators hold no state, so one instance of each is shared by every view.
     */
    private final static AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private final static LinearInterpolator linearInterpolator = new LinearInterpolator();

    private final ImageView skyline1View;
    private final ImageView skyline2View;
    private final ImageView railsView;
    private final ImageView cloudView;
    private final ImageView eagleView;
    private final ImageView sparrowView;
    private final ImageView locomotiveView;
    private final ImageView windView;
    private ValueAnimator skylineAnimator;
    private ObjectAnimator cloudAnimator;
    private ObjectAnimator sparrowXAnimator;
    private ObjectAnimator sparrowYAnimator;
    private ObjectAnimator eagleXAnimator;
    private ObjectAnimator eagleYAnimator;
    private ObjectAnimator locomotiveAnimator;
    private ObjectAnimator windAnimator;
    private boolean isAnimating;
    private boolean isPrepared;

    public SearchProgressView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_progress_view_merge, this, true);

        skyline1View = (ImageView) findViewById(R.id.skyline1);
        skyline2View = (ImageView) findViewById(R.id.skyline2);
        railsView = (ImageView) findViewById(R.id.rails);
        cloudView = (ImageView) findViewById(R.id.cloud);
        eagleView = (ImageView) findViewById(R.id.eagle);
        sparrowView = (ImageView) findViewById(R.id.sparrow);
        locomotiveView = (ImageView) findViewById(R.id.locomotive);
        windView = (ImageView) findViewById(R.id.wind);

        // These drawables are animatable. They are started and stopped together with the bird
        // translations so the wings move only while the bird moves.
        sparrowView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.animated_sparrow_110x55));
        eagleView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.animated_eagle_123x65));
    }

    private void setupCloudAnimation() {
        final int cloudMargin = LocaleUtils.dpToPx(getContext(), 30);
        // Translation runs from just past the rails' right edge to just past the left edge,
        // relative to the cloud's layout position. For example, with rails 1000 px, cloud left
        // 300, width 100 and a margin of 60 px, translation runs from 760 to -460. The cloud's
        // left edge moves from 1060 to -160, so it ends with its right edge at -60.
        final int cloudXFrom = this.railsView.getWidth() - this.cloudView.getLeft() + cloudMargin;
        final int cloudXTo = -this.cloudView.getLeft() - this.cloudView.getWidth() - cloudMargin;

        cloudAnimator = ObjectAnimator.ofFloat(
                cloudView,
                View.TRANSLATION_X,
                cloudXFrom, cloudXTo
        );
        cloudAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cloudAnimator.setRepeatMode(ValueAnimator.RESTART);
        cloudAnimator.setInterpolator(linearInterpolator);
        cloudAnimator.setDuration(24000);
    }

    private void setupEagleAnimation() {
        final int eagleMargin = LocaleUtils.dpToPx(getContext(), 40);
        final int eagleXFrom = this.railsView.getWidth() - this.eagleView.getLeft() + eagleMargin;
        final int eagleXTo = -this.eagleView.getLeft() - this.eagleView.getWidth() - eagleMargin;
        // Vertical amplitude of the bob; the X animator below carries the eagle across the scene.
        final int eagleAmplitude = LocaleUtils.dpToPx(getContext(), 8);

        eagleXAnimator = ObjectAnimator.ofFloat(
                eagleView,
                View.TRANSLATION_X,
                eagleXFrom, eagleXTo
        );
        eagleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        eagleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        eagleXAnimator.setInterpolator(linearInterpolator);
        eagleXAnimator.setDuration(12000);

        eagleYAnimator = ObjectAnimator.ofFloat(
                eagleView,
                View.TRANSLATION_Y,
                eagleAmplitude, -eagleAmplitude
        );
        eagleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes the eagle bob up and down. One full up-and-down cycle takes 12 s, and one
        // crossing on X also takes 12 s.
        eagleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        eagleYAnimator.setInterpolator(accelerateDecelerateInterpolator);
        eagleYAnimator.setDuration(6000);
    }

    private void setupLocomotiveAnimation() {
        // The path starts at (0,0) and ends at (1,1), with x rising at every step, as a path
        // interpolator needs. The y values outside 0..1 overshoot the range. For example, a
        // fraction of -0.75 gives a translation of -1.75 times the amplitude.
        final Path path = new Path();
        path.lineTo(0.25f, 0.25f);
        path.lineTo(0.5f, -0.25f);
        path.lineTo(0.7f, 0.5f);
        path.lineTo(0.8f, 0f);
        path.lineTo(0.9f, -0.75f);
        path.lineTo(1f, 1f);

        final int railAmplitude = LocaleUtils.dpToPx(getContext(), 1);

        // The range from -amplitude to 0 makes the locomotive jolt upward within about one dp of
        // its resting position.
        locomotiveAnimator = ObjectAnimator.ofFloat(
                locomotiveView,
                View.TRANSLATION_Y,
                -railAmplitude, 0

        );
        locomotiveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        locomotiveAnimator.setRepeatMode(ValueAnimator.REVERSE);
        locomotiveAnimator.setInterpolator(PathInterpolatorCompat.create(path));
        locomotiveAnimator.setDuration(2400);
    }

    private void setupSkylineAnimation() {
        // The animated value runs from the rails width minus skyline1's left position down to 0.
        // Both skylines derive their translation from it in the update listener below.
        skylineAnimator = ValueAnimator.ofFloat(
                this.railsView.getWidth() - this.skyline1View.getLeft(),
                0
        );
        skylineAnimator.setInterpolator(linearInterpolator);
        skylineAnimator.setRepeatMode(ValueAnimator.RESTART);
        skylineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        skylineAnimator.setDuration(60000);
        skylineAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(final Animator animation) {
                super.onAnimationRepeat(animation);
                // Each repeat flips both skylines between 0 and 180 degrees around Y, so
                // successive passes show mirrored images instead of the same one.
                skyline1View.setRotationY(skyline1View.getRotationY() == 0 ? 180 : 0);
                skyline2View.setRotationY(skyline2View.getRotationY() == 0 ? 180 : 0);
            }
        });
        skylineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float xValue = (float) animation.getAnimatedValue();
                // The two skylines move in step, one rails width apart. For example, with rails
                // 1000 px and skyline1 left 0, skyline1 moves from 0 to -1000 while skyline2 moves
                // from 1000 to 0.
                skyline1View.setTranslationX(xValue - railsView.getWidth() + skyline1View.getLeft());
                skyline2View.setTranslationX(xValue);
            }
        });
    }

    private void setupSparrowAnimation() {
        final int sparrowMargin = LocaleUtils.dpToPx(getContext(), 50);
        final int sparrowXFrom = this.railsView.getWidth() - this.sparrowView.getLeft() + sparrowMargin;
        final int sparrowXTo = -this.sparrowView.getLeft() - this.sparrowView.getWidth() - sparrowMargin;
        final int sparrowAmplitude = LocaleUtils.dpToPx(getContext(), 5);

        sparrowXAnimator = ObjectAnimator.ofFloat(
                sparrowView,
                View.TRANSLATION_X,
                sparrowXFrom, sparrowXTo
        );
        sparrowXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sparrowXAnimator.setRepeatMode(ValueAnimator.RESTART);
        sparrowXAnimator.setInterpolator(linearInterpolator);
        sparrowXAnimator.setDuration(16000);

        sparrowYAnimator = ObjectAnimator.ofFloat(
                sparrowView,
                View.TRANSLATION_Y,
                sparrowAmplitude, -sparrowAmplitude
        );
        sparrowYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sparrowYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sparrowYAnimator.setInterpolator(accelerateDecelerateInterpolator);
        sparrowYAnimator.setDuration(8000);
    }

    private void setupAnimations() {
        // Set skyline animation
        setupSkylineAnimation();

        // Set cloud animation
        setupCloudAnimation();

        // Set sparrow animation
        setupSparrowAnimation();

        // Set eagle animation
        setupEagleAnimation();

        // Set locomotive animation
        setupLocomotiveAnimation();

        // Set wind animation
        setupWindAnimation();

        // Set only after every animator exists, because start and stop dereference all of them.
        isPrepared = true;
    }

    private void setupWindAnimation() {
        final int windMargin = LocaleUtils.dpToPx(getContext(), 100);
        final int windXFrom = this.railsView.getWidth() - this.windView.getLeft() + windMargin;
        final int windXTo = -this.windView.getLeft() - this.windView.getWidth() - windMargin;

        windAnimator = ObjectAnimator.ofFloat(
                windView,
                View.TRANSLATION_X,
                windXFrom, windXTo
        );
        windAnimator.setRepeatCount(ValueAnimator.INFINITE);
        windAnimator.setRepeatMode(ValueAnimator.RESTART);
        windAnimator.setInterpolator(linearInterpolator);
        // The shortest cycle in the scene, so the wind streaks pass far faster than the birds and
        // clouds.
        windAnimator.setDuration(1500);
    }

    private void startAnimations() {
        // isPowerSaveMode needs Lollipop. In power-save mode nothing starts and isAnimating stays
        // false, so a later stop does nothing.
        if (BuildVersion.isAtLeastLollipop()) {
            final PowerManager powerManager =
                    (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager.isPowerSaveMode()) {
                return;
            }
        }

        if (!isAnimating && isPrepared) {
            isAnimating = true;

            // Start skyline animation
            skylineAnimator.start();

            // Start cloud animation
            cloudAnimator.start();
            // Seeking 12000 of the 24000 ms cycle right after start puts the cloud halfway across,
            // so the scene does not open with an empty sky.
            cloudAnimator.setCurrentPlayTime(12000);

            // Start sparrow animation
            final AnimatorSet sparrowAnimatorSet = new AnimatorSet();
            // A new AnimatorSet is created on each start. Stopping cancels the individual
            // animators, not the set.
            sparrowAnimatorSet.playTogether(sparrowXAnimator, sparrowYAnimator);
            sparrowAnimatorSet.start();
            final Drawable sparrowDrawable = sparrowView.getDrawable();
            if (sparrowDrawable instanceof Animatable) {
                ((Animatable) sparrowDrawable).start();
            }

            // Start eagle animation
            final AnimatorSet eagleAnimatorSet = new AnimatorSet();
            eagleAnimatorSet.playTogether(eagleXAnimator, eagleYAnimator);
            eagleAnimatorSet.start();
            // Both eagle animators are seeked to half their cycles, so the eagle appears
            // mid-flight and mid-bob.
            eagleXAnimator.setCurrentPlayTime(6000);
            eagleYAnimator.setCurrentPlayTime(3000);
            final Drawable eagleDrawable = eagleView.getDrawable();
            if (eagleDrawable instanceof Animatable) {
                ((Animatable) eagleDrawable).start();
            }

            // Start locomotive animation
            locomotiveAnimator.start();

            // Start wind animation
            windAnimator.start();
        }
    }

    private void stopAnimations() {
        // Before the first layout the animators are null, and isPrepared keeps this method from
        // touching them.
        if (isAnimating && isPrepared) {
            // Stop skyline animation
            skylineAnimator.cancel();

            // Stop cloud animation
            cloudAnimator.cancel();

            // Stop sparrow animation
            sparrowXAnimator.cancel();
            sparrowYAnimator.cancel();

            // Stop eagle animation
            eagleXAnimator.cancel();
            eagleYAnimator.cancel();

            // Stop locomotive animation
            locomotiveAnimator.cancel();

            // Stop wind animation
            windAnimator.cancel();

            final Drawable sparrowDrawable = sparrowView.getDrawable();
            if (sparrowDrawable instanceof Animatable) {
                ((Animatable) sparrowDrawable).stop();
            }

            final Drawable eagleDrawable = eagleView.getDrawable();
            if (eagleDrawable instanceof Animatable) {
                ((Animatable) eagleDrawable).stop();
            }

            isAnimating = false;
        }
    }

    public void setMirrored(final boolean mirrored) {
        if (mirrored) {
            // Rotating 180 degrees around Y mirrors the whole scene, so everything moves the other
            // way.
            setRotationY(180);
        } else {
            setRotationY(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This does nothing until a layout has prepared the animators. The layout then starts them
        // itself.
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopAnimations();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Set animations
        stopAnimations();
        setupAnimations();

        startAnimations();
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The framework calls this for changes on this view or an ancestor. Any state other than
        // VISIBLE stops the animators, so hidden scenes do not keep animating.
        if (visibility == VISIBLE) {
            startAnimations();
        } else {
            stopAnimations();
        }
    }
}
