/*
 * Shows the usage_pages strings as swipeable pages in a ViewPager built in code. The inner
 * UsageAdapter makes one centred page for each string and adds a close button, which finishes the
 * activity, to the last page only. It removes pages again as the pager discards them.
 */
package valneria.viewcontroller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lib.valneria.R;

/**
 * 使用說明: the usage pages, one page a swipe; the last one closes the guide.
 */
public class FirstUsePager extends Activity {

    public ViewPager pager;
    public String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the adapter is set, because getCount and instantiateItem index this array.
        pages = getResources().getStringArray(R.array.usage_pages);
        pager = new ViewPager(this);
        pager.setAdapter(new UsageAdapter());
        setContentView(pager);
    }

    public class UsageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(FirstUsePager.this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setPadding(48, 48, 48, 48);
            TextView text = new TextView(FirstUsePager.this);
            text.setTextSize(18);
            text.setText(pages[position]);
            page.addView(text);
            // With a single string, the first page is also the last one and gets the button.
            if (position == pages.length - 1) {
                Button close = new Button(FirstUsePager.this);
                close.setText(R.string.usage_close);
                close.setOnClickListener(v -> finish());
                page.addView(close);
            }
            // The page has to be in the container before it is returned as the key.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Reverses the addView in instantiateItem; the object is that same page view.
            container.removeView((View) object);
        }
    }
}
