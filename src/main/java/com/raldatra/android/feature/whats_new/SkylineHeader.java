/*
 * Drives a parallax header. After the view's first layout it tiles extra cloud and cityscape
 * images, and each setScrollY call moves the cloud and skyline layers, the train and the speed
 * lines by the scroll offset. setScrollRange should be called before scrolling starts, because the
 * train and speed-line motion is measured against it and scrollRatio stays zero until then. Taps
 * on the close button go to the HeaderEvents given to setHeaderEvents, which must be set before
 * the first tap.
 */
package com.raldatra.android.feature.whats_new;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;

public class SkylineHeader implements Header {

    private int scrollY = 0;
    /**
     * This default applies until setScrollRange is called, and the speed-line fade and the train
     * motion both end at this offset.
     */
    private int scrollRange = 200;
    private int trainStart = 0;
    /**
     * Two thirds of the scroll range; the train starts to move once scrollY passes it.
     */
    private double scrollRatio;
    private int width;

    private FrameLayout skylineContainer;
    private FrameLayout cloudsContainer;

    private ImageView skyLine;
    private ImageView clouds;
    private ImageView train;
    private ImageView speedLines;

    private ImageView closeButton;

    private HeaderEvents headerEvents;

    public SkylineHeader(final View view) {
        skylineContainer = view.findViewById(R.id.skyline_container);
        cloudsContainer = view.findViewById(R.id.clouds_container);

        skyLine = view.findViewById(R.id.sky_line);
        clouds = view.findViewById(R.id.clouds);
        train = view.findViewById(R.id.train);
        speedLines = view.findViewById(R.id.speed_lines);
        closeButton = view.findViewById(R.id.close_button);

        ViewTreeObserver treeObserver = view.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the tiling runs only once, because each
                // later layout pass would add duplicate images.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                width = view.getWidth();
                // The train starts half its width off the left edge.
                trainStart = -Math.round(train.getWidth() / 2);

                addCloudImages(view.getContext());
                addSkylineImages(view.getContext());

                updateParallax();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerEvents.triggerClose();
            }
        });
    }

    private void addSkylineImages(Context context) {
        skylineContainer.getChildAt(0).setTranslationX(0f);
        // Example: width 1080 and skyline 400 give ceil(1080 / 680) + 2 = 4, and the inclusive
        // loop then adds five images.
        int count = width <= skyLine.getWidth() ? 1 :
                (int) Math.ceil((double) width / (width - skyLine.getWidth())) + 2;

        int overlap = 4;
        // Spacing uses the cloud image width plus the 4 px overlap, so with a 300 px cloud the
        // images land at 304, 610, 914, 1220 and so on.
        int previousPosition = clouds.getWidth() + overlap;
        int skylineOffset = 2;

        for (int i = 0; i <= count; i++) {
            ImageView skyImage = new ImageView(context);
            skylineContainer.addView(skyImage);
            skyImage.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_whats_new_cityscape));
            skyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Odd-numbered images are mirrored and pushed 2 px further right.
            if (i % 2 != 0) {
                skyImage.setRotationY(180f);
                previousPosition += skylineOffset;
            }
            skyImage.setTranslationX(previousPosition);
            previousPosition += clouds.getWidth() + overlap;
        }
    }

    private void addCloudImages(Context context) {
        cloudsContainer.getChildAt(0).setTranslationX(52f);
        // This uses integer division, so the ceil has no effect. Widths up to the cloud width
        // plus 52 give a count of 1, so the divisor is never zero.
        int densityCount = width <= clouds.getWidth() + 52 ? 1 : (int) Math.ceil(
                width / (width - (clouds.getWidth() + 52))) + 1;

        // Only screens wider than the first cloud plus 52 px get extra clouds. The first extra
        // cloud starts 200 px after the first cloud, and each one after that is placed one cloud
        // width plus 200 px further on.
        if (densityCount > 1) {
            int previousPosition = clouds.getWidth() + 52 + 200;
            for (int i = 0; i <= densityCount; i++) {
                ImageView cloudImage = new ImageView(context);
                cloudsContainer.addView(cloudImage);
                cloudImage.setImageDrawable(ContextCompat.getDrawable(context,
                        R.drawable.ic_whats_new_clouds));
                cloudImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (i % 2 != 0) {
                    cloudImage.setRotationY(180f);
                }
                cloudImage.setTranslationX(previousPosition);
                previousPosition += clouds.getWidth() + 200;
            }
        }
    }

    private void updateSpeedLinesAlpha() {
        // The lines stay fully opaque until 250 px before the end of the range, then fade linearly
        // to zero. With a range of 1000, scrollY 875 gives alpha 0.5.
        float alpha = 1f - Math.max(0f, Math.min(1f, (scrollY - scrollRange + 250f) / 250f));
        speedLines.setAlpha(alpha);
    }

    private void updateTrainPosition() {
        float translationX = trainStart;
        // Example: range 900 (ratio 600), width 1080 and trainStart -100. At scrollY 750 the train
        // is at -100 + 0.5 * 1180 = 490, and at scrollY 900 it reaches the right edge.
        if (scrollY > scrollRatio) {
            translationX +=
                    (float) (scrollY - scrollRatio) / (float) (scrollRange - scrollRatio) * (width - trainStart);
        }
        train.setTranslationX(translationX);
    }

    private void updateLayerTranslation(View layer, int pivot, float speed) {
        // Shifts the layer left by scrollY * speed and wraps every pivot + layer width pixels. The
        // speed lines use pivot = width, so they start at the right edge and move 1.5 px per
        // scrolled pixel.
        layer.setTranslationX(pivot - ((scrollY * speed) % (pivot + layer.getWidth())));
    }

    private void updateParallax() {
        updateLayerTranslation(cloudsContainer, 0, .05f);
        updateLayerTranslation(skylineContainer, 0, .1f);
        updateTrainPosition();
        updateLayerTranslation(speedLines, width, 1.5f);
        updateSpeedLinesAlpha();
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
        updateParallax();
    }

    public void setScrollRange(int scrollRange) {
        this.scrollRange = scrollRange;
        scrollRatio = scrollRange * (2d / 3);
    }

    public void setHeaderEvents(HeaderEvents headerEvents) {
        this.headerEvents = headerEvents;
    }
}
