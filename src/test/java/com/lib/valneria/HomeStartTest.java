/*
 * Launches the app as a returning user and checks the first screen HomeActivity shows. The pager
 * must be on item 0, that item must be a HomeFragment that has reached the resumed state, and the
 * start-side drawer must be hidden.
 */
package com.lib.valneria;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valneria.viewcontroller.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    /** The launcher intent starts HomeActivity on its home page, page 0 being HomeFragment, with the drawer closed. */
    @Test
    public void launcherShowsHomePage() throws Exception {
        Harness.returningUser();
        HomeActivity activity = Harness.launch();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.mPagerAdapter.getItem(0) instanceof HomeFragment);
        // isResumed is only true once the launch has driven the fragment's lifecycle through
        // onResume. A page the adapter built but never attached would fail here even if the
        // instanceof check passed.
        assertTrue(activity.mPagerAdapter.getItem(0).isResumed());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(Gravity.START));
    }
}
