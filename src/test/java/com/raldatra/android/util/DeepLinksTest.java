/*
 * Checks how DeepLinks reads watch data-layer URIs. The path built for showing a companion maps
 * back to its link name and ids, and URIs with too few segments map to null.
 */
package com.raldatra.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinksTest {

    @Test
    public void aCompanionPathSentToTheWatchReadsBackItsLinkAndIds() {
        // The data layer reports items as wear://<node>/<path>.
        Uri item = Uri.parse("wear://node-1" + DeepLinks.DeepLinkPaths.showCompanionPath("TRIP9", "FOLDER3"));

        // showCompanionPath puts the folder id at level one and the trip id at level three, the
        // reverse of its argument order.
        assertEquals("show-companion", DeepLinks.toDeepLink(item));
        assertEquals("FOLDER3", DeepLinks.DeepLinkPaths.getPathLevelOne(item));
        assertEquals("TRIP9", DeepLinks.DeepLinkPaths.getPathLevelThree(item));
        assertEquals("open-companion", DeepLinks.toDeepLink(Uri.parse("wear://node-1/open-companion")));
    }

    @Test
    public void missingSegmentsGiveNoLink() {
        // A URI with no path has no link, and a one-segment path has no third level.
        assertNull(DeepLinks.toDeepLink(Uri.parse("wear://node-1")));
        assertNull(DeepLinks.DeepLinkPaths.getPathLevelThree(Uri.parse("wear://node-1/open-companion")));
    }
}
