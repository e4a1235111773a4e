/*
 * Handles a tap on the home screen's announcement banner ad. The tap is always logged. If the ad
 * needs login and no account token is stored, the ad's login hint is shown and the login screen
 * opens. Otherwise the click is recorded, the banner is hidden unless the helper says to keep it,
 * and the ad link opens in the in-app web view.
 */
package app.setting.ad;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lib.valneria.R;

import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.WebViewController;
import valneria.viewcontroller.fragment.HomeFragment;

import app.account.CloudAccount;
import app.util.UrlHelper;
import app.util.ad.AdInfo;
import app.util.ad.GroupBroadcastAdHelper;
import app.util.tracking.ToastHelper;
import app.common.AppUtils;

public class AnnouncementAdClickListener implements View.OnClickListener {

	public final HomeFragment fragment;
	public final AdInfo ad;

	public AnnouncementAdClickListener(HomeFragment fragment, AdInfo mAnnAdInfo) {
		this.fragment = fragment;
		this.ad = mAnnAdInfo;
	}

	@Override
	public void onClick(View v) {
		ToastHelper.logEvent(fragment.requireContext(), "點擊廣告-最新公告,標題:" + ad.getTitle()
				+ ", 連結:" + ad.getLink());

		// Both conditions must hold to go to login: an ad that needs no login opens directly even
		// when the user is signed out.
		if (GroupBroadcastAdHelper.needsLogin(fragment.requireContext())
				&& AppUtils.isEmpty(CloudAccount.getToken(fragment.requireContext()))) {
			AppUtils.showToast(fragment.requireContext(), ad.getLoginHint());
			Intent intent = new Intent();
			intent.setClass(fragment.requireContext(), LoginActivity.class);
			fragment.startActivity(intent);
		} else {
			GroupBroadcastAdHelper.markClicked(fragment.requireContext());
			// The click is recorded before this check, so shouldKeepShowing can use the updated
			// click state to decide whether the banner stays.
			if (!GroupBroadcastAdHelper.shouldKeepShowing(fragment.requireContext())) {
				try {
					Animation anim = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.alpha_down);
					fragment.mGroupBroadcast.startAnimation(anim);
					fragment.mGroupBroadcast.setVisibility(View.GONE);
				} catch (Exception e) {
					fragment.mGroupBroadcast.setVisibility(View.GONE);
				}
			}
			Intent intent = new Intent();
			intent.setClass(fragment.requireContext(), WebViewController.class);
			intent.putExtra("KEYS_URL", UrlHelper.appendAgent(fragment.requireContext(), ad.getLink()));
			intent.putExtra("KEYS_TITLE", ad.getPageTitle());
			fragment.startActivity(intent);
		}

	}
}
