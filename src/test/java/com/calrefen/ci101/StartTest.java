/*
 * A Robolectric test checks that launching the app lands on StartActivity and then reaches
 * MainActivity, whose pager shows the four fragment tabs.
 */
package com.calrefen.ci101;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.calrefen.ci101.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The launcher's splash counts down into MainActivity, which shows its four tabs. */
    @Test
    public void startReachesMainWithFourTabs() throws Exception {
        AppHost.startServer();
        Activity start = AppHost.launch();
        assertTrue(start instanceof StartActivity);
        Activity main = AppHost.follow(20000);
        // The activity itself is the failure message, so a wrong or null result names what was
        // reached instead.
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Comparing the adapter with FragmentFactory ties the pager to the factory, and the next
        // assert then pins the factory at four.
        assertEquals(FragmentFactory.getCount(), pager.getAdapter().getCount());
        assertEquals(4, FragmentFactory.getCount());
    }
}
