/*
 * Draws one filled circle, black by default, whose radius can be animated through CIRCLE_RADIUS
 * and whose color is set with setInkColor. The center follows the middle of the view on every size
 * change until setInkCenter moves it; from then on the custom center is kept. Each setter redraws
 * only when its value actually changes.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raldatra.android.animation.FloatProperty;

public class CircularInkView extends View {


    /**
     * Lets a property animator drive the radius through getCircleRadius and setCircleRadius, so
     * each animated frame goes through the setter's change check and invalidate.
     */
    public static final FloatProperty<CircularInkView> CIRCLE_RADIUS = new FloatProperty<CircularInkView>("circularInkRadius") {
        @Override
        public Float get(CircularInkView object) {
            return object.getCircleRadius();
        }

        @Override
        public void set(CircularInkView object, Float value) {
            object.setCircleRadius(value);
        }
    };

    private final Paint paint = new Paint();

    private float circleRadius;

    private int centerX;
    private int centerY;
    /**
     * Set once setInkCenter changes the center and never reset, so later size changes stop
     * recentering the circle.
     */
    private boolean dirty;

    public CircularInkView(Context context) {
        this(context, null);
    }

    public CircularInkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularInkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setInkCenter(int centerX, int centerY) {
        if (this.centerX != centerX || this.centerY != centerY) {
            this.dirty = true;
            this.centerX = centerX;
            this.centerY = centerY;

            invalidate();
        }
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A negative radius draws nothing, while a radius of zero still reaches drawCircle.
        if (circleRadius < 0) {
            return;
        }

        canvas.drawCircle(centerX, centerY, circleRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a 200x100 view with no custom center gets its center at (100, 50), using
        // integer division.
        if (!dirty) {
            centerX = w / 2;
            centerY = h / 2;
        }
    }

    public void setCircleRadius(float circleRadius) {
        if (this.circleRadius != circleRadius) {
            this.circleRadius = circleRadius;
            invalidate();
        }
    }

    public void setInkColor(int color) {
        if (paint.getColor() != color) {
            paint.setColor(color);
            invalidate();
        }
    }

}
