/*
 * Checks that the app starts as the manifest declares it: the application object's class, then a
 * home screen whose title is the app's name and which shows the search form with the suggestions
 * fragment.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheApplicationThenShowsHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CaptainApplication);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.app_name), home.getSupportActionBar().getTitle().toString());
        // The search form, with the station suggestions under it.
        assertTrue(home.findViewById(R.id.home_search).isShown());
        // The fragment is looked up by tag, so the home screen must add it under exactly this tag.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragment:suggestions") instanceof SuggestionsFragment);
    }
}
