package app.setting.ad;

import android.view.View;

import valneria.viewcontroller.fragment.HomeFragment;

/**
 * Hides the 最新公告 bar when its duration is over (the view may be gone by then).
 */
public class BroadcastHideRunnable implements Runnable {

	public final HomeFragment fragment;

	public BroadcastHideRunnable(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.mGroupBroadcast != null) {
			fragment.mGroupBroadcast.setVisibility(View.GONE);
		}
	}
}
