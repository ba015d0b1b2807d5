/*
 * Checks a start instant against a look-ahead window, and checks whether a folder is in progress.
 */
package com.raldatra.android.feature.realtime;

import com.raldatra.android.http.model.Folder;
import com.raldatra.android.util.date.ZonedInstant;

public interface RealTimeChecker {

    boolean isWithinWindow(ZonedInstant start);

    boolean isEligible(Folder folder);
}
