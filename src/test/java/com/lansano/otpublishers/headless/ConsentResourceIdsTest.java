/*
 * Checks that the numeric resource ids held by OtResourceIds, OtStringResourceIds, b.b and c.a
 * lead to the app's generated R entries. Some are compared as ids, others by the value they
 * resolve to.
 */
package com.lansano.otpublishers.headless;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConsentResourceIdsTest {

    @Test
    public void numericIdsResolveInTheAppResourceTable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.id.ot_res_id_upper_a, OtResourceIds.resIdUpperA);
        // Looking up the entry name checks that the id points at the named entry in the app's
        // resource table, not merely at an equal integer.
        assertEquals("ot_res_id_upper_a", context.getResources().getResourceEntryName(OtResourceIds.resIdUpperA));
        // This check and those after it compare resolved values, so they pass whenever both ids
        // lead to equal values.
        assertEquals(context.getString(R.string.ot_app_string), context.getString(OtStringResourceIds.appStringResId));
        assertEquals(context.getColor(R.color.ot_banner_color_b), context.getColor(b.b));
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.ot_banner_dimen_a),
                context.getResources().getDimensionPixelSize(c.a));
    }
}
