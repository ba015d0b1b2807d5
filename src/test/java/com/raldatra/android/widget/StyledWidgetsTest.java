/*
 * Builds each widget from a Robolectric attribute set, as inflation from XML would, and checks
 * that the getters return the styled values. For PageIndicator it also checks how the setters
 * treat values outside their range.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.raldatra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widgets read their styled attributes by index from the declare-styleables in attrs_widgets.xml. */
@RunWith(RobolectricTestRunner.class)
public class StyledWidgetsTest {

    /**
     * One set-up Activity is the Context for every widget. JUnit makes a new test instance for
     * each test method, so each test gets a new Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pageIndicatorReadsCountAndPositionAndClampsThem() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pageCount, "5")
                .addAttribute(R.attr.activePosition, "3")
                .build();
        PageIndicator indicator = new PageIndicator(activity, attrs);
        assertEquals(5, indicator.getCount());
        assertEquals(3, indicator.getActivePosition());

        // Position 5 is past the last of 5 pages (0 to 4), and the indicator then reports -1; a
        // count of 0 is raised to 1.
        indicator.setActivePosition(5);
        assertEquals(-1, indicator.getActivePosition());
        indicator.setCount(0);
        assertEquals(1, indicator.getCount());
    }

    @Test
    public void stepperViewReadsItsLabels() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.nextText, "Next")
                .addAttribute(R.attr.previousText, "Back")
                .build();
        StepperView stepper = new StepperView(activity, attrs);
        assertEquals("Next", stepper.getNextText().toString());
        assertEquals("Back", stepper.getPreviousText().toString());
    }
}
