/*
 * Drives a StatefulView that sits beside a data view in one FrameLayout. The data view is
 * registered first, then the two titles, and then setState switches between the states. After each
 * switch the test reads the shared title view, its parent and the data view to see which of them
 * show.
 */
package com.raldatra.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldatra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Screens switch a StatefulView between data (666), empty (667) and error (668). */
@RunWith(RobolectricTestRunner.class)
public class StatefulViewTest {

    @Test
    public void emptyAndErrorStatesShareTheEmptyViewAndHideTheData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View data = new View(activity);
        StatefulView stateView = new StatefulView(activity, null);
        root.addView(data);
        root.addView(stateView);
        activity.setContentView(root);

        // setDataView ties the sibling view to the states, so setState can change that view's
        // visibility.
        stateView.setDataView(data);
        stateView.setEmptyTitle("No saved cards");
        stateView.setErrorTitle("Cards could not be loaded");

        stateView.setState(667);
        // The empty and error states both write into this one title view, so the same reference is
        // checked again after the switch to 668.
        TextView title = stateView.findViewById(R.id.empty_title);
        assertEquals(View.GONE, data.getVisibility());
        assertEquals("No saved cards", title.getText().toString());

        stateView.setState(668);
        assertEquals("Cards could not be loaded", title.getText().toString());

        stateView.setState(666);
        assertEquals(View.VISIBLE, data.getVisibility());
        // Going back to the data state hides the title's parent container as well as making the
        // data view visible.
        assertEquals(View.GONE, ((View) title.getParent()).getVisibility());

        // A screen's own empty view (the payment's success) shows alone.
        stateView.setCustomEmptyView(R.layout.payment_success_view);
        stateView.setState(667);
        assertEquals(View.VISIBLE, stateView.getCustomEmptyView().getVisibility());
        assertEquals(View.GONE, ((View) title.getParent()).getVisibility());
    }
}
