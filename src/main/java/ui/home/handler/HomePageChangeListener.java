package ui.home.handler;

import androidx.viewpager.widget.ViewPager;

import com.lib.valneria.HomeActivity;

import app.page.fragment.RecordFragment;

/**
 * Re-reads the account page whenever it comes into view, so it shows the records added on the
 * home page.
 */
public class HomePageChangeListener implements ViewPager.OnPageChangeListener {

    public HomeActivity activity;

    public HomePageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            ((RecordFragment) activity.mPagerAdapter.getItem(1)).refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
