package app.setting.ad;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.lib.valneria.R;

import app.util.ad.AdInfo;
import app.util.ad.GroupBroadcastAdHelper;
import valneria.viewcontroller.fragment.HomeFragment;

/**
 * The close button of the 最新公告 bar: fades the bar out and keeps this notice hidden.
 */
public class BroadcastCloseClickListener implements View.OnClickListener {

	public final HomeFragment fragment;

	public BroadcastCloseClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AdInfo.hide(fragment.requireContext(), GroupBroadcastAdHelper.KIND);
		fragment.mGroupBroadcast.startAnimation(AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.alpha_down));
		fragment.mGroupBroadcast.setVisibility(View.GONE);
	}
}
