package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.feature.multi_currency.CurrencySelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    /** The hits the analytics tracker has sent (its stand-in writes each to the log). */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.add(item.msg);
        }
        return hits;
    }

    private static View rowLabelled(View view, String code) {
        if (view instanceof TextView && view.getId() == R.id.currency_label && ((TextView) view).getText().toString().endsWith(code)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowLabelled(((ViewGroup) view).getChildAt(i), code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void currencySwitchReachesTheTracker() {
        SearchJobTest.startAsVisitor();
        CurrencySelectorActivity selector = Robolectric.buildActivity(CurrencySelectorActivity.class,
                CurrencySelectorActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View decor = selector.getWindow().getDecorView();
        SearchJobTest.await(() -> rowLabelled(decor, "GBP") != null);
        ((View) rowLabelled(decor, "GBP").getParent()).performClick();

        // One event: the category, the old and new currency as label, the new one as dimension 31, the visitor's dimension.
        List<String> hits = hits();
        assertEquals(1, hits.size());
        assertTrue(hits.get(0), hits.get(0).contains("&t=event") && hits.get(0).contains("&el=EUR|GBP")
                && hits.get(0).contains("&cd31=GBP") && hits.get(0).contains("&cd15=visitor"));
    }
}
