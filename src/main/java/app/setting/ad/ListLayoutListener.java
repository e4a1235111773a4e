/*
 * Passes the list view's height to the home page's record adapter whenever a layout changes it,
 * and redraws the rows.
 */
package app.setting.ad;

import android.view.ViewTreeObserver;

import valneria.viewcontroller.fragment.HomeFragment;

/**
 * Gives the list's new height to the adapter, which sizes its rows from it.
 */
public class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final HomeFragment fragment;

	public ListLayoutListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGlobalLayout() {
		if (fragment.mListView == null) {
			return;
		}
		int height = fragment.mListView.getHeight();
		// Global layout fires on every layout pass: a 0 height is skipped during early layout, and
		// an unchanged height is skipped, so the redraw does not repeat endlessly.
		if (height > 0 && height != HomeFragment.getListHeight(fragment)) {
			HomeFragment.setListHeight(fragment, height);
			HomeFragment.getRecAdapter(fragment).setViewHeight(height);
			HomeFragment.getRecAdapter(fragment).notifyDataSetChanged();
		}
	}
}
